/*
 * The account screen of the app's service: it shows the sign-in form (LoginFragment) while signed
 * out and the account with its sign-out button (LogoutFragment) while signed in, switching when
 * either reports. A sign-in also sets the result, for the screens that start it for one.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selletra.pro.gui.fragment.LoginFragment;
import com.selletra.pro.gui.fragment.LogoutFragment;
import com.selletra.pro.gui.fragment.ServiceFragment;
import com.selletra.pro.share.account.Account;

public class ServiceActivity extends LocalizedActivity implements ServiceFragment.ServiceContainer {

	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			showFragment(Account.getInstance(this).isSignedIn() ? new LogoutFragment() : new LoginFragment());
		}
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}

	@Override
	public GoogleApiClient getGoogleApiClient() {
		if (googleApiClient == null) {
			googleApiClient = buildGoogleApiClient(this);
		}
		return googleApiClient;
	}

	/**
	 * The Google sign-in client that the login form's Google button uses.
	 */
	public static GoogleApiClient buildGoogleApiClient(Context context) {
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();
		return new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
	}

	@Override
	public void onLogin() {
		setResult(RESULT_OK);
		showFragment(new LogoutFragment());
	}

	@Override
	public void onLogout() {
		showFragment(new LoginFragment());
	}
}
