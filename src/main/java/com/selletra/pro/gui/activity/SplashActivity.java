/*
 * Shows the splash layout and then hands off straight away to one of two home screens, chosen by
 * OBDCardoctorApplication.isNewHome. Before that it refreshes FileManager and initialises
 * TestResultStorage, so both are ready for the screen that follows.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.home.HomeActivity;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.scheduler.mode06.TestResultStorage;
import com.selletra.pro.util.FileManager;

public class SplashActivity extends Activity {

	public static String KEY_PREFERENCE_UI = "is_new_home";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Intent intent = new Intent();
		// A failure to refresh FileManager is only printed, so startup still reaches the storage
		// init and the redirect.
		try {
			FileManager.updateFileManager(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		TestResultStorage.init();
		if (OBDCardoctorApplication.isNewHome(this)) {
			intent.setClass(this, HomeActivity.class);
		} else {
			intent.setClass(this, OBDCardoctorActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back on the home screen
		// does not return here.
		finish();
	}
}
