/*
 * Gson mapping of a places search result list; the JSON key next_page_token fills nextPageToken.
 */
package com.selletra.pro.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GooglePlacesResponse {

    public List<GooglePlace> results;
    @SerializedName("next_page_token")
    public String nextPageToken;

}
