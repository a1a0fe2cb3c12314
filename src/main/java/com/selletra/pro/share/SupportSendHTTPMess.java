/*
 * Talks to the backend over HTTP with Volley: it signs users in or registers them, stores the
 * returned session in the Account singleton, and uploads files with that session. Authorization
 * builds a JSON body from a map and blocks on a RequestFuture inside a deferred Observable. It
 * turns a reply that holds session_guid into a SignInResponse, then logs the user in with
 * credentials whose type comes from the map's networkId. File uploads use the same blocking
 * pattern and are wrapped by reloginable, which on a USER_NOT_REGISTERED error signs in again with
 * the stored credentials and resubscribes once. Error helpers map Volley errors to short message
 * strings.
 */
package com.selletra.pro.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.ServiceActivity;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;
import com.selletra.pro.share.volley.AuthorizedVolleyFileRequest;
import com.selletra.pro.share.volley.VolleyInstance;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.Messages;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.User;
import com.selletra.pro.util.car.CarUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Service for the sending messages over the network(HTTP)
 */
public class SupportSendHTTPMess {
    private static final String TAG = SupportSendHTTPMess.class.getSimpleName();
    /**
     * Reply key whose presence marks a successful sign-in or registration in authorizeRequest.
     */
    public static final String SESSION_GUID = "session_guid";
    private static final String URLauthentication = "/api/user/authentication";
    private static final String URLreg = "/api/user/register";
    private static final String URLsend = "/api/file/upload";
    private static final String URLStatistic = "/api/statistics";
    public static final String EMAIL_TOKEN_KEY = "ml";
    /**
     * Network names used as the networkType query value and as the map's networkId; networkName
     * and networkId translate only fb and gp to and from the ids 3 and 2.
     */
    public static final String FB_TOKEN_KEY = "fb";
    public static final String GPLUS_TOKEN_KEY = "gp";
    public static final String VK_TOKEN_KEY = "vk";
    /**
     * The isPaid value is fixed as true or false when the class loads; the three %s slots take the
     * token, the network name and the e-mail, in that order.
     */
    private static final String URLauthenticationSN = "/api/user/authentication?token=%s&networkType=%s&email=%s&isPaid=" + (VariantsEnum.getVariantsEnum() == VariantsEnum.PAID);
    public static final String GENERAL_URL = "https://service.example";
	public static final String NETWORK_ID_PREF_KEY = "networkID";

	public static void sendStatistic(String adsName, Context context, int what) {
	}

	public static String getGeneralUrl() {
		return OBDCardoctorApplication.incardocUrl;
	}

	private static void createStatisticRequest(JSONObject json, final Context context, String usageURL) {
		String url = getGeneralUrl() + usageURL;
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		VolleyInstance.getInstance().addToRequestQueue(jsonObjRequest);
	}

	/**
	 * Sends one JSON request and waits for its reply, so it must run off any thread that Volley
	 * needs for delivery; authorizeRequest calls it inside Observable.defer so it runs only when
	 * subscribed.
	 */
	private static JSONObject requestSessionIdJson(JSONObject json, final Context context, String usageURL, final int method) throws ExecutionException, InterruptedException {
		String url = getGeneralUrl() + usageURL;
		Log.e("requestCreator", "url = " + url);

		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(method, url, json, future, future);
		// A 30000 ms timeout and 0 retries: one attempt, then a TimeoutError.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyInstance.getInstance().addToRequestQueue(jsonObjRequest);
		// Blocks the calling thread until Volley delivers; a failure arrives as an
		// ExecutionException whose cause is the VolleyError, which authorizeRequest unwraps.
		return future.get();
	}

	/**
	 * Builds a fresh GoogleApiClient on each subscription and asks for a silent sign-in that
	 * requests e-mail and an ID token for the web client id, then emits that ID token.
	 */
	private static Observable<String> googleToken(final Context context) {
		final Context appContext = context.getApplicationContext();
		return Observable.defer(new Func0<Observable<GoogleSignInResult>>() {
			@Override
			public Observable<GoogleSignInResult> call() {
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestIdToken(appContext.getString(R.string.default_web_client_id))
						.build();

				GoogleApiClient client = new GoogleApiClient.Builder(appContext)
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.build();

				OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(client);
				// Only a result that is already available is used; a pending one becomes a
				// GoogleAuthException, which sendFiles treats as a reason to open ServiceActivity.
				if (opr.isDone()) {
					return Observable.just(opr.get());
				}
				return Observable.error(new GoogleAuthException());
			}
		}).map(new Func1<GoogleSignInResult, String>() {
			@Override
			public String call(GoogleSignInResult googleSignInResult) {
				return googleSignInResult.getSignInAccount().getIdToken();
			}
		});

	}

