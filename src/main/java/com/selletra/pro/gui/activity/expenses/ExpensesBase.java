/*
 * Drives a shared screen for entering, editing or viewing one expense record, wrapping a subclass
 * layout in a common frame that holds a car spinner, date and time pickers, an odometer field, a
 * place chooser, a comment and a photo list. onCreate restores saved state and attaches the photo
 * fragment, setContentView builds the shared views from that state, and onStart connects the
 * Google API client and starts loading nearby places. Changing the car or the date calls
 * updatePrevRecord, which looks up the previous record of the same kind and feeds its odometer
 * value and time gap into the odometer hint, delta text and time-delta label. The previous
 * odometer value lives in the odometer field's tag, and the loaded place list is cached in a
 * retained fragment so it survives recreation. Subclasses supply the category, the mode flags and
 * what saving does.
 */
package com.selletra.pro.gui.activity.expenses;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.HistoryFPActivity;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.gui.places.view.PlaceChooserView;
import com.selletra.pro.gui.view.DatePickerCombo;
import com.selletra.pro.gui.view.LimitedFunctionalityNotification;
import com.selletra.pro.gui.view.PhotoListEditControl;
import com.selletra.pro.gui.view.TimePickerCombo;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.PlaceListCreator;
import com.selletra.pro.util.PlaceNearChooserUtils;
import com.selletra.pro.util.RetainedFragmentExpPlace;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The mode comes from isHistory and isEditMode: history without edit is read-only, history with
 * edit changes an existing record, and anything that is not history creates a new record.
 */
public abstract class ExpensesBase extends HistoryFPActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnDateChangedListener {
    /**
     * Smallest time step the pickers work in; getTime adds a sub-step offset below this and
     * getTimeForTableSearch subtracts a full step, so searches land strictly before the picked
     * minute.
     */
    public static final int DIVIDER_IN_MILLIS = 10000;
    private static final double LOCATION_RANGE_ALL = 0.05;
    private static final double LOCATION_RANGE_BEST = 0.005;
    private static final int PLACES_FROM_DB_LIMIT = 11;
    private static final String RX_TAG_BASE = "exp_base_places";
    private static final String TAG = ExpensesBase.class.getSimpleName();
    private static final String TAG_PLACES_SERVICE = "PLACES_SERVICE";
    private static final String TAG_RETAINED_FRAGMENT = "RetainedFragmentExpPlace";
    private static final int PLACE_PICKER_REQUEST = 7;
    private static final int REQUEST_IMAGE_CAPTURE = 12;
    public static final String ARG_CARS = "arg_cars";
    public static final String PREF_KEY_SAVED_CURRENCY_UNIT = "currency_units_set";
    public static final String PREF_KEY_LAST_MILLAGE = "last_millage";
    public static final String PREF_KEY_LAST_CURRENCY = "currency";

    /**
     * Restored from saved state; a value of 0 is treated as unset in setContentView, which then
     * selects the current car by id instead.
     */
    protected int carSelectedPosition = 0;
    protected EditText comment;
    protected Spinner carSpinner;

    private TextView odometerDeltaTV;
    private TextView timeDeltaTV;
    private TextInputEditText odometerEditText;
    private TextInputLayout odometerLayout;
    private CarAdapter adapter;
    private DatePickerCombo datePicker;
    private DialogInterface.OnClickListener dialogClickListener;
    private FragmentTransaction fTrans;
    private FuelingRecordItem prevRecord;
    private GoogleApiClient mGoogleApiClient;
    private GPSTracker gpsTracker = null;
    private LimitedFunctionalityNotification vLimitedFunctionalityNotification;
    private PhotoListEditControl photoListEditControlFragment;
    private PlaceChooserView placeChooserView;
    private RetainedFragmentExpPlace mRetainedFragmentExpPlace;
    private String mRxTagPlaceLoading;
    private TimePickerCombo timePicker;
    /**
     * True only on a fresh start; restore and camera results set it false so fillPhotosList does
     * not overwrite the photos the fragment already holds.
     */
    private boolean shouldFillPhotos = true;
    /**
     * A latitude and longitude of 0 together mean no position is known yet; setContentView only
     * queries GPS in that case.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private List<Car> cars;
    /**
     * Set by setupPickers to the stored record time and used as the search time when a history
     * record is only viewed.
     */
    private long timestampPrevRecord = 0;
    private onPrevRecordChangedListener prevRecordChangedListener;
    private onOdometerChangedListener odometerChangedListener;
    private Subscription locationPermissionSubscription;

