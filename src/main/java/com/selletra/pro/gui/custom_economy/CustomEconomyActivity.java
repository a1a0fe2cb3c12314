/*
 * Lets the user enter a fuel-economy trip by hand: a car, a fuel amount, and start and end places,
 * each with a time and an odometer reading. It then checks the entry, sends it as a text log to
 * the bound Journal service and closes. When opened with isHistory it fills the form from a saved
 * file as read-only, and the history menu can switch it to editing in place. Cars, places and the
 * odometer load through tagged RxUtils subscriptions that start in onStart and are removed in
 * onStop. Their results are cached in a retained fragment so that recreation reuses them. The
 * Journal service is bound in onResume and unbound in onPause under the same editable condition.
 */
package com.selletra.pro.gui.custom_economy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.R;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.HistoryFPActivity;
import com.selletra.pro.gui.custom_economy.model.CustomEconomyModel;
import com.selletra.pro.gui.custom_economy.model.PlacePointModel;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.io.inner.LiteEconomyWriter;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.PlaceListCreator;
import com.selletra.pro.util.PlaceNearChooserUtils;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class CustomEconomyActivity extends HistoryFPActivity {

    private static final String TAG = CustomEconomyActivity.class.getSimpleName();
    /**
     * Saved-state key for shouldOdometerLoad, so that recreation does not reload the odometer once
     * a reading has arrived.
     */
    private static final String BUNDLE_ODOMETER = "shouldOdometerLoad";
    /**
     * Tags under which load subscriptions are registered with RxUtils; onStop removes them by
     * these same tags.
     */
    private static final String RX_LOAD_POI = "RX_LOAD_POI";
    private static final String RX_LOAD_ODOMETER = "RX_LOAD_ODOMETER";
    private static final String RX_LOAD_CARS = "RX_LOAD_CARS";
    /**
     * Tag used both to add and to look up the retained fragment that caches cars and places across
     * recreation.
     */
    private static final String TAG_RETAINED_FRAGMENT = "RetainedFragment";
    /**
     * Ids handed to the two place fragments and matched in onActivityResult; distinct values let a
     * chooser result be routed to the fragment that asked for it.
     */
    private static final int FRAG_A_ID = 5;
    private static final int FRAG_B_ID = 7;

    private Button actionBtn;
    private Spinner spCar;
    private CarAdapter adapterCar;
    private TextInputEditText edFuelCount;
    private PlacePointFragment placeA;
    private PlacePointFragment placeB;
    /**
     * A value of 0/0 means no known position. The fields are filled from GPS in onCreate or from a
     * history item, then passed to both places, the POI query and the saved model.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Stays true until the first odometer reading is delivered; onStart loads the odometer only
     * while it is true.
     */
    private boolean shouldOdometerLoad = true;
    private GPSTracker gpsTracker = null;
    /**
     * Swallows the first spinner selection callback, so filling the list does not force an
     * odometer reload.
     */
    private boolean ignoreFirstSelection = true;
    /**
     * -1 means no history car. Otherwise it is set from the history file, and startLoadCars
     * selects this car instead of the current one.
     */
    private long historyCarId = -1L;
    private String fileName;
    /**
     * Null until the Journal service connects; saveCustEco sends the log through it.
     */
    private Messenger journalMessenger;
    private boolean isHistory;
    private boolean isEdit;
    private DialogInterface.OnClickListener dialogClickListener;
    private RetainCustEcoDataFragment mRetainCustEcoDataFragment;
    private final ServiceConnection journalConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            journalMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            journalMessenger = new Messenger(service);
        }
    };
    /**
     * True after recreation from saved state; initAsHistory then skips refilling the form from the
     * file over the recreated state.
     */
    private boolean isRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_economy);
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // Saved flags override the intent's, because isEdit can become true later through
        // startHistoryActivity and the intent never reflects that.
        if (savedInstanceState != null) {
            shouldOdometerLoad = savedInstanceState.getBoolean(BUNDLE_ODOMETER, true);
            isHistory = savedInstanceState.getBoolean("isHistory", false);
            isEdit = savedInstanceState.getBoolean("isEdit", false);
            isRestored = true;
        }


        fileName = getIntent().getStringExtra("com.selletra.pro.histortyFileName");
        actionBtn = (Button) findViewById(R.id.cust_eco_action_btn);
        spCar = (Spinner) findViewById(R.id.cust_eco_car_sp);
        // The adapter starts with no data; the list comes from the retained fragment below or from
        // startLoadCars.
        adapterCar = new CarAdapter(this, ConvenientArrayAdapter.MODE_NO_ADD, null);
        spCar.setAdapter(adapterCar);
        setCarSelectionListener();

        edFuelCount = (TextInputEditText) findViewById(R.id.cust_eco_et_consumption);
        // Takes a one-off GPS fix; if none is available the coordinates stay 0.
        if (latitude == 0 && longitude == 0) {
            gpsTracker = GPSTracker.getInstance(this);
            Location loc = gpsTracker.getLocation(false);
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        }


        FragmentManager fm = getSupportFragmentManager();

        // Check to see if we have retained the worker fragment.
        mRetainCustEcoDataFragment =
                (RetainCustEcoDataFragment) fm.findFragmentByTag(TAG_RETAINED_FRAGMENT);

        // If not retained (or first time running), we need to create it.
        if (mRetainCustEcoDataFragment == null) {
            mRetainCustEcoDataFragment = new RetainCustEcoDataFragment();
            fm.beginTransaction().add(mRetainCustEcoDataFragment, TAG_RETAINED_FRAGMENT).commit();
        }

        // After recreation the FragmentManager has already restored the place fragments in their
        // containers, so they are reused rather than added twice.
        placeA = getPlaceFragment(fm, R.id.cust_eco_place_a, FRAG_A_ID);
        placeB = getPlaceFragment(fm, R.id.cust_eco_place_b, FRAG_B_ID);
        placeA.setCoords(latitude, longitude);
        placeB.setCoords(latitude, longitude);


        // Refills the views from the retained cache. onStart then loads only the data whose cached
        // copy is still null.
        adapterCar.setData(mRetainCustEcoDataFragment.getCars());
        placeA.setPois(mRetainCustEcoDataFragment.getPlacesA());
        placeB.setPois(mRetainCustEcoDataFragment.getPlacesB());
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustEco();
            }
        });
        // Must run before any back press, because onBackPressed hands this listener to its dialog.
        initCancelDialog();
        if (isHistory) {
            initAsHistory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps isEdit and isHistory so that a history entry being edited stays editable after
        // rotation.
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_ODOMETER, shouldOdometerLoad);
        outState.putBoolean("isHistory", isHistory);
        outState.putBoolean("isEdit", isEdit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cars always load, since even a read-only history view shows the selected car. Places and
        // the odometer load only when the form is editable.
        startLoadCars();
        if (!isHistory || isEdit) {
            startLoadPoi();
            // Passing false means the odometer is fetched only while no reading has arrived yet.
            startLoadOdometer(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the Journal service when editable and sets whether the inputs are enabled; it runs
        // on every resume because onPause unbinds.
        checkEditMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same condition as the bind in checkEditMode, so each bind made on resume is matched
        // here.
        if (!isHistory || isEdit) {
            unbindService(journalConnection);
        }
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dropping the subscriptions stops results from reaching this activity's views after stop.
        // Loads whose cache is still null restart in the next onStart.
        RxUtils.remove(RX_LOAD_POI);
        RxUtils.remove(RX_LOAD_CARS);
        RxUtils.remove(RX_LOAD_ODOMETER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
        // Routes a place-chooser result to the fragment whose id started it, and stores the chosen
        // place in the retained fragment. Any other request goes to the base class.
        if (PlaceNearChooserUtils.canHandleResult(requestCode, FRAG_A_ID)) {
            mRetainCustEcoDataFragment.setPlaceNearA(placeA.userChosenPlace(requestCode, resultCode, data));
        } else if (PlaceNearChooserUtils.canHandleResult(requestCode, FRAG_B_ID)) {
            mRetainCustEcoDataFragment.setPlaceNearB(placeB.userChosenPlace(requestCode, resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The history menu appears only for a read-only history entry, so it is hidden again once
        // editing starts.
        if (isHistory && !isEdit) {
            createMenu(this, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The type is fileName up to its last '#': "a#b#c" gives "a#b". A null fileName, or one
        // without '#', makes substring throw.
        String type = fileName.substring(0, fileName.lastIndexOf("#"));
        return menuHandler(item.getItemId(), fileName, type, this);
    }

    @Override
    public void startHistoryActivity(String fileName, String type, boolean isEdit) {
        Journal.FileType fileType = Journal.FileType.getEnum(type);
        // A custom-economy entry switches this same screen into edit mode instead of opening
        // another activity. The menu is rebuilt so it disappears, checkEditMode binds the service
        // and enables the inputs, and places load if none are cached.
        if (Journal.FileType.CUST_ECONOMY.name().equals(fileType.name())) {
            placeA.enableEdit(true);
            placeB.enableEdit(true);
            this.isEdit = true;
            invalidateOptionsMenu();
            checkEditMode();
            startLoadPoi();
        } else {
            super.startHistoryActivity(fileName, type, isEdit);
        }
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A read-only history view closes at once. An editable form asks for confirmation, because
        // leaving discards unsaved input.
        if (!isDrawerOpen(true)) {
            if (isHistory && !isEdit) {
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.cancel_dialog_text)
                        .setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();
            }
        }
    }

    private void setCarSelectionListener() {
        spCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection after the first force-loads the odometer, bypassing
                // shouldOdometerLoad, because getCarId reads the newly selected car.
                if (!ignoreFirstSelection) {
                    startLoadOdometer(true);
                } else {
                    ignoreFirstSelection = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private PlacePointFragment getPlaceFragment(FragmentManager fm, @IdRes int containerId, int fragId) {

        PlacePointFragment fragment = (PlacePointFragment) getSupportFragmentManager().findFragmentById(containerId);
        if (fragment == null) {
            // A new fragment starts editable or read-only according to canEdit at creation time.
            fragment = PlacePointFragment.newInstance(fragId, canEdit());
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerId, fragment);
            transaction.commit();
        }
        return fragment;
    }

    private void startLoadPoi() {
        Log.d(TAG, "startLoadPoi: ");
        // Runs only when no place list is cached. It queries "poi_all" around the current
        // coordinates and gives the same list to both places.
        if (mRetainCustEcoDataFragment.getPlaces() == null) {
            RxUtils.subscribe(PlaceListCreator.getPoiList(getApplicationContext(), "poi_all", latitude, longitude), new SimpleSubscriber<List<PoiPojo>>() {
                @Override
                public void onNext(List<PoiPojo> poiPojos) {
                    super.onNext(poiPojos);
                    placeA.setPois(poiPojos);
                    placeB.setPois(poiPojos);
                    // For a new entry both places preselect a place. A history entry keeps the
                    // places it was filled with.
                    if (!isHistory) {
                        placeA.selectSecondPlace();
                        placeB.selectSecondPlace();
                    }
                    // Caching the list means recreation and later onStart calls skip the query.
                    mRetainCustEcoDataFragment.setPlaces(poiPojos);
                }
            }, RX_LOAD_POI);
        }
    }

    private void startLoadOdometer(boolean force) {
        Log.d(TAG, "startLoadOdometer: " + shouldOdometerLoad + " " + force);
        // force is true only for a car change; otherwise the flag stops onStart from overwriting
        // the odometer values after the first load.
        if (shouldOdometerLoad || force) {
            RxUtils.subscribe(getCurrentOdometerObservable(), new SimpleSubscriber<Double>() {
                @Override
                public void onNext(Double aDouble) {
                    super.onNext(aDouble);
                    // Both places get the same current reading, so the user must adjust one of
                    // them to get a positive distance.
                    shouldOdometerLoad = false;
                    placeA.setOdometer(aDouble);
                    placeB.setOdometer(aDouble);
                }
            }, RX_LOAD_ODOMETER);

        }
    }

    private Observable<Double> getCurrentOdometerObservable() {
        // defer puts the database read at subscription time, so the car id is taken from the
        // spinner at that moment.
        return Observable.defer(new Func0<Observable<Double>>() {
            @Override
            public Observable<Double> call() {
                return Observable.just(DBInterface.getCurrentOdometerValue(CustomEconomyActivity.this, getCarId()));
            }
        });
    }

    private void startLoadCars() {
        Log.d(TAG, "startLoadCars: ");
        // Runs only when no car list is cached.
        if (mRetainCustEcoDataFragment.getCars() == null) {
            RxUtils.subscribe(getCarsObservable(), new SimpleSubscriber<List<Car>>() {
                @Override
                public void onNext(List<Car> cars) {
                    super.onNext(cars);
                    adapterCar.setData(cars);
                    mRetainCustEcoDataFragment.setCars(cars);
                    // Selects the history entry's car when one is set, and otherwise the current
                    // car. For example, historyCarId -1 falls back to fetchCurrentCarId. Setting
                    // the selection can fire the listener, whose first call is ignored.
                    long carId = historyCarId == -1 ? CarUtils.fetchCurrentCarId(CustomEconomyActivity.this) : historyCarId;
                    int pos = adapterCar.getCarPositionById(carId);
                    spCar.setSelection(pos);
                }
            }, RX_LOAD_CARS);
        }
    }

    private Observable<List<Car>> getCarsObservable() {
        return Observable.defer(new Func0<Observable<List<Car>>>() {
            @Override
            public Observable<List<Car>> call() {
                // Fetches the active cars of the current account, including a default car if none
                // exist.
                List<Car> carList =
                        DbPojoFetcher.fetchAllCars(CustomEconomyActivity.this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(CustomEconomyActivity.this).getUserId());
                return Observable.just(carList);
            }
        });
    }

    private long getCarId() {
        Car car = getCurrentCar();
        // Uses the local id of the selected car, falling back to the current car id when the list
        // is empty.
        return car != null ? car.getId() : CarUtils.fetchCurrentCarId(this);
    }

    private Car getCurrentCar() {
        Car item = null;
        // Returns null while the adapter is empty; otherwise it returns the item at the spinner's
        // selected position.
        if (adapterCar.getCount() > 0) {
            int pos = spCar.getSelectedItemPosition();
            item = adapterCar.getItem(pos);
        }
        return item;
    }

    private long getCarIdGlobal() {
        Car car = getCurrentCar();
        // Uses the remote id of the selected car, or -1 when there is no car.
        return car != null ? car.getRemoteId() : -1;
    }

    /**
     * Returns 0 for empty or unparseable input so that saveCustEco rejects it: "12.5" gives 12.5,
     * "abc" gives 0, and "-3" gives -3, which is also rejected.
     */
    private double getFuelPerTrip() {
        String fuel = edFuelCount.getText().toString();
        try {
            if (!fuel.isEmpty()) {
                return Double.parseDouble(fuel);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void saveCustEco() {
        double fuel = getFuelPerTrip();
        // Each check shows a toast and returns without saving. Checks run in order: fuel, start
        // place, end place, duration, distance.
        if (fuel <= 0) {
            Toast.makeText(this, "fill fuel", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!placeA.readyForSave()) {
            Toast.makeText(this, "Start place is not fully filled", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!placeB.readyForSave()) {
            Toast.makeText(this, "End place is not fully filled", Toast.LENGTH_SHORT).show();
            return;
        }

        PlacePointModel placeModelA = placeA.getPlaceModel();
        PlacePointModel placeModelB = placeB.getPlaceModel();

        // Duration is end time minus start time. For example, 1000 and 91500 give 90500; a zero or
        // negative result is rejected.
        long duration = placeModelB.getTime() - placeModelA.getTime();
        if (duration <= 0) {
            Toast.makeText(this, "Duration less or equals zero", Toast.LENGTH_SHORT).show();
            return;
        }

        // Distance is the end odometer minus the start odometer: 1250.0 and 1200.0 give 50.0.
        double distance = placeModelB.getOdometer() - placeModelA.getOdometer();
        if (distance <= 0) {
            Toast.makeText(this, "Distance less or equals zero", Toast.LENGTH_SHORT).show();
            return;
        }

        Car car = getCurrentCar();
        long tripStart = placeModelA.getTime();
        long tripEnd = placeModelB.getTime();
        // getCurrentCar returns null with an empty car list; the id helpers fall back for it.
        long carId = getCarId();
        long carIdGlobal = getCarIdGlobal();
        // The same fuel value is converted twice. The MAF form goes into the model and the file
        // name, and the volume form goes into the lite line.
        double maf = MetricsUnitConverter.convertVolumeToMaf(fuel);
        double liters = MetricsUnitConverter.convertVolumeForSave(fuel);

        CustomEconomyModel model = new CustomEconomyModel(tripStart, carId, carIdGlobal, placeModelA, placeModelB, distance, maf, duration, latitude, longitude);
        StringBuilder sb = new StringBuilder();
        String country = AnalyticContext.getInstance().getDataLayer().get("country");
        // duration / 1000 is integer division: 90500 gives 90. The body is the lite line, a
        // footer, the model string and another footer, each ending in a newline.
        sb.append(LiteEconomyWriter.getLiteEconomyLine(duration / 1000, distance, liters, tripEnd, country)).append("\n");
        sb.append("***footer***").append("\n");
        sb.append(model.toString()).append("\n");
        sb.append("***footer***").append("\n");
        String fileBody = sb.toString();
        Log.d(TAG, "saveCustEco: " + fileBody);
        // fileName is null for a new entry and holds the history file's name when editing one. The
        // car may be null when the car list is empty.
        MessengerIO.sendMsg(this, journalMessenger, null, Journal.Instruction.WRITE_TEXT.getValue(),
                new Journal.TextLog(
                        Journal.FileType.CUST_ECONOMY.getHeader(),
                        fileBody,
                        fileName,
                        SupportFuelEconomy.getEconomyFileFullName(maf,
                                distance,
                                duration,
                                tripStart),
                        Journal.FileType.CUST_ECONOMY,
                        car,
                        "custom")
        );
        // Finishes straight after handing off the message; it does not wait for the journal to
        // write.
        setResult(Activity.RESULT_OK);
        finish();

    }

    private void initAsHistory() {
        String text = null;
        try {
            // A read failure is only logged and leaves text null.
            text = FileManager.readHistoryFileV2(getApplicationContext(), fileName);
        } catch (Exception e) {
            Log.i(TAG, "Error initAsHistory(): " + e.getMessage());
        }
        // Skips parsing after recreation, so the recreated fields are not overwritten by the
        // file's contents.
        if (!isRestored) {
            CustomEconomyModel item = CustomEconomyModel.fromString(text);
            fillFormFromItem(item);
        }
    }

    private void fillFormFromItem(CustomEconomyModel item) {
        if (item != null) {
            // historyCarId must be set before the cars load so that startLoadCars selects this
            // car. The stored coordinates replace the GPS ones.
            historyCarId = item.getCarIdLocal();
            latitude = item.getLatitude();
            longitude = item.getLongitude();
            placeA.setupFromPlaceModel(item.getPlaceA());
            placeB.setupFromPlaceModel(item.getPlaceB());
            // The stored value is MAF, so it is converted back to a volume for the fuel field.
            edFuelCount.setText(MetricsUnitConverter.convertMafToVolume(item.getMaf(), null));
        }
    }

    private void checkEditMode() {

        if (!isHistory || isEdit) {
            bindService(new Intent(getApplicationContext(), Journal.class), journalConnection, Context.BIND_AUTO_CREATE);
        }
        // Only a history entry not yet in edit mode is read-only; there the car, fuel and save
        // button are locked or hidden.
        boolean shouldDisable = isHistory && !isEdit;
        spCar.setEnabled(!shouldDisable);
        edFuelCount.setEnabled(!shouldDisable);
        actionBtn.setVisibility(shouldDisable ? View.GONE : View.VISIBLE);

    }

    private boolean canEdit() {
        return !isHistory || isEdit;
    }

    private void initCancelDialog() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button closes the screen; the negative one just dismisses the
                // dialog and keeps the form.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                }
            }
        };
    }
}