	/**
	 * Maps 3 to fb and 2 to gp; any other id, including the e-mail id 1, gives an empty string,
	 * which the URL then carries as networkType.
	 */
	public static String networkName(int networkID) {
		switch (networkID) {
			case 3:
				return FB_TOKEN_KEY;
			case 2:
				return GPLUS_TOKEN_KEY;
			default:
				return "";
		}
	}

	/**
	 * Inverse of networkName: fb gives 3, gp gives 2, and null, empty or any other name, such as
	 * the vk key, gives 1. authorizeRequest relies on this to treat a map without networkId as
	 * e-mail sign-in.
	 */
	public static int networkId(@Nullable String networkName) {
		// 1 - e-mail, 2 - Google, 3 - Facebook
		int res = 1;
		if (networkName != null) {
			switch (networkName) {
				case FB_TOKEN_KEY:
					res = 3;
					break;
				case GPLUS_TOKEN_KEY:
					res = 2;
					break;
			}
		}
		return res;
	}

	/**
	 * Classifies an error in a fixed order: timeout first, then ServerError or AuthFailureError,
	 * then NetworkError; anything else, including null, becomes generic_error.
	 */
	public static String getMessage(Object error) {
		String message;
		if (error instanceof TimeoutError) {
			message = "TimeoutError";
		} else if (isServerProblem(error)) {
			message = handleServerError(error);
		} else if (isNetworkProblem(error)) {
			message = "isNetworkProblem";
		} else {
			message = "generic_error";
		}
		return message;
	}

