/*
 * Login and registration screen offering email sign-in, email registration, and Google and
 * Facebook sign-in. Each path either validates the form or obtains a provider token, then
 * subscribes an Rx request through RxUtils under a fixed tag. One subscriber shape, shared by all
 * paths, shows a progress dialog while the request runs. On completion it starts car and file sync
 * and calls the container's onLogin; on error it re-enables the buttons and shows the message.
 * Provider results arrive via onActivityResult, the tagged subscriptions are removed in onDestroy,
 * and the progress dialog is hidden when the view is destroyed.
 */
package com.selletra.pro.gui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.listeners.SimpleTextWatcher;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.FileSyncService;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.Messages;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RxUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;

import rx.Subscriber;

public class LoginFragment extends ServiceFragment{
	public static final String EMAIL = "email";
	/**
	 * Minimum nickname length, checked only at registration.
	 */
	public static final int USERNAME_MIN_LENGTH = 4;
	/**
	 * Minimum password length, checked against the raw text before hashing, for both login and
	 * registration.
	 */
	public static final int PASSWORD_MIN_LENGTH = 8;
	/**
	 * These RxUtils keys identify the three request kinds so that onDestroy can remove them.
	 */
	public static final String TAG_REGISTER_EMAIL = "tag_register_email";
	public static final String TAG_AUTHORIZE_EMAIL = "tag_authorize_email";
	public static final String TAG_AUTHORIZE_SN = "tag_authorize_sn";

	private TextInputLayout serviceNickBox;
	private TextInputLayout servicePass2Box;
	private TextInputLayout serviceEmailBox;
	private TextInputLayout servicePassBox;

	private TextView errorMsg;
	/**
	 * Colour given to the register link once it turns into the registration submit button.
	 */
	private int registerTextColor;

	private EditText serviceEmail;
	private EditText servicePass;
	private EditText serviceNick;
	private EditText servicePass2;
	private Button serviceTest;
	private TextView serviceRegistr;

	/**
	 * Kept so showProgress avoids stacking dialogs and hideProgress can dismiss the one showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The Facebook callback hub only sees activity results because onActivityResult forwards them
	 * to it.
	 */
	private CallbackManager callbackManager;

