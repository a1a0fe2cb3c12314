/*
 * Loads advertising data and an ads config from the Firebase realtime database after a
 * remote-config fetch. initFirebase starts MobileAds, and for an ads variant it fetches remote
 * config, reads the remote and stored data versions into shared fields, then posts checkFirebase
 * to the main looper. checkFirebase turns on disk persistence and attaches readers for both nodes.
 * The ads reader serves only the persisted copy unless the remote version is newer than the stored
 * one; in that case it goes online for a minute and then stores the version it reached.
 */
package com.selletra.pro.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selletra.pro.BuildConfig;
import com.selletra.pro.common.Constants;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.Advertising;
import com.selletra.pro.monetization.UaAdsConfig;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.util.SharedPreferencesManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FireBaseHelper {

    private static final String TAG = FireBaseHelper.class.getName();
    private final String KEY_LAST_VERSION_RD = "lastVersionRD";
    private final String KEY_UPDATED_VERSION_RD = "current_version_rd";
    /**
     * Set once checkFirebase starts; nothing here resets it.
     */
    public static boolean isSynck = false;
    /**
     * Set when the fetch completes, whether or not it succeeded.
     */
    public static boolean isFetched = false;
    private static FireBaseHelper instance;
    private long remoteVersion;
    /**
     * Version last stored in preferences; every child event on the ads node raises it to
     * remoteVersion.
     */
    private long currentConfig;

    private FireBaseHelper() {
    }

    public static FireBaseHelper getInstance() {
        if (instance == null) {
            instance = new FireBaseHelper();
        }
        return instance;
    }


    void checkFirebase(final Context baseContext) {
        FireBaseHelper.isSynck = true;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // This must run before any other use of this database instance, and the library rejects it
        // afterwards, so checkFirebase should run only once per process.
        database.setPersistenceEnabled(true);

        getAdverstig(database, baseContext);
        getUaADSConfig(database, baseContext);
        getUaADSConfig(database, baseContext);
    }

    private void getUaADSConfig(final FirebaseDatabase database, final Context context) {
        DatabaseReference advertisingReference = database.getReference(Constants.FirebaseDatabase.UAADS_CONFIG);
        advertisingReference.keepSynced(true);
        // Reconnects, because getAdverstig may have just taken the database offline.
        database.goOnline();
        advertisingReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // getValue maps the snapshot onto UaAdsConfig; a missing node yields null, and
                    // the resulting exception is caught, so both preferences keep their old
                    // values.
                    SharedPreferencesManager.setIsEnableUAADS(context, dataSnapshot.getValue(UaAdsConfig.class).isEnableUaAds());
                    SharedPreferencesManager.setIsEnableUAADSShow(context, dataSnapshot.getValue(UaAdsConfig.class).isEnableShow());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void getAdverstig(final FirebaseDatabase database, final Context baseContext) {
        // Goes offline first so the listener below reads only the persisted copy, unless a newer
        // version turns the connection back on.
        database.goOffline();


        final DatabaseReference advertisingReference = database.getReference(Constants.FirebaseDatabase.ADS_DATA);
        boolean ifOffline = true;
        if (remoteVersion > currentConfig) {
            database.goOnline();
            // A Handler built without a looper binds to the calling thread, which is the main
            // thread when reached through initFirebase. After 60 seconds it stores currentConfig,
            // keeps the node synced and drops the connection.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For example, with remote 5 and stored 3 this branch runs; child events
                        // set currentConfig to 5, 5 is stored, and on the next start 5 > 5 fails,
                        // so the node is read offline.
                        PreferenceManager.getDefaultSharedPreferences(baseContext).edit().putLong(KEY_LAST_VERSION_RD, currentConfig).commit();
                        advertisingReference.keepSynced(true);
                        database.goOffline();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 60000);
            ifOffline = false;
        }
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());
                // Each callback copies remoteVersion here, so the delayed write records the
                // version at which the node was received.
                currentConfig = remoteVersion;

                try {
                    // Each child's key becomes its ad key in AdHelper; a snapshot that fails to
                    // map is logged and skipped.
                    AdHelper.getInstance().putAD(dataSnapshot.getKey(), dataSnapshot.getValue(Advertising.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());
                currentConfig = remoteVersion;

                try {
                    AdHelper.getInstance().putAD(dataSnapshot.getKey(), dataSnapshot.getValue(Advertising.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                currentConfig = remoteVersion;

                Log.d(TAG, "onChildRemoved:" + dataSnapshot.getKey());
                String adKey = dataSnapshot.getKey();
                AdHelper.getInstance().removeAD(adKey);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "onChildMoved:" + dataSnapshot.getKey());
                currentConfig = remoteVersion;

                try {
                    AdHelper.getInstance().putAD(dataSnapshot.getKey(), dataSnapshot.getValue(Advertising.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        };

        if (ifOffline) {
            Log.d(TAG, "ifOffline:true");
            // The offline read orders children by value, while the online read uses the plain
            // reference.
            advertisingReference.orderByValue().addChildEventListener(childEventListener);
        } else {
            Log.d(TAG, "ifOffline:false");
            advertisingReference.addChildEventListener(childEventListener);
        }
    }


    public void initFirebase(final Context context) {


        String adsGeneralID = "ADMOB_APP_ID_DEFAULT";

        // Chooses the MobileAds app id by application id; any other id keeps the default.
        switch (BuildConfig.APPLICATION_ID) {

            case "com.selletra.pro":
                adsGeneralID = "ADMOB_APP_ID_PRO";
                break;
            case "com.selletra.pro.debug":
                adsGeneralID = "ADMOB_APP_ID_PRO_DEBUG";
                break;
            case "com.galtania.obdcardoctor.debug":
                adsGeneralID = "ADMOB_APP_ID_OBD_DEBUG";
                break;

        }

        MobileAds.initialize(context, adsGeneralID);

        // Falls back to the process main looper if the context gives none, so checkFirebase still
        // runs on the main thread.
        Looper loop = context.getMainLooper();
        if (loop == null)
            loop = Looper.getMainLooper();
        final Looper finalLoop = loop;
        final Context baseContext = context.getApplicationContext();

        // Without the ads variant nothing more runs, so both versions and isFetched keep their
        // initial values.
        if (VariantsHelper.getCurrentVariant().isAds()) {
            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A cache expiration of zero asks the server for fresh values instead of reusing
            // cached ones.
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activateFetched();

                    }
                    // This is read even after a failed fetch; getLong then returns the last
                    // activated value or 0, and if both versions are 0 the ads node stays offline.
                    remoteVersion = mFirebaseRemoteConfig.getLong(KEY_LAST_VERSION_RD);
                    currentConfig = PreferenceManager.getDefaultSharedPreferences(baseContext).getLong(KEY_LAST_VERSION_RD, 0);
                    isFetched = true;
                    new Handler(finalLoop).post(new Runnable() {
                        @Override
                        public void run() {
                            checkFirebase(baseContext);
                        }
                    });

                }
            });
        }
    }
}
