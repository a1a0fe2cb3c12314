/*
 * Keeps one Volley queue per process in a singleton and offers three ways to use it: a JSON POST
 * with callbacks, blocking GETs through RequestFuture, and GETs that callers subscribe to by URL.
 * For subscribed GETs, runningRequests marks URLs in flight, requestListeners holds at most one
 * listener per URL, and responses keeps a result that arrived while no one was listening. A later
 * subscribe then gets that result without a new request. Entries are removed as they are
 * delivered, so each result reaches one listener once, and cancel clears a URL from all three
 * maps.
 */
package com.selletra.pro.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requester {
    private final RequestQueue requestQueue;
    private static Requester api;
    private Map<String, RequestListener> requestListeners = new HashMap<>();
    private Map<String, VolleyResponse> responses = new HashMap<>();
    private Set<String> runningRequests = new HashSet<>();

    /**
     * The application context is kept so the singleton does not hold on to an activity passed in
     * by a caller.
     */
    private Requester(Context context) {
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Requester getInstance(Context context) {
        if (api == null) {
            api = new Requester(context);
        }
        return api;
    }

    /**
     * Serializes object with Gson and parses that text into a JSONObject for the body; the reply
     * is handed to the listener as a string, and onProgressStart fires before anything is queued.
     */
    public void post(String url, Object object, final RequestListener listener) {
        listener.onProgressStart();
        try {
            FirebaseCrash.log("toJson Requester");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(new Gson().toJson(object)),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onError(error);
                }
            });
            AnonymousRequester.logToCurlRequest(request);
            requestQueue.add(request);
        } catch (JSONException e) {
            Log.e("Requester", e.toString());
        }
    }

    /**
     * Blocks the calling thread until the queue delivers the array; a request failure surfaces as
     * an ExecutionException from future.get().
     */
    public JSONArray getJsonArray(String url) throws ExecutionException, InterruptedException {
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, future, future);
        requestQueue.add(jsonArrayRequest);
        return future.get();
    }
    /**
     * Same blocking pattern as getJsonArray, for a JSON object body.
     */
    public JSONObject getJsonObject(String url) throws ExecutionException, InterruptedException {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, future, future);
        requestQueue.add(jsonObjectRequest);
        return future.get();
    }

    /**
     * Subscribe to a request. If a stored response exists, it is delivered to the listener and
     * removed; otherwise the listener is attached to the running request or a new request is started.
     */
    public void subscribe(String url, RequestListener listener) {
        // remove, not get, so a stored result is handed out once; a second subscribe for the same
        // URL starts a fresh request.
        VolleyResponse volleyResponse = responses.remove(url);
        if (volleyResponse != null) {
            if (volleyResponse.isSuccessful()) {
                listener.onResponse(volleyResponse.response);
            } else {
                listener.onError(volleyResponse.error);
            }
        } else if (isRequesting(url)) {
            addListener(url, listener);
        } else {
            addRequestToQueue(listener, url);
        }
    }

    /**
     * put replaces any earlier listener for this URL, so only the latest subscriber receives the
     * result.
     */
    private void addListener(String url, RequestListener listener) {
        requestListeners.put(url, listener);
        listener.onProgressStart();
    }

    /**
     * Matching URLs are collected first so the map is not changed while it is iterated. The
     * request keeps running, and its result is then stored in responses for the next subscriber.
     */
    public void unsubscribe(RequestListener listener) {
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, RequestListener> entry : requestListeners.entrySet()) {
            if (entry.getValue().equals(listener)) {
                urls.add(entry.getKey());
            }
        }

        for (String url : urls) {
            requestListeners.remove(url);
        }
    }

    private void addRequestToQueue(RequestListener listener, final String url) {
        // The URL is marked running before the request is queued, so a subscribe that comes in
        // meanwhile joins this request.
        runningRequests.add(url);
        addListener(url, listener);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        runningRequests.remove(url);
                        // If the listener unsubscribed, nothing is called and the result is kept
                        // in responses instead.
                        RequestListener listener = requestListeners.remove(url);
                        if (listener != null) {
                            listener.onResponse(response);
                        } else {
                            Requester.this.responses.put(url, new VolleyResponse(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                runningRequests.remove(url);
                RequestListener listener = requestListeners.remove(url);
                if (listener != null) {
                    listener.onError(error);
                } else {
                    responses.put(url, new VolleyResponse(error));
                }
            }
        });
        // The URL tag lets cancel find this request with cancelAll; requests sent by post carry no
        // tag.
        request.setTag(url);
        Log.e("Request", url);
        requestQueue.add(request);
    }

    private boolean isRequesting(String url) {
        return runningRequests.contains(url);
    }

    public void cancel(String baseUrl) {
        runningRequests.remove(baseUrl);
        requestListeners.remove(baseUrl);
        responses.remove(baseUrl);
        requestQueue.cancelAll(baseUrl);
    }

    /**
     * Holds either a body or an error, and isSuccessful tells them apart by whether the body is
     * set.
     */
    private static class VolleyResponse {
        private VolleyError error;
        private String response;

        public VolleyResponse(String response) {
            this.response = response;
        }

        public VolleyResponse(VolleyError error) {
            this.error = error;
        }

        public VolleyError getError() {
            return error;
        }

        public String getResponse() {
            return response;
        }

        public boolean isSuccessful() {
            return response != null;
        }
    }

    /**
     * Empty callbacks, so callers override only the ones they need.
     */
    public static class SimpleRequestListener implements RequestListener {

        @Override
        public void onResponse(String response) {

        }

        @Override
        public void onError(VolleyError response) {

        }

        @Override
        public void onProgressStart() {

        }
    }

    public interface RequestListener {
        void onResponse(String response);

        void onError(VolleyError response);

        void onProgressStart();
    }
}
