/*
 * Supplies forum and shop page URIs chosen by the stored interface language and a residency flag.
 * getLocale maps the preference to a URL locale, and the static factories pass that locale to
 * UrlContract to get the URL.
 */
package com.selletra.pro.util.web_browsing.pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.data.UrlContract;

public class SearchURL implements WebPageSearch {
    private static final String LANGUAGE_RU = "ru";
    private static final String LANGUAGE_UK = "uk";
    private Uri uri;

    /**
     * Package-private; outside code gets instances through the static factories, and the string is
     * parsed as given.
     */
    SearchURL(@NonNull String url) {
        uri = Uri.parse(url);
    }

    public static SearchURL getForLocalizationForum(@NonNull Context context) {
        String urlLocale = SearchURL.getLocale(context);
        String forumUrl = UrlContract.getTranslationForumUrl(urlLocale);
        return new SearchURL(forumUrl);
    }

    public static SearchURL getPurchaseForum(@NonNull Context context) {
        String forumUrl;
        // Residents get a localized shop URL from UrlContract; everyone else gets a fixed product
        // URL that ignores locale.
        if (AnalyticContext.getInstance().getIsPostUssrResident()) {
            String urlLocale = SearchURL.getLocale(context);
            forumUrl = UrlContract.getDeviceShopUrl(urlLocale);
        } else {
            forumUrl = "https://www.amazon.com/dp/B07G525XK6/ref=dp_cerb_2";
        }
        return new SearchURL(forumUrl);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    private static String getLocale(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String urlLocale;
        // A missing preference reads as "", which falls to the default branch and gives "en-us";
        // "uk" and "ru" both give "ru-ru".
        switch (sp.getString("localLanguage", "")) {
            case LANGUAGE_UK:
            case LANGUAGE_RU:
                urlLocale = "ru-ru";
                break;
            default:
                urlLocale = "en-us";
        }
        return urlLocale;
    }
}
