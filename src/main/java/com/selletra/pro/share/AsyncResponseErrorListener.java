/*
 * Shows a long toast with a fixed apology string for any Volley error; setContext must be called
 * first, since the context is used without a check.
 */
package com.selletra.pro.share;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selletra.pro.R;

public class AsyncResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context
                , context.getResources().getString(R.string.service_i_am_so_sorry)
                , Toast.LENGTH_LONG).show();
    }

}
