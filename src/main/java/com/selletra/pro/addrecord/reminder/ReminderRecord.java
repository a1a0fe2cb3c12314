/*
 * Runs the screen where a maintenance reminder for one car is created, viewed, edited, confirmed,
 * repeated or postponed. The reminder can fire after a number of days, a driven distance, or both.
 * A nonzero reminder id in the launch intent loads a stored reminder, and its stored state picks a
 * behavior mode. That mode then decides which controls are enabled, which bottom buttons show, and
 * what back, Save, OK and Later do. Saves go through DBInterface and are followed by startAlarm,
 * which schedules a daily wake-up of NotifyService. Confirming, repeating, postponing and editing
 * also cancel the reminder's notification. The car list lives in a retained fragment across
 * recreation. Spending types the user types in are held in a parcelable container until a reminder
 * using one is saved.
 */
package com.selletra.pro.addrecord.reminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.addrecord.MaintenanceRecord;
import com.selletra.pro.addrecord.reminder.model.PendingType;
import com.selletra.pro.addrecord.reminder.model.PendingTypesContainer;
import com.selletra.pro.addrecord.utils.AddServiceDialog;
import com.selletra.pro.addrecord.utils.ReminderState;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.db.pojo.ReminderPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.gui.activity.expenses.OnDateChangedListener;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.gui.expenses.adapter.CategoryAdapter;
import com.selletra.pro.gui.expenses.views.ReselectedSpinner;
import com.selletra.pro.gui.view.DatePickerCombo;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Implements OnDateChangedListener so the date picker can rewrite the day count, and
 * OnServiceItemAddedBase so the new-type dialog can hand back the typed name.
 */
