/*
 * Sets up the user settings screen. Entries open the online service screen and the car list, and
 * the service entry's summary describes the current sign-in. The summary is computed once in
 * onCreate from the Account singleton's credentials.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CarListActivity;
import com.selletra.pro.gui.activity.ServiceActivity;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;

public class UserPreferenceActivity extends AbstractPreferenceActivity {
    private Preference serviceOnline;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_user);
        setUpUser();
    }

    private void setUpUser() {
        serviceOnline = getPreferenceScreen().findPreference("service_online");
        // Kept in a field because setUpUser sets its summary after wiring the click; the activity
        // is started from the base context without a new task flag.
        serviceOnline.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getBaseContext(), ServiceActivity.class));
            return false;
        });
        getPreferenceScreen().findPreference("car_settings").setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(UserPreferenceActivity.this, CarListActivity.class));
            return false;
        });
        Account account = Account.getInstance(UserPreferenceActivity.this);
        SignInCredentials signInCredentials = account.getSignInCredentials();
        String text = signInCredentials.getText();
        String serviceName = signInCredentials.getTypeName(UserPreferenceActivity.this);
        // A credential type of 0 gives an empty summary; any other type formats text and service
        // name, for example "name" and "Mail" give "name by Mail".
        String summary = signInCredentials.getType() == 0 ? "" : String.format("%s by %s", text, serviceName);
        serviceOnline.setSummary(summary);
    }
}
