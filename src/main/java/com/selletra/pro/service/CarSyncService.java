/*
 * Keeps the cars stored on the device in step with the user's car list on the server, and offers
 * static helpers that rebuild a car and an OBD protocol from default shared preferences. A sync
 * starts from onStartCommand and runs as one RxJava pipeline. It first fills missing brand, model
 * and year ids on local cars from the server catalogs, then downloads the remote cars and pairs
 * each with at most one local car. Each pair is classified by pairType, the pairs are sorted by
 * that type, and syncPair runs each one. Every HTTP call blocks on a Volley RequestFuture, so the
 * chain runs on a new thread, while results, the isSyncing flag and the broadcasts are handled on
 * the main thread.
 */
package com.selletra.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.CarEntity;
import com.selletra.pro.share.CarId;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Protocol;
import com.selletra.pro.util.car.Year;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarSyncService extends Service {
    public static final String TAG = "CarSyncService";
    /**
     * Path suffixes placed after SupportSendHTTPMess.getGeneralUrl() with "%s%s%s", so the session
     * id is appended directly after "sessionId=".
     */
    public static final String URL_CARS = "/api/UserCar/cars?sessionId=";
    public static final String URL_POST_CAR = "/api/UserCar/car?sessionId=";
    public static final String URL_DELETE_CAR = "%s/api/UserCar/car?sessionId=%s&carId=%s";
    /**
     * The only intent action that onStartCommand acts on.
     */
    public static final String ACTION_SERVER_SYNC = "com.selletra.pro.action.server.sync.car";

    /**
     * Sync lifecycle broadcasts: START comes from the subscriber's onStart, SUCCESS from
     * onCompleted, FAIL from onError, CHANGE_CURRENT_CAR from updateCurrentCar when it picks a
     * car, and ALREADY_SYNCING when a request arrives while a run is active.
     */
    public static final String ACTION_BROADCAST_START_SYNC = "com.selletra.pro.action.broadcast.sync.start";
    public static final String ACTION_BROADCAST_SUCCESS_SYNC = "com.selletra.pro.action.broadcast.sync.success";
    public static final String ACTION_BROADCAST_FAIL_SYNC = "com.selletra.pro.action.broadcast.sync.fail";
    public static final String ACTION_BROADCAST_CHANGE_CURRENT_CAR = "com.selletra.pro.action.broadcast.sync.change";
    public static final String ACTION_BROADCAST_ALREADY_SYNCING = "com.selletra.pro.action.broadcast.sync.already";

    /**
     * Shared parser for server responses; postCarJson builds its own Gson for serialising.
     */
    private final Gson gson = new Gson();

    /**
     * Keys read by fetchCarFromPrefs; every one holds a string except PREF_IS_DIESEL, which is
     * read as a boolean.
     */
    private static final String PREF_BRAND = "brand";
    private static final String PREF_MODEL = "model";
    private static final String PREF_YEAR = "year";
    private static final String PREF_DISPLACEMENT = "displacement";
    private static final String PREF_VOLUME_EFFICIENCY = "volumetricEfficiency";
    private static final String PREF_COMMENTS = "comments";
    private static final String PREF_IS_DIESEL = "isCompression";

    private Account account;
    private Observable<List<Brand>> brandsObservable;
    private Observable<List<Model>> modelsObservable;
    /**
     * Set in the subscriber's onStart and cleared in onCompleted or onError, so it covers exactly
     * one pipeline run; it is read and written only from the main thread.
     */
    private boolean isSyncing;
    private RequestQueue requestQueue;
    /**
     * Held so onDestroy can stop an unfinished sync.
     */
    private Subscription syncSubscription;

    @Nullable
    public static Car fetchCarFromPrefs(Context context) {
        // Returns null when no car was ever saved to preferences; brand, model and engine names
        // fall back to "" when empty.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return convertToCar(
                preferences.getString(PREF_BRAND, null),
                preferences.getString(PREF_MODEL, null),
                preferences.getString(PREF_YEAR, null),
                preferences.getString(PREF_DISPLACEMENT, null),
                preferences.getString(PREF_VOLUME_EFFICIENCY, null),
                preferences.getString(PREF_COMMENTS, null),
                preferences.getBoolean(PREF_IS_DIESEL, false),
                "",
                "",
                "");
    }

    /**
     * Rebuilds the OBD protocol settings from preferences, using defaults for any missing key.
     */
    public static Protocol restoreProtocol(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String protocolType = preferences.getString("ecu_con", "OBD II");
        // The stored value must be a decimal integer string; "-1" is used only when the key is
        // absent.
        int defaultProtocol = Integer.parseInt(preferences.getString("protocols_new", "-1"));

        int protocolInit = preferences.getInt("NewProtocolInit_protocol", -1);
        int protocolInitMode = preferences.getInt("NewProtocolInit_mod", 0);
        String protocolInitString = preferences.getString("NewProtocolInit_string", "");
        return new Protocol(protocolType, defaultProtocol, protocolInit, protocolInitMode, protocolInitString);
    }

    public static void startServerSynchronization(Context context) {
        Intent intent = new Intent(context, CarSyncService.class);
        intent.setAction(ACTION_SERVER_SYNC);
        OBDCardoctorApplication.startService(context, intent, 8);
    }

    @Nullable
    private static Car convertToCar(
            String brandName,
            String modelName,
            String year,
            String displacement,
            String volEf,
            String comments,
            boolean isCommpression,
            String defaultBrand,
            String defaultModel,
            String defaultEngine) {
        // The result stays null only when all text fields are empty and isCommpression is false; a
        // lone compression flag is still enough to build a car.
        Car result = null;
        if (!(TextUtils.isEmpty(brandName)
                && TextUtils.isEmpty(modelName)
                && TextUtils.isEmpty(year)
                && TextUtils.isEmpty(displacement)
                && TextUtils.isEmpty(volEf)
                && TextUtils.isEmpty(comments)
                && !isCommpression)) {
            // Only the two names take the caller's defaults; year, volumetric efficiency and
            // displacement get their fallbacks from the prepare methods.
            if (TextUtils.isEmpty(brandName)) {
                brandName = defaultBrand;
            }
            if (TextUtils.isEmpty(modelName)) {
                modelName = defaultModel;
            }
            if (TextUtils.isEmpty(comments)) {
                comments = "";
            }
            // Example: year "2012", volEf "85,5" and displacement "1,6" give 2012, 85 and 1600.
            int yearInt = prepareYear(year);
            int volumetricEfficiency = prepareVolumeEfficiency(volEf);
            int convertedDisplacement = prepareDisplacement(displacement);
            // Fuel type code FUEL_TYPE_DIESEL is used for compression engines and FUEL_TYPE_GASOLINE otherwise.
            result = new Car(new Brand(brandName), new Model(modelName), new Year(yearInt), comments, volumetricEfficiency,
                    new Engine(defaultEngine, convertedDisplacement, isCommpression ? Engine.FUEL_TYPE_DIESEL : Engine.FUEL_TYPE_GASOLINE));
        }
        return result;
    }

    private static int prepareDisplacement(String displacement) {
        int convertedDisplacement = Engine.DEFAULT_DISPLACEMENT;
        try {
            float parsedDisplacement = Float.parseFloat(displacement.replace(",", "."));
            // Values above 100 are taken as cubic centimetres and smaller ones as litres. For
            // example, "1,6" gives 1.6 and then 1600, while "1998" gives 1998 and "1998.7"
            // truncates to 1998. Null or unparsable input falls back to DEFAULT_DISPLACEMENT, because the
            // NullPointerException is caught as a RuntimeException.
            convertedDisplacement = parsedDisplacement > 100 ? (int) parsedDisplacement : (int) (parsedDisplacement * 1000);
        } catch (RuntimeException e) {
            //ignore
        }
        return convertedDisplacement;
    }

    private static int prepareVolumeEfficiency(String volEf) {
        // Falls back to 80 on null or unparsable input; the parsed value is truncated, so "85,9"
        // gives 85.
        int volumetricEfficiency = 80;
        try {
            volumetricEfficiency = (int) Float.parseFloat(volEf.replace(",", "."));
        } catch (RuntimeException e) {
            //ignore
        }
        return volumetricEfficiency;
    }

    private static int prepareYear(String year) {
        // Falls back to 0 on null or non-integer input; "2010.0" and "2010 " both give 0 because
        // Integer.parseInt accepts only plain digits.
        int yearInt = 0;
        try {
            yearInt = Integer.parseInt(year);
        } catch (RuntimeException e) {
            //ignore
        }
        return yearInt;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These objects last for the service's lifetime. Brand and model lookups always go through
        // the two observables created here.
        account = Account.getInstance(this);
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        brandsObservable = CarRequester.generateBrandObservable(this);
        modelsObservable = CarRequester.generateModelObservable(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first drops any pending result delivery before the request queue is
        // stopped.
        if (syncSubscription != null) {
            syncSubscription.unsubscribe();
        }
        requestQueue.stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A sync runs only for ACTION_SERVER_SYNC and only while the OBD connection is
        // disconnected; a null intent or any other action is ignored.
        if (intent != null && ACTION_SERVER_SYNC.equals(intent.getAction()) && ConnectionContext.getConnectionContext().isDisconnected()) {
            syncRemoteCars();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void syncRemoteCars() {
        String sessionGuid = account.getSessionId();
        Log.e(TAG, "start sync " + isSyncing);
        // Overlapping runs are refused. With an empty session id nothing happens and no broadcast
        // is sent.
        if (isSyncing) {
            sendBroadcast(new Intent(ACTION_BROADCAST_ALREADY_SYNCING));
        } else if (!TextUtils.isEmpty(sessionGuid)) {
            // Local component ids are filled in before the remote list is paired, because pairing
            // in similar() compares ids first. The carEntities list itself is discarded; the step
            // only fixes the order.
            syncSubscription = updateLocalCarsComponentsValues()
                    .flatMap(carEntities -> requestRemoteCars())
                    .flatMap(remoteCars -> {
                        // Cars in STATE_REMOTE_DELETED are dropped. Cars in STATE_DELETED are kept only when they are
                        // unsynced and have a remote id, which is exactly the REMOTE_DELETE case.
                        return Observable
                                .from(DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ALL, DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(this).getUserId()))
                                .filter(car -> car.getState() != Car.STATE_REMOTE_DELETED && !(car.getState() == Car.STATE_DELETED && (car.isSynced() || car.getRemoteId() <= 0)))
                                .toList()
                                .flatMap(cars -> {
                                    // getPairs removes matched cars from the cars list while it
                                    // builds the pairs.
                                    return Observable.zip(Observable.just(remoteCars), Observable.just(cars), (carEntities, fetchedCars) -> getPairs(carEntities, fetchedCars));
                                });
                    })
                    .map(pairs -> {
                        // Sorting by enum ordinal runs all LOCAL_UPDATE pairs first, then
                        // LOCAL_DELETE, REMOTE_UPDATE, REMOTE_DELETE and DO_NOTHING. pairType is
                        // worked out again on each comparison.
                        Collections.sort(pairs, (o1, o2) -> pairType(o1).ordinal() - pairType(o2).ordinal());
                        return pairs;
                    })
                    .concatMapIterable(l -> l)
                    .flatMap(carPair -> syncPair(carPair))
                    .toList()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<Car>>() {
                        @Override
                        public void onCompleted() {
                            Logger.debug(CarSyncService.this, TAG, "syncing finished");
                            DBInterface.printAllCars(CarSyncService.this);
                            isSyncing = false;
                            sendBroadcast(new Intent(ACTION_BROADCAST_SUCCESS_SYNC));
                            // The freshly loaded row equal to the current car gets the protocol,
                            // PIDs and VIN from the in-memory current car before ConnectionContext
                            // receives it, so those values carry over to the new object.
                            Car currentCar = CarUtils.getCurrentCar();
                            List<Car> cars = DbPojoFetcher.fetchAllCars(CarSyncService.this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT, Account.getInstance(CarSyncService.this).getUserId());
                            for (Car car : cars) {
                                if (car.equals(currentCar)) {
                                    car.setProtocol(currentCar.getProtocol());
                                    car.setPids(currentCar.getPids());
                                    car.setVinCode(currentCar.getVinCode());
                                    ConnectionContext.getConnectionContext().setCar(car);
                                    break;
                                }
                            }
                            // Runs after the ConnectionContext update and may still switch the
                            // current car, for example when the current car was deleted during the
                            // sync.
                            updateCurrentCar();
                            Log.e(TAG,"current car "+CarUtils.getCurrentCar());
                        }

                        @Override
                        public void onStart() {
                            // Called synchronously inside subscribe(), so the flag is already set
                            // when syncRemoteCars returns and a second start command gets
                            // ALREADY_SYNCING.
                            isSyncing = true;
                            Logger.debug(CarSyncService.this, TAG, "syncing started");
                            DBInterface.printAllCars(CarSyncService.this);
                            sendBroadcast(new Intent(ACTION_BROADCAST_START_SYNC));
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug(CarSyncService.this, TAG, "syncing error");
                            DBInterface.printAllCars(CarSyncService.this);
                            // On failure the current car is still recalculated, but
                            // ConnectionContext is not given a reloaded row.
                            isSyncing = false;
                            sendBroadcast(new Intent(ACTION_BROADCAST_FAIL_SYNC));
                            Logger.error(CarSyncService.this, TAG, "unhandled error " + e);
                            Log.e(TAG, "unhandled error " + e);
                            updateCurrentCar();
                        }

                        @Override
                        public void onNext(List<Car> s) {
                            // Receives one list holding every car returned by syncPair, because
                            // the stream ends in toList.
                            Log.e(TAG, "synced cars " + s);
                        }
                    });
        }

    }

    /**
     * Picks the new current car. From the default car it moves to the first active non-default
     * car. Otherwise it keeps the user's car, or if there is none it takes the first active car,
     * falling back to the default car if the list is empty. An empty list leaves the current car
     * unchanged and sends no broadcast.
     */
    private void updateCurrentCar() {
        List<Car> cars;
        if (CarUtils.getCurrentCarId() == CarUtils.getDefaultCarId(this)) {
            cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(this).getUserId());
        } else {
            Car userCar = CarUtils.getUserCar(this);
            if (userCar == null) {
                cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(this).getUserId());
            } else {
                cars = new ArrayList<>();
                cars.add(userCar);
            }
        }
        if (!cars.isEmpty()) {
            CarUtils.setCurrentCar(this, cars.get(0));
            sendBroadcast(new Intent(ACTION_BROADCAST_CHANGE_CURRENT_CAR));
        }
    }

    private Observable<List<Car>> updateLocalCarsComponentsValues() {

        // defer delays the database read until subscription, so it runs on the sync thread and
        // sees the data current at that moment.
        return Observable
                .defer(() -> Observable.from(DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ALL, DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(this).getUserId())))
                .flatMap(car -> updateLocalCarsComponentsValues(car))
                .toList();
    }

    /**
     * Each step acts only when the step before it left a known id. For example, an unmatched brand
     * name keeps brand id 0, so both the model and the year lookups are skipped.
     */
    private Observable<Car> updateLocalCarsComponentsValues(Car car) {
        return fetchProperBrand(car)
                .flatMap(car1 -> fetchProperModel(car1))
                .flatMap(car1 -> fetchProperYear(car1));
    }

    /**
     * Looks up the brand by name in the server brand list when the car has no brand id, and stores it.
     */
    private Observable<Car> fetchProperBrand(Car car) {
        return car.getBrand().getId() > 0 ? Observable.just(car) : getBrand(car.getBrand().getName())
                .map(brand -> {
                    // firstOrDefault emits null when no catalog name matches; the car is then
                    // returned unchanged and nothing is written.
                    if (brand != null) {
                        car.setBrand(brand);
                        DBInterface.updateRecordCar(this, car);
                    }
                    return car;
                });
    }

    /**
     * Looks up the model by name in the server model list when the car has a brand id but no model id, and stores it.
     */
    private Observable<Car> fetchProperModel(Car car) {
        // A model can only be looked up under a known brand id, so a car without one passes
        // through unchanged.
        return car.getModel().getId() > 0 || car.getBrand().getId() <= 0 ? Observable.just(car) : getModel(car.getBrand().getId(), car.getModel().getName())
                .map(model -> {
                    if (model != null) {
                        car.setModel(model);
                        DBInterface.updateRecordCar(this, car);
                    }
                    return car;
                });
    }

    /**
     * Looks up the year by value in the server year list when the car has a model id but no year id, and stores it.
     */
    private Observable<Car> fetchProperYear(Car car) {
        // The year list is requested per brand and model, so a car without a model id passes
        // through unchanged.
        return car.getYear().getId() > 0 || car.getModel().getId() <= 0
                ? Observable.just(car)
                : getYear(car.getBrand().getId(), car.getModel().getId(), car.getYear().getYear())
                .map(year -> {
                    if (year != null) {
                        car.setYear(year);
                        DBInterface.updateRecordCar(this, car);
                    }
                    return car;
                });
    }

    private Observable<Car> syncPair(Pair<Car, CarEntity> carPair) {
        // Checked again for each pair: if the OBD link connects during a sync, the remaining pairs
        // are skipped and the run still reports success.
        if (!ConnectionContext.getConnectionContext().isDisconnected()) {
            return Observable.empty();
        }
        PairType pairType = pairType(carPair);
        Observable<Car> carObservable;
        switch (pairType) {
            case LOCAL_DELETE:
                carObservable = deleteLocalCar(carPair.first, carPair.second);
                break;
            case LOCAL_UPDATE:
                carObservable = updateLocalCar(carPair.first, carPair.second);
                break;
            case REMOTE_DELETE:
                carObservable = deleteRemoteCar(carPair.first, carPair.second);
                break;
            case REMOTE_UPDATE:
                carObservable = updateRemoteCar(carPair.first);
                break;
            case DO_NOTHING:
            default:
                Log.e(TAG,"do nothing"+carPair.first+" "+carPair.second);
                carObservable = Observable.empty();
                break;
        }
        Log.e(TAG,"pair type"+pairType+" "+carPair.first+" "+carPair.second);
        // Per-pair errors, including a NoSuchElementException from a first() lookup, are logged
        // and replaced by an empty result. The car keeps its unsynced state, so the next sync
        // tries it again.
        return carObservable.onErrorResumeNext((e1) -> {
            String msg = "sync error " + e1 + " " + carPair.first + " " + carPair.second;
            Logger.error(this, TAG, msg);
            Log.e(TAG, msg);
            return Observable.empty();
        });

    }

    /**
     * Sends a blocking DELETE only on subscription. The server must echo the car's remote id; for
     * example, remote id 42 requires a response carId of 42. Any other value throws, and syncPair
     * absorbs the error.
     */
    private Observable<Car> deleteRemoteCar(final Car car, final CarEntity entity) {
        return Observable
                .defer(() -> {
                    try {
                        return Observable.just(deleteCarJson(car));
                    } catch (ExecutionException | InterruptedException e) {
                        return Observable.error(e);
                    }
                })
                .map(s -> {
                    CarId response = gson.fromJson(s, CarId.class);
                    if (response.carId != car.getRemoteId()) {
                        throw new RuntimeException("remote delete " + s);
                    }
                    // Marks the row as synced and linked to the entity's id. The pipeline filter
                    // drops synced deleted cars, so the deletion is not sent again.
                    DBInterface.setCarUser(this, car, entity.getCarId(), account.getUserId(), true);
                    return car;
                });
    }

    /**
     * Worked case: a synced local car with no remote id and no matching entity matches none of the
     * first four rules and gets DO_NOTHING.
     */
    private PairType pairType(Pair<Car, CarEntity> carPair) {
        Car car = carPair.first;
        final CarEntity entity = carPair.second;

        // The checks are ordered and the first match wins. An unsynced car in STATE_DELETED with a
        // remote id and a live remote entity is deleted remotely before any update rule can claim
        // it.
        if (car != null && entity != null && car.getRemoteId() > 0 && !car.isSynced() && car.getState() == Car.STATE_DELETED) {
            return PairType.REMOTE_DELETE;
        } else if (car != null && entity == null && car.getRemoteId() > 0) {
            // The car was uploaded before but is no longer in the server list, so the deletion is
            // taken over locally.
            return PairType.LOCAL_DELETE;
        } else if (car != null && !car.isSynced() && (entity == null && car.getRemoteId() <= 0 || entity != null && car.getRemoteId() > 0)) {
            // Unsynced local changes go up either as a new car (no entity and no remote id) or as
            // an update of the matched remote car.
            return PairType.REMOTE_UPDATE;
        } else if (entity != null && (car == null || car.isSynced() || car.getRemoteId() <= 0)) {
            // The server copy wins when there is no local car, when the local car is already
            // synced, or when the matched car was local-only.
            return PairType.LOCAL_UPDATE;
        } else {
            return PairType.DO_NOTHING;
        }
    }

    /**
     * Builds the car from the entity and inserts it if there was no local match or updates the
     * matched row, then links the remote id and marks the row synced.
     */
    private Observable<Car> updateLocalCar(@Nullable Car car, @NonNull final CarEntity carEntity) {
        return collectCar(car, carEntity)
                .map(car1 -> {
                    Logger.debug(this, TAG, "update local car " + carEntity);
                    if (car == null) {
                        DBInterface.insertRecordCar(this, car1);
                    } else {
                        DBInterface.updateRecordCar(this, car1);
                    }
                    DBInterface.setCarUser(this, car1, carEntity.getCarId(), account.getUserId(), true);
                    return car1;
                });
    }

    private Observable<Car> deleteLocalCar(Car car, CarEntity entity) {
        // The row is only moved to STATE_REMOTE_DELETED and marked synced; the car is still returned as a sync
        // result.
        DBInterface.setCarState(this, car, Car.STATE_REMOTE_DELETED, true);
        // setCarState runs as soon as syncPair builds this observable, not when it is subscribed.
        return Observable.just(car);
    }

    private Observable<Car> collectCar(@Nullable Car car, CarEntity carEntity) {
        // Starts from an empty Car when there is no local match. Brand, model and year are kept
        // when their ids already equal the entity's, and the engine is always replaced.
        return updateBrand(car == null ? new Car() : car, carEntity)
                .flatMap(newCar -> updateModel(newCar, carEntity))
                .flatMap(newCar -> updateYear(newCar, carEntity))
                .flatMap(newCar -> updateEngine(newCar, carEntity));
    }

    private Observable<Car> updateBrand(Car car, CarEntity carEntity) {
        // When ids differ, getBrand(CarEntity) errors if the id is missing from the catalog;
        // syncPair then skips the pair.
        return car.getBrand() != null && car.getBrand().getId() == carEntity.getBrandId()
                ? Observable.just(car) : getBrand(carEntity)
                .map(brand -> {
                    car.setBrand(brand);
                    return car;
                });
    }

    private Observable<Car> updateModel(Car car, CarEntity carEntity) {
        // Same rule as updateBrand, applied to the model id.
        return car.getModel() != null && car.getModel().getId() == carEntity.getModelId()
                ? Observable.just(car) : getModel(carEntity)
                .map(model -> {
                    car.setModel(model);
                    return car;
                });
    }

    private Observable<Car> updateYear(Car car, CarEntity carEntity) {
        // Same rule as updateBrand, applied to the model year id.
        return car.getYear() != null && car.getYear().getId() == carEntity.getCarModelYearId()
                ? Observable.just(car) : getYear(carEntity)
                .map(year -> {
                    car.setYear(year);
                    return car;
                });
    }

    private Observable<Car> updateEngine(Car car, CarEntity carEntity) {
        // No id comparison here: the engine is always looked up again or rebuilt from the entity.
        return getEngine(carEntity)
                .map(engine -> {
                    car.setEngine(engine);
                    return car;
                });
    }

    /**
     * Matches the English or the Russian name, ignoring case, and emits null instead of failing
     * when nothing matches.
     */
    private Observable<Brand> getBrand(String brandName) {
        return requestBrands()
                .flatMapIterable(l -> l)
                .firstOrDefault(null, brand -> brandName.equalsIgnoreCase(brand.getName()) || brandName.equalsIgnoreCase(brand.getNameRus()));
    }

    private Observable<Brand> getBrand(CarEntity carEntity) {
        // A positive brand id must exist in the catalog, or first() emits an error. Id 0 or less
        // means a user-typed brand taken from the entity, with "" as the default.
        return carEntity.getBrandId() > 0
                ? requestBrands()
                .flatMapIterable(l -> l)
                .first(brand -> brand.getId() == carEntity.getBrandId())
                : Observable.just(carEntity.getCustomBrand(""));
    }

    private Observable<Model> getModel(long brandId, String modelName) {
        return requestModels()
                .flatMapIterable(l -> l)
                .firstOrDefault(null, model -> model.getBrandId() == brandId &&(modelName.equalsIgnoreCase(model.getName())||modelName.equalsIgnoreCase(model.getNameRus())));
    }

    private Observable<Model> getModel(CarEntity carEntity) {
        return carEntity.getModelId() > 0
                ? requestModels()
                .flatMapIterable(l -> l)
                .first(model -> model.getId() == carEntity.getModelId())
                : Observable.just(carEntity.getCustomModel(""));
    }

    private Observable<Year> getYear(long brandId, long modelId, int year) {
        // Matches on the calendar year within the list for that brand and model; if none matches,
        // null is emitted.
        return requestYears(brandId, modelId)
                .flatMapIterable(l -> l)
                .firstOrDefault(null, year1 -> year == year1.getYear());
    }

    private Observable<Year> getYear(CarEntity carEntity) {
        return carEntity.getCarModelYearId() > 0
                ? requestYears(carEntity.getBrandId(), carEntity.getModelId())
                .flatMapIterable(l -> l)
                .first(year -> year.getId() == carEntity.getCarModelYearId())
                : Observable.just(carEntity.getCustomYear(0));
    }

    private Observable<Engine> getEngine(CarEntity carEntity) {
        // Engines are requested by brand and year id. Without a configuration id, a custom engine
        // is built with DEFAULT_DISPLACEMENT and FUEL_TYPE_GASOLINE as defaults.
        return carEntity.getModelConfigurationId() > 0
                ? requestEngines(carEntity.getBrandId(), carEntity.getCarModelYearId())
                .flatMapIterable(l -> l)
                .first(engine -> engine.getId() == carEntity.getModelConfigurationId())
                : Observable.just(carEntity.getCustomEngine(getString(R.string.engine_customized), Engine.DEFAULT_DISPLACEMENT, Engine.FUEL_TYPE_GASOLINE));
    }

    /**
     * Returns the observable built in onCreate; nothing is requested here.
     */
    private Observable<List<Brand>> requestBrands() {
        return brandsObservable;
    }

    private Observable<List<Model>> requestModels() {
        return modelsObservable;
    }

    private Observable<List<Year>> requestYears(long brandId, long modelId) {
        // Nothing is requested until subscription, which then blocks on the HTTP call and parses
        // the body as a list of Year.
        return Observable
                .defer(() -> {
                    try {
                        return Observable.just(requestYearsJson(brandId, modelId));
                    } catch (ExecutionException | InterruptedException e) {
                        return Observable.error(e);
                    }
                })
                .map(s -> {
                    return gson.fromJson(s, new TypeToken<ArrayList<Year>>() {
                    }.getType());
                });
    }

    private Observable<List<Engine>> requestEngines(long brandId, long yearId) {
        // Same deferred, blocking pattern as requestYears, parsing a list of Engine.
        return Observable
                .defer(() -> {
                    try {
                        return Observable.just(requestEnginesJson(brandId, yearId));
                    } catch (ExecutionException | InterruptedException e) {
                        return Observable.error(e);
                    }
                })
                .map(s -> {
                    return gson.fromJson(s, new TypeToken<ArrayList<Engine>>() {
                    }.getType());
                });
    }

    /**
     * future.get() has no timeout of its own; it returns once Volley delivers a response or error,
     * and a network failure arrives as an ExecutionException.
     */
    private String requestYearsJson(long brandId, long modelId) throws ExecutionException, InterruptedException {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The ids are written as decimal numbers in the query string.
        String url = String.format("%s/api/UserCar/years?BrandId=%s&ModelId=%s", SupportSendHTTPMess.getGeneralUrl(), brandId, modelId);
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        setRetryPolicy(request);
        requestQueue.add(request);
        return future.get();
    }

    private String requestEnginesJson(long brandId, long yearId) throws ExecutionException, InterruptedException {
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = String.format("%s/api/UserCar/engines?BrandId=%s&CarModelYearId=%s", SupportSendHTTPMess.getGeneralUrl(), brandId, yearId);
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        setRetryPolicy(request);
        requestQueue.add(request);
        return future.get();
    }

    /**
     * Posts the local car and stores the carId from the server response as its remote id, marking
     * the row synced.
     */
    private Observable<Car> updateRemoteCar(@NonNull Car car) {
        return Observable
                .defer(() -> {
                    try {
                        return Observable.just(postCarJson(car));
                    } catch (JSONException | ExecutionException | InterruptedException e) {
                        return Observable.error(e);
                    }
                })
                .map(response -> {
                    // The JSONObject is turned back into a string so Gson can map it onto
                    // CarEntity.
                    CarEntity entityResponse = gson.fromJson(response.toString(), CarEntity.class);
                    DBInterface.setCarUser(this, car, entityResponse.getCarId(), account.getUserId(), true);
                    return car;
                });
    }

    /**
     * The body is built in three steps: Car to CarEntity, CarEntity to a Gson string, and that
     * string to the JSONObject that Volley sends.
     */
    private JSONObject postCarJson(Car car) throws JSONException, ExecutionException, InterruptedException {
        Logger.debug(this, TAG, "post car " + car);
        String sessionGuid = account.getSessionId();
        String url = String.format("%s%s%s", SupportSendHTTPMess.getGeneralUrl(), URL_POST_CAR, sessionGuid);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        CarEntity carEntity = new CarEntity(car);
        Logger.debug(this, TAG, "post car entity " + carEntity);
        FirebaseCrash.log("toJson "+ TAG);
        String parameters = new Gson().toJson(carEntity);
        Logger.debug(this, TAG, "post car json " + parameters);
        JSONObject obj = new JSONObject(parameters);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj, future, future);
        setRetryPolicy(request);
        requestQueue.add(request);
        return future.get();
    }

    private String deleteCarJson(final Car car) throws ExecutionException, InterruptedException {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The remote id goes into the query string; the session id comes from the account at call
        // time.
        String url = String.format("%s/api/UserCar/car?sessionId=%s&carId=%s", SupportSendHTTPMess.getGeneralUrl(),
                account.getSessionId(),
                car.getRemoteId());
        StringRequest request = new StringRequest(Request.Method.DELETE, url, future, future);
        setRetryPolicy(request);
        requestQueue.add(request);
        return future.get();
    }

    private void setRetryPolicy(Request request) {
        // A 30-second socket timeout with zero retries; the backoff multiplier of 1 has no effect
        // when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
    }

    @NonNull
    private List<Pair<Car, CarEntity>> getPairs(List<CarEntity> carEntities, List<Car> fetchedCars) {
        List<Pair<Car, CarEntity>> pairs = new ArrayList<>();
        for (CarEntity entity : carEntities) {
            pairs.add(new Pair<>(getCarForEntity(fetchedCars, entity), entity));
        }
        for (Car car : fetchedCars) {
            if (!CarUtils.isCarDefault(car)) {
                pairs.add(new Pair<Car, CarEntity>(car, null));
            }
        }
        return pairs;
    }

    /**
     * Lists the account's cars, authenticated only by the session id in the query string.
     */
    private String requestRemoteCarsJson() throws ExecutionException, InterruptedException {
        String sessionGuid = account.getSessionId();

        RequestFuture<String> future = RequestFuture.newFuture();
        String url = String.format("%s%s%s", SupportSendHTTPMess.getGeneralUrl(), URL_CARS, sessionGuid);
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
        setRetryPolicy(request);
        requestQueue.add(request);
        return future.get();
    }

    /**
     * Deferred so the blocking GET runs on the subscribing sync thread; the body is parsed as a
     * list of CarEntity.
     */
    private Observable<List<CarEntity>> requestRemoteCars() {
        return Observable
                .defer(() -> {
                    try {
                        return Observable.just(requestRemoteCarsJson());
                    } catch (ExecutionException | InterruptedException e) {
                        return Observable.error(e);
                    }
                })
                .<List<CarEntity>>map((s) -> {
                    Logger.debug(this, TAG, "requestRemoteCars " + s);
                    return gson.fromJson(s, new TypeToken<ArrayList<CarEntity>>() {
                    }.getType());
                })
                .doOnNext((e) -> {
                    Logger.debug(this, TAG, "requestRemoteCars entities " + e);
                    Log.e(TAG, "requestRemoteCars " + e);
                });
    }
    
    /**
     * The declaration order is also the execution order used by the sort in syncRemoteCars, so
     * reordering these constants changes the sync order.
     */
    enum PairType {
        LOCAL_UPDATE,LOCAL_DELETE,REMOTE_UPDATE,REMOTE_DELETE,DO_NOTHING
    }

    @Nullable
    private Car getCarForEntity(List<Car> fetchedCars, CarEntity entity) {
        Car car;
        for (int i = 0; i < fetchedCars.size(); i++) {
            car = fetchedCars.get(i);
            if (car.getRemoteId() == entity.getCarId()) {
                fetchedCars.remove(i);
                return car;
            }
        }
        for (int i = 0; i < fetchedCars.size(); i++) {
            car = fetchedCars.get(i);
            if (car.getRemoteId() <= 0 && similar(car, entity)) {
                fetchedCars.remove(i);
                return car;
            }
        }
        for (int i = 0; i < fetchedCars.size(); i++) {
            car = fetchedCars.get(i);
            // A default car with no remote id can take on an otherwise unmatched entity; unmatched
            // default cars are left out by getPairs.
            if (car.getRemoteId() <= 0 && CarUtils.isCarDefault(car)) {
                fetchedCars.remove(i);
                return car;
            }
        }
        return null;
    }

    private boolean similar(Car car, CarEntity entity) {
        // All four parts must agree, so one differing component makes the cars different.
        return areBrandsSimilar(car, entity) && areModelsSimilar(car, entity) && areYearsSimilar(car, entity) && areEnginesSimilar(car, entity);
    }

    private boolean areEnginesSimilar(Car car, CarEntity entity) {
        boolean equal;
        Engine engine = car.getEngine();
        long engineId = engine.getId();
        long modelConfigurationId = entity.getModelConfigurationId();
        // Ids decide whenever either side has one. For example, engine id 0 against configuration
        // id 12 is unequal. Without ids, fuel type and displacement are compared, using the
        // entity's defaults.
        if (engineId > 0 || modelConfigurationId > 0) {
            equal = engineId == modelConfigurationId;
        } else {
            Engine carEntityEngine = entity.getCustomEngine("", Engine.DEFAULT_DISPLACEMENT, Engine.FUEL_TYPE_GASOLINE);
            equal = engine.getFuelType() == carEntityEngine.getFuelType() && engine.getDisplacement() == carEntityEngine.getDisplacement();
        }
        return equal;
    }

    private boolean areYearsSimilar(Car car, CarEntity entity) {
        long yearId = car.getYear().getId();
        long modelYearId = entity.getCarModelYearId();
        boolean equal;
        // Ids decide when either side has one; otherwise the numeric years are compared, with 0 as
        // the default on both sides.
        if (yearId > 0 || modelYearId > 0) {
            equal = yearId == modelYearId;
        } else {
            equal = CarUtils.getYearValue(car, 0) == entity.getCustomYear(0).getYear();
        }
        return equal;
    }

    private boolean areModelsSimilar(Car car, CarEntity entity) {
        long modelId = car.getModel().getId();
        long carEntityModelId = entity.getModelId();
        boolean equal;
        // Ids decide when either side has one; otherwise the names are compared with equals, which
        // is case-sensitive, unlike the catalog lookup in getModel.
        if (modelId > 0 || carEntityModelId > 0) {
            equal = modelId == carEntityModelId;
        } else {
            equal = CarUtils.getModelName(car, "").equals(entity.getCustomModel("").getName());
        }
        return equal;
    }

    private boolean areBrandsSimilar(Car car, CarEntity entity) {
        long brandId = car.getBrand().getId();
        long carEntityBrandId = entity.getBrandId();
        boolean equal;
        // Ids decide when either side has one; otherwise the names are compared case-sensitively,
        // with "" as the default.
        if (brandId > 0 || carEntityBrandId > 0) {
            equal = brandId == carEntityBrandId;
        } else {
            equal = CarUtils.getBrandName(car, "").equals(entity.getCustomBrand("").getName());
        }
        return equal;
    }
}
