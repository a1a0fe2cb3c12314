/*
 * Static helpers around the Car model: they format brand, model, fuel, engine and protocol text
 * for display, compare cars, and move the "current car" between three holders. Those holders are
 * two long preferences (current id and default id), the ConnectionContext singleton's car, and the
 * database reached through DBInterface and DbPojoFetcher. setCurrentCar writes both the preference
 * id and the context car, and deleteCarStatus, saveCar and chooseCar can route through it.
 * chooseCar matches a given string against each car's pids and falls back to the default car or a
 * selection dialog. deleteCar only runs while the connection context reports disconnected.
 */
package com.selletra.pro.util.car;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.ChooseCarDialogActivity;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.FileUtils;
import com.selletra.pro.util.ResourcesUtils;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class CarUtils {
    /**
     * PREF_CAR_ID holds the current car id and ARG_DEFAULT_CAR_ID the default car id, both as
     * longs in the default SharedPreferences; NO_CAR_ID (-1) is what both getters return when the
     * key was never written.
     */
    public static final String PREF_CAR_ID = "pref_car_id";
    public static final long NO_CAR_ID = -1;
    public static final String ARG_DEFAULT_CAR_ID = "arg_default_car_id";
    /**
     * Boolean preference read by chooseCar: when true and the default car can be fetched, an
     * ambiguous match picks that car instead of opening the selection dialog.
     */
    public static final String ALWAYS_DEFAULT_CAR_KEY = "always_default";
	
	/**
	 * Result codes produced by deleteCarStatus and switched on in deleteCar to choose the toast.
	 */
	public static final int DELETE_CAR_STATUS_SUCCESS = 1;
	public static final int DELETE_CAR_STATUS_FAILURE = 2;
	public static final int DELETE_CAR_STATUS_NO_CARS = 3;
	
	public static void setDefaultCarId(Context context, long carId) {
        Log.i("MIGRATION", "set default " + carId);
        // commit() writes synchronously, so a getDefaultCarId call right after this returns the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(ARG_DEFAULT_CAR_ID, carId)
                .commit();
    }

    public static long getDefaultCarId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(ARG_DEFAULT_CAR_ID, NO_CAR_ID);
    }
	
	/**
	 * Reads the current car's protocol (an empty Protocol when no car is set) and checks whether
	 * its type text contains a fixed model string.
	 */
	public static boolean isElectroCar(){
		return getProtocol().getType().contains("Chevrolet Volt");
	}
	
	public static boolean isDiesel(@NonNull Car car) {
        Engine engine = car.getEngine();
        // A car with no engine counts as not diesel.
        return engine != null && engine.getFuelType() == Engine.FUEL_TYPE_DIESEL;
    }
	
	/**
	 * Returns 0 when the car has no engine, otherwise Engine.getDisplacement, which prefers the
	 * engine volume over the stored displacement.
	 */
	public static int getDisplacement(@NonNull Car car){
		Engine engine = car.getEngine();
		if(engine != null){
			return engine.getDisplacement();
		} else {
			return 0;
		}
	}
	
	public static String getFullName(@Nullable Car car, Context context) {
        if (car != null) {
            // Names are fetched with "" as the fallback so emptiness can be tested here; e.g. a
            // set brand with an empty model yields the brand followed by the unspecified hint,
            // while both empty yield the hint once rather than twice.
            String brandName = getBrandName(car, "");
            String modelName = getModelName(car, "");
            if (TextUtils.isEmpty(brandName) && TextUtils.isEmpty(modelName)) {
                return context.getString(R.string.hint_unspecified);
            } else {
                if (TextUtils.isEmpty(brandName)) {
                    brandName = context.getString(R.string.hint_unspecified);
                } else if (TextUtils.isEmpty(modelName)) {
                    modelName = context.getString(R.string.hint_unspecified);
                }
                return String.format("%s %s", brandName, modelName);
            }
        } else {
            return context.getString(R.string.hint_unspecified);
        }
    }
	
	/**
	 * Builds the four fuel choices in a fixed order (gasoline, diesel, hybrid, electric), each
	 * labelled through fuelTypeName.
	 */
	public static List<Fuel> fuels(Context context) {
        List<Fuel> fuels = new ArrayList<>();

        int type = Engine.FUEL_TYPE_GASOLINE;
        fuels.add(new Fuel(type, fuelTypeName(context, type)));

        type = Engine.FUEL_TYPE_DIESEL;
        fuels.add(new Fuel(type, fuelTypeName(context, type)));

        type = Engine.FUEL_TYPE_HYBRID;
        fuels.add(new Fuel(type, fuelTypeName(context, type)));

        type = Engine.FUEL_TYPE_ELECTRIC;
        fuels.add(new Fuel(type, fuelTypeName(context, type)));

        return fuels;
    }
	
	/**
	 * Unknown fuel codes return "" rather than throwing.
	 */
	public static String fuelTypeName(Context context, int type) {
        String name = "";

        switch (type) {
            case Engine.FUEL_TYPE_GASOLINE:
                name = context.getString(R.string.gasoline);
                break;
            case Engine.FUEL_TYPE_DIESEL:
                name = context.getString(R.string.diesel);
                break;
            case Engine.FUEL_TYPE_HYBRID:
                name = context.getString(R.string.hybrid);
                break;
            case Engine.FUEL_TYPE_ELECTRIC:
                name = context.getString(R.string.electric);
        }

        return name;
    }
	
	public static String getVinCode(@Nullable VinCode vinCode) {
        return vinCode != null ? vinCode.getCode() : "";
    }
	
	/**
	 * The car must have an engine. A positive id marks a catalogue engine and shows only its name;
	 * otherwise the text is "name, fuel label, displacement", e.g. a custom 2000 diesel engine
	 * gives its name, the diesel label and 2000.
	 */
	public static String getEngineFormatted(Context context, Car car){
		Engine engine = car.getEngine();
		if(engine.getId() > 0){
			return engine.getName();
		} else {
			String fuel = CarUtils.fuelTypeName(context, engine.getFuelType());
			int disp = engine.getDisplacement();
			return String.format("%s, %s, %s", engine.getName(), fuel, disp);
		}
	}
	
	/**
	 * Unlike Engine.equals, which compares ids only, this also compares displacement and fuel, so
	 * two custom engines that both have id -1 differ when either value changes.
	 */
	public static boolean areEnginesEqual(Engine engine, Engine prevEngine) {
        return engine.getId() == prevEngine.getId()
                && engine.getDisplacement() == prevEngine.getDisplacement()
                && engine.getFuelType() == prevEngine.getFuelType();
    }
	
	public static String getProtocolFormatted(Context context, Car car){
		Protocol protocol = car.getProtocol();
		String type = protocol.getType();
		// Only "OBD II" protocols get the resolved protocol name appended after a comma; other
		// types are returned as they are.
		if("OBD II".equals(type)){
			String name = getProtocolName(context, protocol);
			type = String.format("%s, %s", type, name);
		}
		return type;
	}
	
	@Nullable
	public static String getProtocolName(Context context, Protocol protocol){
		String[] nums = context.getResources().getStringArray(R.array.protocolnums);
		String[] names = context.getResources().getStringArray(R.array.protocolnames);
		String name = null;
		int protocolNum;
		if(protocol.getDefaultProtocol() >= Integer.valueOf(nums[2]) ||
		   protocol.getInit() == Protocol.DEFAULT_INIT_PROTOCOL){
			protocolNum = protocol.getDefaultProtocol();
		} else {
			protocolNum = protocol.getInit();
		}
		for(int i = 0; i < nums.length; ++i){
			if(nums[i].equals(String.valueOf(protocolNum))){
				name = names[i];
				break;
			}
		}
		return name;
	}
	
	/**
	 * True only for a non-null car whose engine, year, model and brand are all present with
	 * positive ids.
	 */
	public static boolean isCarFullyFilled(Car car) {
        boolean result = false;

        if (car != null) {
            Engine engine = car.getEngine();
            Year year = car.getYear();
            Model model = car.getModel();
            Brand brand = car.getBrand();

            if (engine != null && engine.getId() > 0
                    && year != null && year.getId() > 0
                    && model != null && model.getId() > 0
                    && brand != null && brand.getId() > 0) {
                result = true;
            }
        }

        return result;
    }
	
	public static void resetCarSettings(Context context, Car car) {
        // The stored copy is the baseline. When brand, model, year or engine changed, pids,
        // protocol and VIN are cleared on the passed object only, so the caller still has to save
        // it. A car unknown to the database is left untouched.
        Car prevCar = DbPojoFetcher.fetchCar(context, car.getId());
        if (prevCar != null && areDifferent(car, prevCar)) {
            car.setPids("");
            car.setProtocol(new Protocol());
            car.setVinCode(new VinCode());
        }
    }
	
	/**
	 * Both cars need non-null brand, model, year and engine, since equals and areEnginesEqual are
	 * called on them directly.
	 */
	public static boolean areDifferent(Car car, Car prevCar) {
        return !prevCar.getBrand().equals(car.getBrand())
                || !prevCar.getModel().equals(car.getModel())
                || !prevCar.getYear().equals(car.getYear())
                || !areEnginesEqual(prevCar.getEngine(), car.getEngine());
    }

    /**
     * Extends areDifferent with efficiency and comments; comments must be non-null on the first
     * car.
     */
    public static boolean haveAnyDifferent(Car car, Car prevCar) {
        return areDifferent(car, prevCar)
                || car.getEfficiency() != prevCar.getEfficiency()
                || !car.getComments().equals(prevCar.getComments());
    }
	
	//////////////////////////////////////////////
	/////// connection context interaction ///////
	//////////////////////////////////////////////
	
	public static Protocol getProtocol(){
		return getProtocol(getCurrentCar());
	}
	
	/**
	 * Never returns null: a car-less call gets a fresh Protocol.
	 */
	public static Protocol getProtocol(@Nullable Car car) {
        return car != null ? car.getProtocol() : new Protocol();
    }
	
	@Nullable
    public static Car getCurrentCar() {
        return ConnectionContext.getConnectionContext().getCar();
    }
	
	/**
	 * Returns NO_CAR_ID when unset. getUserCar treats any value of 0 or below as no car.
	 */
	public static long fetchCurrentCarId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_CAR_ID, NO_CAR_ID);
    }

    /**
     * Written synchronously through commit(); read back by fetchCurrentCarId and getUserCar.
     */
    public static void setCurrentCarId(Context context, long carId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_CAR_ID, carId)
                .commit();
    }
	
	/**
	 * Copies the protocol number, mode and init string negotiated by the live connection into the
	 * current car's protocol and persists it. This happens only for "OBD II" cars; with no current
	 * car nothing happens.
	 */
	public static void updateProtocol(Context context) {
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        Car car = connectionContext.getCar();
        if (car != null) {
            Protocol protocol = car.getProtocol();
            if (protocol.getType().equals("OBD II")) {
                protocol.setInit(connectionContext.getConnectionProtocol());
                protocol.setInitMode(connectionContext.getConnectionProtocolMode());
                protocol.setInitString(connectionContext.getConnectionString());
                DBInterface.updateCarProtocol(context, car, protocol);
            }
        }
    }
	
	public static long getCurrentCarId() {
        Car car = getCurrentCar();
        // Returns 0 rather than NO_CAR_ID when no car is set.
        return car != null ? car.getId(): 0;
    }
	
	public static String getBrandName(@Nullable Car car, Context context) {
        return getBrandName(car, context.getString(R.string.hint_unspecified));
    }

    /**
     * The String overload lets callers pass "" to detect a missing brand; the Context overload
     * substitutes the unspecified hint. A brand with an empty name counts as missing.
     */
    public static String getBrandName(@Nullable Car car, String unspecifiedLabel) {
        Brand brand = car != null ? car.getBrand() : null;
        return brand != null && !TextUtils.isEmpty(brand.getName())
                ? brand.getName()
                : unspecifiedLabel;
    }
	
	public static String getModelName(@Nullable Car car, Context context) {
        return getModelName(car, context.getString(R.string.hint_unspecified));
    }

    public static String getModelName(@Nullable Car car, String unspecifiedLabel) {
        Model model = car != null ? car.getModel() : null;
        return model != null && !TextUtils.isEmpty(model.getName())
                ? model.getName()
                : unspecifiedLabel;
    }
	
	/**
	 * The fallback year is returned when the car or its year is null.
	 */
	public static int getYearValue(@Nullable Car car, int defaultYear) {
        Year year = car != null ? car.getYear() : null;
        return year != null ? year.getYear() : defaultYear;
    }
	
	/**
	 * Maps the car's state to a DELETE_CAR_STATUS_* code. STATE_DEFAULT is soft-deleted to
	 * STATE_DELETED only when another car remains, STATE_DELETED already counts as deleted, and
	 * STATE_REMOTE_DELETED is set to STATE_DELETED with the flag true. Any other state returns
	 * DELETE_CAR_STATUS_FAILURE.
	 */
	public static int deleteCarStatus(Context context, Car car) {
        // Starts as failure so any state not listed below reports DELETE_CAR_STATUS_FAILURE.
        int status = DELETE_CAR_STATUS_FAILURE;
        switch (car.getState()) {
            case Car.STATE_DEFAULT:
                List<Car> allCars = DbPojoFetcher.fetchAllCars(context, DbPojoFetcher.CAR_STATE_ACTIVE,
                        DbPojoFetcher.EXCLUDE_DEFAULT, Account.getInstance(context).getUserId());
                // The target is removed from the fetched list so that only other cars decide
                // whether deletion is allowed.
                allCars.remove(car);
                if (!allCars.isEmpty()) {
                    if (DBInterface.setCarState(context, car, Car.STATE_DELETED, false)) {
                        // If the deleted car was current, the first remaining car takes its place
                        // before its files are removed.
                        if (getCurrentCarId() == car.getId()) {
                            CarUtils.setCurrentCar(context, allCars.get(0));
                        }
                        FileUtils.deleteFiles(context, car);
                        status = DELETE_CAR_STATUS_SUCCESS;
                    } else {
                        status = DELETE_CAR_STATUS_FAILURE;
                    }
                } else {
                    status = DELETE_CAR_STATUS_NO_CARS;
                }
                break;
            case Car.STATE_DELETED:
                status = DELETE_CAR_STATUS_SUCCESS;
                break;
            case Car.STATE_REMOTE_DELETED:
                if (DBInterface.setCarState(context, car, Car.STATE_DELETED, true)) {
                    FileUtils.deleteFiles(context, car);
                    status = DELETE_CAR_STATUS_SUCCESS;
                } else {
                    status = DELETE_CAR_STATUS_FAILURE;
                }
                break;
        }
        return status;
    }

    /**
     * Refuses to delete while connected. Otherwise it maps the status to a toast, and the callback
     * runs only on success.
     */
    public static void deleteCar(Activity activity, Car car, @Nullable CarAction callback) {
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        if (connectionContext.isDisconnected()) {
            int status = CarUtils.deleteCarStatus(activity, car);
            switch (status) {
                case CarUtils.DELETE_CAR_STATUS_SUCCESS:
                    String message = String.format("%s %s", CarUtils.getFullName(car, activity),
                            activity.getString(R.string.was_deleted));
                    ResourcesUtils.showToast(activity, message);
                    if (callback != null) {
                        callback.onAction(car);
                    }
                    break;
                case CarUtils.DELETE_CAR_STATUS_FAILURE:
                    ResourcesUtils.showToast(activity, R.string.err_uncaught);
                	break;
                case CarUtils.DELETE_CAR_STATUS_NO_CARS:
                    ResourcesUtils.showToast(activity, R.string.warn_add_car_before_deletion);
                    break;
            }
        } else {
            ResourcesUtils.showToast(activity, R.string.err_unable_delete_while_connected);
        }
    }

    public static void saveCar(Context context, Car car) {
        // A positive id means the car already has a row and is updated; otherwise it is inserted.
        if (car.getId() > 0) {
            DBInterface.updateRecordCar(context, car);
        } else {
            DBInterface.insertRecordCar(context, car);
            // When the current car is the default car (e.g. current id 5 and stored default id 5),
            // the newly inserted car replaces it as current.
            if (getCurrentCarId() == getDefaultCarId(context)) {
                setCurrentCar(context, car);
            }
        }
    }

    /**
     * A car with neither brand name nor model name counts as the default placeholder.
     */
    public static boolean isCarDefault(Car car) {
        return getBrandName(car, "").isEmpty()
                && getModelName(car, "").isEmpty();
    }
	
	public static void setCurrentCar(Context context, Car car) {
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        Car prevCar = connectionContext.getCar();
        // The preference write, toast and reset only happen when the car actually changes: no
        // previous car, or a different id.
        if (prevCar == null || prevCar.getId() != car.getId()) {
            setCurrentCarId(context, car.getId());
			String message = String.format("%s %s", context.getString(R.string.hint_current_car_replaced),
					CarUtils.getFullName(car, context));
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            // For cars whose protocol type lacks "OBD II", the "totalMAF" float in the default
            // preferences of the Facebook SDK application context is reset to 0.
            if (!car.getProtocol().getType().contains("OBD II")) {
                PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).edit().putFloat("totalMAF", 0.0f).commit();
            }
        }
        // Set unconditionally so that an object with the same id still replaces the instance held
        // by the context.
        connectionContext.setCar(car);
        DBInterface.printAllCars(context);
        Log.i("car", "current car is " + getCurrentCar());
    }
	
	public static boolean chooseCar(Context context, String protocol) {
        boolean result = true;

        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        Car prevCar = connectionContext.getCar();

        // Nothing changes when the current car already has these pids; that branch only logs and
        // returns true.
        if (prevCar == null || !protocol.equals(prevCar.getPids())) {
            String userId = Account.getInstance(context).getUserId();
            List<Car> allCars = DbPojoFetcher.fetchAllCars(context,
                    DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, userId);

			List<Car> carsWithProtocol = new ArrayList<>();
            for (Car car : allCars) {
				if(protocol.equals(car.getPids())){
					carsWithProtocol.add(car);
				}
            }

            // Exactly one active car with matching pids is chosen directly, unless a previous car
            // exists with empty pids.
            if (carsWithProtocol.size() == 1
			    && (prevCar == null || !TextUtils.isEmpty(prevCar.getPids()))) {
                Car car = carsWithProtocol.get(0);
                setCurrentCar(context, car);
            } else {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // With the always-default preference on and a fetchable default car, that car
                // becomes current and true is returned at once.
                if (sp.getBoolean(ALWAYS_DEFAULT_CAR_KEY, false)) {
                    Car car = DbPojoFetcher.fetchCar(context, getDefaultCarId(context));
                    if(car != null){
                        setCurrentCar(context, car);
                        return result;
                    }
                }
                // Without a previous car it just returns false; with one, the user is asked to
                // pick from all active cars, and false is returned either way.
                if (prevCar == null) {
                    result = false;
                } else {
                    showSelectionDialog(context, allCars, protocol);
                    result = false;
                }
            }
        } else {
            DBInterface.printAllCars(context);
            Car userCar = getUserCar(context);
            Log.i("car", "still user " + userCar);
            Log.i("car", "still context " + prevCar);
        }

        return result;
    }
	
	@Nullable
	public static Car getUserCar(Context context) {
        // Ids of 0 or below skip the lookup; otherwise active cars, default car included, are
        // searched linearly by id, and null is returned when none matches.
        long carId = fetchCurrentCarId(context);
        if (carId > 0) {
            String userId = Account.getInstance(context).getUserId();
            List<Car> allCars = DbPojoFetcher.fetchAllCars(context,
                    DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT, userId);
            for (Car car : allCars) {
                if (car.getId() == carId) {
                    return car;
                }
            }
        }
        return null;
	}
	
	private static void showSelectionDialog(Context context, List<Car> cars, String pids) {
        // Copied into an ArrayList because ChooseCarDialogActivity.launch takes that type.
        ArrayList<Car> arr = new ArrayList<>(cars);
        ChooseCarDialogActivity.launch(context, arr, pids);
    }
	
	/**
	 * Callback that deleteCar invokes with the deleted car after a successful deletion.
	 */
	public interface CarAction {
        void onAction(Car car);
    }
}
