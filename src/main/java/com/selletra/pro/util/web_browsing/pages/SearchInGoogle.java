package com.selletra.pro.util.web_browsing.pages;

import android.net.Uri;

public class SearchInGoogle implements WebPageSearch {
    private Uri uri;

    /**
     * The authority and fragment are set encoded, so the query text is escaped before it is inserted.
     */
    public SearchInGoogle(String troubleCodeName) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").encodedAuthority("www.google.com/").encodedFragment("q="
                + Uri.encode(troubleCodeName));
        uri = uriBuilder.build();
    }


    @Override
    public Uri getUri() {
        return uri;
    }
}
