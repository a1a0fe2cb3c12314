/*
 * Builds a trouble-code lookup URI whose only path segment is the code itself.
 */
package com.selletra.pro.util.web_browsing.pages;

import android.net.Uri;

public class SearchDTCObdCodes implements WebPageSearch {
    private Uri uri;

    public SearchDTCObdCodes(String troubleCodeName){
        Uri.Builder uriBuilder = new Uri.Builder();
        // appendPath encodes the segment, so for example a "/" in the code cannot add extra path
        // levels.
        uriBuilder.scheme("https").authority("www.obd-codes.com").appendPath(troubleCodeName);
        uri = uriBuilder.build();
    }


    @Override
    public Uri getUri() {
        return uri;
    }
}
