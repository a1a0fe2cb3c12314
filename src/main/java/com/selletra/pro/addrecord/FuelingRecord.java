/*
 * Provides the screen for entering, viewing and editing a refueling expense: volume, price per
 * unit, total price, fuel type, full-tank flag and currency, on top of the shared expense form of
 * ExpensesBase. Text watchers keep volume and prices to one dot and two decimals, recompute the
 * total as volume times unit price, and recompute average consumption against the previous record
 * when the volume, odometer, full-tank switch or previous record changes. Focus listeners shorten
 * long numbers to an M, G or T suffix when a field loses focus and expand them when it regains
 * focus. In history mode onCreate loads the record from its file and, unless editing, onResume
 * locks the form. Otherwise onResume binds the Journal service and onPause unbinds it, and saving
 * validates the input, converts it to stored units and sends the serialized FuelingRecordItem
 * through that binding.
 */
package com.selletra.pro.addrecord;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.GeneralInfoActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.gui.activity.SimpleFileReader;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.expenses.ExpensesBase;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.PoiHelper;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself in onCreate as both listeners of the base form, so the base calls back here
 * when the previous record or the odometer changes, and each callback ends in a consumption
 * recalculation.
 */
public class FuelingRecord extends ExpensesBase implements ExpensesBase.onPrevRecordChangedListener, ExpensesBase.onOdometerChangedListener {
    /**
     * Intent extra keys read in onCreate and written by startHistoryActivity when reopening a
     * fueling or maintenance record.
     */
    public static final String IS_EDIT = "isEdit";
    public static final String IS_HISTORY = "isHistory";
    private static final String TAG = "FuelingRecord";
    private static final String JOURNAL_NAME = "Fueling";
    /**
     * Lowest unit price accepted by saveButtonClick; since the price watcher keeps two decimals,
     * 0.00 is rejected and 0.01 passes.
     */
    private static final Double MIN_PRICE_PER_UNIT = 0.01d;
    private EditText priceUnitTV;
    private EditText volumeTV;
    private TextInputLayout volumeLayout;
    private TextView fuelConsumption;
    private SwitchCompat fullTank;
    private LinearLayout fullTankLayout;
    private AutoCompleteTextView fuelTypeED;
    private EditText totalPriceEditText;
    private Spinner spinnerCurrency;
    private DialogInterface.OnClickListener dialogClickListener = null;
    /**
     * Set only while the Journal service is connected, and used by saveButtonClick to send the
     * record text.
     */
    private Messenger journalMessenger;
    /**
     * Both flags come from the launching intent and never change afterwards, which keeps the bind
     * in onResume and the unbind in onPause paired.
     */
    private boolean isHistory;
    private boolean isEdit;
    /**
     * History file name from the intent; it is null when the intent carried none, and it is also
     * passed to the journal on save as the file being replaced.
     */
    private String fileName;
    /**
     * Tracks the Journal binding: the messenger is created from the binder on connect and cleared
     * on disconnect.
     */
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
     * Whether the record uses the newer file format; it stays true for new records and is
     * recomputed from the file version in initAsHistory, where it gates unit conversion and the
     * consumption display.
     */
    private boolean isNewFile = true;
    /**
     * True when the activity is recreated from saved state, so initAsHistory leaves the restored
     * field text in place instead of reloading the file.
     */
    private boolean isRestored = false;
    /**
     * Name for the saved record, built from the record time in milliseconds just before sending it
     * to the journal.
     */
    private String newfileName = null;
    private boolean isPause = false;
    /**
     * Photo paths from the loaded history record; set in fillFormFromItem during onCreate and
     * shown by onResume, which runs afterwards.
     */
    private List<String> photoFilePaths = null;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.FUELING_RECORD;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The history menu is offered only when viewing a stored record, not when creating or
        // editing one.
        if (isHistory && !isEdit) {
            createMenu(this, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Takes the type as everything before the last '#' of the history file name, so the name
        // must contain '#'; without one, substring(0, -1) throws.
        String type = fileName.substring(0, fileName.lastIndexOf("#"));
        return menuHandler(item.getItemId(), fileName, type, this);
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @Override
    public void startHistoryActivity(String fileName, String type, boolean isEdit) {
        // Opens the viewer matching the record type and closes this screen. Fueling and
        // maintenance get both the history and the edit flags, general info and trouble codes only
        // the history flag, SRS and WAY neither, and any other type falls back to the plain file
        // reader.
        Journal.FileType fileType = Journal.FileType.getEnum(type);
        Intent intent;
        switch (fileType) {
            case SRS:
            case WAY:
                intent = new Intent(this, OBDDataHistoryFragmentActivity.class);
                break;
            case GI:
                intent = new Intent(this, GeneralInfoActivity.class);
                intent.putExtra(IS_HISTORY, true);
                break;
            case FUELING:
                intent = new Intent(this, FuelingRecord.class);
                intent.putExtra(IS_HISTORY, true);
                intent.putExtra(IS_EDIT, isEdit);
                break;
            case MAINTENANCE:
                intent = new Intent(this, MaintenanceRecord.class);
                intent.putExtra(IS_HISTORY, true);
                intent.putExtra(IS_EDIT, isEdit);
                break;
            case TCODES:
                intent = new Intent(this, TroubleCodesActivity.class);
                intent.putExtra(IS_HISTORY, true);
                break;
            default:
                intent = new Intent(this, SimpleFileReader.class);
                break;
        }
        // Static flag on the history activity, set before every launch whichever target is chosen.
        OBDDataHistoryFragmentActivity.isNewLaunch = true;
        intent.putExtra("type", type);
        intent.putExtra("com.selletra.pro.histortyFileName", fileName);
        startActivity(intent);
        // Finishing here means the reopened record replaces this screen rather than stacking on
        // top of it.
        finish();
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fueling_record);
        volumeLayout = findViewById(R.id.volumeLayout);
        volumeTV = findViewById(R.id.volumeEditText);
        fuelConsumption = findViewById(R.id.tv_fueling_consumption);
        fullTank = findViewById(R.id.fullTankCheckBox);
        fullTankLayout = findViewById(R.id.fuel_full_tank_layout);
        fuelTypeED = findViewById(R.id.fuelTypeEditText);
        totalPriceEditText = findViewById(R.id.totalPricefEditText);
        spinnerCurrency = findViewById(R.id.currency_unit_spinner);
        priceUnitTV = findViewById(R.id.priceEditText);


        // History and edit mode are fixed for the activity's lifetime; a new record has neither
        // flag.
        isHistory = getIntent().getBooleanExtra(IS_HISTORY, false);
        isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
        fileName = getIntent().getStringExtra("com.selletra.pro.histortyFileName");
        newfileName = null;


        // Only marks a recreation; the saved field tags are restored separately in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            isRestored = true;
        }
        setupFuelTypeTextView();
        // The volume hint carries the current volume unit, so the user enters volume in that unit
        // and saving converts it.
        String unit = BaseContext.getCurrentVolumeUnit(this);
        String volumeHint = String.format("%s %s", getString(R.string.volume), unit);
        volumeLayout.setHint(volumeHint);
        // Toggling full tank changes whether consumption can be computed, since it needs both this
        // and the previous record to be full-tank fills.
        fullTank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculateAvgConsumption(getPrevRecord());
            }
        });

        // Makes the whole row tappable; flipping the switch here fires the checked-change listener
        // above.
        fullTankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = fullTank.isChecked();
                fullTank.setChecked(!state);
            }
        });


        volumeTV.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleans up the typed volume, then refreshes the total price, the volume error and
                // the consumption.
                String tempVolumeString = s.toString();

                int initStringFirstDotIdx = tempVolumeString.indexOf(".");
                int initStringLastDotIdx = tempVolumeString.lastIndexOf(".");

                // Keeps a single dot. A second dot typed right after the first is dropped, so
                // "12.." becomes "12."; a later second dot cuts the text there, so "12.3.4"
                // becomes "12.3".
                if (initStringFirstDotIdx != initStringLastDotIdx) {
                    String substringLeft = tempVolumeString.substring(initStringFirstDotIdx + 1, tempVolumeString.length());
                    if (substringLeft.contains(".")) {
                        if (initStringFirstDotIdx + 1 != initStringLastDotIdx) {
                            substringLeft = substringLeft.substring(0, substringLeft.indexOf("."));
                        } else {
                            substringLeft = substringLeft.replace(".", "");
                        }

                    }
                    tempVolumeString = tempVolumeString.substring(0, initStringFirstDotIdx + 1) + substringLeft;
                    // setText re-enters this watcher with the cleaned text, and that nested pass
                    // does the full refresh; the outer pass then continues with its own copy.
                    volumeTV.setText(tempVolumeString);
                }


                // Limits decimals to two unless the text carries a magnitude suffix: "3.456" has 4
                // characters from the dot to the end, which is more than 3, so it is cut to
                // "3.45".
                if (tempVolumeString.contains(".")
                        && !tempVolumeString.contains("M") && !tempVolumeString.contains("G") && !tempVolumeString.contains("T")) {
                    if (tempVolumeString.length() - initStringFirstDotIdx > 3) {
                        tempVolumeString = tempVolumeString.substring(0, initStringFirstDotIdx + 3);
                        volumeTV.setText(tempVolumeString);
                        // Places the cursor before the last kept digit, not at the end of the
                        // text.
                        volumeTV.setSelection(tempVolumeString.length() - 1);
                    }
                }

                // Suffixed text such as "1.23M" is a display form set by the focus listener, so
                // the total is left as it was.
                if (!s.toString().contains("M") && !s.toString().contains("G") && !s.toString().contains("T")) {
                    refreshTotalPrice();
                }
                // Updates the volume error live; the error is shown only after the field has been
                // touched (see notifyVolumeIncorrect).
                checkVolumeIsCorrect();
                calculateAvgConsumption(getPrevRecord());
            }
        });

        // Switches the volume between its full and abbreviated forms as focus moves in and out.
        volumeTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                String input = editText.getText().toString();
                // On focus gain the suffix is multiplied back out and formatted with at most two
                // decimals, so "1.23M" becomes "1230000"; digits dropped when abbreviating are not
                // recovered.
                if (hasFocus) {
                    DecimalFormat decimalFormat = new DecimalFormat("###.##");
                    if (input.contains("M")) {
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("M")))*1000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("G")){
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("G")))*1000000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("T")){
                        input = input.substring(0, input.indexOf("T"));
                        // The trillion factor is built from a string; the other two factors fit in
                        // int literals.
                        Double temp = Double.valueOf(input) * new Double("1000000000000");
                        input = decimalFormat.format(temp).replace(",", ".");
                    }

                } else {
                    // dotDistance counts the dot and the digits after it: "123.45" gives 3, a
                    // trailing dot gives 1, and a text with no dot gives length + 1, because
                    // indexOf returns -1.
                    int dotDistance = input.length() - input.indexOf(".");
                    // Chooses the million suffix mostly for values with 7 to 9 integer digits,
                    // with or without up to two decimals: "1234567" (7 characters, no dot) becomes
                    // 1.234567, formatted as "1.23M", and "1234567.89" (dotDistance 3) likewise
                    // gives "1.23M".
                    if ((input.length() >=7 && input.length() <= 9 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 8 && (dotDistance == 1)) ||
                            (input.length() == 9 && (dotDistance <= 2)) ||
                            (input.length() == 10 && (dotDistance <= 3)) ||
                            (input.length() == 11 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 12 && (dotDistance == 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000;
                        input = (decimalFormat.format(temp) + "M").replace(",", ".");
                    } else if ((input.length() >=10 && input.length() <= 12 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 11 && (dotDistance == 1)) ||
                            (input.length() == 12 && (dotDistance <= 2)) ||
                            (input.length() == 13 && (dotDistance <= 3)) ||
                            (input.length() == 14 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 15 && (dotDistance == 3))) {
                        // Billion suffix for roughly 10 to 12 integer digits: "1234567890" is
                        // divided by 1e9 and shown as "1.23G".
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000000;
                        input = (decimalFormat.format(temp) + "G").replace(",", ".");
                    } else if ((input.length() >=13 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 14 && (dotDistance == 1)) ||
                            (input.length() == 15 && (dotDistance <= 2)) ||
                            (input.length() >= 16 && (dotDistance <= 3))) {
                        // Trillion suffix for 13 or more integer digits: "1234567890123" becomes
                        // "1.23T". Text that matches no branch, including short numbers and
                        // already suffixed text, is written back unchanged.
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / new Double("1000000000000");
                        input = (decimalFormat.format(temp) + "T").replace(",", ".");
                    }
                }
                // Writing the text re-runs the volume watcher; the tag then marks the field as
                // touched by the user, which stops previous-record prefill and enables the soft
                // volume error.
                volumeTV.setText(input);
                volumeTV.setTag(true);
            }
        });

        // Same dot and decimal cleanup as the volume watcher, but a price change only refreshes
        // the total price, not the volume check or the consumption.
        priceUnitTV.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempPriceString = s.toString();

                int initStringFirstDotIdx = tempPriceString.indexOf(".");
                int initStringLastDotIdx = tempPriceString.lastIndexOf(".");

                if (initStringFirstDotIdx != initStringLastDotIdx) {
                    String substringLeft = tempPriceString.substring(initStringFirstDotIdx + 1, tempPriceString.length());
                    if (substringLeft.contains(".")) {
                        if (initStringFirstDotIdx + 1 != initStringLastDotIdx) {
                            substringLeft = substringLeft.substring(0, substringLeft.indexOf("."));
                        } else {
                            substringLeft = substringLeft.replace(".", "");
                        }

                    }
                    tempPriceString = tempPriceString.substring(0, initStringFirstDotIdx + 1) + substringLeft;
                    priceUnitTV.setText(tempPriceString);
                }


                if (tempPriceString.contains(".")
                        && !tempPriceString.contains("M") && !tempPriceString.contains("G") && !tempPriceString.contains("T")) {
                    if (tempPriceString.length() - initStringFirstDotIdx > 3) {
                        tempPriceString = tempPriceString.substring(0, initStringFirstDotIdx + 3);
                        priceUnitTV.setText(tempPriceString);
                        priceUnitTV.setSelection(tempPriceString.length() - 1);
                    }
                }

                // A suffixed price is display-only text, so the total is not recomputed from it.
                if (!s.toString().contains("M") && !s.toString().contains("G") && !s.toString().contains("T")) {
                    refreshTotalPrice();
                }
            }
        });

        // Same abbreviate and expand logic as the volume field.
        priceUnitTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                String input = editText.getText().toString();
                if (hasFocus) {
                    DecimalFormat decimalFormat = new DecimalFormat("###.##");
                    if (input.contains("M")) {
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("M")))*1000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("G")){
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("G")))*1000000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("T")){
                        input = input.substring(0, input.indexOf("T"));
                        Double temp = Double.valueOf(input) * new Double("1000000000000");
                        input = decimalFormat.format(temp).replace(",", ".");
                    }

                } else {
                    int dotDistance = input.length() - input.indexOf(".");
                    if ((input.length() >=7 && input.length() <= 9 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 8 && (dotDistance == 1)) ||
                            (input.length() == 9 && (dotDistance <= 2)) ||
                            (input.length() == 10 && (dotDistance <= 3)) ||
                            (input.length() == 11 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 12 && (dotDistance == 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000;
                        input = (decimalFormat.format(temp) + "M").replace(",", ".");
                    } else if ((input.length() >=10 && input.length() <= 12 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 11 && (dotDistance == 1)) ||
                            (input.length() == 12 && (dotDistance <= 2)) ||
                            (input.length() == 13 && (dotDistance <= 3)) ||
                            (input.length() == 14 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 15 && (dotDistance == 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000000;
                        input = (decimalFormat.format(temp) + "G").replace(",", ".");
                    } else if ((input.length() >=13 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 14 && (dotDistance == 1)) ||
                            (input.length() == 15 && (dotDistance <= 2)) ||
                            (input.length() >= 16 && (dotDistance <= 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / new Double("1000000000000");
                        input = (decimalFormat.format(temp) + "T").replace(",", ".");
                    }
                }
                // Marking the field touched before writing means the watcher already sees it as
                // user-entered, which keeps onPrevRecordChanged from overwriting the price.
                priceUnitTV.setTag(true);
                priceUnitTV.setText(input);
            }
        });
        initCurrencySpinner(spinnerCurrency);

        // Only cleans up the total price text; editing the total does not feed back into the
        // volume or the unit price.
        totalPriceEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempPriceString = s.toString();

                int initStringFirstDotIdx = tempPriceString.indexOf(".");
                int initStringLastDotIdx = tempPriceString.lastIndexOf(".");

                if (initStringFirstDotIdx != initStringLastDotIdx) {
                    String substringLeft = tempPriceString.substring(initStringFirstDotIdx + 1, tempPriceString.length());
                    if (substringLeft.contains(".")) {
                        if (initStringFirstDotIdx + 1 != initStringLastDotIdx) {
                            substringLeft = substringLeft.substring(0, substringLeft.indexOf("."));
                        } else {
                            substringLeft = substringLeft.replace(".", "");
                        }

                    }
                    tempPriceString = tempPriceString.substring(0, initStringFirstDotIdx + 1) + substringLeft;
                    totalPriceEditText.setText(tempPriceString);
                }


                if (tempPriceString.contains(".")
                        && !tempPriceString.contains("M") && !tempPriceString.contains("G") && !tempPriceString.contains("T")) {
                    if (tempPriceString.length() - initStringFirstDotIdx > 3) {
                        tempPriceString = tempPriceString.substring(0, initStringFirstDotIdx + 3);
                        totalPriceEditText.setText(tempPriceString);
                        totalPriceEditText.setSelection(tempPriceString.length() - 1);
                    }
                }

            }
        });

        // Abbreviates or expands the total like the other two fields, but sets no tag because
        // nothing here reads a tag on this field.
        totalPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                String input = editText.getText().toString();
                if (hasFocus) {
                    DecimalFormat decimalFormat = new DecimalFormat("###.##");
                    if (input.contains("M")) {
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("M")))*1000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("G")){
                        Double temp = Double.valueOf(input.substring(0, input.indexOf("G")))*1000000000;
                        input = decimalFormat.format(temp).replace(",", ".");
                    } else if (input.contains("T")){
                        input = input.substring(0, input.indexOf("T"));
                        Double temp = Double.valueOf(input) * new Double("1000000000000");
                        input = decimalFormat.format(temp).replace(",", ".");
                    }

                } else {
                    int dotDistance = input.length() - input.indexOf(".");
                    if ((input.length() >=7 && input.length() <= 9 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 8 && (dotDistance == 1)) ||
                            (input.length() == 9 && (dotDistance <= 2)) ||
                            (input.length() == 10 && (dotDistance <= 3)) ||
                            (input.length() == 11 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 12 && (dotDistance == 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000;
                        input = (decimalFormat.format(temp) + "M").replace(",", ".");
                    } else if ((input.length() >=10 && input.length() <= 12 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 11 && (dotDistance == 1)) ||
                            (input.length() == 12 && (dotDistance <= 2)) ||
                            (input.length() == 13 && (dotDistance <= 3)) ||
                            (input.length() == 14 && (dotDistance >= 2 && dotDistance < input.length())) ||
                            (input.length() == 15 && (dotDistance == 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / 1000000000;
                        input = (decimalFormat.format(temp) + "G").replace(",", ".");
                    } else if ((input.length() >=13 && (dotDistance == input.length() + 1)) ||
                            (input.length() == 14 && (dotDistance == 1)) ||
                            (input.length() == 15 && (dotDistance <= 2)) ||
                            (input.length() >= 16 && (dotDistance <= 3))) {
                        DecimalFormat decimalFormat = new DecimalFormat("###.##");
                        Double temp =  Double.valueOf(input);
                        temp = temp / new Double("1000000000000");
                        input = (decimalFormat.format(temp) + "T").replace(",", ".");
                    }
                }
                totalPriceEditText.setText(input);
            }
        });

        // Registration happens after all watchers are installed, so callbacks from the base that
        // write into these fields already trigger the recalculations.
        setPrevRecordChangedListener(this);
        setOdometerChangedListener(this);
        // Loads the stored record last, so its setText calls run through the watchers and fill in
        // the total price and the consumption.
        if (isHistory()) {
            initAsHistory();
        }
    }

    /**
     * Suggests fuel types from a string array resource, starting from the first typed character.
     */
    private void setupFuelTypeTextView() {
        String[] fuelType = getResources().getStringArray(R.array.fuelType);
        List<String> fuelTypeList = Arrays.asList(fuelType);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, fuelTypeList);
        // Any focus change marks the fuel type as user-chosen, which stops previous-record prefill
        // from replacing it.
        fuelTypeED.setOnFocusChangeListener((v, hasFocus) -> {
            fuelTypeED.setTag(true);
        });
        fuelTypeED.setThreshold(1);
        fuelTypeED.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // A storage permission result is consumed here with no further action; every other request
        // code goes to the base class.
        switch (requestCode) {
            case RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION:
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // do nothing
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // View tags are not kept by the framework, so the touched flags are saved here; without
        // them a recreated screen would let previous-record values overwrite what the user typed.
        outState.putBoolean("fuel", fuelTypeED.getTag() != null && (boolean) fuelTypeED.getTag());
        outState.putBoolean("literPrice", priceUnitTV.getTag() != null && (boolean) priceUnitTV.getTag());
        outState.putBoolean("volumeTV", volumeTV.getTag() != null && (boolean) volumeTV.getTag());
        // Resets the flag that onCreate sets when the activity is recreated.
        isRestored = false;
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            fuelTypeED.setTag((savedInstanceState.getBoolean("fuel", false)));
            priceUnitTV.setTag((savedInstanceState.getBoolean("literPrice", false)));
            volumeTV.setTag((savedInstanceState.getBoolean("volumeTV", false)));
        }
    }

    @Override
    public ExpensesCategory getExpensesCategory() {
        return ExpensesCategory.REFUELING;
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
    public void onResume() {
        // Shows the photos captured by fillFormFromItem; the list is still null if the file could
        // not be parsed.
        if (isHistory) {
            fillPhotosList(photoFilePaths);
        }

        // New and edited records can be saved, so they bind the Journal service and show the
        // button panel; the matching unbind is in onPause under the same condition.
        if (!isHistory() || isEditMode()) {
            bindService(new Intent(getApplicationContext(), Journal.class),
                    journalConnection, Context.BIND_AUTO_CREATE);

            findViewById(R.id.expenses_base_buttonPanel).setVisibility(View.VISIBLE);
        }
        // Runs on every resume, locking the form again while a stored record is only being viewed.
        changeStateOfViews();

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Same condition as the bind in onResume, so the service is unbound only when it was
        // bound.
        if (!isHistory() || isEditMode()) {
            unbindService(journalConnection);
        }

        isPause = true;

        super.onPause();
    }

    private void initAsHistory() {
        String text = null;
        // A read failure is only logged; text stays null and is still passed on to the version and
        // parsing steps.
        try {
            text = FileManager.readHistoryFileV2(getApplicationContext(), getIntent().getStringExtra("com.selletra.pro.histortyFileName"));
        } catch (Exception e) {
            Log.i(TAG, "Error initAsHistory(): " + e.getMessage());
        }
        // The file version decides whether stored values are converted for display and whether
        // consumption is shown, since older files are shown as stored and without consumption.
        isNewFile = isNewFile(FileManager.getFileVersion(text));
        fuelConsumption.setVisibility(isNewFile() ? View.VISIBLE : View.GONE);
        // After a recreation the restored field text is kept rather than reloaded from the file.
        if (!isRestored) {
            FuelingRecordItem item = FuelingRecordItem.fromString(getApplicationContext(), text);
            fillFormFromItem(item);
        }
    }

    /**
     * Read-only layout for viewing history: the bottom margin is removed because no button panel
     * is shown, and the view scrolls back to the top.
     */
    private void changeStateOfViews() {
        if (isHistory() && !isEditMode()) {
            ScrollView scrollView = findViewById(R.id.expenses_base_scrollView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            params.bottomMargin = 0;
            scrollView.setLayoutParams(params);
            scrollView.scrollTo(0, 0);

            // Disables everything under the root view, then re-enables the photo strip so stored
            // photos can still be scrolled; the car and currency spinners are disabled explicitly
            // afterwards.
            disableEnableControls(false, (ViewGroup) findViewById(R.id.expenses_base_root_view));
            disableEnableControls(true, (HorizontalScrollView) findViewById(R.id.exp_base_hsv_photoView));
            setPlaceSpinnerVisible(false);
            changeStateLocationBtn(true);
            enableAddressTextView(true);
            carSpinner.setEnabled(false);
            spinnerCurrency.setEnabled(false);
        }
    }

    /**
     * A null item, for example when the file could not be parsed, leaves the form untouched.
     */
    private void fillFormFromItem(FuelingRecordItem item) {
        if (item != null) {
            setName(item.getName());
            // A date of 0 means none was stored, so the pickers keep their defaults.
            if (item.getDate() != 0) {
                setupPickers(item.getDate());
            }
            setOdometerValue(item.getMileage());
            fuelTypeED.setText(item.getFuelType());
            String volume = item.getLiterCount();
            String unitPrice = item.getLiterPrice();
            // Newer files keep values in stored units and convert them for display; older files
            // are shown exactly as written.
            if (isNewFile()) {
                volume = MetricsUnitConverter.convertVolumeForDisplay(volume, null);
                unitPrice = MetricsUnitConverter.convertPriceForDisplay(unitPrice);
            }
            // These setText calls fire the watchers, which recompute the total price and the
            // consumption.
            volumeTV.setText(volume);
            priceUnitTV.setText(unitPrice);
            setCommentText(item.getComment());
            fullTank.setChecked(item.isFullTank());
            setCoords(item.getLatitude(), item.getLongitude());
            selectCarById(item.getCarId());

            setTextSpinnerCurrency(spinnerCurrency, item.getCurrency());
            setAddress(item.getAddress());
            makeAddressClickable();
            shouldShowDeltaData(isNewFile());
            // Kept for onResume, which displays the photos after the form is filled.
            photoFilePaths = item.getPhotoFilePaths();
        }
    }

    /**
     * Recomputes the total as volume times unit price and writes it into the total field,
     * abbreviated the same way as on focus loss.
     */
    private void refreshTotalPrice() {
        // Both fields may hold suffixed text, so they are parsed with the suffix multiplied out;
        // an unparsable or empty field counts as 0.
        Double volume = parseDoubleFromString(volumeTV.getText().toString());
        Double literPrice = parseDoubleFromString(priceUnitTV.getText().toString());
        // Example: 40 times 1.5 gives 60, formatted as "60"; 5000 times 250 gives "1250000", which
        // is shortened to "1.25M" below.
        double price = volume * literPrice;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        String input = decimalFormat.format(price).replace(",", ".");

        // Same length and dot rules as the focus listeners, applied to the already formatted
        // total.
        int dotDistance = input.length() - input.indexOf(".");
        if ((input.length() >=7 && input.length() <= 9 && (dotDistance == input.length() + 1)) ||
                (input.length() == 8 && (dotDistance == 1)) ||
                (input.length() == 9 && (dotDistance <= 2)) ||
                (input.length() == 10 && (dotDistance <= 3)) ||
                (input.length() == 11 && (dotDistance >= 2 && dotDistance < input.length())) ||
                (input.length() == 12 && (dotDistance == 3))) {
            Double temp =  Double.valueOf(input);
            temp = temp/1000000;
            input = (decimalFormat.format(temp) + "M").replace(",", ".");
        } else if ((input.length() >=10 && input.length() <= 12 && (dotDistance == input.length() + 1)) ||
                (input.length() == 11 && (dotDistance == 1)) ||
                (input.length() == 12 && (dotDistance <= 2)) ||
                (input.length() == 13 && (dotDistance <= 3)) ||
                (input.length() == 14 && (dotDistance >= 2 && dotDistance < input.length())) ||
                (input.length() == 15 && (dotDistance == 3))) {
            Double temp =  Double.valueOf(input);
            temp = temp / 1000000000;
            input = (decimalFormat.format(temp) + "G").replace(",", ".");
        } else if ((input.length() >=13 && (dotDistance == input.length() + 1)) ||
                (input.length() == 14 && (dotDistance == 1)) ||
                (input.length() == 15 && (dotDistance <= 2)) ||
                (input.length() >= 16 && (dotDistance <= 3))) {
            Double temp =  Double.valueOf(input);
            temp = temp / new Double("1000000000000");
            input = (decimalFormat.format(temp) + "T").replace(",", ".");
        }
        // Writing the total runs only its cleanup watcher, so there is no loop back into this
        // method.
        totalPriceEditText.setText(input);
    }

    /**
     * Turns a field value into a number, multiplying a trailing M, G or T by a million, a billion
     * or a trillion: "1.5M" gives 1500000.0.
     */
    private double parseDoubleFromString(String string) {
        double value = 0;

        try {
            // Any NumberFormatException, including one for an empty string, leaves the result at
            // 0.
            if (string.contains("M")) {
                value = Double.parseDouble(string.substring(0, string.indexOf("M")))*1000000;
            } else if (string.contains("G")){
                value = Double.parseDouble(string.substring(0, string.indexOf("G")))*1000000000;
            } else if (string.contains("T")){
                String s = string.substring(0, string.indexOf("T"));
                value = Double.parseDouble(s) * new Double("1000000000000");
            } else {
                value = Double.parseDouble(string);
            }
        } catch (NumberFormatException ignore) {
        }

        return value;
    }

    /**
     * Validates volume and unit price, then builds the record in stored units and sends it to the
     * journal.
     */
    @Override
    public void saveButtonClick() {
        // An invalid volume shows a toast and forces the error onto the volume field, even if the
        // user never touched it.
        if (!checkVolumeIsCorrect()) {
            Toast.makeText(this, getString(R.string.fueling_volume_incorrect), Toast.LENGTH_SHORT).show();
            notifyVolumeIncorrect(true, true);
        } else {
            String literPrice = priceUnitTV.getText().toString();
            // The unit price must parse as a plain number and be at least MIN_PRICE_PER_UNIT; on
            // failure the price field gets focus and nothing is saved.
            if (!isCorrectLiterPrice(literPrice)) {
                Toast.makeText(this, getString(R.string.something_incorrect, getString(R.string.price_per_unit)), Toast.LENGTH_SHORT).show();
                priceUnitTV.requestFocus();
            } else {
                String stationName = getPlaceName();

                boolean isFullTank = fullTank.isChecked();
                // Odometer, volume and unit price are converted from display units to stored
                // units, the reverse of the conversion in fillFormFromItem.
                String millage = MetricsUnitConverter.convertDistanceToMetric(getOdometerValue());
                String fuelType = fuelTypeED.getText().toString();
                String volume = MetricsUnitConverter.convertVolumeForSave(volumeTV.getText().toString());
                String literPriceConverted = MetricsUnitConverter.convertPriceForSave(literPrice);
                String comment = getComment();

                long dateMillis = getTimeFromPickers();

                // The record time in milliseconds becomes the new file name.
                newfileName = "" + dateMillis;

                String cur = getCurrencyAndSave(spinnerCurrency);

                String addr = getAddress();

                // The station is stored as a point of interest in the refueling category only when
                // a place name was entered.
                if (!TextUtils.isEmpty(stationName)) {
                    DBInterface.checkAndInsertPoi(this, PoiHelper.getPoiCategoryFrom(getExpensesCategory()), stationName, addr, dateMillis, getLatitude(), getLongitude());
                }

                List<String> photoFilePaths = getPhotoFilePaths();
                long carId = getCarId();
                FuelingRecordItem fuelingRecordItem = new FuelingRecordItem(stationName, comment, millage, dateMillis, fuelType, volume,
                        getLatitude(), getLongitude(), literPriceConverted, true, cur, isFullTank, addr, photoFilePaths,
                        carId);
                String log = fuelingRecordItem.toString();
                // Sends a WRITE_TEXT instruction carrying the serialized record, the file being
                // replaced (null for a new record) and the new name; journalMessenger is only set
                // while the service bound in onResume is connected.
                MessengerIO.sendMsg(FuelingRecord.this, journalMessenger, null,
                        Journal.Instruction.WRITE_TEXT.getValue(), new Journal.TextLog(JOURNAL_NAME, log,
                                fileName, newfileName, Journal.FileType.FUELING, getCar(), "custom"));
                // Reports success to the caller and closes the form.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected boolean isHistory() {
        return isHistory;
    }

    @Override
    protected boolean isEditMode() {
        return isEdit;
    }

    @Override
    public boolean isNewFile() {
        return isNewFile;
    }

    @Override
    public View getNextViewForFocus() {
        return volumeTV;
    }

    @Override
    public void onOdometerFocusLost() {
        calculateAvgConsumption(getPrevRecord());
    }

    /**
     * Called by the base when a previous record becomes available; it recomputes consumption and,
     * for new records only, prefills the unit price and the fuel type from it.
     */
    @Override
    public void onPrevRecordChanged() {
        FuelingRecordItem prevRecord = getPrevRecord();
        if (prevRecord != null) {
            calculateAvgConsumption(prevRecord);
            // When viewing or editing history, the stored values are never replaced by those of
            // the previous record.
            if (!isHistory()) {
                checkAndInsertPrevValue(priceUnitTV, MetricsUnitConverter.convertPriceForDisplay(prevRecord.getLiterPrice()));
                checkAndInsertPrevValue(fuelTypeED, prevRecord.getFuelType());
            }
        }
    }

    /**
     * Fills a field only while the user has not touched it (tag missing or false); the tag stays
     * false, so a later previous-record change may fill it again.
     */
    private void checkAndInsertPrevValue(EditText editText, String text) {
        if (editText != null) {
            Object tag = editText.getTag();
            // A field whose tag is true, set by focus or restored from saved state, keeps its
            // text.
            if (!(tag instanceof Boolean) || !(boolean) tag) {
                editText.setText(text);
                editText.setTag(false);
            }
        }
    }

    /**
     * Shows average consumption only when the file is in the newer format, both this fill and the
     * previous one are full-tank fills, and a volume is entered; otherwise the default text is
     * shown.
     */
    private void calculateAvgConsumption(FuelingRecordItem record) {
        // The full-tank requirement on both fills means the volume measured here refills exactly
        // what was used since the previous fill.
        if (isNewFile() && record != null && record.isFullTank() && fullTank.isChecked() && !volumeTV.getText().toString().isEmpty()) {
            try {
                String result;
                double currentOdometer = Double.valueOf(getOdometerValue());
                double prevOdometer = Double.valueOf(getOdometerLastValue());
                double volume = Double.valueOf(volumeTV.getText().toString());
                // A current odometer below the previous one is flagged, and the method returns
                // early, leaving the consumption text as it was.
                if (currentOdometer - prevOdometer < 0) {
                    notifyNegativeOdometerDiff(true);
                    return;
                }

                if (volume == 0) {
                    notifyVolumeZero(true);
                    return;
                } else {
                    notifyVolumeZero(false);
                }

                // Metric gives volume per 100 distance units: 40 over 10500 minus 10000 is 40 /
                // 500 * 100 = 8.
                if (BaseContext.isMetric()) {
                    double res = volume / (currentOdometer - prevOdometer) * 100;
                    result = getString(R.string.consumption_result, formatDouble(res));
                } else {
                    // Non-metric gives distance per volume unit: 300 miles over 10 gallons gives
                    // 30.
                    double res = (currentOdometer - prevOdometer) / volume;
                    result = getString(R.string.consumption_result_not_metric, formatDouble(res));
                }

                fuelConsumption.setText(result);
                return;
            } catch (NumberFormatException e) {
                // Any value that fails to parse, such as an abbreviated volume like "1.23M", falls
                // through to the default text below.
                e.printStackTrace();
            }
        }

        // Reached by every path that did not produce a result, except the early returns above.
        fuelConsumption.setText(R.string.consumption_default);
    }

    /**
     * A critical error is always shown. A non-critical one appears only once the field has been
     * touched (tag true), so a fresh empty form shows no error. Disabling clears the error.
     */
    private void notifyVolumeIncorrect(boolean enable, boolean critical) {
        if (enable) {
            if (critical) {
                volumeLayout.setError(getString(R.string.fueling_volume_zero));
            } else {
                Object tag = volumeTV.getTag();
                if (tag instanceof Boolean && (boolean) tag) {
                    volumeLayout.setError(getString(R.string.fueling_volume_zero));
                }
            }
        } else {
            volumeLayout.setError("");
        }
    }

    /**
     * The live, non-critical variant used while typing and while computing consumption.
     */
    private void notifyVolumeZero(boolean enable) {
        notifyVolumeIncorrect(enable, false);
    }

    /**
     * The volume is valid only if it parses as a plain number greater than zero; empty,
     * unparsable, suffixed, zero and negative values are invalid. The error shown on the field
     * follows the result.
     */
    private boolean checkVolumeIsCorrect() {
        boolean result = false;
        String volumeValue = volumeTV.getText().toString();
        if (!volumeValue.isEmpty()) {
            try {
                result = Double.parseDouble(volumeValue) > 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Clears the error when the value is valid and shows the soft error when it is not.
        notifyVolumeZero(!result);
        return result;
    }

    /**
     * A null, empty or unparsable price yields null and is rejected, just like a price below the
     * minimum.
     */
    private boolean isCorrectLiterPrice(@Nullable String price) {
        Double priceParsed = tryConvertToDouble(price);
        return priceParsed != null && priceParsed >= MIN_PRICE_PER_UNIT;
    }

    /**
     * Returns null instead of throwing for null, empty or unparsable input, so callers must check
     * for null.
     */
    @Nullable
    private Double tryConvertToDouble(@Nullable String value) {
        if (value != null && !value.isEmpty()) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Any odometer change alters the distance since the previous fill, so consumption is
     * recomputed.
     */
    @Override
    public void onOdometerChanged() {
        calculateAvgConsumption(getPrevRecord());
    }
}