	private static String handleServerError(Object error) {
		String message;
		// Only reached for ServerError or AuthFailureError, so the cast holds.
		VolleyError volleyError = (VolleyError) error;
		NetworkResponse response = volleyError.networkResponse;
		if (response != null) {
			// For 401, 404 and 422 the body is read as a JSON object of strings and its error
			// field is returned, so a 422 with {"error":"bad email"} gives bad email. Any other
			// status gives timeout.
			switch (response.statusCode) {
				case 401:
				case 404:
				case 422:
					try {
						String string = new String(response.data);
						Gson gson = new Gson();
						Map<String, String> result = gson.fromJson(string, new TypeToken<Map<String, String>>() {
						}.getType());
						if (result != null && result.containsKey("error")) {
							message = result.get("error");
						} else {
							message = ((VolleyError) error).getMessage();
						}
					} catch (Exception e) {
						// A body that Gson cannot read as a string map falls back to the
						// VolleyError message.
						e.printStackTrace();
						message = ((VolleyError) error).getMessage();
					}
					break;
				default:
					message = "timeout";
			}
		} else {
			// An error without a network response carries no status, so it maps to generic_error.
			message = "generic_error";
		}
		return message;
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError || error instanceof AuthFailureError);
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError);
	}

	private static void asyncTaskRequestCreator(final Response.Listener<NetworkResponse> listener,
												final Response.ErrorListener errorListener, final Context context, String url, String sessionGUID, Integer type, File file){
		Log.e("sendFiles", "sendFiles " + url);

		Request<NetworkResponse> jsonObjRequest = new AuthorizedVolleyFileRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
			}
		}, file, sessionGUID, type);
		VolleyInstance.getInstance().addToRequestQueue(jsonObjRequest);
	}

	/**
	 * Returns the value after "type:" on the first line that has it; reading stops on the line
	 * after it. Example: a line "type:5" gives 5, and no such line gives -1. A non-numeric value
	 * throws NumberFormatException. The reader is closed before returning.
	 */
	private static int getFileType(File file) throws IOException {
		int type = -1;

		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
		String t = "";
		String buf = "";
		try {
		while ((buf = lnr.readLine()) != null) {
			if (t.length() < 1) {
				// Splits on every colon: type:5 gives [type, 5], while type: alone gives one
				// element because trailing empty parts are dropped, so that line is skipped.
				String[] bufs = buf.split(":");
				if (bufs.length > 1 && bufs[0].equals("type")){
					t = bufs[1];
				}
			} else break;
		}
		} finally {
			lnr.close();
		}
		if (t.length() > 0) {
			type = Integer.parseInt(t);
		}
		return type;
	}


	public static String md5(String s) {
		return hash("MD5", s);
	}

	public static String sha1(String s) {
		return hash("SHA-1", s);
	}

	/**
	 * Returns the digest as lowercase hex, two digits per byte, so MD5 gives 32 characters and
	 * SHA-1 gives 40.
	 */
	private static String hash(final String type, final String message) {
		String hash;
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			// getBytes uses the platform default charset, so for non-ASCII text the digest depends
			// on it.
			digest.update(message.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte element : messageDigest) {
				// Masking turns the signed byte into 0..255, so -3 becomes 253 and prints as fd;
				// single digits are padded, so 10 becomes 0a.
				String h = Integer.toHexString(0xFF & element);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hash = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// An unsupported algorithm name yields an empty string instead of throwing.
			hash = "";
		}
		return hash;
	}

	/**
	 * Gson fills these private fields by reflection from the sign-in reply; a missing key leaves
	 * its field null.
	 */
	private static class SignInResponse {
		@SerializedName("session_guid")
		private String sessionGuid;
		@SerializedName("user_id")
		private String userId;
		private String email;
		private String nickname;
	}

	/**
	 * On error, finds a VolleyError in the throwable or its cause and parses it with
	 * Messages.parse. If the code is USER_NOT_REGISTERED and stored credentials allow a silent
	 * sign-in, it signs in first and then subscribes to the original observable again.
	 */
	public static <T> Observable<T> reloginable(final Context context, final Observable<T> observable) {
		final Context appContext = context.getApplicationContext();
		return observable.onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
			@Override
			public Observable<T> call(Throwable throwable) {
				VolleyError volleyError = getVolleyError(throwable);
				if (volleyError != null) {
					ResponseError error = Messages.parse(volleyError);
					if (isNeedRelogin(error)) {
						Observable<Account> observableAuth = getReloginObservable(appContext);
						if (observableAuth != null) {
							Log.e("SupportSend","silent relogin");
							return observableAuth.flatMap(new Func1<Account, Observable<T>>() {
								@Override
								public Observable<T > call(Account account) {
									// The original observable is resubscribed as it is, not
									// wrapped again, so a second USER_NOT_REGISTERED error reaches
									// the subscriber.
									return observable;
								}
							});
						}
					}
				}
				// Errors that carry no VolleyError, that need no relogin, or that have no stored
				// way to sign in pass through unchanged.
				return Observable.error(throwable);
			}
		});
	}

	private static boolean isNeedRelogin(ResponseError responseError) {
		return responseError.getErrorCode() == ResponseError.Error.USER_NOT_REGISTERED;
	}

	@Nullable
	private static VolleyError getVolleyError(Throwable throwable) {
		VolleyError volleyError;
		// Checks only the throwable and its direct cause; a VolleyError nested deeper is not
		// found.
		if (throwable instanceof VolleyError) {
			volleyError = (VolleyError) throwable;
		} else if (throwable.getCause() != null && throwable.getCause() instanceof VolleyError) {
			volleyError = (VolleyError) throwable.getCause();
		} else {
			volleyError = null;
		}
		return volleyError;
	}

	/**
	 * Type 1 resends the stored e-mail and password; type 2 fetches a fresh Google ID token and
	 * passes it to the social sign-in. Any other type, Facebook included, returns null, so
	 * reloginable gives up.
	 */
	@Nullable
	private static Observable<Account> getReloginObservable(Context appContext) {
		final SignInCredentials credentials = Account.getInstance(appContext).getSignInCredentials();
		Observable<Account> observableAuth;
		switch (credentials.getType()) {
			case 1:
				observableAuth = authorizeEmail(credentials.getEmail(), credentials.getPassword(), appContext);
				break;
			case 2:
				observableAuth = googleToken(appContext).flatMap(new Func1<String, Observable<Account>>() {
					@Override
					public Observable<Account> call(String s) {
						return authorizeSocialNetwork(credentials.getEmail(), s, 2, appContext);
					}
				});
				break;
			// Ignore other cases
			default:
				observableAuth = null;
		}
		return observableAuth;
	}

	/**
	 * The map is kept so authorizeRequest can read networkId back and store type 2 or 3
	 * credentials without a password; networkId 2 becomes gp in the URL and 2 again in the
	 * credentials.
	 */
	public static Observable<Account> authorizeSocialNetwork(String email, String token, int networkId, Context context) {
		HashMap<String, Object> map = new HashMap<>();
		String networkName = networkName(networkId);

		map.put("token", token);
		map.put("networkId", networkName);
		// The token and e-mail are escaped for the query string. Passing Request.Method.GET to Volley
		// selects GET, while e-mail sign-in uses Request.Method.POST.
		return authorizeRequest(context, map, String.format(URLauthenticationSN, Uri.encode(token), networkName, Uri.encode(email)), Request.Method.GET);
	}

	/**
	 * The password string is sent as given and also stored in type 1 credentials, so reloginable
	 * can sign in again without the user.
	 */
	public static Observable<Account> authorizeEmail(String login, String hashPassword, Context context) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("email", login);
		map.put("password", hashPassword);
		return authorizeRequest(context, map, URLauthentication, Request.Method.POST);
	}

	/**
	 * Registration goes through the same flow, so a successful reply must also contain
	 * session_guid, and the user ends up logged in.
	 */
	public static Observable<Account> registerEmail(String login, String hashPassword, String nickname, Context context) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("email", login);
		map.put("password", hashPassword);
		map.put("nickname", nickname);
		return authorizeRequest(context, map, URLreg, Request.Method.POST);
	}

	/**
	 * Chains three steps on one subscription: the blocking request, the check for session_guid
	 * with parsing into SignInResponse, then login into the Account singleton, which is emitted.
	 */
	@NonNull
	private static Observable<Account> authorizeRequest(final Context context, final HashMap<String, Object> map, final String url, final int method) {
		return Observable.defer(() -> {
			Observable<JSONObject> observable;
			JSONObject reqJSONObject = new JSONObject();
			try {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					reqJSONObject.put(entry.getKey(), entry.getValue());
				}
				observable = Observable.just(requestSessionIdJson(reqJSONObject, context, url, method));
			} catch (ExecutionException e) {
				// Unwraps the VolleyError from the future, so reloginable and Messages.parse see
				// it directly.
				observable = Observable.error(e.getCause());
			} catch (InterruptedException | JSONException e) {
				observable = Observable.error(e);
			}
			return observable;
		}).flatMap(new Func1<JSONObject, Observable<SignInResponse>>() {
			@Override
			public Observable<SignInResponse> call(JSONObject jsonObject) {
				Observable<SignInResponse> observable;
				Log.e("ServiceActivity", "flatMap" + jsonObject);
				// A reply without session_guid counts as failure; its JSON text becomes the
				// message of a VolleyError that has no networkResponse.
				if (!jsonObject.has(SESSION_GUID)) {
					observable = Observable.error(new VolleyError(jsonObject.toString()));
				} else {
					SignInResponse response = new Gson().fromJson(jsonObject.toString(), SignInResponse.class);
					observable = Observable.just(response);
				}

				return observable;
			}
		}).flatMap(new Func1<SignInResponse, Observable<Account>>() {
			@Override
			public Observable<Account> call(SignInResponse resp) {
				Account account = Account.getInstance(context);
				String networkId = (String) map.get("networkId");
				String password = (String) map.get("password");
				SignInCredentials credentials = null;
				String email = "";
				// A missing email in the reply is stored as empty text, while nickname may stay
				// null.
				if (resp.email != null) {
					email = resp.email;
				}
				String nickname = resp.nickname;
				// networkId returns only 1, 2 or 3, so credentials is always set; only e-mail
				// credentials keep the password.
				switch (networkId(networkId)) {
					case 1:
						credentials = new SignInCredentials(1).setNickname(nickname).setEmail(email).setPassword(password);
						break;
					case 2:
						credentials = new SignInCredentials(2).setNickname(nickname).setEmail(email);
						break;
					case 3:
						credentials = new SignInCredentials(3).setNickname(nickname).setEmail(email);
						break;
				}
				// Login replaces the session in the Account singleton, which multipleFilesRequest
				// reads for each upload.
				account.login(new User(credentials, resp.userId, resp.sessionGuid));
				return Observable.just(account);
			}
		});
	}


	/**
	 * Wraps the single file in a list and reuses the batch upload with its toasts and error
	 * handling.
	 */
	public static void sendFile(File file, final Context context, final String tag) {
		List<File> files = new ArrayList<>();
		files.add(file);
		sendFiles(files, context, tag);
	}

	/**
	 * Send files to the server using http protocol
	 * @param files - list of the files, which will be sent
	 * @param context - will use for relogin
	 * @param tag - tag for request, using for canceling
	 */
	public static void sendFiles(List<File> files, final Context context, final String tag) {
		final Context appContext = context.getApplicationContext();

		// The uploads are wrapped in reloginable, so a USER_NOT_REGISTERED reply triggers one
		// silent sign-in and a new upload run that starts again from the first file.
		RxUtils.subscribe(reloginable(context, multipleFilesRequest(files, context)), new SimpleSubscriber<NetworkResponse>() {

			@Override
			public void onCompleted() {
				// Runs once after every file was accepted; an empty list completes at once and
				// still shows this toast.
				Toast.makeText(appContext, appContext.getResources().getString(R.string.serviceFileWasSent), Toast.LENGTH_LONG).show();
			}

			// True for a GoogleAuthException and for a VolleyError with USER_NOT_REGISTERED,
			// meaning silent relogin could not recover; every other error gives false.
			private boolean shouldRelogin(Throwable e) {
				boolean relogin = true;
				if (!(e instanceof GoogleAuthException)) {
					if (e instanceof VolleyError) {
						ResponseError error = Messages.parse((VolleyError) e);
						if (error.getErrorCode() != ResponseError.Error.USER_NOT_REGISTERED) {
							relogin = false;
						}
					} else {
						relogin = false;
					}
				}
				return relogin;
			}

			@Override
			public void onError(Throwable e) {
				String reason = null;
				if (shouldRelogin(e)) {
					Intent intent = new Intent(appContext, ServiceActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);

						reason = appContext.getResources().getString(R.string.user_not_registered2);
				}

				// When the current car id is 1, an alert from R.string.please_add_car is shown
				// through the caller's context instead of the toast and log entry.
				if (CarUtils.getCurrentCarId() == 1L) {
					DialogHelper.buildAlertMessage(context.getString(R.string.please_add_car), context);
				} else {
					if (reason == null) {
						// Without a relogin reason the generic connection failure text is shown,
						// while the detailed message goes to the log.
						reason = appContext.getResources().getString(R.string.connection_failed);
					}
					Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show();
					Logger.error(appContext, "network", Messages.getError(e, appContext));
				}
			}

		}, tag);
	}

	/**
	 * Send one file to the server using http protocol
	 *
	 * @param sessionGuid - user's id for request
	 * @param file - file, which will be sent
	 */
	public static NetworkResponse singleFileRequest(Context context, String sessionGuid, File file) throws ExecutionException, InterruptedException, IOException {
		// The file's type is read from its own content before the request is built, so an
		// unreadable file or a bad type line fails here with no network call.
		String url = getGeneralUrl() + URLsend;
		Log.e("sendFiles", "sendFiles " + url);
		RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
		Request<NetworkResponse> jsonObjRequest = new AuthorizedVolleyFileRequest(Request.Method.POST, url, future, future, file, sessionGuid, getFileType(file));
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyInstance.getInstance().addToRequestQueue(jsonObjRequest);
		// Blocks until the upload finishes; a failure surfaces as an ExecutionException around the
		// VolleyError.
		return future.get();
	}


	/**
	 * Uploads the files one at a time inside flatMap on the subscribing thread; the first failure
	 * ends the stream and later files are not sent. The session id is read for each file, so a run
	 * after relogin uses the new session.
	 */
	private static Observable<NetworkResponse> multipleFilesRequest(List<File> files, Context context)	{
		return Observable.from(files).flatMap(new Func1<File, Observable<NetworkResponse>>() {
			@Override
			public Observable<NetworkResponse> call(File file) {
				Observable<NetworkResponse> observable;
				try {
					NetworkResponse res = singleFileRequest(context, Account.getInstance(context).getSessionId(), file);
					observable = Observable.just(res);
				} catch (ExecutionException e) {
					// Unwrapped, so the VolleyError reaches reloginable and shouldRelogin
					// directly.
					observable = Observable.error(e.getCause());
				} catch (InterruptedException | IOException e) {
					observable = Observable.error(e);
				}
				return observable;
			}
		});
	}
}