    /**
     * Builds a timestamp from the date picker's value plus the hour and minute fields of the time
     * picker's value, then adds the current time modulo DIVIDER_IN_MILLIS. Example: date value at
     * midnight, time 14:30 and a clock whose millis end in 3456 give midnight + 14h 30m + 3456 ms,
     * so the result is always less than 10 s past the picked minute.
     */
    public static long getTime(DatePickerCombo pickerCombo, TimePickerCombo timeCombo) {
        GregorianCalendar datePicked = new GregorianCalendar();
        datePicked.setTimeInMillis(pickerCombo.getDate());

        GregorianCalendar timePicked = new GregorianCalendar();
        timePicked.setTimeInMillis(timeCombo.getTime());

        //добавляем время к дате
        datePicked.add(Calendar.HOUR_OF_DAY, timePicked.get(Calendar.HOUR_OF_DAY));
        datePicked.add(Calendar.MINUTE, timePicked.get(Calendar.MINUTE));

        long millis = datePicked.getTimeInMillis();

        //берем остаток от деления текущего времени (в мсек) на наименьшую единицу в интерфейсе пользователя (1000*10 мсек)
        long my_millis = System.currentTimeMillis() % DIVIDER_IN_MILLIS;
        // The offset is in 0..9999 ms, so subtracting DIVIDER_IN_MILLIS later always yields a time
        // before the start of the picked minute.
        return millis + my_millis;
    }

    public abstract ExpensesCategory getExpensesCategory();

    protected abstract boolean isHistory();

    protected abstract void saveButtonClick();

    protected abstract boolean isNewFile();

    /**
     * Combined with isHistory: history and not edit mode is the read-only view, which hides the
     * photo editing, skips place loading and lets back close without a prompt.
     */
    protected abstract boolean isEditMode();

    /**
     * Consulted by handleOdometerDoneKey; when it returns an EditText, focus moves there,
     * otherwise focus goes to the root and the keyboard is hidden.
     */
    public abstract View getNextViewForFocus();

    public abstract void onOdometerFocusLost();

    /**
     * Returns the same style for every name; getLightId does the same with the light variant.
     */
    @Override
    public int getDarkId(String name) {
        return R.style.DarkEditTextDisablingColor;
    }

    @Override
    public int getLightId(String name) {
        return R.style.LightEditTextDisablingColor;
    }

