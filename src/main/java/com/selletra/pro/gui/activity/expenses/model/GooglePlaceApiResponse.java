/*
 * Gson model of a place-search response: the list of places and the token for fetching the next
 * page.
 */
package com.selletra.pro.gui.activity.expenses.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GooglePlaceApiResponse {
    @SerializedName("results")
    public List<PlaceApiPojo> results;
    @SerializedName("next_page_token")
    public String nextPageToken;
}
