/*
 * The privacy policy that a fresh install must agree to before the home screen opens. Agreeing
 * stores the two agreement keys that BaseActivity.isNeedPolicyAgreement reads, so the screen is
 * not shown again, and goes on to the home screen.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.home.HomeActivity;

public class PrivacyPolicy extends LocalizedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(PrivacyPolicy.this).edit()
						.putBoolean("agreedKey2", false).putBoolean("agreedKey3", false).apply();
				startActivity(new Intent(PrivacyPolicy.this, HomeActivity.class));
				finish();
			}
		});
	}
}
