/*
 * Uploads one file with the multipart body from VolleyFileRequestBase and sends exactly the header
 * map the caller supplied.
 */
package com.selletra.pro.share.volley;

import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

public class HeadedVolleyFileRequest extends VolleyFileRequestBase {
    private Map<String, String> headers;

    public HeadedVolleyFileRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                   Response.ErrorListener errorListener, File file,
                                   @NonNull Map<String, String> headers) {
        super(method, url, listener, errorListener, file);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the caller's map itself, not a copy, so any change made to that map before
        // sending shows up in the headers.
        return headers;
    }

}
