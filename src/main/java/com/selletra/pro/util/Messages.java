/*
 * Converts a throwable into user-facing text. A throwable that is not a Volley error gives an
 * empty string. Each Volley error subclass maps to a string resource. Server and auth failures go
 * through getServerMessage, which parses the response body as a JSON ResponseError. Known error
 * codes map to resources, then any server text is used, and the generic server error string is the
 * final fallback.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selletra.pro.R;
import com.selletra.pro.share.ResponseError;
import com.google.gson.Gson;

public class Messages
{

    public static String getError(Throwable throwable, Context context)
    {
        if (throwable instanceof VolleyError)
            return getVolleyError(context, (VolleyError) throwable);
        return "";
    }

    private static String getVolleyError(Context context, VolleyError throwable)
    {
        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or
        // it would get the generic network message.
        if (throwable instanceof NoConnectionError)
            return context.getResources().getString(R.string.no_connection_error);
        if (throwable instanceof NetworkError)
            return context.getResources().getString(R.string.network_error);
        if (throwable instanceof ServerError)
            return getServerMessage(context, throwable);
        if (throwable instanceof AuthFailureError)
            return getServerMessage(context, throwable);
        if (throwable instanceof ParseError)
            return context.getResources().getString(R.string.parse_error);
        if (throwable instanceof TimeoutError)
            return context.getResources().getString(R.string.timeout_error);
        // Any other VolleyError subclass shows its own message, which may be null.
        return throwable.getMessage();
    }



    private static String getServerMessage(Context context, VolleyError throwable)
    {
        try
        {
            // Any failure here, including a null error code reaching the enum switch, drops to the
            // generic server error string.
            ResponseError incardocErrorResponse = parse(throwable);
            switch (incardocErrorResponse.getErrorCode())
            {
                case SUCH_USER_ALREADY_EXISTS_IN_DATABASE:
                    return context.getResources().getString(R.string.already_exists_in_database);
                case NO_SUCH_USER_IN_DATABASE:
                    return context.getResources().getString(R.string.no_such_user_in_database);
                case NICKNAME_NOT_FREE:
                    return context.getResources().getString(R.string.nickname_not_free);
                case USER_NOT_REGISTERED:
                    return context.getResources().getString(R.string.user_not_registered);
            }
            // Codes not listed above use the server's own text when it is non-empty.
            if (!TextUtils.isEmpty(incardocErrorResponse.getErrorText()))
                return incardocErrorResponse.getErrorText();
        }
        catch (Exception ignored)
        { }
        return context.getResources().getString(R.string.server_error);
    }

    /**
     * Decodes the response body with the charset from its headers. A missing response or
     * unparseable JSON yields an empty ResponseError instead of throwing.
     */
    public static ResponseError parse(VolleyError error)
    {
        ResponseError incardocErrorResponse;
        try
        {
            String json =
                    new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers));
            incardocErrorResponse = new Gson().fromJson(json, ResponseError.class);
        }
        catch (Exception e)
        {
            incardocErrorResponse = new ResponseError();
        }
        return incardocErrorResponse;
    }
}
