/*
 * Requests forum posts by sending no body and two headers: the session identifier and
 * last_read_time. It returns the raw NetworkResponse to the listener, using the same response
 * handling as VolleyFileRequestBase.
 */
package com.selletra.pro.share.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class VolleyForumNewPostRequest extends Request<NetworkResponse> {

    Response.Listener<NetworkResponse> listener;
    /**
     * Boxed from the long constructor argument, so it is never null and toString gives its decimal
     * digits.
     */
    Long time;
    String sessionGuid;

    public VolleyForumNewPostRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                     Response.ErrorListener errorListener, String sessionGuid, long time) {
        super(method, url, errorListener);
        this.listener = listener;
        this.time = time;
        this.sessionGuid = sessionGuid;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_guid", sessionGuid);
        params.put("last_read_time", time.toString());
        // Logs the value each time Volley builds the headers for this request.
        Log.i("ForumsPosts", "headers params last_read_time=" + time);
        return params;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Response<NetworkResponse> result;
        try {
            // Nothing is decoded here; the raw response and its cache entry go to deliverResponse,
            // and any failure becomes a ParseError.
            result = Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

}
