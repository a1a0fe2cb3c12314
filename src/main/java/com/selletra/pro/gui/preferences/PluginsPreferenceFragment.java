/*
 * Builds the plugins settings screen from R.xml.pref_plugins and wires each entry to an action,
 * gating some entries by the current build variant and by the connection state. When the variant
 * has an overlay, the overlay checkbox sends the user to the system overlay-permission screen on
 * Android M and later if drawing over other apps is not allowed, and onActivityResult re-syncs the
 * checkbox when that screen returns. Acceleration config opens only for variants with comby;
 * otherwise it is disabled. The economizer cleaner and the expense-type editor always open their
 * activities, and the economy entry is locked whenever the connection is not in the DISCONNECT
 * state.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CleanEconomizerActivity;
import com.selletra.pro.gui.activity.expenses.EditExpensesTypesActivity;
import com.selletra.pro.monetization.variants.VariantsHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PluginsPreferenceFragment extends AbstractPreferenceFragment {

    private Context context;
    /**
     * Request code for the overlay-settings launch. onActivityResult does not compare it, so any
     * returning result re-syncs the overlay checkbox.
     */
    private final int REQUEST_DRAW_OVERLAYS = 121;

    private CheckBoxPreference economizerWidgetPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the application context rather than the activity, so activities started through
        // it need FLAG_ACTIVITY_NEW_TASK, as the listeners below set.
        context = getActivity().getApplicationContext();
        addPreferencesFromResource(R.xml.pref_plugins);
        economizerWidgetPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("overlay_preference");
        if (VariantsHelper.getCurrentVariant().isHaveOverlay()) {
            economizerWidgetPreference.setOnPreferenceClickListener(preference -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(context)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));
                                startActivityForResult(intent, REQUEST_DRAW_OVERLAYS);
                                economizerWidgetPreference.setChecked(!Settings.canDrawOverlays(context));
                            }
                        }
                        return true;
                    }
            );
        } else {
            // For variants without an overlay, the checkbox is cleared and locked.
            economizerWidgetPreference.setChecked(false);
            economizerWidgetPreference.setEnabled(false);
        }
        if (VariantsHelper.getCurrentVariant().isHaveComby()) {
            Preference accelerationConfig = getPreferenceScreen().findPreference("acceleration_config");
            accelerationConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    context.startActivity(new Intent(context, AccelerationConfig.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return false;
                }
            });
        } else {
            Preference accelerationConfig = getPreferenceScreen().findPreference("acceleration_config");
            accelerationConfig.setEnabled(false);
        }
        /*Economizing*/
        Preference cleanerEconomizerDb = getPreferenceScreen().findPreference("cleaner_economizer_db");
        cleanerEconomizerDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                context.startActivity(new Intent(context, CleanEconomizerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
        });
        // Any state other than DISCONNECT disables the economy_pref entry, so it can only be
        // edited while no connection exists.
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT) {
            getPreferenceScreen().findPreference("economy_pref").setEnabled(false);
        }
        Preference editExpensesTypes = getPreferenceScreen().findPreference("setting_edit_exp_types");
        editExpensesTypes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This activity is started through the fragment, with the host activity as the
                // context, so unlike the entries above no NEW_TASK flag is needed.
                Activity activity = getActivity();
                Intent intent = new Intent(activity, EditExpensesTypesActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the not-granted case is handled, by unchecking the box to match; if permission was
        // granted, the box keeps whatever state the click left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                economizerWidgetPreference.setChecked(Settings.canDrawOverlays(context));
            }
        }
    }
}
