/*
 * Edits a gauge widget's settings: type, source parameter, min/max, zone count, animation time and
 * optional colour ranges. It works in two modes. When started with startActivity it is standalone:
 * the name and parameter are editable and the result is written to a settings file. When started
 * for a result it is embedded: name and parameter are locked and the WidgetItem is only handed
 * back. Range editing is delegated to EditWidgetRangeActivity, and the returned ranges are held in
 * rangeItems across recreation.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.FileUtils;
import com.selletra.pro.util.adapters.Mode01.Widget;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.adapters.WidgetType;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.galtania.widget.view.RangeItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CreateWidgetActivity extends BaseActivity {

    /**
     * Default zone count for a new widget, and also the upper limit enforced for speedometer
     * types.
     */
    public static final int BASE_ZONE_AMOUNT = 12;
    public static final float BASE_ANIMATION_TIME = 0.5f;
    public static final String WIDGET_ITEM = "widget_item";
    /**
     * Request code for EditWidgetRangeActivity, matched in onActivityResult.
     */
    public static final int EDIT_RANGE_REQUEST_CODE = 1010;

    private EditText widgetNameText;
    private EditText minEditText;
    private EditText maxEditText;
    private EditText animationTimeText;
    private EditText zoneAmountText;
    private TextView dialogWarningText;
    private Spinner widgetTypeSpinner;
    private Spinner parameterSpinner;
    private ScrollView popUpView;
    private Button editWidgetButton;

    public static final String RANGES_KEY = "ranges";

    @Nullable
    private ArrayList<RangeItem> rangeItems;
    private WidgetItem dataToEdit;
    private File oldSettingsFile;
    private File oldSettingsBackup;
    /**
     * getCallingActivity is null unless the activity was started with startActivityForResult, so
     * true means standalone.
     */
    private boolean isWidgetStandalone;

    private Gson gson = new Gson();

    @Override
    protected boolean hasBackArrow() {
        return true;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_widget);
        dataToEdit = (WidgetItem) getIntent().getSerializableExtra(WIDGET_ITEM);
        if (savedInstanceState == null) {
            if (dataToEdit != null) {
                rangeItems = dataToEdit.getRangeItems();
            }
        } else {
            // On recreation the bundle wins over the intent, so range edits not yet confirmed are
            // kept.
            rangeItems = (ArrayList<RangeItem>) savedInstanceState.getSerializable(RANGES_KEY);
        }
        isWidgetStandalone = getCallingActivity() == null;

        popUpView = (ScrollView) findViewById(R.id.popupView);
        widgetNameText = (EditText) findViewById(R.id.widgetNameText);
        widgetTypeSpinner = (Spinner) findViewById(R.id.widgetTypeSpinner);
        parameterSpinner = (Spinner) findViewById(R.id.parameterSpinner);
        minEditText = (EditText) findViewById(R.id.minText);
        maxEditText = (EditText) findViewById(R.id.maxText);
        zoneAmountText = (EditText) findViewById(R.id.zoneAmountText);
        animationTimeText = (EditText) findViewById(R.id.animationTimeText);
        dialogWarningText = (TextView) findViewById(R.id.dialogWarningText);
        editWidgetButton = (Button) findViewById(R.id.buttonEditWidget);

        // Defaults are set only for a new widget. In edit mode the fields are filled further down,
        // and on recreation the EditTexts restore their own text.
        if (dataToEdit == null) {
            animationTimeText.setText(String.valueOf(BASE_ANIMATION_TIME));
            zoneAmountText.setText(String.valueOf(BASE_ZONE_AMOUNT));
        }

        // Labels show each WidgetType's getId() in both the closed and dropdown views, instead of
        // the enum's toString().
        ArrayAdapter<WidgetType> widgetTypeArrayAdapter = new ArrayAdapter<WidgetType>(
            this, R.layout.simple_list_item, WidgetType.values()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setText(getItem(position).getId());
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setText(getItem(position).getId());
                return v;
            }
        };
        widgetTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        widgetTypeSpinner.setAdapter(widgetTypeArrayAdapter);

        ArrayAdapter<IDynamicBaseCMD> parametersArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item,
                StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getOldNumericCmd(this));
        parametersArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        parameterSpinner.setAdapter(parametersArrayAdapter);

        // In embedded mode the parameter is fixed and the name is hidden. The confirm handler
        // therefore ignores an empty name in this mode.
        if (!isWidgetStandalone) {
            parameterSpinner.setEnabled(false);
            widgetNameText.setVisibility(View.GONE);
        }

        editWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(CreateWidgetActivity.this, EditWidgetRangeActivity.class);
                    // Both bounds must parse and pass checkMinMax before the range editor opens.
                    // The current bounds and ranges go to the editor as extras.
                    float min = parseFloat(minEditText);
                    float max = parseFloat(maxEditText);
                    if (checkMinMax(min, max)) {
                        intent.putExtra("extra_min", min);
                        intent.putExtra("extra_max", max);
                        intent.putExtra("extra_ranges", rangeItems);
                        startActivityForResult(intent, EDIT_RANGE_REQUEST_CODE);
                    }
                } catch (ParseException e) {
                    e.editText.setError(getString(R.string.err_invalid_number_format));
                    e.editText.requestFocus();
                }
            }
        });


        if (savedInstanceState == null) {
            if (dataToEdit != null) {
                widgetNameText.setText(dataToEdit.getName());
                for (int i = 0; i < widgetTypeSpinner.getCount(); i++) {
                    // Reference comparison is enough here because enum constants are singletons.
                    if (widgetTypeSpinner.getItemAtPosition(i) == dataToEdit.getWidgetType()) {
                        widgetTypeSpinner.setSelection(i);
                        break;
                    }
                }
                for (int i = 0; i < parameterSpinner.getCount(); i++) {
                    if (((IDynamicBaseCMD) parameterSpinner.getItemAtPosition(i)).getId().equals(dataToEdit.getCommand())) {
                        parameterSpinner.setSelection(i);
                        break;
                    }
                }
                minEditText.setText(String.valueOf(dataToEdit.getMin()));
                maxEditText.setText(String.valueOf(dataToEdit.getMax()));
                zoneAmountText.setText(String.valueOf(dataToEdit.getZoneAmount()));
                animationTimeText.setText(String.valueOf(dataToEdit.getAnimationTime()));
            }
        }

        View cancelButton = findViewById(R.id.buttonCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View confirmButton = findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWarningText.setVisibility(View.GONE);

                EditText textField = validateTextFields();
                // validateTextFields returns only the first empty field, and the name comes first.
                // In embedded mode an empty name is returned but ignored, so any later empty
                // number field is caught by parseFloat or parseInt as an invalid number instead.
                if (textField != null && (isWidgetStandalone || textField != widgetNameText)) {
                    textField.setError(getString(R.string.err_empty_field));
                    textField.requestFocus();
                } else if (FileUtils.containsInvalidCharacters(widgetNameText.getText().toString().trim())) {
                    widgetNameText.setError(getString(R.string.err_invalid_char));
                    widgetNameText.requestFocus();
                } else {
                    try {
                        float minValue = parseFloat(minEditText);
                        float maxValue = parseFloat(maxEditText);
                        if (checkMinMax(minValue, maxValue)) {
                            int zoneAmount = parseInt(zoneAmountText);
                            // Speedometer types need between MIN_ZONES_ALLOWED and 12 zones: 13 and 1 are both
                            // rejected. Other types have no limit here.
                            if (isSpeedometer()) {
                                if (zoneAmount > BASE_ZONE_AMOUNT) {
                                    zoneAmountText.setError(getString(R.string.err_should_not_be_more_than) + " " + BASE_ZONE_AMOUNT);
                                    return;
                                } else if (zoneAmount < WidgetItem.MIN_ZONES_ALLOWED) {
                                    zoneAmountText.setError(getString(R.string.err_should_not_be_less_than) + " " + WidgetItem.MIN_ZONES_ALLOWED);
                                    return;
                                }
                            }

                            // When editing in standalone mode, the old file is set aside before the
                            // new one is written. If that fails, a warning is shown, nothing is
                            // saved and the activity stays open. An IOException from this call goes
                            // to the generic catch below.
                            if (isWidgetStandalone && dataToEdit != null && !deleteOldFile()) {
                                dialogWarningText.setText(R.string.err_edit_widget_data);
                                dialogWarningText.setVisibility(View.VISIBLE);
                                popUpView.setSmoothScrollingEnabled(true);
                                popUpView.fullScroll(View.FOCUS_DOWN);
                                dialogWarningText.requestFocus();
                            } else {
                                String name = widgetNameText.getText().toString().trim();
                                name = Widget.handleEscapeCharacter(name);

                                String typeValue = widgetTypeSpinner.getSelectedItem().toString();
                                WidgetType widgetType = WidgetType.getByValue(typeValue);

                                String id = ((IDynamicBaseCMD) parameterSpinner.getSelectedItem()).getId();

                                float animationTime = parseFloat(animationTimeText);

                                Intent intent = new Intent();
                                // Built from the parsed values, with rangeItems attached as they
                                // stand, possibly null.
                                WidgetItem value = new WidgetItem(widgetType, id, minValue, maxValue, zoneAmount, animationTime);
                                value.setRangeItems(rangeItems);
                                intent.putExtra(WIDGET_ITEM, value);
                                setResult(RESULT_OK, intent);

                                if (isWidgetStandalone) {
                                    // Failures while writing the file reach the generic catch
                                    // below, so finish() is skipped and the warning is shown.
                                    saveSettingsFile(name, typeValue, id, minValue, maxValue, zoneAmount, animationTime, rangeItems);
                                }
                                finish();
                            }
                        }
                    } catch (ParseException e) {
                        e.editText.setError(getString(R.string.err_invalid_number_format));
                        e.editText.requestFocus();
                    } catch (Exception e) {
                        dialogWarningText.setText(getString(R.string.err_save_widget_settings) + e.getMessage());
                        dialogWarningText.setVisibility(View.VISIBLE);
                        popUpView.setSmoothScrollingEnabled(true);
                        popUpView.fullScroll(View.FOCUS_DOWN);
                        dialogWarningText.requestFocus();
                    } finally {
                        // The old file set aside is dropped once the new one is saved, and put
                        // back when saving failed.
                        if (oldSettingsBackup != null) {
                            if (isFinishing()) {
                                oldSettingsBackup.delete();
                            } else {
                                oldSettingsBackup.renameTo(oldSettingsFile);
                            }
                            oldSettingsBackup = null;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the ranges need saving by hand. The field texts are restored by the views
        // themselves.
        outState.putSerializable(RANGES_KEY, rangeItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_RANGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The editor's list replaces the current ranges entirely. A cancelled editor leaves
            // them unchanged.
            rangeItems = (ArrayList<RangeItem>) data.getSerializableExtra("extra_ranges");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rejects max not above min, and spans under 1. For example, min 5 with max 5 fails the first
     * test, min 0 with max 0.5 fails the second, and min 0 with max 1 passes. Errors always go to
     * the max field.
     */
    private boolean checkMinMax(float minValue, float maxValue) {
        boolean isValid = false;
        if (minValue >= maxValue) {
            maxEditText.setError(getString(R.string.err_max_value_less_min));
            maxEditText.requestFocus();
        } else if (maxValue - minValue < 1) {
            maxEditText.setError(getString(R.string.err_small_range));
            maxEditText.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Float.parseFloat accepts surrounding whitespace. Integer.parseInt in parseInt does not, so "
     * 5" is rejected as a zone amount.
     */
    private float parseFloat(EditText editText) {
        try {
            return Float.parseFloat(editText.getText().toString());
        } catch (NumberFormatException e) {
            throw new ParseException(editText);
        }
    }

    private int parseInt(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            throw new ParseException(editText);
        }
    }

    private boolean isSpeedometer() {
        switch ((WidgetType) widgetTypeSpinner.getSelectedItem()) {
            case SPEEDOMETER_FULL:
            case SPEEDOMETER_HALF:
            case SPEEDOMETER_QUARTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Extends an unchecked exception so the parse helpers can throw it without declaring it.
     * Callers catch it before the generic Exception handler.
     */
    private class ParseException extends NumberFormatException {
        private EditText editText;

        public ParseException(EditText editText) {
            this.editText = editText;
        }
    }

    private boolean isEmptyField(String field) {
        return field.trim().length() == 0;
    }

    /**
     * The order matters: the first empty field in this array is the one reported.
     */
    private EditText validateTextFields() {
        EditText[] textFields = {
                widgetNameText,
                minEditText,
                maxEditText,
                animationTimeText,
                zoneAmountText
        };
        for (EditText textField : textFields) {
            String value = textField.getText().toString();
            if (isEmptyField(value)) {
                return textField;
            }
        }
        return null;
    }

    private boolean deleteOldFile() throws IOException {
        File widgetSettingsFolder = FileManager.getWidgetsSettingsFolder(this);
        // Looks up the file by the widget's stored name and renames it aside. renameTo() returns
        // false when the file is missing.
        oldSettingsFile = new File(widgetSettingsFolder.getAbsolutePath() + "/" + dataToEdit.getName());
        oldSettingsBackup = new File(oldSettingsFile.getPath() + ".old");
        return oldSettingsFile.renameTo(oldSettingsBackup);
    }

    private void saveSettingsFile(String name, String typeValue, String id,
                                  float minValue, float maxValue, int zoneAmount,
                                  float animationTime, @Nullable ArrayList<RangeItem> rangeItems) throws IOException {
        File widgetSettingsFolder = FileManager.getWidgetsSettingsFolder(this);
        // Every character other than letters, digits, underscore, dot and hyphen becomes "_", so
        // "My gauge!" is saved as "My_gauge_". An existing file of that name is truncated by
        // FileWriter.
        File settingsFile = new File(widgetSettingsFolder.getAbsolutePath() + "/" + name.replaceAll("[^\\w.-]", "_"));
        settingsFile.createNewFile();
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(settingsFile));
        if (rangeItems == null) {
            // Writes one semicolon-separated line of six fields. A seventh field holding the
            // ranges as JSON is added when ranges exist. Floats are written with Float.toString,
            // so 0.5 appears as "0.5".
            bufferedWriter.write(String.format("%s;%s;%s;%s;%s;%s",
                    typeValue,
                    id,
                    minValue,
                    maxValue,
                    zoneAmount,
                    animationTime));
        } else {
            FirebaseCrash.log("toJson CreateWidgetActivity");
            bufferedWriter.write(String.format("%s;%s;%s;%s;%s;%s;%s",
                    typeValue,
                    id,
                    minValue,
                    maxValue,
                    zoneAmount,
                    animationTime,
                    gson.toJson(rangeItems)));
        }
        // close() flushes the buffered text, so the file stays empty until this call.
        bufferedWriter.close();
    }
}
