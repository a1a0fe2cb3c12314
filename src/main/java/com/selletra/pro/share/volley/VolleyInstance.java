/*
 * Holds one process-wide Volley RequestQueue behind a lazily created singleton, and callers add
 * their requests through it. The queue is built on the first add, from the application context
 * held by OBDCardoctorApplication.
 */
package com.selletra.pro.share.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletra.pro.OBDCardoctorApplication;

public class VolleyInstance {
    private static VolleyInstance volleyInstance;
    private RequestQueue requestQueue;
    private VolleyInstance() {
    }

    public static synchronized VolleyInstance getInstance(){
        if(volleyInstance == null){
            volleyInstance = new VolleyInstance();
        }
        return volleyInstance;
    }

    /**
     * The application context must be available by the first addToRequestQueue call, because the
     * queue is created on that first use.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(OBDCardoctorApplication.context.get());
        }
        return requestQueue;
    }

    public  <T> void addToRequestQueue(Request<T> request){
        getRequestQueue().add(request);
    }
}
