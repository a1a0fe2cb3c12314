/*
 * Configures the plugins screen. The acceleration entry is enabled and wired, or disabled,
 * depending on the variant's isHaveComby(). Entries open the economizer cleanup and the expense
 * type editor, and the economy group is disabled while a connection is active. Every lookup except
 * the economy one is dereferenced without a null check.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CleanEconomizerActivity;
import com.selletra.pro.gui.activity.expenses.EditExpensesTypesActivity;
import com.selletra.pro.gui.preferences.AccelerationConfig;
import com.selletra.pro.monetization.variants.VariantsHelper;

public class PluginsPreferenceActivity extends AbstractPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_plugins);
        // Both branches need acceleration_config in pref_plugins; the variant decides only whether
        // it gets a click listener or is disabled.
        if (VariantsHelper.getCurrentVariant().isHaveComby()) {
            Preference acceleration_config = getPreferenceScreen().findPreference("acceleration_config");
            acceleration_config.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = getApplicationContext();
                    context.startActivity(new Intent(context, AccelerationConfig.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return false;
                }
            });
        } else {
            Preference acceleration_config = getPreferenceScreen().findPreference("acceleration_config");
            acceleration_config.setEnabled(false);
        }
        Preference cleanerEconomizerDB = getPreferenceScreen().findPreference("cleaner_economizer_db");
        // Started from the application context, so the new task flag is needed; returning false
        // leaves the preference's default click handling in place.
        cleanerEconomizerDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = getApplicationContext();
                context.startActivity(new Intent(context, CleanEconomizerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
        });

        // The state is read only in onCreate, so a connection that starts or ends while the screen
        // is open does not change economy_pref until the activity is recreated.
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT) {
            getPreferenceScreen().findPreference("economy_pref").setEnabled(false);
        }
        Preference setting_edit_exp_types = getPreferenceScreen().findPreference("setting_edit_exp_types");
        setting_edit_exp_types.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Started from the activity itself, so unlike the other launches no new task flag
                // is needed; returning true marks the click as handled.
                Intent intent = new Intent(PluginsPreferenceActivity.this, EditExpensesTypesActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }
}
