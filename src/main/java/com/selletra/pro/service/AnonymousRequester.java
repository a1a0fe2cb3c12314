/*
 * Posts anonymous trip statistics as JSON to three endpoints under the shared base URL: economy,
 * connection and trouble codes. Each public sender builds its URL and passes it to sendStatistic,
 * which sends only for a non-null, fully filled car. sendStatistic attaches a StatisticGeneral
 * block describing the car, user, session, app version, country and protocol. It adds headers that
 * include a token derived from the engine name, logs the request as a curl command and queues it
 * on the shared Volley queue. Only economy sends report back, recording the outcome as a sync
 * state in the database.
 */
package com.selletra.pro.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.pojo.BaseStatistic;
import com.selletra.pro.share.pojo.StatisticConnection;
import com.selletra.pro.share.pojo.StatisticEconomy;
import com.selletra.pro.share.pojo.StatisticGeneral;
import com.selletra.pro.share.pojo.StatisticTroubleCodes;
import com.selletra.pro.share.volley.VolleyInstance;
import com.selletra.pro.share.volley.VolleyJSONBodyRequest;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class AnonymousRequester {
    private static final String tag = AnonymousRequester.class.getCanonicalName();
    public static final String SEND_STAT_ECONOMY_URL = "/api/TripStatistics/PostAnonymousStatistics";

    /**
     * On any response, marks the economy record identified by economyDate as synced (1). On any
     * error other than NoConnectionError, marks it as failed (-1); a missing connection leaves the
     * stored state as it was. If the car is not fully filled, no request is made and neither
     * callback runs.
     */
    public static void sendEconomyStatistic(final Context context, Car car, StatisticEconomy json, final long economyDate) {
        asyncTaskRequestCreator(new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.e("AnonymousRequester", "resp " + response);
                DBInterface.updateEconomySyncState(context, economyDate, 1);
                DBInterface.printAllEconomy(context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AnonymousRequester", "error=" + error + " exception=" + error.getCause());
                if (!(error instanceof NoConnectionError)) {
                    DBInterface.updateEconomySyncState(context, economyDate, -1);
                }
                DBInterface.printAllEconomy(context);
            }
        }, context, car, json);
    }

    /**
     * Builds the economy endpoint URL and passes the caller's listeners through unchanged.
     */
    private static void asyncTaskRequestCreator(Response.Listener<NetworkResponse> successListener, Response.ErrorListener errorListener
            , final Context context, final Car car, StatisticEconomy json) {
        String url = SupportSendHTTPMess.getGeneralUrl() + SEND_STAT_ECONOMY_URL;
        Log.e("Statistic", "url " + url);
        sendStatistic(successListener, errorListener, context, car, url, json);
    }

    public static final String SEND_STAT_CONNECTION_URL = "/api/TripStatistics/PostConnectionStatistics";

    public static void sendConnectionStatistic(Context context, Car car, StatisticConnection json) {
        String url = SupportSendHTTPMess.getGeneralUrl() + SEND_STAT_CONNECTION_URL;
        Log.e("Statistic", "url " + url);
        // Passes null listeners, so the result is not reported to anyone; the wrappers in
        // sendStatistic allow this.
        sendStatistic(null, null, context, car, url, json);
    }


    public static final String SEND_STAT_TROUBLE_CODES_URL = "/api/TripStatistics/PostTroubleCodeStatistics";

    public static void sendTroubleCodesStatistic(Context context, Car car, StatisticTroubleCodes json) {
        String url = SupportSendHTTPMess.getGeneralUrl() + SEND_STAT_TROUBLE_CODES_URL;
        Log.e("Statistic", "url " + url);
        sendStatistic(null, null, context, car, url, json);
    }

    /**
     * Reads the versionName of the running package. If the lookup fails, the error is logged and
     * the initial value of res is returned.
     */
    private static String getApplicationVersion(Context context) {
        String res = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(context, tag, context.getPackageName(), e);
        }
        return res;
    }

    private static void sendStatistic(final Response.Listener<NetworkResponse> listener, final Response.ErrorListener errorListener
            , Context context, final Car car, String url, BaseStatistic objBody) {
        // With a null car, or one that fails CarUtils.isCarFullyFilled, the method returns without
        // sending and without calling either listener.
        if (car != null && CarUtils.isCarFullyFilled(car)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("client", String.valueOf(1));
            map.put("Content-Type", "application/json; charset=utf-8");
            // The token depends only on the engine name, so every car with the same engine name
            // sends the same value.
            map.put("authentication", authenticationToken(car));

            long car_make_id = car.getBrand().getId();
            long car_model_id = car.getModel().getId();
            long car_year_id = car.getYear().getId();
            long car_motor_id = car.getEngine().getId();
            String vin_code = car.getVinCode().getAnonymousCode();
            String token = ConnectionContext.getConnectionContext().getUserUUID();
            long session_id = CmdScheduler.getSessionID();
            String version = getApplicationVersion(context);
            String coutry_name = AnalyticContext.getInstance().getDataLayer().get("country");
            String protocol = ConnectionContext.getConnectionContext().getProtocolType();
            StatisticGeneral statisticGeneral = new StatisticGeneral(car_make_id, car_model_id, car_year_id, car_motor_id
                    , vin_code, token, session_id, version, coutry_name, protocol);
            // The general block is set on the body before Gson serializes it, so it appears in the
            // posted JSON.
            objBody.setStatisticGeneral(statisticGeneral);
            String json = new Gson().toJson(objBody);

            // These wrappers let callers pass null listeners while Volley still receives non-null
            // callbacks.
            Response.Listener<NetworkResponse> localListener = new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            };

            Response.ErrorListener localErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            };

            Request<NetworkResponse> jsonObjRequest = new VolleyJSONBodyRequest(Request.Method.POST, url, localListener, localErrorListener, json, map);
            logToCurlRequest(jsonObjRequest);
            // Queued asynchronously: the listeners run later, when Volley delivers the result,
            // after this method has returned.
            VolleyInstance.getInstance().addToRequestQueue(jsonObjRequest);
        }
    }


    private static String getJsonFromFile(File file) {
        return null;
    }

    /**
     * The token is md5 of the engine name followed by the first five characters of sha1 of that
     * md5 string. Calling it needs a car with a non-null engine.
     */
    public static String authenticationToken(Car car) {
        String md5 = SupportSendHTTPMess.md5(car.getEngine().getName());
        String sha1 = SupportSendHTTPMess.sha1(md5).substring(0, 5);
        return md5 + sha1;
    }

    /**
     * log a Request as a CURL command
     *
     * @param request the request to be logged
     */
    public static void logToCurlRequest(com.android.volley.Request<?> request) {
        StringBuilder curlCmd = new StringBuilder();
        curlCmd.append("curl request: curl ");

        curlCmd.append("-X \"");
        switch (request.getMethod()) {
            case Request.Method.GET:
                curlCmd.append("GET");
                break;
            case Request.Method.POST:
                curlCmd.append("POST");
                break;
            case Request.Method.PUT:
                curlCmd.append("PUT");
                break;
            case Request.Method.DELETE:
                curlCmd.append("DELETE");
                break;
            // Any other method leaves -X with an empty quoted value.
            default:
                break;
        }
        curlCmd.append("\"");

        try {
            if (request.getBody() != null) {
                curlCmd.append(" -d ");
                // Double quotes in the body are escaped so the body stays inside one quoted
                // argument. The bytes are decoded with the platform default charset.
                String body = new String(request.getBody()).replace("\"", "\\\"");
                curlCmd.append("\"" + body + "\"");
            }
            //headers
            for (String key : request.getHeaders().keySet()) {
                // getHeaders is called again for each value, and each header becomes one -H 'key:
                // value' option.
                curlCmd.append(" -H '")
                        .append(key)
                        .append(": ")
                        .append(request.getHeaders().get(key))
                        .append("'");
            }
            curlCmd.append(" \"" + request.getUrl() + "\"");
            Log.e("Request", curlCmd.toString());
        } catch (AuthFailureError authFailureError) {
            Log.e("Request", String.valueOf(authFailureError));
        }
    }
}
