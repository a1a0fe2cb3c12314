/*
 * Screen that lists acceleration test presets: fixed-distance runs and runs from standstill to a
 * target speed. It builds an imperial and a metric set of presets in onCreate and shows the set
 * that matches BaseContext.unit_distance through AccelerationSpeedModeAdapter. A long press on a
 * row opens a choice dialog that carries the pressed item. The add button opens a dialog with
 * inputs for a starting speed and a target speed. The activity supplies no service connection,
 * receiver or description to its MyActivity base.
 */
package com.selletra.pro.gui.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.util.adapters.AccelerationSpeedModeAdapter;
import com.selletra.pro.util.adapters.AccelerationTestItem;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccelerationConfig extends MyActivity {

    private static final int TOAST_DURATION = 500;
    private static final int NUMBER_OF_DEFAULT_DISTANCE_MODES = 2;
    private static final String DEFAULT_VALUE_OF_SPEED_0_100 = "0-100";
    private static final String DEFAULT_VALUE_OF_SPEED_0_60 = "0-60";
    private Button addButton;
    /**
     * Built in onCreate because their labels come from resources, which need the running activity.
     */
    private AccelerationTestItem[] configsImperial = null;
    private AccelerationTestItem[] configsMetrics = null;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * fresh list.
     */
    private static List<AccelerationTestItem> configs = new ArrayList<AccelerationTestItem>();


    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected void createAndRegisterReceiver() {

    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        // Tells the bundle view helper which view type this screen belongs to.
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acceleration_config);

        // Distance presets pass 0 as the second number and 804 or 402 as the distance. Speed
        // presets pass the target speed and a distance of 0. The last argument is true for this
        // imperial set and false for the metric set.
        configsImperial = new AccelerationTestItem[]{
                new AccelerationTestItem(getResources().getString(R.string.half_mile), 0, 0, 804, true),
                new AccelerationTestItem(getResources().getString(R.string.quater_mile), 0, 0, 402, true),
                new AccelerationTestItem(getResources().getString(R.string.acc0_35), 0, 35, 0, true),
                new AccelerationTestItem(getResources().getString(R.string.acc0_60), 0, 60, 0, true)
        }; //in miles

        // Same layout as the imperial set, except that the 0-35 preset is replaced by 0-100.
        configsMetrics = new AccelerationTestItem[]{
                new AccelerationTestItem(getResources().getString(R.string.half_mile), 0, 0, 804, false),
                new AccelerationTestItem(getResources().getString(R.string.quater_mile), 0, 0, 402, false),
                new AccelerationTestItem(getResources().getString(R.string.acc0_60), 0, 60, 0, false),
                new AccelerationTestItem(getResources().getString(R.string.acc0_100), 0, 100, 0, false),
        }; //in kilometers


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String value = getResources().getString(R.string.default_distance);
        prefs.getString("acceleration_config", value);

        // unit_distanceKm = metric distance units
        if (BaseContext.unit_distance == BaseContext.unit_distanceKm) {
            // Arrays.asList gives a fixed-size view of the array; copying it into an ArrayList
            // makes a separate list that can grow.
            configs = new ArrayList<AccelerationTestItem>(Arrays.asList(configsMetrics));
        } else {
            configs = new ArrayList<AccelerationTestItem>(Arrays.asList(configsImperial));
        }

        ListView mListR = (ListView) findViewById(R.id.acceleration_configs);
        // The adapter gets the same list object that configs refers to.
        AccelerationSpeedModeAdapter adapter = new AccelerationSpeedModeAdapter(this, configs);

        mListR.setAdapter(adapter);

        // Returning true consumes the long press, so no ordinary item click follows it.
        mListR.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //TODO: MAKE WORKING LONG CLICK ON THE DELETE DIALOG
                MyActivity.MyChoiseDialogBuilder dlg = new MyActivity.MyChoiseDialogBuilder(R.string.dlg_choise_combin_act_title, R.array.delete_speed_mode, adapterView.getAdapter().getItem(i)) {
                    @Override
                    public void handleItemClick(DialogInterface dialog, int buttonNumber, Object object) {
                    }
                };
                // The dialog is shown only while the application's uncaught-exception flag is
                // false.
                if (!OBDCardoctorApplication.isUncaughtException) {
                    dlg.show();
                }
                return true;
            }
        });


        addButton = (Button) findViewById(R.id.add_config);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the dialog builder attaches the view through
                // setView.
                View dialoglayout = inflater.inflate(R.layout.dialog_target_speed, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AccelerationConfig.this);
                builder.setView(dialoglayout);

                // Both inputs are final so the positive-button handler can read them.
                final EditText userInput = dialoglayout.findViewById(R.id.speed);
                final EditText userInputBegining = dialoglayout.findViewById(R.id.begining_speed);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        userInput.getText().toString();
                        userInputBegining.getText().toString();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog; nothing from the inputs is kept.
                        dialogInterface.dismiss();
                    }
                });

                builder.create();
                builder.show();

            }
        });
    }

}
