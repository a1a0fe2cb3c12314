/*
 * Shows the signed-in account's nickname and email, hiding each row that is empty, and logs out
 * when the button is tapped. Logout first signs out of the provider given by the credentials type.
 * It then clears the local account and tells the container.
 */
package com.selletra.pro.gui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class LogoutFragment extends ServiceFragment implements View.OnClickListener {

	/**
	 * Read once in onCreateView and reused by onClick.
	 */
	private Account account;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logout, container, false);
		View llEmail = view.findViewById(R.id.ll_email);
		View llNickname = view.findViewById(R.id.ll_nickname);
		TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
		TextView tvEmail = (TextView) view.findViewById(R.id.tv_email);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		account = Account.getInstance(getActivity());
		SignInCredentials signInCredentials = account.getSignInCredentials();
		// Empty values hide their whole row rather than showing a blank. For example, credentials
		// with an empty nickname show only the email row.
		if (TextUtils.isEmpty(signInCredentials.getNickname())) {
			llNickname.setVisibility(View.GONE);
		} else {
			tvNickname.setText(signInCredentials.getNickname());
		}
		if (TextUtils.isEmpty(signInCredentials.getEmail())) {
			llEmail.setVisibility(View.GONE);
		} else {
			tvEmail.setText(signInCredentials.getEmail());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Logout is blocked unless isDisconnected() is true, the same gate the login screen uses.
		if (!ConnectionContext.getConnectionContext().isDisconnected()) {
			showErrorUnavailableOperation();
		} else {
			SignInCredentials signInCredentials = account.getSignInCredentials();
			switch (signInCredentials.getType()) {
				case 2: // Google
					GoogleApiClient googleApiClient = getContainer().getGoogleApiClient();
					// Google sign-out needs a connected client; otherwise only a toast is shown,
					// but the local logout below still runs.
					if (googleApiClient.isConnected()) {
						Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
								status -> {
								}
						);
					} else {
						Toast.makeText(
								getActivity(),
								R.string.err_google_unavailable,
								Toast.LENGTH_SHORT
						).show();
					}
					break;
				case 3: // Facebook
					// Any other credentials type skips provider sign-out entirely and goes
					// straight to the local logout.
					if (AccessToken.getCurrentAccessToken() != null) {
						LoginManager.getInstance().logOut();
					}
					break;
			}

			// Local account state is cleared whatever the provider outcome, since the Google
			// sign-out result callback is empty and not awaited.
			account.logout();
			getContainer().onLogout();
		}
	}

}
