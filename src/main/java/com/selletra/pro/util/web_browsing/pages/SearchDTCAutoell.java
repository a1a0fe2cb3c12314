/*
 * Builds a trouble-code lookup URI on a fixed host, with the code passed as the kod_obd2 query
 * parameter under pages/oshibka.php.
 */
package com.selletra.pro.util.web_browsing.pages;

import android.net.Uri;

public class SearchDTCAutoell implements WebPageSearch {
    private Uri uri;

    public SearchDTCAutoell(String troubleCodeName){
        Uri.Builder uriBuilder = new Uri.Builder();
        // Uri.Builder encodes the query value, so spaces or symbols in the code are escaped.
        uriBuilder.scheme("https").authority("autoell.ru").appendPath("pages").appendPath("oshibka.php").appendQueryParameter("kod_obd2", troubleCodeName);
        uri = uriBuilder.build();
    }


    @Override
    public Uri getUri() {
        return uri;
    }
}
