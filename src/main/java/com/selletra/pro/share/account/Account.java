package com.selletra.pro.share.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selletra.pro.db.DatabaseProvider;
import com.selletra.pro.db.contracts.UserContract;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.util.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The signed-in account of the app. login() keeps the user in UserTable (ids, session and
 * credentials) and names it in the "key_sign_in_cur_user" preference, so the session survives a
 * restart; logout() ends the session. Signed out, the ids are "" and the credentials have type 0.
 */
public class Account {

    /** The same preference DatabaseHelper.migrateUser sets for the migrated user. */
    private static final String PREF_CUR_USER = "key_sign_in_cur_user";

    private static Account instance;

    private final Context context;
    private volatile User user;

    private Account(Context context) {
        this.context = context;
        String userId = getPreferences().getString(PREF_CUR_USER, "");
        if (!userId.equals("")) {
            User stored = DbPojoFetcher.fetchUser(context, userId);
            if (stored != null && !TextUtils.isEmpty(stored.getSessionId())) {
                user = stored;
            }
        }
    }

    public static synchronized Account getInstance(Context context) {
        if (instance == null) {
            instance = new Account(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public String getUserId() {
        User current = user;
        return current != null ? current.getUserId() : "";
    }

    public String getSessionId() {
        User current = user;
        return current != null ? current.getSessionId() : "";
    }

    public SignInCredentials getSignInCredentials() {
        User current = user;
        return current != null && current.getCredentials() != null ? current.getCredentials() : new SignInCredentials(0);
    }

    /**
     * Stores the user (a new row, or the session and credentials of a known user id) and makes it
     * the current account.
     */
    public synchronized void login(User user) {
        ContentValues cv = new ContentValues();
        cv.put(UserContract.Entry.COL_SESSION_GUID, user.getSessionId());
        cv.put(UserContract.Entry.COL_CREDENTIALS_JSON, stringifyCredentials(user.getCredentials()));
        ContentResolver resolver = context.getContentResolver();
        String[] args = {user.getUserId()};
        if (resolver.update(DatabaseProvider.CONTENT_URI_USER_TABLE, cv, UserContract.Entry.COL_USER_ID + " = ?", args) == 0) {
            cv.put(UserContract.Entry.COL_USER_ID, user.getUserId());
            resolver.insert(DatabaseProvider.CONTENT_URI_USER_TABLE, cv);
        }
        getPreferences().edit().putString(PREF_CUR_USER, user.getUserId()).apply();
        this.user = user;
    }

    /**
     * Ends the session. The user's row stays, without session and password, because cars keep
     * naming their owner by user id.
     */
    public synchronized void logout() {
        User current = user;
        if (current == null) {
            return;
        }
        SignInCredentials credentials = current.getCredentials();
        if (credentials != null) {
            credentials.setPassword(null);
        }
        ContentValues cv = new ContentValues();
        cv.put(UserContract.Entry.COL_SESSION_GUID, "");
        cv.put(UserContract.Entry.COL_CREDENTIALS_JSON, stringifyCredentials(credentials));
        context.getContentResolver().update(DatabaseProvider.CONTENT_URI_USER_TABLE, cv,
                UserContract.Entry.COL_USER_ID + " = ?", new String[]{current.getUserId()});
        getPreferences().edit().remove(PREF_CUR_USER).apply();
        user = null;
    }

    /**
     * Reads the JSON of stringifyCredentials; null or text that is not such JSON gives type 0.
     */
    public static SignInCredentials parseCredentials(String credentials) {
        SignInCredentials result = null;
        try {
            result = new Gson().fromJson(credentials, SignInCredentials.class);
        } catch (JsonParseException ignored) {
        }
        return result != null ? result : new SignInCredentials(0);
    }

    public static String stringifyCredentials(SignInCredentials credentials) {
        return new Gson().toJson(credentials);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