	private View loginButtonFB;
	private View loginButtonPlus;
	/**
	 * Request code for the Google sign-in intent, matched in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 356;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		doCreate(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// This is hidden here so a dialog shown during a request is not left open after the view
		// is gone.
		hideProgress();
		super.onDestroyView();
	}

	/**
	 * Binds views and wires validation. The form starts in login mode with the nickname and second
	 * password fields hidden, and the register link switches it into registration mode.
	 */
	private void doCreate(View view){
		registerTextColor = ResourcesUtils.getColor(getActivity(), R.color.green_cd);

		loginButtonFB = view.findViewById(R.id.login_button_fb);
		loginButtonPlus = view.findViewById(R.id.login_button_plus);
		socialInit();

		serviceNickBox = (TextInputLayout) view.findViewById(R.id.service_nick_box);
		servicePass2Box = (TextInputLayout) view.findViewById(R.id.service_pass2_box);
		serviceEmailBox = (TextInputLayout) view.findViewById(R.id.service_email_box);
		servicePassBox = (TextInputLayout) view.findViewById(R.id.service_pass_box);

		errorMsg = (TextView) view.findViewById(R.id.error_msg);

		servicePass2 = (EditText) view.findViewById(R.id.service_pass2);
		servicePass2Box.setVisibility(View.GONE);

		serviceNick =  (EditText) view.findViewById(R.id.service_nick);
		serviceNickBox.setVisibility(View.GONE);

		serviceEmail = (EditText) view.findViewById(R.id.service_email);
		// Typing clears both the general error text and this field's own error, so stale errors
		// vanish as soon as the user edits.
		serviceEmail.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				errorMsg.setVisibility(View.GONE);
				serviceEmailBox.setErrorEnabled(false);
			}
		});

		serviceNick.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				errorMsg.setVisibility(View.GONE);
				serviceNickBox.setErrorEnabled(false);
			}
		});

		servicePass = (EditText) view.findViewById(R.id.service_pass);
		// One watcher shared by both password fields clears both boxes' errors, since the mismatch
		// error on the second box depends on both fields.
		SimpleTextWatcher watcher = new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				errorMsg.setVisibility(View.GONE);
				servicePassBox.setErrorEnabled(false);
				servicePass2Box.setErrorEnabled(false);
			}
		};
		servicePass.addTextChangedListener(watcher);
		servicePass2.addTextChangedListener(watcher);

		serviceTest = (Button) view.findViewById(R.id.service_test);
		serviceRegistr = (TextView) view.findViewById(R.id.service_registr);
		// The underline is OR-ed in here; the register click handler later subtracts the same flag
		// when switching to registration mode.
		serviceRegistr.setPaintFlags(serviceRegistr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		SpannableString content = new SpannableString(serviceRegistr.getText());
		content.setSpan(new URLSpan(""), 0, content.length(), 0);
		serviceRegistr.setText(content);

		serviceTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorMsg.setText("");
				String email = serviceEmail.getText().toString();
				String pass = servicePass.getText().toString();
				// The request only goes out when isDisconnected() is true; otherwise the
				// unavailable-operation error is shown and nothing is validated.
				if (!ConnectionContext.getConnectionContext().isDisconnected()) {
					showErrorUnavailableOperation();
				} else if (!email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches() && (pass.length() >= PASSWORD_MIN_LENGTH)) {
					serviceTest.setEnabled(false);
					sendToService(email, SupportSendHTTPMess.md5(pass), null);
				} else {
					// Empty and malformed email are alternatives, but the password check is
					// independent. For example, an empty email plus a 5-character password marks
					// both boxes.
					if (email.equals("")) {
						serviceEmailBox.setErrorEnabled(true);
						serviceEmailBox.setError(getString(R.string.serviceEmailEmpty));
					} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						serviceEmailBox.setErrorEnabled(true);
						serviceEmailBox.setError(getString(R.string.serviceEmailIsWrong));
					}
					if (pass.length() < PASSWORD_MIN_LENGTH) {
						servicePassBox.setErrorEnabled(true);
						servicePassBox.setError(getString(R.string.servicePassTooShort));
					}
				}
			}
		});

		serviceRegistr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorMsg.setText("");
				// While the login button is visible the form is in login mode, so the first tap
				// only switches to registration mode; later taps submit.
				if (serviceTest.isShown()){
					serviceTest.setVisibility(View.GONE);
					servicePass2Box.setVisibility(View.VISIBLE);
					serviceNickBox.setVisibility(View.VISIBLE);
					serviceRegistr.setPaintFlags(serviceRegistr.getPaintFlags() - Paint.UNDERLINE_TEXT_FLAG);
					serviceRegistr.setTextColor(registerTextColor);
					serviceRegistr.setText(R.string.serviceButtonRegistr);
					serviceRegistr.setBackgroundResource(R.drawable.btn_simple);
				}else{
					if (ConnectionContext.getConnectionContext().isDisconnected()) {
						String email = serviceEmail.getText().toString();
						String pass = servicePass.getText().toString();
						String pass2 = servicePass2.getText().toString();
						String nick = serviceNick.getText().toString();

						// Registration needs a non-empty, well-formed email, a password of at
						// least 8 characters equal to the confirmation, and a nickname of at least
						// 4. For example, nickname "abc" fails with err_username_too_short.
						if (!email.equals("") && !pass.equals("") &&
								(pass.length() >= PASSWORD_MIN_LENGTH) &&
								(nick.length() >= USERNAME_MIN_LENGTH) &&
								pass.equals(pass2) &&
								Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							serviceRegistr.setEnabled(false);
							sendToService(email, SupportSendHTTPMess.md5(pass), nick);
						} else {
							// Every check sets its error independently. When the confirmation is
							// both too short and different, the mismatch message is set last and
							// is the one shown.
							if (email.equals("")) {
								serviceEmailBox.setErrorEnabled(true);
								serviceEmailBox.setError(getString(R.string.serviceEmailEmpty));
							}
							if (nick.equals("")) {
								serviceNickBox.setErrorEnabled(true);
								serviceNickBox.setError(getString(R.string.serviceNickEmpty));
							} else if (nick.length() < USERNAME_MIN_LENGTH) {
								serviceNickBox.setErrorEnabled(true);
								serviceNickBox.setError(getString(R.string.err_username_too_short));
							}
							if (pass.length() < PASSWORD_MIN_LENGTH) {
								servicePassBox.setErrorEnabled(true);
								servicePassBox.setError(getString(R.string.servicePassTooShort));
							}
							if (pass2.length() < PASSWORD_MIN_LENGTH) {
								servicePass2Box.setErrorEnabled(true);
								servicePass2Box.setError(getString(R.string.servicePassTooShort));
							}
							if (!pass.equals(pass2)) {
								servicePass2Box.setErrorEnabled(true);
								servicePass2Box.setError(getString(R.string.serviceDifferentPasswords));
							}
							if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
								serviceEmailBox.setErrorEnabled(true);
								serviceEmailBox.setError(getString(R.string.serviceEmailIsWrong));
							}
						}
					} else {
						showErrorUnavailableOperation();
					}
				}
			}
		});
	}

	/**
	 * Google is wired before Facebook; initFB also creates the callback manager that
	 * onActivityResult forwards to.
	 */
	private void socialInit() {
		initGP();
		initFB();
	}

	private void initFB() {
		loginButtonFB.setVisibility(View.VISIBLE);
		loginButtonFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionContext.getConnectionContext().isDisconnected()) {
					// Passing the fragment makes the Facebook login result return to this
					// fragment's onActivityResult, from where it reaches callbackManager.
					LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Collections.singletonList(EMAIL));
				} else {
					showErrorUnavailableOperation();
				}
			}
		});

		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
		                                            new FacebookCallback<LoginResult>() {
			                                            @Override
			                                            public void onSuccess(LoginResult loginResult) {
				                                            Log.e("loginButton", "FB " + loginResult.getAccessToken());

				                                            // Only the token string is sent; no email is taken
				                                            // from the Facebook result, so tokenProcessed gets
				                                            // null.
				                                            final String token = loginResult.getAccessToken().getToken();

				                                            // 3 is the Facebook network id
				                                            tokenProcessed(null, token, 3);
			                                            }

			                                            @Override
			                                            public void onCancel() {
				                                            Log.e("loginButton", "FB onCancel");
			                                            }

			                                            @Override
			                                            public void onError(FacebookException exception) {
				                                            final String mess = exception.getMessage();
				                                            // Only messages containing one of these network
				                                            // markers produce a toast; other errors, like
				                                            // cancellation, are only logged.
				                                            if (mess != null && (mess.contains("errno = 101") || mess.contains("ERR_INTERNET_DISCONNECTED") || mess.contains("ERR_TIMED_OUT"))) {
					                                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				                                            }
				                                            Log.e("loginButton", "FB " + exception.getClass() + " " + mess);
			                                            }
		                                            });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Google results are handled here directly, and every result, the Google one included, is
		// still passed on to the Facebook callback manager.
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				// A successful result without an account or ID token gets a toast instead of a
				// server call.
				if (acct != null && acct.getIdToken() != null) {
					// 2 is the Google network id
					tokenProcessed(acct.getEmail(), acct.getIdToken(), 2);
				} else {
					Toast.makeText(getActivity(), "Wrong token", Toast.LENGTH_LONG).show();
				}
			} else if (result.getStatus().getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
			}
		}

		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initGP() {
		loginButtonPlus.setVisibility(View.VISIBLE);
		loginButtonPlus.setOnClickListener(v -> {
			if (ConnectionContext.getConnectionContext().isDisconnected()) {
				// The client comes from the container activity. This uses the same
				// isDisconnected() gate as the email buttons.
				GoogleApiClient googleApiClient = getContainer().getGoogleApiClient();
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
				startActivityForResult(signInIntent, RC_SIGN_IN);
			} else {
				showErrorUnavailableOperation();
			}
		});
	}

	/**
	 * Social sign-in uses the same authorize subscriber as email login, so success and failure
	 * handling are shared.
	 */
	private void tokenProcessed(final String email, final String token, int networkId) {
		RxUtils.subscribe(
				SupportSendHTTPMess.authorizeSocialNetwork(email, token, networkId, getActivity()),
				getAuthorizeSubscriber(),
				TAG_AUTHORIZE_SN
		);
	}

	/**
	 * A null nick selects login and a non-null nick selects registration; each uses its own
	 * RxUtils tag.
	 */
	private void sendToService(final String email, final String pass, @Nullable final String nick){
		if(nick == null){
			RxUtils.subscribe(
					SupportSendHTTPMess.authorizeEmail(email, pass, getActivity()),
					getAuthorizeSubscriber(),
					TAG_AUTHORIZE_EMAIL
			);
		}else{
			RxUtils.subscribe(
					SupportSendHTTPMess.registerEmail(email, pass, nick, getActivity()),
					getAuthorizeSubscriber(),
					TAG_REGISTER_EMAIL
			);
		}
	}

	@Override
	public void onDestroy() {
		// Each tag registered by tokenProcessed or sendToService is passed to RxUtils.remove when
		// the fragment is destroyed.
		RxUtils.remove(TAG_AUTHORIZE_EMAIL);
		RxUtils.remove(TAG_AUTHORIZE_SN);
		RxUtils.remove(TAG_REGISTER_EMAIL);
		super.onDestroy();
	}

	@NonNull
	private Subscriber<Account> getAuthorizeSubscriber() {
		// A fresh subscriber is built for every request, since an RxJava Subscriber is single-use
		// once unsubscribed.
		return new Subscriber<Account>() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onCompleted() {
				// onCompleted, not onNext, drives success; the Account emitted through onNext is
				// only logged.
				hideProgress();

				CarSyncService.startServerSynchronization(getActivity());
				FileSyncService.startServerSynchronization(getActivity());
				getContainer().onLogin();
			}

			@Override
			public void onError(Throwable error) {
				// Both submit controls are re-enabled and the register link is made visible again
				// with the registration label.
				serviceTest.setEnabled(true);
				serviceRegistr.setEnabled(true);
				errorMsg.setVisibility(View.VISIBLE);

				final String errorMessage = Messages.getError(error, getActivity());
				errorMsg.setText(errorMessage);
				serviceRegistr.setVisibility(View.VISIBLE);
				serviceRegistr.setEnabled(true);
				serviceRegistr.setText(getResources().getString(R.string.serviceButtonRegistr));
				Logger.error(getActivity(), "network", errorMessage);

				hideProgress();
				Log.e("ServiceActivity", String.valueOf(error));
			}

			@Override
			public void onNext(Account account) {
				Log.e("ServiceActivity", String.valueOf(account));
			}
		};
	}

	private void showProgress(){
		// A new dialog is created only when none is showing, so overlapping requests show a single
		// dialog.
		if(progressDialog == null || !progressDialog.isShowing()){
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.dlg_loading_msg));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void hideProgress(){
		// The null and not-showing checks let this run from onDestroyView and onError even when no
		// dialog exists.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
