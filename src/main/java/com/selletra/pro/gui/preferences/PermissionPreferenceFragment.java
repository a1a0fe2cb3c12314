/*
 * Shows two switches that mirror whether the app holds the location and storage runtime
 * permissions, and lets the user request a missing one by tapping its switch. Switch state is read
 * from RuntimePermissionUtils in onCreate and again on every onResume, so a grant or revocation
 * made in system settings shows up when the screen returns. On Android M and later a tap calls
 * requestPermissions with a per-permission request code. onRequestPermissionsResult first passes
 * the answer to the never-ask-again handler, then uses that code to pick which switch to update.
 */
package com.selletra.pro.gui.preferences;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;

import com.selletra.pro.R;
import com.selletra.pro.util.RuntimePermissionUtils;

public class PermissionPreferenceFragment extends AbstractPreferenceFragment {

    /**
     * Both switches are looked up by key in onCreate, and the rest of the class assumes the XML
     * defines them; a missing key would leave a field null and the first setEnabled call would
     * throw.
     */
    private SwitchPreference locationPermission;
    private SwitchPreference storagePermission;
    /**
     * The hosting activity, captured at creation and used for every permission check.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        addPreferencesFromResource(R.xml.preff_permission);
        locationPermission = (SwitchPreference) getPreferenceScreen().findPreference("allow location");
        storagePermission = (SwitchPreference) getPreferenceScreen().findPreference("allow use storage");
        // A switch is enabled only while its permission is missing, so a granted permission cannot
        // be toggled off from here; the checked state mirrors whether the permission is granted.
        locationPermission.setEnabled(!RuntimePermissionUtils.hasLocationPermission(context));
        storagePermission.setEnabled(!RuntimePermissionUtils.hasStoragePermission(context));
        locationPermission.setChecked(RuntimePermissionUtils.hasLocationPermission(context));
        storagePermission.setChecked(RuntimePermissionUtils.hasStoragePermission(context));

        // Below M there are no runtime permission requests, so no click listeners are set and the
        // switches only display state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationPermission.setOnPreferenceClickListener(preference -> {
                // Request codes REQUEST_CODE_ASK_GPS_PERMISSION and REQUEST_CODE_ASK_STORAGE_PERMISSION must match the cases in
                // onRequestPermissionsResult, or the result goes unhandled.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RuntimePermissionUtils.REQUEST_CODE_ASK_GPS_PERMISSION);
                return true;
            });
            storagePermission.setOnPreferenceClickListener(preference -> {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION);
                return true;
            });
        }
    }

    /**
     * Left empty: the switches here are driven by live permission checks, not by stored preference
     * values.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both permissions on every resume, which covers changes made outside this
        // fragment, such as in system settings.
        checkPermissions();
    }

    /**
     * Applies the same rule as onCreate: enabled means not yet granted, and checked means granted.
     */
    private void checkPermissions() {
        locationPermission.setEnabled(!RuntimePermissionUtils.hasLocationPermission(context));
        storagePermission.setEnabled(!RuntimePermissionUtils.hasStoragePermission(context));
        locationPermission.setChecked(RuntimePermissionUtils.hasLocationPermission(context));
        storagePermission.setChecked(RuntimePermissionUtils.hasStoragePermission(context));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code other than the storage one is treated as location when choosing the
        // rationale flag, and handleNeverAskAgain also receives the raw permissions and results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rationale flag passed here is for the permission whose request is being
            // answered.
            RuntimePermissionUtils.handleNeverAskAgain(context, shouldShowRequestPermissionRationale(requestCode == RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.ACCESS_FINE_LOCATION), permissions, grantResults);
            switch (requestCode) {
                case RuntimePermissionUtils.REQUEST_CODE_ASK_GPS_PERMISSION:
                    if (RuntimePermissionUtils.hasLocationPermission(context)) {
                        // On a grant the switch stays checked and is locked, matching the rule in
                        // checkPermissions.
                        locationPermission.setEnabled(false);
                    } else {
                        // On a denial the switch is unchecked again, undoing the toggle the tap
                        // made.
                        locationPermission.setChecked(false);
                    }
                    break;
                case RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION:
                    if (RuntimePermissionUtils.hasStoragePermission(context)) {
                        storagePermission.setEnabled(false);
                    } else {
                        storagePermission.setChecked(false);
                    }
                    break;

            }
        }
    }
}
