package com.selletra.pro.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.R;
import com.selletra.pro.share.SupportSenderMail;

/**
 * Static builders of the app's simple alert dialogs.
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * A plain message with an OK button that only closes it.
     */
    public static void buildAlertMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks the user to enable location; "yes" opens the system location settings with request code
     * 6, "no" closes the dialog and then runs onCancel if one is given. The dialog cannot be
     * dismissed by tapping outside.
     */
    public static void buildAlertMessageNoGps(final Activity activity, @Nullable final Runnable onCancel) {
        Log.d(TAG, "buildAlertMessageNoGps: ");
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.gpsWarningDialog))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.startActivityForResult(
                                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6);
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Shown when the device has no Bluetooth Low Energy.
     */
    public static void buildAlertMessageNoBleSupport(Context context) {
        buildAlertMessage(context.getString(R.string.warn_unavailable_functionality), context);
    }

    public static void buildAlertMessageNoNetwork(Activity activity) {
        buildAlertMessage(activity.getString(R.string.no_connection_error), activity);
    }

    /**
     * If the last run crashed, CarDoctorUncaughtExceptionHandler left its text under "report".
     * The user may mail it to support; either answer removes it, so it is offered once. Until then
     * the stored report also holds back the automatic connect.
     */
    public static void crashReportIfAvalable(final Activity activity) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final String report = preferences.getString("report", "");
        if (report.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.err_uncaught))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.send_records_email), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferences.edit().remove("report").commit();
                        SupportSenderMail.sendEmail(activity, report, "Crash report", null);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferences.edit().remove("report").commit();
                    }
                })
                .show();
    }
}
