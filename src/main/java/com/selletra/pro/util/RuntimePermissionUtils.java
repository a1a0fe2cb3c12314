/*
 * Checks and requests the location and external-storage runtime permissions. Below API 23 every
 * check reports the permission as held and no request is made. Requests go through the given
 * activity or fragment, so the answer arrives in that component's permission callback under one of
 * the three request codes. requestForNeededPermissions(activity, fragment) shows a
 * PermissionDialog when a missing permission needs explaining, dismisses it once everything is
 * granted, and handleNeverAskAgain offers the app's settings screen after a denial.
 */
package com.selletra.pro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class RuntimePermissionUtils {

    /**
     * Preference key read by werePermissionsShown; a missing key counts as false.
     */
    public static final String PERMISSIONS_SHOWN = "permissions_shown";

    public static final int REQUEST_CODE_ASK_GPS_PERMISSION = 12012;
    public static final int REQUEST_CODE_ASK_STORAGE_PERMISSION = 12013;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12045;
    private static boolean isRequestActive = false;

    private static void buildRequestPermissionDialog(FragmentManager fragmentManager, String message, String[] permissions) {
        // The fixed tag keeps at most one dialog attached; a null message adds nothing, and
        // commitAllowingStateLoss lets the dialog be added even after the host saved its state.
        if (message != null && fragmentManager.findFragmentByTag("permission_dialog") == null) {
            fragmentManager.beginTransaction().add(PermissionDialog.newInstance(message, permissions), "permission_dialog").commitAllowingStateLoss();
        }
    }

    private static void removePermissionDialog(FragmentManager fragmentManager) {
        PermissionDialog dialog = (PermissionDialog) fragmentManager.findFragmentByTag("permission_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static boolean werePermissionsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PERMISSIONS_SHOWN, false);
    }

    public enum Permission {
        ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION"),
        STORAGE("android.permission.WRITE_EXTERNAL_STORAGE");
        private final String name;

        Permission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static boolean hasLocationPermission(Context context) {
        // Below API 23 this is always true; from 23 on it is true only when fine location is
        // granted.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Permission.ACCESS_FINE_LOCATION.getName()) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(Context context) {
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Permission.STORAGE.getName()) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when storage and fine location are both granted, or always below API 23.
     */
    public static boolean hasAllPermissions(Context context) {
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (context.checkSelfPermission(Permission.STORAGE.getName()) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Permission.ACCESS_FINE_LOCATION.getName()) != PackageManager.PERMISSION_GRANTED)
        );
    }

    /**
     * Null context or null array counts as granted, as does an empty array; any single missing
     * permission returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A missing permission is appended to permissionsList; false is returned only when it is
     * missing and no rationale should be shown. For example, location not granted with no
     * rationale adds it and returns false, while below API 23 nothing is added and true is
     * returned.
     */
    static boolean addPermission(Activity contex, List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (contex.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!contex.shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        return true;
    }

    /**
     * Returns true when no request is needed, either below API 23 or with everything already
     * granted; false means a request was launched and the caller must wait for the callback.
     */
    private static boolean requestPermissions(@Nullable FragmentActivity activity,
                                              @Nullable Fragment fragment,
                                              String[] permissions,
                                              int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // no mandatory runtime permissions before Marshmallow
        } else {
            // The activity is preferred as context, so one of activity or fragment must be
            // non-null.
            Context context = (activity != null) ? activity : fragment.getContext();
            if (hasPermissions(context, permissions)) {
                return true;
            } else {
                if (fragment != null) {
                    fragment.requestPermissions(permissions, requestCode);

                } else {
                    activity.requestPermissions(permissions, requestCode);
                }
            }
        }
        return false;
    }

    public static boolean requestStoragePermissions(FragmentActivity fragmentActivity) {
        return requestPermissions(fragmentActivity,
                null,
                new String[]{Permission.STORAGE.getName()},
                REQUEST_CODE_ASK_STORAGE_PERMISSION);
    }

    public static boolean requestStoragePermissions(Fragment fragment) {
        return requestPermissions(null,
                fragment,
                new String[]{Permission.STORAGE.getName()},
                REQUEST_CODE_ASK_STORAGE_PERMISSION);
    }

    /**
     * The direct Activity.requestPermissions call is reached only from API 23 on, because
     * hasLocationPermission is always true below that.
     */
    public static boolean requestLocationPermissions(Activity activity) {
        if (!hasLocationPermission(activity)) {
            activity.requestPermissions(
                    new String[]{Permission.ACCESS_FINE_LOCATION.getName()},
                    REQUEST_CODE_ASK_GPS_PERMISSION);
            return false;
        } else {
            return true;
        }
    }

    public static boolean requestLocationPermissions(FragmentActivity fragmentActivity) {
        return requestPermissions(fragmentActivity,
                null,
                new String[]{Permission.ACCESS_FINE_LOCATION.getName()},
                REQUEST_CODE_ASK_GPS_PERMISSION);
    }

    public static boolean requestLocationPermissions(Fragment fragment) {
        return requestPermissions(null,
                fragment,
                new String[]{Permission.ACCESS_FINE_LOCATION.getName()},
                REQUEST_CODE_ASK_GPS_PERMISSION);
    }

    /**
     * One dialog is built for each denied permission when rational is false, so two denials show
     * two dialogs; OK opens the settings screen.
     */
    public static void handleNeverAskAgain(Context context, boolean rational, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && !rational) {
                new AlertDialog.Builder(context).setMessage(R.string.general_permission2_1)
                        .setPositiveButton(R.string.ok, (dialog, id) -> openPermissionSettingsScreen(context))
                        .setNegativeButton(R.string.postpone, (dialog, id) -> dialog.dismiss()).create().show();
            }
        }
    }

    public static void openPermissionSettingsScreen(Context context) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI names this app, so the system opens its own details page, where
        // permissions can be changed.
        final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        i.setData(uri);
        context.startActivity(i);
    }

    public static boolean requestForNeededPermissions(FragmentActivity fragmentActivity) {
        return requestPermissions(fragmentActivity,
                null,
                new String[]{Permission.ACCESS_FINE_LOCATION.getName(),
                        Permission.STORAGE.getName()},
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
    }


    /**
     * Missing permissions are always checked against activity, even when a fragment is given, so
     * activity must be non-null; the fragment only chooses the fragment manager and which
     * component sends the request.
     */
    public static boolean requestForNeededPermissions(FragmentActivity activity, @Nullable Fragment fragment) {
        FragmentManager fragmentManager;
        if (fragment != null) {
            fragmentManager = fragment.getChildFragmentManager();
        } else {
            fragmentManager = activity.getSupportFragmentManager();
        }

        List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        // permissionsNeeded holds readable names of the missing permissions for which no rationale
        // is due, and permissionsList holds every missing permission.
        if (!addPermission(activity, permissionsList, Permission.ACCESS_FINE_LOCATION.getName()))
            permissionsNeeded.add(activity.getString(R.string.location));
        if (!addPermission(activity, permissionsList, Permission.STORAGE.getName()))
            permissionsNeeded.add(activity.getString(R.string.storage));
        if (permissionsList.size() > 0) {
            // With both permissions missing and no rationale, the message reads "<prompt>
            // <location>, <storage>" and the dialog gets both permission strings; no system
            // request is made here.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = activity.getString(R.string.message_for_request_permission) + " " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                buildRequestPermissionDialog(fragmentManager, message, permissionsList.toArray(new String[permissionsList.size()]));

                return false;
            }
            // Reached when permissions are missing but each one has a rationale due, so the system
            // dialog is requested directly.
            if (fragment == null) {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            return false;
        } else {
            // Everything is granted, so a dialog left from an earlier call is dismissed.
            removePermissionDialog(fragmentManager);
        }
        return true;
    }

    /**
     * Returns true as soon as any permission has a rationale due; otherwise true unless the shown
     * flag is stored, so no rationale with the flag set gives false.
     */
    public static boolean shouldRequestPermission(Activity activity, String[] permissions) {
        boolean shouldRequest = true;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        if (werePermissionsShown(activity)) {
            shouldRequest = false;
        }
        return shouldRequest;
    }

}
