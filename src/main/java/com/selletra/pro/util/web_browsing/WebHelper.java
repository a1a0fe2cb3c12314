/*
 * Opens web searches and web pages through other apps, with fallbacks when none can handle the
 * request. searchInWeb tries a web-search intent first and, failing that, builds a search page URI
 * and passes it to openWebPage. openWebPage tries a view intent and, if nothing resolves, shows a
 * dialog offering an embedded browser or sharing the link. Both paths use isResolveActivityFound
 * to choose a branch and startChooserIntent to launch.
 */
package com.selletra.pro.util.web_browsing;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.EmbeddedBrowserActivity;
import com.selletra.pro.util.web_browsing.pages.SearchInGoogle;
import com.selletra.pro.util.web_browsing.pages.WebPageSearch;

public class WebHelper {

    public static void searchInWeb(@NonNull Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);

        // Falls back to a plain page search when no exported activity accepts ACTION_WEB_SEARCH.
        if (isResolveActivityFound(context, intent)) {
            String title = context.getString(R.string.chooser_web_search);
            startChooserIntent(context, intent, title);
        } else {
            WebPageSearch webPage = new SearchInGoogle(query);
            openWebPage(context, webPage);
        }
    }

    public static void openWebPage(@NonNull Context context, @NonNull WebPageSearch webPage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage.getUri());
        if (isResolveActivityFound(context, intent)) {
            // Reuses the web-search chooser title even when a page is opened directly.
            String title = context.getString(R.string.chooser_web_search);
            startChooserIntent(context, intent, title);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setMessage(R.string.err_browser_not_installed);
            // Cancel only dismisses the dialog.
            alertBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> { });
            alertBuilder.setPositiveButton(R.string.open_web_view, (dialog, which) -> {
                context.startActivity(EmbeddedBrowserActivity.getIntentForStart(context, webPage.getUri()));
            });
            alertBuilder.setNeutralButton(R.string.share, (dialog, which) -> {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Shares the page URI as plain text so the user can open it elsewhere.
                shareIntent.putExtra(Intent.EXTRA_TEXT, webPage.getUri().toString());
                shareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
            });
            alertBuilder.show();
        }
    }

    private static boolean isResolveActivityFound(@NonNull Context context, @NonNull Intent intent) {
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags());
        // A resolved but non-exported activity cannot be started by another app, so it counts as
        // not found.
        return activityInfo != null && activityInfo.exported;
    }

    private static void startChooserIntent(@NonNull Context context, Intent intent, String title) {
        Intent chooserIntent = Intent.createChooser(intent, title);
        context.startActivity(chooserIntent);
    }
}
