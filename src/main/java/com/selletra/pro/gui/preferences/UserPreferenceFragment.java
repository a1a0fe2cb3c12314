/*
 * Shows the user preferences from pref_user. On every resume it wires the online-service entry to
 * ServiceActivity and the car-settings entry to CarListActivity. It then sets the service entry's
 * summary from the stored sign-in credentials.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CarListActivity;
import com.selletra.pro.gui.activity.ServiceActivity;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserPreferenceFragment extends AbstractPreferenceFragment {

    /**
     * Looked up again in setUpUser on each resume.
     */
    private Preference serviceOnline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_user);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpUser(this);
    }

    private void setUpUser(PreferenceFragment pref) {
        serviceOnline = pref.findPreference("service_online");
        // Both listeners return false, so default preference click handling still runs after the
        // activity starts.
        serviceOnline.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), ServiceActivity.class));

            return false;
        });

        pref.findPreference("car_settings").setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), CarListActivity.class));
            return false;
        });
        Account account = Account.getInstance(getActivity());
        SignInCredentials signInCredentials = account.getSignInCredentials();
        String email = signInCredentials.getText();
        String type = signInCredentials.getTypeName(getActivity());
        String sum = "";
        // Type 0 means no sign-in, so the summary stays empty.
        if (signInCredentials.getType() != 0) {
            // The summary has the form "<credentials text> <via label> <type name>", joined by
            // single spaces.
            sum = String.format("%s %s %s", email, getString(R.string.via), type);
        }
        serviceOnline.setSummary(sum);
    }
}