public class ReminderRecord extends BaseActivity
        implements OnDateChangedListener, AddServiceDialog.OnServiceItemAddedBase {

    /**
     * Fragment tag used to find a new-type dialog that is already open, so a second one is not
     * stacked on top.
     */
    private static final String DIALOG_TAG = "newTypeDialog";
    public static final String KEY_SHOW_OK_BTN = "key_show_ok_btn";
    public static final String KEY_SHOW_DELAY_BTN = "key_show_delay_btn";
    /**
     * Tag of the headless fragment that keeps the loaded car list when the activity is recreated.
     */
    private static final String TAG_RETAINED_FRAGMENT = "car_fragments";
    /**
     * Tag under which the deleted-car subscription is registered with RxUtils, so that onStop can
     * remove it.
     */
    private static final String RX_TAG_CAR = "loading_car";
    /**
     * Starting category position on a fresh launch; it selects the second category when at least
     * two exist, and is replaced by the saved position or by the stored reminder's category.
     */
    private int categoryIndexSelected = 1;
    private int typeIndexSelected = 0;
    /**
     * Database id of the loaded reminder; 0 means none, and confirm and delete do nothing while it
     * is 0.
     */
    private long historyReminderId = 0;
    private SwitchCompat timeSwitcher;
    private SwitchCompat timeRepeatSwitcher;
    private SwitchCompat distRepeatSwitcher;
    private SwitchCompat distSwitcher;
    private TextInputEditText timeDiffET;
    private TextInputEditText distDiffET;
    private TextInputLayout distDiffWrapper;
    private DatePickerCombo datePicker;
    private AppCompatTextView timePostponeTV;
    private AppCompatTextView distPostponeTV;
    private AppCompatTextView reminderToStringTV;
    private LinearLayout timeLl;
    private LinearLayout distLl;
    private AppCompatSpinner carSp;
    private AppCompatSpinner categorySp;
    private ReselectedSpinner typeSp;
    private Button saveBtn;
    private Button okBtn;
    private Button laterBtn;
    /**
     * The reminder loaded from the database; it stays null in creating mode and is changed in
     * memory before being written back.
     */
    private ReminderPojo reminderHistory = null;
    private DialogInterface.OnClickListener dialogClickListener;
    private DialogInterface.OnClickListener delayDialogListener;
    /**
     * Types added through the dialog but not yet in the database, kept per category and saved in
     * the instance state bundle.
     */
    private PendingTypesContainer typesContainer;
    private int carSelectedPosition = 0;
    private CarRetainFragment carRetainFragment;
    /**
     * True when onCreate received saved state; it stops checkIfHistoryLaunch from overwriting
     * restored selections with database values.
     */
    private boolean isRestored = false;

    /**
     * Modes 1–2 allow input (new or being changed); modes 3–6 mirror stored reminder states and
     * start read-only.
     */
    private static final int MODE_CREATING = 1;
    private static final int MODE_EDITING = 2;
    private static final int MODE_CREATED = 3;
    private static final int MODE_PASSED = 4;
    private static final int MODE_CONFIRMED = 5;
    private static final int MODE_PASSED_REPEATABLE = 6;
    private int behaviorMode = MODE_CREATING;
    /**
     * Intent extra carrying the reminder id; 0 or absent opens a blank reminder.
     */
    public static final String KEY_REMINDER_ID = "key_reminder_id";

    /**
     * True in every mode except creating, that is, whenever a stored reminder is on screen.
     */
    private boolean isHistory() {
        return behaviorMode != MODE_CREATING;
    }

    public static final String KEY_HISTORY_MODE = "key_history_mode";
    /**
     * Fixed request code for the alarm PendingIntent; with the same code and intent each call,
     * AlarmManager replaces the earlier alarm rather than adding another.
     */
    public static final int REMINDER_ALARM_ID = 1475;

    // region methods of common activity pass
    @Override
    protected ServiceConnection getServiceConnection() {
        // This screen binds to no service.
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    // endregion

    // region methods of AppCompatActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        // Reads back exactly the keys written by onSaveInstanceState; the types container comes
        // back with any pending types.
        if (savedInstanceState != null) {
            isRestored = true;
            categoryIndexSelected = savedInstanceState.getInt("category_id", 0);
            typeIndexSelected = savedInstanceState.getInt("type_id", 0);
            historyReminderId = savedInstanceState.getLong("historyReminderId", 0);
            carSelectedPosition = savedInstanceState.getInt("carSelectedPosition", 0);
            typesContainer = savedInstanceState.getParcelable("typesContainer");
            behaviorMode = savedInstanceState.getInt("behaviorMode");
        } else {
            isRestored = false;
            typesContainer = new PendingTypesContainer();
        }
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the retained fragment survives, so its car list does not
        // have to be fetched again.
        carRetainFragment = (CarRetainFragment) fm.findFragmentByTag(TAG_RETAINED_FRAGMENT);

        // Create the retained fragment.
        if (carRetainFragment == null) {
            carRetainFragment = new CarRetainFragment();
            // The commit runs asynchronously, but the field already holds the fragment, so
            // setupViews can store cars in it straight away.
            fm.beginTransaction().add(carRetainFragment,
                    TAG_RETAINED_FRAGMENT).commit();
        }
        // Order matters: views are bound first, and the category adapter must exist before the
        // types spinner reads its selection. checkIfHistoryLaunch needs the car and category
        // adapters and may change behaviorMode, which updateViewsState and setupBottomButtons then
        // read.
        initViews();
        setupViews();
        setupCategorySpinner(categoryIndexSelected);
        setupTypesSpinner();
        checkIfHistoryLaunch();
        updateViewsState();
        setupBottomButtons();
        initListenerDelayDialog();
        initCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // The delete menu appears only when a stored reminder is shown; returning false shows no
        // menu at all.
        if (shouldShowMenu()) {
            getMenuInflater().inflate(R.menu.menu_reminder_record, menu);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Delete asks for confirmation first; every other item, such as the back arrow, is
            // left to the base activity.
            case R.id.action_delete_reminder:
                showDeleteDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isRestored = false;
        // Positions are saved rather than ids; setupViews and the two spinner setups reapply them
        // on recreation.
        outState.putInt("category_id", categorySp.getSelectedItemPosition());
        outState.putInt("type_id", typeSp.getSelectedItemPosition());
        outState.putInt("carSelectedPosition", carSp.getSelectedItemPosition());
        outState.putLong("historyReminderId", historyReminderId);
        outState.putParcelable("typesContainer", typesContainer);
        outState.putInt("behaviorMode", behaviorMode);
        // The postpone labels are saved because checkIfHistoryLaunch skips filling views when
        // restoring; onRestoreInstanceState shows them again.
        outState.putBoolean("timePost", timePostponeTV.getVisibility() == View.VISIBLE);
        outState.putBoolean("distPost", distPostponeTV.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so it overrides whatever visibility onCreate and
        // updateViewsState left on the two labels.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            timePostponeTV.setVisibility(savedInstanceState.getBoolean("timePost", false) ? View.VISIBLE : View.GONE);
            distPostponeTV.setVisibility(savedInstanceState.getBoolean("distPost", false) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the subscription registered in fetchDeletedCar, so its callback is not left
        // pending after the screen stops.
        RxUtils.remove(RX_TAG_CAR);
    }

    // endregion

    // region init methods
    private void initViews() {
        carSp = findViewById(R.id.rem_car_spinner);
        categorySp = findViewById(R.id.rem_category_sp);
        typeSp = findViewById(R.id.rem_type_sp);
        timeSwitcher = findViewById(R.id.rem_time_turn_sc);
        timeLl = findViewById(R.id.rem_time_layout);
        timeDiffET = findViewById(R.id.rem_time_diff);
        timePostponeTV = findViewById(R.id.rem_time_postpone);
        timeRepeatSwitcher = findViewById(R.id.rem_time_periodic_sc);
        distSwitcher = findViewById(R.id.rem_dist_turn_sc);
        distLl = findViewById(R.id.rem_dist_layout);
        distDiffWrapper = findViewById(R.id.rem_dist_diff_wrapper);
        distDiffET = findViewById(R.id.rem_dist_diff);
        distPostponeTV = findViewById(R.id.rem_dist_postpone);
        distRepeatSwitcher = findViewById(R.id.rem_dist_periodic_sc);
        saveBtn = findViewById(R.id.rem_save_btn);
        okBtn = findViewById(R.id.rem_hist_ok_btn);
        laterBtn = findViewById(R.id.rem_hist_later_btn);
        datePicker = findViewById(R.id.rem_date_picker);
        reminderToStringTV = findViewById(R.id.rem_to_string);
    }

    private void setupViews() {
        // The distance hint names the user's current distance unit.
        String unit = BaseContext.getCurrentDistUnit(this);
        String distHint = getString(R.string.delay_reminder_after, unit);
        distDiffWrapper.setHint(distHint);

        // These listeners also fire when checkIfHistoryLaunch checks the switches, so a loaded
        // reminder shows its detail blocks.
        timeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timeLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        distSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                distLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLaterBtnClicked();
            }
        });
        List<Car> data;
        // Cars are read from the database only when the retained fragment has none yet. After
        // recreation its list is reused, including any deleted car that fetchDeletedCar appended.
        if (carRetainFragment.getCars() == null) {
            data = DbPojoFetcher.fetchAllCars(this,
                    DbPojoFetcher.CAR_STATE_ACTIVE,
                    DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY,
                    Account.getInstance(this).getUserId());
            carRetainFragment.setCars(data);
        } else {
            data = carRetainFragment.getCars();
        }
        CarAdapter adapter = new CarAdapter(this, data, ConvenientArrayAdapter.MODE_NO_ADD, null);
        carSp.setAdapter(adapter);
        long currentCarId = CarUtils.fetchCurrentCarId(this);
        // Position 0 counts as no earlier choice, so a fresh launch selects the app's current car
        // if the adapter has it. A restored position of 0 also takes this branch.
        if (carSelectedPosition == 0 && currentCarId != -1) {
            //Last selected car
            int carPosition = adapter.getCarPositionById(currentCarId);
            if (carPosition != -1) {
                carSp.setSelection(carPosition);
            }
        } else {
            //position which was selected before this activity paused.
            carSp.setSelection(carSelectedPosition);
        }
        // The picker starts at now, with now as its lower bound. It and the days field are linked
        // both ways: typing days moves the picker, and picking a date rewrites the days.
        datePicker.setOnDateChanged(this);
        datePicker.setDate(System.currentTimeMillis());
        datePicker.setDateMin(System.currentTimeMillis());
        timeDiffET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes the picker date from the typed day count; see
                // updateDatePicker.
                updateDatePicker();
            }
        });
    }

    private void setupCategorySpinner(int selectedItemId) {
        final CategoryAdapter adapter = new CategoryAdapter(this, ExpensesCategory.getCategoriesForReminder());
        categorySp.setAdapter(adapter);
        // An out-of-range saved or default index is ignored, and the spinner keeps its first item.
        if (selectedItemId >= 0 && selectedItemId < adapter.getCount()) {
            categorySp.setSelection(selectedItemId);
        }
        // The listener is attached in a posted runnable, so the programmatic selection above does
        // not immediately trigger setupTypesSpinner.
        categorySp.post(new Runnable() {
            @Override
            public void run() {
                categorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each category change rebuilds the type list for the new category.
                        setupTypesSpinner();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    /**
     * Builds the type list from the stored types of the selected category plus its pending types.
     * The adapter's extra item adds one more entry at the end. For example, 3 stored and 1 pending
     * give 5 items, and picking position 4 opens the new-type dialog.
     */
    private void setupTypesSpinner() {
        ExpensesCategory category = (ExpensesCategory) this.categorySp.getSelectedItem();
        // With no category selected, the types spinner keeps its previous adapter.
        if (category != null) {
            final ArrayList<ExpensesTypePOJO> expensesTypePOJOs = DbPojoFetcher.getExpensesTypesByCategory(this, category);
            final ArrayList<ExpensesTypePOJO> expensesTypesNew = typesContainer.getTypesForCategory(category);
            expensesTypePOJOs.addAll(expensesTypesNew);

            final ExpensesTypeAdapterExpandable adapter = new ExpensesTypeAdapterExpandable(this,
                    expensesTypePOJOs,
                    ExpensesTypeAdapterExpandable.MODE_EXTRA_ITEM,
                    new ExpensesTypePOJO());
            typeSp.setAdapter(adapter);
            typeSp.post(new Runnable() {
                @Override
                public void run() {
                    typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The last position is the extra entry, not a real type, so selecting
                            // it asks for a new type name.
                            if (position == typeSp.getAdapter().getCount() - 1) {
                                checkAndStartNewTypeDialog();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            });
            // The bound is the real type count, so the extra entry is never restored as the
            // selection; the same index is reused for whichever category is current.
            if (typeIndexSelected >= 0 && typeIndexSelected < expensesTypePOJOs.size()) {
                typeSp.setSelection(typeIndexSelected);
            }
        }
    }

    /**
     * For the discard-changes question. Yes in editing mode reopens this screen for the same
     * reminder, reloading it from the database and dropping the edits. Yes in creating mode just
     * closes. No only dismisses the dialog.
     */
    private void initCancelDialog() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (behaviorMode == MODE_EDITING) {
                            Intent intent = new Intent(ReminderRecord.this, ReminderRecord.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(KEY_REMINDER_ID, historyReminderId);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                        break;
                }
            }
        };
    }

    /**
     * For the postpone dialog built in prepareAndShowDelayDialog. The negative button saves the
     * postponement already applied to reminderHistory. The positive button confirms or repeats
     * according to the mode. Both then close the screen.
     */
    private void initListenerDelayDialog() {
        delayDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        delayCurrentReminder();
                        finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        if (behaviorMode == MODE_PASSED) {
                            confirmReminder();
                        } else if (behaviorMode == MODE_PASSED_REPEATABLE) {
                            repeatReminder();
                        }
                        finish();
                        break;
                }
            }
        };
    }

    // endregion

    // region methods for behavior method logic
    private void setupCurrentBehaviorMode(ReminderState state) {
        // Maps the stored state to a mode; any other state leaves behaviorMode as it was. Editing
        // mode never comes from a stored state, only from the Later button.
        if (state == ReminderState.NEW) {
            behaviorMode = MODE_CREATED;
        } else if (state == ReminderState.PASSED_NOT_CONFIRMED) {
            behaviorMode = MODE_PASSED;
        } else if (state == ReminderState.CONFIRMED) {
            behaviorMode = MODE_CONFIRMED;
        } else if (state == ReminderState.PASSED_REPEATABLE) {
            behaviorMode = MODE_PASSED_REPEATABLE;
        }
    }

    private boolean shouldShowMenu() {
        return behaviorMode != MODE_CREATING;
    }

    /**
     * Only a nonzero id that exists in the database switches the screen to a stored reminder;
     * otherwise the screen stays in creating mode.
     */
    private void checkIfHistoryLaunch() {
        Intent intent = getIntent();
        if (intent != null && intent.getLongExtra(KEY_REMINDER_ID, 0) != 0) {
            final long remId = intent.getLongExtra(KEY_REMINDER_ID, 0);
            final ReminderPojo history = DbPojoFetcher.getReminderById(this, remId);
            if (history != null) {
                reminderHistory = history;
                // reminderHistory is reloaded on every launch. On a restored launch the views and
                // mode are already restored, so they are not refilled from the database.
                if (!isRestored) {
                    historyReminderId = remId;
                    setupCurrentBehaviorMode(history.getState());
                    reminderToStringTV.setText(reminderHistory.toString());
                    int carPosition = ((CarAdapter) carSp.getAdapter()).getCarPositionById(history.getCarId());
                    if (carPosition != -1) {
                        carSp.setSelection(carPosition);
                    } else {
                        // The reminder's car is no longer in the active list, so it is loaded in
                        // the background and appended; see fetchDeletedCar.
                        fetchDeletedCar(this, history.getCarId());
                    }
                    int categoryPosition = ((CategoryAdapter) categorySp.getAdapter()).getPosition(history.getCategory());
                    if (categoryPosition != -1) {
                        categoryIndexSelected = categoryPosition;
                        categorySp.setSelection(categoryPosition);
                        //force type adapter to change
                        setupTypesSpinner();
                    }
                    trySelectTypeWithId(history.getTypeId());
                    if (history.isTimeReminder()) {
                        timeSwitcher.setChecked(true);
                        // Stored milliseconds are shown as whole days, truncated; for example,
                        // 1209600000 ms shows as 14.
                        timeDiffET.setText(String.valueOf(TimeUnit.MILLISECONDS.toDays(history.getTimeDiff())));
                        // The picker shows the due date, which is the start time plus the
                        // interval.
                        long oldDate = history.getTimeStart() + history.getTimeDiff();
                        datePicker.setDate(oldDate, true);
                        timeRepeatSwitcher.setChecked(history.isTimePeriodic());
                        if (history.getTimePostpone() != 0) {
                            int day = (int) TimeUnit.MILLISECONDS.toDays(history.getTimePostpone());
                            timePostponeTV.setText(getString(R.string.reminder_postponed_text, getString(R.string.time_delta_text_days, day)));
                            timePostponeTV.setVisibility(View.VISIBLE);
                        }
                    }
                    if (history.isDistReminder()) {
                        distSwitcher.setChecked(true);
                        // Distances are stored in metric (saves use convertDistanceToMetric) and
                        // are converted to the display unit and rounded for the field; for
                        // example, 4999.6 shows as 5000.
                        long convertedDiff = Math.round(MetricsUnitConverter.convertDistance(history.getDistDiff()));
                        distDiffET.setText(String.valueOf(convertedDiff));
                        distRepeatSwitcher.setChecked(history.isDistPeriodic());
                        if (history.getDistPostpone() != 0) {
                            long convertedPostpone = Math.round(MetricsUnitConverter.convertDistance(history.getDistPostpone()));
                            distPostponeTV.setText(String.format("%s %s", getString(R.string.reminder_postponed_text, String.valueOf(convertedPostpone)), BaseContext.getCurrentDistUnit(this)));
                            distPostponeTV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private void updateViewsState() {
        // Editing keeps the inputs enabled but disables the spinner row, so car, category and type
        // cannot change. The postpone labels are hidden because the entered values replace them.
        // The stored-state modes make the whole form read-only.
        switch (behaviorMode) {
            case MODE_CREATING:
                disableEnableControls(true, (ScrollView) findViewById(R.id.rem_scroll_view));
                break;
            case MODE_EDITING:
                disableEnableControls(true, (ScrollView) findViewById(R.id.rem_scroll_view));
                disableEnableControls(false, (LinearLayout) findViewById(R.id.rem_spinners_llayout));
                distPostponeTV.setVisibility(View.GONE);
                timePostponeTV.setVisibility(View.GONE);
                break;
            case MODE_PASSED:
            case MODE_CONFIRMED:
            case MODE_PASSED_REPEATABLE:
            case MODE_CREATED:
                disableEnableControls(false, (ScrollView) findViewById(R.id.rem_scroll_view));
                break;
        }
    }

    private void setupBottomButtons() {
        switch (behaviorMode) {
            case MODE_CREATING:
            case MODE_EDITING:
                saveBtn.setVisibility(View.VISIBLE);
                okBtn.setVisibility(View.GONE);
                laterBtn.setVisibility(View.GONE);
                // The same Save button reads Create for a new reminder and Update for an edit.
                saveBtn.setText(behaviorMode == MODE_CREATING ? getString(R.string.create) : getString(R.string.update));
                break;
            case MODE_CONFIRMED:
            case MODE_CREATED:
                saveBtn.setVisibility(View.GONE);
                okBtn.setVisibility(View.VISIBLE);
                laterBtn.setVisibility(View.GONE);
                break;
            case MODE_PASSED:
            case MODE_PASSED_REPEATABLE:
                // For a reminder that has fired, OK becomes the Done action and Later offers the
                // postpone path.
                okBtn.setText(getString(R.string.done_reminder_btn));
                saveBtn.setVisibility(View.GONE);
                okBtn.setVisibility(View.VISIBLE);
                laterBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks the id up in the current type adapter. Pending types carry their container id, which
     * createNewReminder treats as negative. If the id is missing, the current selection is kept.
     */
    private void trySelectTypeWithId(long typeId) {
        int typePosition = ((ExpensesTypeAdapterExpandable) typeSp.getAdapter()).getTypePositionById(typeId);
        if (typePosition != -1) {
            typeIndexSelected = typePosition;
            typeSp.setSelection(typePosition);
        }
    }

    private void updateDatePicker() {
        // Picker date is now plus the typed days; for example, "10" gives now plus 864000000 ms.
        // Empty, non-numeric or out-of-int-range text throws, is logged, and leaves the picker at
        // now.
        long result = System.currentTimeMillis();
        try {
            long time = Integer.valueOf(timeDiffET.getText().toString());
            result += TimeUnit.DAYS.toMillis(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        datePicker.setDate(result);
    }

    private void onSaveClicked() {
        // Only the two input modes save; other modes hide the Save button. finish() does not
        // return early, so the notification is cancelled after an edit whether or not validation
        // passed.
        switch (behaviorMode) {
            case MODE_CREATING:
                createNewReminder();
                break;
            case MODE_EDITING:
                modifyExistingReminder();
                removeReminderNotification();
                break;
        }
    }

    private void onOkClicked() {
        // A fired reminder is confirmed, or its next cycle is started, and then the maintenance
        // record screen opens for it. Created and confirmed reminders just close.
        switch (behaviorMode) {
            case MODE_PASSED:
                confirmReminder();
                MaintenanceRecord.startMaintenanceActivity(this, reminderHistory);
                break;
            case MODE_PASSED_REPEATABLE:
                repeatReminder();
                MaintenanceRecord.startMaintenanceActivity(this, reminderHistory);
                break;
            case MODE_CONFIRMED:
            case MODE_CREATED:
            default: break;
        }
        finish();
    }

    /**
     * Turns a fired reminder into an editable one. The trigger that fired gets its default delay:
     * firedBy 1 fills days, and any other value fills distance. Setting the days text also moves
     * the picker through the text watcher.
     */
    private void onLaterBtnClicked() {
        if (behaviorMode == MODE_PASSED || behaviorMode == MODE_PASSED_REPEATABLE) {
            behaviorMode = MODE_EDITING;
            datePicker.setDate(System.currentTimeMillis());
            if (reminderHistory.getFiredBy() == 1) {
                long delayTime = reminderHistory.getDefaultTimeDelay();
                int day = (int) TimeUnit.MILLISECONDS.toDays(delayTime);
                timeDiffET.setText(String.valueOf(day));
            } else {
                double distDelay = reminderHistory.getDefaultDistDelay();
                distDiffET.setText(String.valueOf(Math.round(MetricsUnitConverter.convertDistance(distDelay))));
            }
            updateViewsState();
            setupBottomButtons();
        }
    }

    // endregion

    // region methods for saving reminder logic
    private void createNewReminder() {
        // A selection is required, and it must not be the trailing add-new entry.
        int typeSelectedPosition = typeSp.getSelectedItemPosition();
        if (typeSelectedPosition != -1 && typeSelectedPosition != (typeSp.getAdapter().getCount() - 1)) {
            ExpensesCategory category = (ExpensesCategory) categorySp.getSelectedItem();
            Object currentType = typeSp.getSelectedItem();
            long carId = ((Car) carSp.getSelectedItem()).getId();
            long createDate = System.currentTimeMillis();
            // If the selected item is not a type object, nothing is saved and no message is shown.
            if (currentType instanceof ExpensesTypePOJO) {
                long typeId = ((ExpensesTypePOJO) currentType).getTypeId();
                ReminderPojo reminder = new ReminderPojo(typeId,
                        category,
                        carId,
                        createDate);
                // The time part is on only when the switch is checked and the text parses to a
                // nonzero number. For example, 30 days gives a diff of 2592000000 ms starting at
                // createDate.
                if (timeSwitcher.isChecked() && !timeDiffET.getText().toString().isEmpty()) {
                    long diff = getLongFromString(timeDiffET.getText().toString());
                    if (diff != 0) {
                        long timeMill = TimeUnit.DAYS.toMillis(diff);
                        reminder.setTimeReminder(true);
                        reminder.setTimeStart(createDate);
                        reminder.setTimeDiff(timeMill);
                        reminder.setTimePeriodic(timeRepeatSwitcher.isChecked());
                    }
                }
                // The distance part starts from the car's current odometer value, and the typed
                // distance is converted to metric before it is stored.
                if (distSwitcher.isChecked() && !distDiffET.getText().toString().isEmpty()) {
                    long diff = getLongFromString(distDiffET.getText().toString());
                    if (diff != 0) {
                        reminder.setDistReminder(true);
                        double currentDist = DBInterface.getCurrentOdometerValue(this, carId);
                        reminder.setDistStart(currentDist);
                        double kmDiff = MetricsUnitConverter.convertDistanceToMetric(diff);
                        reminder.setDistDiff(kmDiff);
                        reminder.setDistPeriodic(distRepeatSwitcher.isChecked());
                    }
                }
                // With neither part on, the user is told so and the screen stays open.
                if (!reminder.isTimeReminder() && !reminder.isDistReminder()) {
                    Toast.makeText(this, getString(R.string.reminder_toast_on_reminder), Toast.LENGTH_SHORT).show();
                } else {
                    // A negative id marks a pending type. It is written to the database here under
                    // the same category, and the reminder takes the id that is returned.
                    if (reminder.getTypeId() < 0) {
                        String typeName = typesContainer.getNameById(typeId);
                        reminder.setTypeId(DBInterface.checkAndInsertNewExpType(this, category, typeName, System.currentTimeMillis()));
                    }
                    reminder.setState(ReminderState.NEW);
                    DBInterface.insertReminder(this, reminder);
                    // Every successful save reschedules the daily check alarm.
                    ReminderRecord.startAlarm(this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.no_selected_expenses_type), Toast.LENGTH_SHORT).show();
        }
    }

    private void modifyExistingReminder() {
        // Each part is turned off when its switch is off, its field is blank, or its value parses
        // to 0. The new values go through updateTimePostpone and updateDistPostpone instead of
        // replacing the start values.
        if (reminderHistory != null) {
            if (timeSwitcher.isChecked() && !timeDiffET.getText().toString().isEmpty()) {
                long diff = getLongFromString(timeDiffET.getText().toString());
                if (diff != 0) {
                    long timeMill = TimeUnit.DAYS.toMillis(diff);
                    reminderHistory.setTimeReminder(true);
                    reminderHistory.updateTimePostpone(timeMill);
                    reminderHistory.setTimePeriodic(timeRepeatSwitcher.isChecked());
                    // A start of 0 means the reminder had no time part before, so the new time
                    // part counts from now.
                    if (reminderHistory.getTimeStart() == 0) {
                        reminderHistory.setTimeStart(System.currentTimeMillis());
                    }
                } else {
                    reminderHistory.setTimeReminder(false);
                }
            } else {
                reminderHistory.setTimeReminder(false);
            }
            if (distSwitcher.isChecked() && !distDiffET.getText().toString().isEmpty()) {
                long diff = getLongFromString(distDiffET.getText().toString());
                if (diff != 0) {
                    reminderHistory.setDistReminder(true);
                    double kmDiff = MetricsUnitConverter.convertDistanceToMetric(diff);
                    reminderHistory.updateDistPostpone(kmDiff);
                    reminderHistory.setDistPeriodic(distRepeatSwitcher.isChecked());
                    // Both values at 0 mean the reminder never had a distance part, so it starts
                    // from the car's current odometer.
                    if (reminderHistory.getDistStart() == 0 && reminderHistory.getDistDiff() == 0.0) {
                        double currentDist = DBInterface.getCurrentOdometerValue(this, reminderHistory.getCarId());
                        reminderHistory.setDistStart(currentDist);
                    }
                } else {
                    reminderHistory.setDistReminder(false);
                }
            } else {
                reminderHistory.setDistReminder(false);
            }
            if (!reminderHistory.isTimeReminder() && !reminderHistory.isDistReminder()) {
                Toast.makeText(this, getString(R.string.reminder_toast_on_reminder), Toast.LENGTH_SHORT).show();
            } else {
                // The edited reminder goes back to the new state and is written with
                // delayReminder, which keeps its id.
                reminderHistory.setState(ReminderState.NEW);
                DBInterface.delayReminder(this, reminderHistory);
                ReminderRecord.startAlarm(this);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Saves the postponement that prepareAndShowDelayDialog already applied in memory. The
     * notification is cancelled even when there is no reminder to save.
     */
    private void delayCurrentReminder() {
        if (reminderHistory != null) {
            reminderHistory.setState(ReminderState.NEW);
            DBInterface.delayReminder(this, reminderHistory);
        }
        removeReminderNotification();
    }

    private void confirmReminder() {
        // Confirmation is written by id with the current time; without an id only the notification
        // is cleared.
        if (historyReminderId != 0) {
            DBInterface.confirmReminder(this, historyReminderId, System.currentTimeMillis());
        }
        removeReminderNotification();
    }

    /**
     * Starts the next cycle of a periodic reminder. The trigger that fired (1 for time, 2 for
     * distance) loses its postponement and restarts from getFinalTime() or getFinalDist(), not
     * from the current time or odometer.
     */
    private void repeatReminder() {
        if (reminderHistory != null) {
            if (reminderHistory.getFiredBy() == 1) {
                reminderHistory.setTimePostpone(0L);
                reminderHistory.setTimeStart(reminderHistory.getFinalTime());
            } else if (reminderHistory.getFiredBy() == 2) {
                reminderHistory.setDistPostpone(0.0);
                reminderHistory.setDistStart(reminderHistory.getFinalDist());
            }
            reminderHistory.setState(ReminderState.NEW);
            DBInterface.repeatReminder(this, reminderHistory);
        }
        removeReminderNotification();
    }

    private void removeReminderNotification() {
        // Cancels by the reminder's own notification id; with no loaded reminder there is nothing
        // to cancel.
        if (reminderHistory != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(reminderHistory.getNotificationId());
        }
    }

    /**
     * Unparseable text gives 0, which callers read as the part being turned off.
     */
    private long getLongFromString(String number) {
        long result = 0;
        try {
            result = Long.valueOf(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Schedules an inexact daily RTC_WAKEUP alarm that starts NotifyService. The first trigger is
     * today at 12:00 local time, and seconds and milliseconds are kept from now. For example, a
     * call at 15:42:17 gives 12:00:17 today, which is already past, and AlarmManager fires past
     * trigger times right away.
     */
    public static void startAlarm(Context context) {
        Log.d("REMINDERS", "startAlarm");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotifyService.class);
        PendingIntent alarmIntent =
                PendingIntent.getService(context,
                        ReminderRecord.REMINDER_ALARM_ID,
                        intent,
                        0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        alarmMgr.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                alarmIntent);
    }

    // endregion

    // region dialogs methods
    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the mode decides: input modes ask before
        // discarding, fired reminders must choose between done and postpone, and the rest close.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            switch (behaviorMode) {
                case MODE_CREATED:
                    finish();
                    break;
                case MODE_CREATING:
                case MODE_EDITING:
                    new AlertDialog.Builder(this).setMessage(R.string.cancel_dialog_text)
                            .setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();
                    break;
                case MODE_PASSED:
                case MODE_PASSED_REPEATABLE:
                    prepareAndShowDelayDialog();
                    break;
                default: finish();
            }
        }
    }

    /**
     * Yes deletes only when a stored reminder id exists and closes the screen either way; No only
     * dismisses the dialog.
     */
    private void showDeleteDialog() {
        DialogInterface.OnClickListener deleteDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (historyReminderId != 0) {
                            DBInterface.deleteReminder(ReminderRecord.this, historyReminderId);
                        }
                        finish();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.dlg_confirm_delete_reminder)
                .setPositiveButton(R.string.yes, deleteDialogClickListener)
                .setNegativeButton(R.string.no, deleteDialogClickListener).show();
    }

    /**
     * Takes the default delay for the trigger that fired and applies it to reminderHistory in
     * memory before the user chooses. Postpone then saves it, and Done confirms or repeats
     * instead. The dialog cannot be cancelled, so one of the two buttons has to be chosen.
     */
    private void prepareAndShowDelayDialog() {
        String msg;
        if (reminderHistory.getFiredBy() == 1) {
            long delayTime = reminderHistory.getDefaultTimeDelay();
            int day = (int) TimeUnit.MILLISECONDS.toDays(delayTime);
            msg = getString(R.string.time_delta_text_days, day);
            reminderHistory.setTimeReminder(true);
            reminderHistory.updateTimePostpone(delayTime);
        } else {
            double distDelay = reminderHistory.getDefaultDistDelay();
            // The distance unit label comes from the metric setting, and the delay is shown
            // converted and rounded.
            String s = BaseContext.isMetric() ? getString(R.string.MetricDistance) : getString(R.string.ImperialDistance);
            msg = String.valueOf(Math.round(MetricsUnitConverter.convertDistance(distDelay))) + s;
            reminderHistory.setDistReminder(true);
            reminderHistory.updateDistPostpone(distDelay);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.delay_reminder_after, msg))
                .setPositiveButton(R.string.done_reminder_btn, delayDialogListener)
                .setNegativeButton(R.string.delay_reminder_btn, delayDialogListener)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onDateChanged() {
        // Counts whole days from today's local midnight to the picker date, truncating. For
        // example, a picked date 3 days and 5 hours after that midnight gives 3.
        GregorianCalendar now = new GregorianCalendar();
        now.setTimeInMillis(System.currentTimeMillis());

        GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        final long diff = datePicker.getDate() - today.getTimeInMillis();
        int day = (int) TimeUnit.MILLISECONDS.toDays(diff);
        timeDiffET.setText(String.valueOf(day));
    }

    /**
     * Recursive, so every nested view and container in the group gets the same enabled state.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    private void checkAndStartNewTypeDialog() {
        // A new dialog is opened only if none exists under the tag or the existing one is no
        // longer showing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (fragment instanceof DialogFragment) {
            if (!((DialogFragment) fragment).getDialog().isShowing()) {
                startNewTypeDialog();
            }
        } else {
            startNewTypeDialog();
        }
    }

    private void startNewTypeDialog() {
        AddServiceDialog dialog = AddServiceDialog.getInstance("mode_new_service");
        // The dialog cannot be cancelled; a typed name comes back through serviceNameAdded.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void serviceNameAdded(String serviceName) {
        Object object = categorySp.getSelectedItem();
        if (object instanceof ExpensesCategory) {
            PendingType pendingType = typesContainer.addType((ExpensesCategory) object, serviceName);
            setupTypesSpinner();
            trySelectTypeWithId(pendingType.getId());
        }
    }

    // endregion

    // fetching deleted car
    private void fetchDeletedCar(Context context, long carId) {
        RxUtils.subscribe(getCar(context, carId), new SimpleSubscriber<Car>() {
            @Override
            public void onNext(Car car) {
                super.onNext(car);
                if (car != null) {
                    CarAdapter adapter = (CarAdapter) carSp.getAdapter();
                    adapter.add(car);
                    int pos = adapter.getCarPositionById(car.getId());
                    carSp.setSelection(pos);
                    carRetainFragment.setCars(adapter.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
            }
        }, RX_TAG_CAR);
    }

    private Observable<Car> getCar(Context context, long carId) {
        // defer postpones the database read until subscription instead of running it when getCar
        // is called.
        return Observable.defer(() -> Observable.just(DbPojoFetcher.fetchCar(context, carId)));
    }
}
