/*
 * Builds a Volley request whose body is a JSON text encoded as UTF-8 and whose headers are exactly
 * the map the caller passes. Volley reads the headers, content type and body from the overrides
 * below when it sends. The response is handed back unparsed, with a cache entry taken from its
 * headers. A failure in that step becomes a ParseError for the error listener instead of a call to
 * the success listener.
 */
package com.selletra.pro.share.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a JSON text as the body with the caller's headers and delivers the raw response.
 */
public class VolleyJSONBodyRequest extends Request<NetworkResponse> {

    /**
     * Used both in the Content-Type header and to encode the body, so the two always agree.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    private Response.Listener<NetworkResponse> listener;
    private String jsonBody;
    private HashMap<String, String> headers;

    public VolleyJSONBodyRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                 Response.ErrorListener errorListener, String jsonBody,
                                 HashMap<String, String> headers) {
        super(method, url, errorListener);
        this.listener = listener;
        this.jsonBody = jsonBody;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the caller's map itself, so entries added to it before the request runs are sent
        // too.
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null jsonBody yields null rather than an empty byte array.
            return jsonBody == null ? null : jsonBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, no body bytes would be given.
            return null;
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Response<NetworkResponse> result;
        try {
            // The response is passed through unparsed; only cache headers are extracted.
            result = Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any exception from the cache header parsing becomes a ParseError, which Volley
            // routes to the error listener rather than to deliverResponse.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Called by Volley only for a successful response, with the same NetworkResponse object
        // that parseNetworkResponse wrapped.
        listener.onResponse(response);
    }
}