    /**
     * Recurses through nested groups and toggles only leaf views, so container ViewGroups
     * themselves keep their enabled state.
     */
    protected void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Restores position, car, previous-record time and the car list before setContentView reads
     * them, so these values only take effect when subclasses call super.onCreate first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            longitude = savedInstanceState.getDouble("longitude", 0);
            latitude = savedInstanceState.getDouble("latitude", 0);
            carSelectedPosition = savedInstanceState.getInt("carPosition", 0);
            timestampPrevRecord = savedInstanceState.getLong("timestampPrevRecord", 0);
            cars = (List<Car>) savedInstanceState.getSerializable(ARG_CARS);
        }

        // A fresh start creates a new photo fragment; a restore fetches the saved instance through
        // the key written in onSaveInstanceState and puts it back with replace.
        if (savedInstanceState == null) {
            photoListEditControlFragment = new PhotoListEditControl();
            shouldFillPhotos = true;
            Bundle argBundle = new Bundle();
            // The fragment is told it is read-only exactly when a history record is viewed without
            // edit mode.
            argBundle.putBoolean("isHistory", (isHistory() && !isEditMode()));
            photoListEditControlFragment.setArguments(argBundle);
            fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.add(R.id.exp_base_fl_fragment, photoListEditControlFragment);
            fTrans.commit();
        } else {
            shouldFillPhotos = false;
            photoListEditControlFragment = (PhotoListEditControl) getSupportFragmentManager().getFragment(savedInstanceState, "photoFragment");
            fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(R.id.exp_base_fl_fragment, photoListEditControlFragment);
            fTrans.commit();
        }
        // Each activity instance gets its own tag, so onStop removes only this screen's place
        // loading from RxUtils.
        mRxTagPlaceLoading = getRxTag();
    }

    /**
     * Ignores the base layout choice: it always inflates expenses_base_layout and places the
     * subclass layout into its ViewStub, so subclass views and the shared views coexist in one
     * hierarchy.
     */
    @Override
    public void setContentView(@LayoutRes int layoutID) {
        Log.d(TAG, "setContentView: ");
        super.setContentView(R.layout.expenses_base_layout);
        ViewStub stub = (ViewStub) findViewById(R.id.expenses_base_layout_stub);
        stub.setLayoutResource(layoutID);
        stub.inflate();
        carSpinner = (Spinner) findViewById(R.id.expenses_base_car_spinner);
        adapter = new CarAdapter(this, CarAdapter.MODE_NO_ADD, null);
        // The car list is fetched only when nothing was restored; the fetch asks for active cars
        // and falls back to a default car when none exist.
        if (cars == null)
            cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(this).getUserId());
        adapter.setData(cars);
        carSpinner.setAdapter(adapter);

        // The listener is attached in a posted runnable, so it is registered only after the rest
        // of this method, including the setSelection calls below, has run.
        carSpinner.post(new Runnable() {
            @Override
            public void run() {
                carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updatePrevRecord();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // select the current car in carSpinner
        long currentCarId = CarUtils.fetchCurrentCarId(this);
        // A restored position of 0 cannot be told apart from no restored position, so in that case
        // the current car is chosen by id when one is set.
        if (carSelectedPosition == 0 && currentCarId != -1) {
            selectCarById(currentCarId);
        } else
            carSpinner.setSelection(carSelectedPosition);

        // Only the GPS tracker's known location is used here; if it is null the coordinates stay
        // at 0 and place loading runs with those values.
        if (latitude == 0 && longitude == 0) {
            gpsTracker = GPSTracker.getInstance(this);
            final Location loc = gpsTracker.getLocation(false);
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        mRetainedFragmentExpPlace = (RetainedFragmentExpPlace) fm.findFragmentByTag(TAG_RETAINED_FRAGMENT);
        // The retained fragment is looked up by tag first so the cached place list from a previous
        // instance is reused instead of being loaded again.
        if (mRetainedFragmentExpPlace == null) {
            mRetainedFragmentExpPlace = new RetainedFragmentExpPlace();
            fm.beginTransaction().add(mRetainedFragmentExpPlace, TAG_RETAINED_FRAGMENT).commit();
        }
        placeChooserView = (PlaceChooserView) findViewById(R.id.expenses_base_place);
        placeChooserView.setCoords(latitude, longitude);
        placeChooserView.setHistory(isHistory());
        if (mRetainedFragmentExpPlace.getPlaces() != null)
            placeChooserView.setPlaceData(mRetainedFragmentExpPlace.getPlaces());
        // History records show the address of their stored coordinates, while new records show the
        // address of the device's current location.
        if (latitude != 0 && longitude != 0) {
            if (isHistory()) setPlaceChooserView(latitude, longitude);
            else {
                Location loc = GPSTracker.getInstance(this).getLocation(false);
                if (loc != null)
                    setPlaceChooserView(loc.getLatitude(), loc.getLongitude());
            }
        }

        timePicker = (TimePickerCombo) findViewById(R.id.expenses_base_time_picker);
        datePicker = (DatePickerCombo) findViewById(R.id.expenses_base_date_picker);
        timeDeltaTV = (TextView) findViewById(R.id.expenses_base_time_delta_tv);

        // use google-play-services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        odometerEditText = (TextInputEditText) findViewById(R.id.expenses_base_odometer_ed);
        odometerLayout = (TextInputLayout) findViewById(R.id.expenses_base_odometer_tilayout);
        odometerDeltaTV = (TextView) findViewById(R.id.expenses_base_odometer_delta_tv);

        // time delta is visible only for REFUELING category
        if (getExpensesCategory() != ExpensesCategory.REFUELING) {
            timeDeltaTV.setVisibility(View.GONE);
        }

        // Every edit recomputes the distance to the previous odometer and then notifies the
        // subclass listener, if one is set.
        odometerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOdometerDelta();
                if (odometerChangedListener != null) {
                    odometerChangedListener.onOdometerChanged();
                }
            }
        });

        // Only the Next action is consumed; other actions return false and fall through to the
        // default handling.
        odometerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handleOdometerDoneKey();
                    consumed = true;
                }
                return consumed;
            }
        });

        Button buttonSave = (Button) findViewById(R.id.expenses_base_button_save);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveButtonClick();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.expenses_base_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                cancelButtonClick();
            }
        });
        initCancelDialog();
        timePicker.setOnDateChanged(this);
        datePicker.setOnDateChanged(this);

        // Caps the date picker at the moment the screen is built, so dates after that cannot be
        // picked.
        datePicker.setDateMax(System.currentTimeMillis());

        comment = (EditText) findViewById(R.id.exp_base_comment);

        ImageButton photoBtn = (ImageButton) findViewById(R.id.exp_base_photo_btn);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoListEditControlFragment.makePhoto();
            }
        });

        setupLimitedFunctionalityNotification();
    }

    /**
     * Reverse-geocodes to one result and writes its first address line and the coordinates into
     * the view; with no result or an IOException the view keeps its previous address and
     * coordinates.
     */
    protected void setPlaceChooserView(double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                placeChooserView.setAddress(addresses.get(0).getAddressLine(0));
                placeChooserView.setCoords(latitude, longitude);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner is shown while location permission is missing and tapping it asks for the
     * permission; it is re-evaluated on the RxBus event in onResume and after each permission
     * result.
     */
    private void setupLimitedFunctionalityNotification() {
        vLimitedFunctionalityNotification = (LimitedFunctionalityNotification) findViewById(R.id.v_limited_functionality_notification);
        vLimitedFunctionalityNotification.setOnClickListener(v -> RuntimePermissionUtils.requestLocationPermissions(ExpensesBase.this));

        if (!RuntimePermissionUtils.hasLocationPermission(this)) {
            vLimitedFunctionalityNotification.setVisibility(View.VISIBLE);
        } else {
            vLimitedFunctionalityNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the odometer field has focus; onOdometerFocusLost runs only when focus
     * moves on to a next EditText, not when the keyboard is hidden instead.
     */
    protected void handleOdometerDoneKey() {
        if (odometerEditText.hasFocus()) {
            if (getNextViewForFocus() instanceof EditText) {
                getNextViewForFocus().requestFocus();
                onOdometerFocusLost();
            } else {
                requestFocusOnTheRoot();
                tryHideKeyboard(odometerEditText);
            }
        }

    }

    /**
     * Works only for new-version records with a non-empty field. Example: previous tag value 12000
     * and typed 12350.5 give a delta of 350.5 shown as "350.5" followed by the distance unit.
     */
    private void updateOdometerDelta() {
        if (!odometerEditText.getText().toString().isEmpty() && isNewFile()) {
            try {
                double prev = Double.valueOf(getOdometerLastValue());
                double current = Double.valueOf(odometerEditText.getText().toString());
                double result = current - prev;
                String unit = BaseContext.getCurrentDistUnit(this);

                // A reading below the previous one shows the default delta text and sets the
                // layout error instead of a negative number.
                if (result < 0) {
                    notifyNegativeOdometerDiff(true);
                    odometerDeltaTV.setText(getString(R.string.odometer_delta_default));
                } else {
                    odometerDeltaTV.setText(String.format("%s %s", formatDouble(result), unit));
                    notifyNegativeOdometerDiff(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyNegativeOdometerDiff(boolean isNegative) {
        String error = isNegative ? getString(R.string.expenses_base_negative_diff) : "";
        odometerLayout.setError(error);
    }

    /**
     * Yes finishes the activity; No only lets the dialog close.
     */
    private void initCancelDialog() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
    }

    /**
     * Routes through onBackPressed so the cancel button gets the same confirmation rules as the
     * back key.
     */
    protected void cancelButtonClick() {
        onBackPressed();
    }

    /**
     * Place loading starts on every start but returns at once when places are already cached or
     * not needed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        startPlaceLoading();
    }

    /**
     * Keys written here must match those read in onCreate; the car list is copied into an
     * ArrayList so it can be stored as Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        outState.putSerializable(ARG_CARS, new ArrayList<>(adapter.getData()));
        outState.putInt("carPosition", carSpinner.getSelectedItemPosition());
        outState.putLong("timestampPrevRecord", timestampPrevRecord);

        // save photo fragment
        getSupportFragmentManager().putFragment(outState, "photoFragment", photoListEditControlFragment);
    }

    /**
     * For new records the pickers get the current time only while they still read 0, so values set
     * by the user or restored are kept across resumes.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // if it is creating file, set current time and date
        if (!isHistory()) {
            long date = new Date().getTime();
            if (datePicker.getDate() == 0)
                datePicker.setDate(date, false);
            if (timePicker.getTime() == 0)
                timePicker.setTime(date, false);
        }

        // Re-queried on every resume because the date, time or car may have changed while the
        // screen was away.
        updatePrevRecord();

        // Lives only between onResume and onPause, so a permission grant reported through RxBus
        // refreshes the banner only while the screen is in front.
        locationPermissionSubscription = RxBus.INSTANCE.event("LOCATION_PERMISSION_ACCEPTED")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    setupLimitedFunctionalityNotification();
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        if (locationPermissionSubscription != null) {
            locationPermissionSubscription.unsubscribe();
            locationPermissionSubscription = null;
        }
        // The retained place cache is dropped only when the activity is actually finishing, not
        // when it is being recreated.
        if (isFinishing()) {
            Log.d(TAG, "onPause: isFin = true");
            getSupportFragmentManager().beginTransaction().remove(mRetainedFragmentExpPlace).commit();
        }
    }

    /**
     * Removes this instance's entry from RxUtils, pairing with the subscribe call in
     * startPlaceLoading.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        mGoogleApiClient.disconnect();
        RxUtils.remove(mRxTagPlaceLoading);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    /**
     * Camera results go to the photo fragment only on RESULT_OK, place-picker results update the
     * place view and cache, and all other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.d(TAG, "onActivityResult: ");
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // Set even when the capture is cancelled, so later fillPhotosList calls never
                // replace the fragment's list after a camera round trip.
                shouldFillPhotos = false;
                if (resultCode == RESULT_OK) {
                    photoListEditControlFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // The chosen place is written into the view and the view's cleaned data is copied
                // into the retained fragment so it survives recreation.
                if (PlaceNearChooserUtils.canHandleResult(requestCode)) {
                    final PoiPojo placeModel = PlaceNearChooserUtils.
                            getPlaceFromActivityResult(this, requestCode, resultCode, data);
                    if (placeModel != null) {
                        placeChooserView.onPlaceNearSelected(placeModel);
                        mRetainedFragmentExpPlace.setPlaces(placeChooserView.getPlaceDataClear());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * From Android M upward the result is handled here without calling the superclass; below M the
     * superclass handles it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

            RuntimePermissionUtils.handleNeverAskAgain(this, shouldShowRequestPermissionRationale, permissions, grantResults);
            setupLimitedFunctionalityNotification();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * While isDrawerOpen(true) returns true nothing else happens here; otherwise a read-only view
     * closes at once and every other mode asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        if (!isDrawerOpen(true)) {
            if (isHistory() && !isEditMode()) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.cancel_dialog_text).setPositiveButton(R.string.yes,
                        dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();
            }
        }
    }

    /**
     * Runs only when nothing is cached and the mode needs places; the result fills the view and is
     * cached in the retained fragment.
     */
    private void startPlaceLoading() {
        if (mRetainedFragmentExpPlace.getPlaces() == null && shouldRequestPlaces()) {
            Log.d(TAG, "startPlaceLoading: ");
            RxUtils.subscribe(PlaceListCreator.getPoiList(getApplicationContext(),
                    getExpensesCategory(), latitude, longitude), new SimpleSubscriber<List<PoiPojo>>() {
                @Override
                public void onNext(List<PoiPojo> placePOJOs) {
                    super.onNext(placePOJOs);
                    placeChooserView.setPlaceData(placePOJOs);
                    mRetainedFragmentExpPlace.setPlaces(placeChooserView.getPlaceDataClear());
                    // Passes true for new records and false when editing a history record, the
                    // only two modes in which loading runs.
                    placeChooserView.selectSecondItem(!isHistory() || !isEditMode());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    e.printStackTrace();
                    Log.e(TAG, "onError: ", e);
                }
            }, mRxTagPlaceLoading);
        }
    }

    /**
     * Produces a string such as "exp_base_places_" followed by the hash code of a random UUID.
     */
    private String getRxTag() {
        return String.format("%s_%s", RX_TAG_BASE, UUID.randomUUID().hashCode());
    }

    /**
     * Resets prevRecord first, so it stays null for every category other than REFUELING; SERVICE
     * only feeds the previous odometer into the odometer hint and tag.
     */
    private void updatePrevRecord() {
        long carId = getCarId();
        prevRecord = null;
        // Finds the newest fueling entry for the selected car before the search time, loads it,
        // and then refreshes the time delta and odometer hint from it.
        if (getExpensesCategory() == ExpensesCategory.REFUELING) {
            // last record before current date
            long commonId = DBInterface.getIdOfNewestFileFromCommon(this, Journal.FileType.FUELING, carId, getTimeForTableSearch());
            if (commonId != -1) {
                prevRecord = DBInterface.getFuelingRecordByCommonId(this, commonId);
            }
            setupViewsAfterPrevRecordChanged();
        } else if (getExpensesCategory() == ExpensesCategory.SERVICE) {
            long commonId = DBInterface.getIdOfNewestFileFromCommon(this, Journal.FileType.MAINTENANCE, carId, getTimeForTableSearch());
            String lastOdometer = DBInterface.getMaintenanceOdometerByCommonId(this, commonId);
            setupPrevOdometer(lastOdometer);
        }

        // The listener is told after the lookup, whatever the category, so subclasses can read
        // getPrevRecord with its new value.
        if (prevRecordChangedListener != null) {
            prevRecordChangedListener.onPrevRecordChanged();
        }

        Logger.error(this, "PREV_RECORD", prevRecord != null ? prevRecord.toString() : " NULLLLL!!!!!!!");
    }

    /**
     * Without a previous record the time delta shows zero hours and the odometer tag and hint are
     * set from a null value.
     */
    private void setupViewsAfterPrevRecordChanged() {
        if (prevRecord != null) {
            timeDeltaTV.setText(getTimeDelta(prevRecord.getDate()));
            setupPrevOdometer(prevRecord.getMileage());
        } else {
            timeDeltaTV.setText(getTimeDelta(0));
            setupPrevOdometer(null);
        }
    }

    /**
     * The time delta can only appear for REFUELING; the odometer delta follows the flag alone.
     */
    protected void shouldShowDeltaData(boolean show) {
        timeDeltaTV.setVisibility(show && getExpensesCategory() == ExpensesCategory.REFUELING
                ? View.VISIBLE : View.GONE);
        odometerDeltaTV.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Falls back to id 1 when the spinner's selected item is not a Car, for example when nothing
     * is selected.
     */
    protected long getCarId() {
        long carId = 1;
        final Object carObj = carSpinner.getSelectedItem();
        if (carObj instanceof Car) {
            carId = ((Car) carObj).getId();
        }
        return carId;
    }

    /**
     * Returns null when nothing is selected.
     */
    protected Car getCar() {
        return (Car) carSpinner.getSelectedItem();
    }

    /**
     * Returns true only when the car ends up selected; false when the adapter is not a CarAdapter
     * or the id is found neither in the list nor in the database.
     */
    protected boolean selectCarById(long id) {
        SpinnerAdapter spinnerAdapter = carSpinner.getAdapter();
        if (spinnerAdapter instanceof CarAdapter) {
            CarAdapter adapter = (CarAdapter) spinnerAdapter;

            int position = adapter.getCarPositionById(id);

            // if we haven't found car it might be deleted
            if (position == -1) {
                // The list holds only active cars, so a car outside it is loaded by id and
                // appended before selecting it.
                Car car = DbPojoFetcher.fetchCar(this, id);
                if (car != null) {
                    adapter.add(car);
                    position = adapter.getCarPositionById(id);
                }
            }

            if (position != -1) {
                carSpinner.setSelection(position);
                return true;
            }
        }
        return false;
    }

    /**
     * The condition reduces to isHistory() && !isEditMode(): a viewed record searches from its own
     * stored time, every other mode from the picked time minus one step.
     */
    protected long getTimeForTableSearch() {
        return isHistory() && (!isHistory() || !isEditMode()) ?
                timestampPrevRecord : getTimeFromPickers() - DIVIDER_IN_MILLIS;
    }

    /**
     * Equivalent to !isHistory() || isEditMode(), so places load for new records and edited
     * records but not for read-only views.
     */
    private boolean shouldRequestPlaces() {
        return !isHistory() || (isHistory() && isEditMode());
    }


    protected void makeAddressClickable() {
        placeChooserView.makeAddressClickable();
    }

    /**
     * While the date picker still reads 0 the current time is used in place of the pickers.
     */
    protected long getTimeFromPickers() {
        long dateMillis = System.currentTimeMillis();
        if (datePicker.getDate() > 0) {
            dateMillis = getTime(datePicker, timePicker);
        }
        return dateMillis;
    }

    protected void changeStateLocationBtn(boolean enable) {
        placeChooserView.changeStateLocationBtn(enable);
    }

    protected void setName(CharSequence name) {
        placeChooserView.setName(name);
    }

    protected String getPlaceName() {
        return placeChooserView.getPlaceName();
    }

    protected void enableAddressTextView(boolean enable) {
        placeChooserView.enableAddressTextView(enable);
    }

    /**
     * Also stores the time as timestampPrevRecord, which getTimeForTableSearch uses for read-only
     * views.
     */
    protected void setupPickers(long d) {
        timestampPrevRecord = d;
        datePicker.setDate(d, false);
        timePicker.setTime(d, false);
    }

    /**
     * Measures from the search time, which sits just before the picked minute. Example: a gap of
     * 30 hours gives day 1 and the days string; a gap of 5 hours gives day 0 and the hours string
     * with 5.
     */
    protected String getTimeDelta(long prevDate) {
        String timeDelta;
        if (prevDate != 0) {
            long diff = getTimeForTableSearch() - prevDate;
            long day = TimeUnit.MILLISECONDS.toDays(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff) - (day * 24);

            timeDelta = day > 0 ? getString(R.string.time_delta_text_days, day) : getString(R.string.time_delta_text_hours, hours);
        } else {
            timeDelta = getString(R.string.time_delta_text_hours, 0);
        }
        return timeDelta;
    }

    /**
     * An empty field yields the previous odometer value from the tag, or "0" when there is none.
     */
    protected String getOdometerValue() {
        String currentV = odometerEditText.getText().toString();
        if (currentV.isEmpty()) {
            currentV = getOdometerLastValue();
        }
        return currentV;
    }

    /**
     * Values are converted only for new-version records; older records are shown as stored.
     */
    protected void setOdometerValue(String odometerValue) {
        String odometer = convertOdometer(odometerValue);
        odometerEditText.setText(odometer);
    }

    /**
     * Reads the string stored by setupPrevOdometer; a missing tag turns into "null" through
     * String.valueOf and is mapped to "0", as is an empty tag.
     */
    protected String getOdometerLastValue() {
        String value = String.valueOf(odometerEditText.getTag());
        if (value.equals("null") || value.isEmpty()) {
            value = "0";
        }
        return value;
    }

    /**
     * Converts the previous reading, stores it in the field's tag for getOdometerLastValue,
     * rebuilds the hint and recomputes the delta, so the delta always compares against the current
     * previous record.
     */
    private void setupPrevOdometer(String prevOdometer) {
        String odometer = MetricsUnitConverter.convertDistance(prevOdometer, null);
        odometerEditText.setTag(odometer);
        odometerLayout.setHint(getHintForMillage(odometer));

        updateOdometerDelta();
    }

    /**
     * Gives the raw value back unchanged for older records.
     */
    protected String convertOdometer(String odometerValue) {
        return isNewFile() ? MetricsUnitConverter.convertDistance(odometerValue, null) : odometerValue;
    }

    protected String getAddress() {
        return placeChooserView.getAddress();
    }

    protected void setAddress(CharSequence address) {
        placeChooserView.setAddress(address);
    }


    protected String getComment() {
        return comment.getText().toString();
    }

    /**
     * Null or empty text is ignored, so an existing comment is never cleared through this method.
     */
    protected void setCommentText(String text) {
        if (text != null && !text.isEmpty()) {
            comment.setText(text);
        }
    }

    /**
     * Has no effect after a restore or camera result, when shouldFillPhotos is false.
     */
    protected void fillPhotosList(List<String> filePathsArray) {
        if (filePathsArray != null && shouldFillPhotos)
            photoListEditControlFragment.setAndDisplayFilePaths(filePathsArray);
    }

    protected List<String> getPhotoFilePaths() {
        return photoListEditControlFragment.getFilePaths();
    }

    public void setPrevRecordChangedListener(onPrevRecordChangedListener prevRecordChangedListener) {
        this.prevRecordChangedListener = prevRecordChangedListener;
    }

    public void setOdometerChangedListener(onOdometerChangedListener odometerChangedListener) {
        this.odometerChangedListener = odometerChangedListener;
    }

    /**
     * Called from updatePrevRecord after every previous-record lookup; onOdometerChangedListener
     * is called after each odometer edit.
     */
    public interface onPrevRecordChangedListener {
        void onPrevRecordChanged();
    }

    public interface onOdometerChangedListener {
        void onOdometerChanged();
    }

    protected void setPlaceSpinnerVisible(boolean isVisible) {
        placeChooserView.setPlaceSpinnerVisible(isVisible);
    }

    /**
     * Adds the formatted last-value text only for new-version records with a previous reading
     * other than empty or "0"; otherwise the hint is the mileage label followed by the distance
     * unit.
     */
    protected String getHintForMillage(String prevMileage) {
        final String hintDefault = getString(R.string.mileage);
        String unit = BaseContext.getCurrentDistUnit(this);
        if (isNewFile() && prevMileage != null && !prevMileage.isEmpty() && !prevMileage.equals("0")) {
            return String.format("%s %s %s", hintDefault, getString(R.string.expenses_place_last_value_hint, prevMileage), unit);
        }

        return String.format("%s %s", hintDefault, unit);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only shows a toast; the client stays unconnected until the next onStart.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(ExpensesBase.this, "onConnectionFailed", Toast.LENGTH_LONG).show();
    }

    /**
     * Null is ignored so a stored currency is never overwritten with nothing; apply writes the
     * preference asynchronously.
     */
    protected void saveCurrencyUnit(String currency) {
        if (currency != null) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit()
                    .putString(PREF_KEY_LAST_CURRENCY, currency)
                    .apply();
        }
    }

    protected void tryHideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void requestFocusOnTheRoot() {
        findViewById(R.id.expenses_base_root_view).requestFocus();
    }

    protected FuelingRecordItem getPrevRecord() {
        return prevRecord;
    }

    /**
     * Any date or time change re-queries the previous record because the search time depends on
     * the pickers.
     */
    @Override
    public void onDateChanged() {
        updatePrevRecord();
    }

    /**
     * Uses English symbols so the decimal separator is always a dot, keeps at most two decimals
     * and no grouping. Example: 1234.5678 becomes "1234.57" and 350.0 becomes "350".
     */
    protected String formatDouble(double s) {
        DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.ENGLISH));
        return df.format(s);
    }

    /**
     * Order is phone currency, then locale currency if different, then the resource list without
     * those two, then on KitKat and later every JVM currency sorted; the stored or locale currency
     * is preselected, falling back to the first entry.
     */
    protected void initCurrencySpinner(Spinner spinnerCurrency) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item);
        String curLocal = AnalyticContext.getInstance().getDataLayer().get("currency_locale");
        String curPhone = AnalyticContext.getInstance().getDataLayer().get("currency_phone");
        // Identical phone and locale currencies are listed once.
        if (curPhone.equals(curLocal)) {
            curLocal = null;
        }

        adapter.add(curPhone);
        if (curLocal != null)
            adapter.add(curLocal);
        String[] curStringArrays = getResources().getStringArray(R.array.currency_units);
        for (String s : curStringArrays) {
            if (s.equals(curLocal) || s.equals(curPhone))
                continue;
            adapter.add(s);
        }
        // The JVM entries are not checked against earlier ones, so a code can appear twice;
        // getPosition then returns the first match.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Set<Currency> setCur = Currency.getAvailableCurrencies();
            List<String> curList = new ArrayList<>();
            for (Currency s : setCur) {
                // currency code is the same as the symbol
                if (s.getCurrencyCode() != null && s.getCurrencyCode().equals(s.getSymbol()))
                //set code
                {
                    curList.add(s.getCurrencyCode());
                } else
                //display symbol and code
                {
                    // Currencies whose symbol differs from their code are listed as the symbol, a
                    // space and the code.
                    curList.add(s.getSymbol() + " " + s.getCurrencyCode());
                }

            }
            Collections.sort(curList);
            for (String s : curList) {
                adapter.add(s);
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(adapter);
        String unit = getCurrencyFromPref();
        int ind = adapter.getPosition(unit);
        if (ind < 0) {
            ind = 0;
        }
        spinnerCurrency.setSelection(ind);
    }

    /**
     * Tries the given text, then the stored currency, then the first entry; a non-ArrayAdapter
     * always ends at index 0.
     */
    protected void setTextSpinnerCurrency(Spinner spinnerCurrency, String text) {
        if (spinnerCurrency != null) {
            int ind = 0;
            SpinnerAdapter adapter = spinnerCurrency.getAdapter();
            if (adapter instanceof ArrayAdapter<?>) {
                ArrayAdapter<CharSequence> ad = (ArrayAdapter<CharSequence>) adapter;
                ind = ad.getPosition(text);
                if (ind < 0) {
                    String unit = getCurrencyFromPref();
                    ind = ad.getPosition(unit);
                }
            }
            if (ind < 0) {
                ind = 0;
            }
            spinnerCurrency.setSelection(ind);
        }
    }

    /**
     * Reads the spinner's selection and stores it as the last currency; without a spinner the
     * stored value is returned unchanged.
     */
    protected String getCurrencyAndSave(Spinner spinnerCurrency) {
        // update currency
        String currency;
        if (spinnerCurrency != null) {
            currency = spinnerCurrency.getSelectedItem().toString();
            saveCurrencyUnit(currency);
        } else {
            currency = getCurrencyFromPref();
        }
        return currency;
    }

    /**
     * The locale currency from the analytics data layer is the default when no currency has been
     * saved.
     */
    protected String getCurrencyFromPref() {
        String curLocal = AnalyticContext.getInstance().getDataLayer().get("currency_locale");
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_KEY_LAST_CURRENCY, curLocal);
    }

    /**
     * Updates the fields used for place loading and saved state; the view is updated only once
     * setContentView has created it.
     */
    protected void setCoords(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        if (placeChooserView != null) {
            placeChooserView.setCoords(latitude, longitude);
        }
    }

    /**
     * Read from the place view rather than the field, so the result follows any place picked in
     * the view.
     */
    protected double getLatitude() {
        return placeChooserView.getLatitude();
    }

    protected double getLongitude() {
        return placeChooserView.getLongitude();
    }

    /**
     * Versions 5 and higher count as new; for example 4 gives false and 5 gives true.
     */
    protected boolean isNewFile(int fileVersion) {
        return fileVersion >= 5;
    }
}
