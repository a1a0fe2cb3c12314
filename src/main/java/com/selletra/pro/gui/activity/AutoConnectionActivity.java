/*
 * A settings screen for automatic connection, with three toggles and an approach-distance choice
 * kept in the default SharedPreferences. Each toggle click stores the inverse of the box's shown
 * state, then update() re-reads the preferences, redraws every control and switches the
 * application's activity and geofence trackers. The "discoverable" toggle gates the other two:
 * they are disabled while it is off, and each tracker runs only when both it and its own toggle
 * are on. The static should… helpers apply the same rule for code outside this screen.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.SingleChoiceListDialog;
import com.selletra.pro.util.Distance;

public class AutoConnectionActivity extends AppCompatActivity implements View.OnClickListener, SingleChoiceListDialog.OnItemChooseListener {

    /**
     * Every boolean key below is read with a default of false, so a fresh install starts with all
     * tracking off.
     */
    public static final String KEY_PREF_DISCOVERABLE = "key_pref_discoverable";
    public static final String KEY_PREF_APPROACH = "key_pref_approach";
    public static final String KEY_PREF_MOVEMENT_START = "key_pref_movement_start";
    public static final String KEY_PREF_DISTANCE = "key_pref_distance";

    private CheckedTextView cbDiscoverable;
    private CheckedTextView cbCarApproach;
    private CheckedTextView cbMovementStart;
    private TextView tvApproachDistance;
    private View llApproachDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoconnection);
        
        cbDiscoverable = (CheckedTextView) findViewById(R.id.cb_discoverable);
        cbCarApproach = (CheckedTextView) findViewById(R.id.cb_car_approach);
        cbMovementStart = (CheckedTextView) findViewById(R.id.cb_car_movement_start);
        tvApproachDistance = (TextView) findViewById(R.id.tv_approach_distance);
        llApproachDistance = findViewById(R.id.ll_approach_distance);
        
        cbDiscoverable.setOnClickListener(this);
        cbCarApproach.setOnClickListener(this);
        cbMovementStart.setOnClickListener(this);
        llApproachDistance.setOnClickListener(this);
        
        update();
    }

    @Override
    public void onClick(View view) {
        if (view == cbDiscoverable) {
            // Stores the inverse of what the box shows rather than toggling the view itself;
            // update() then sets the checked state from the stored value, so the view and the
            // preference stay in step.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean(KEY_PREF_DISCOVERABLE, !cbDiscoverable.isChecked())
                    .commit();
            update();
        } else if (view == cbCarApproach) {
            boolean isChecked = cbCarApproach.isChecked();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean(KEY_PREF_APPROACH, !isChecked)
                    .commit();
            update();
        } else if (view == cbMovementStart) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean(KEY_PREF_MOVEMENT_START, !cbMovementStart.isChecked())
                    .commit();
            update();
        } else if (view == llApproachDistance) {
            showDistanceDialog();
        }
    }
    
    /**
     * Labels are built in enum order, so a list index equals a Distance ordinal; onItemChosen
     * relies on this when it maps the picked index back. The current saved distance is
     * preselected.
     */
    private void showDistanceDialog() {
        String[] items = new String[Distance.values().length];
        Distance[] distances = Distance.values();
        for (int i = 0; i < distances.length; i++) {
            items[i] = getString(distances[i].getDistanceName());
        }
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        SingleChoiceListDialog.newInstance(
                getString(R.string.hint_approach_distance),
                items,
                Distance.restore(this).ordinal())
                .show(fragmentManager, "single_choice_dialog");
    }

    /**
     * The sub-toggles keep their checked state while disabled. For example, with discoverable off
     * and approach on, the approach box shows checked but disabled, the distance row is disabled,
     * and the geofence tracker is off.
     */
    public void update() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDiscoverable = preferences.getBoolean(KEY_PREF_DISCOVERABLE, false);
        boolean isMovement = preferences.getBoolean(KEY_PREF_MOVEMENT_START, false);
        boolean isApproach = preferences.getBoolean(KEY_PREF_APPROACH, false);
        Distance distance = Distance.restore(preferences);

        cbDiscoverable.setChecked(isDiscoverable);
        cbCarApproach.setEnabled(isDiscoverable);
        cbMovementStart.setEnabled(isDiscoverable);
        cbCarApproach.setChecked(isApproach);
        cbMovementStart.setChecked(isMovement);
        // The distance row is usable only when approach is both checked and enabled, which means
        // discoverable is on as well.
        setEnabled(llApproachDistance, cbCarApproach.isChecked() && cbCarApproach.isEnabled());
        tvApproachDistance.setText(distance.getDistanceName());

        OBDCardoctorApplication application = (OBDCardoctorApplication) getApplication();
        application.setActivityTrackerEnabled(isDiscoverable && isMovement);
        application.setGeofenceTrackerEnabled(isDiscoverable && isApproach);
    }
    
    /**
     * Recurses through a group first, so every child of the distance row, such as its label and
     * value, is disabled along with the row itself.
     */
    private void setEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setEnabled(parent.getChildAt(i), enabled);
            }
        }
        view.setEnabled(enabled);
    }

    /**
     * Applies the same rule as update() for the activity tracker, for callers that do not have
     * this screen open.
     */
    public static boolean shouldTrackActivity(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_PREF_DISCOVERABLE, false) &&
                preferences.getBoolean(KEY_PREF_MOVEMENT_START, false);
    }

    public static boolean shouldTrackApproaching(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_PREF_DISCOVERABLE, false) &&
                preferences.getBoolean(KEY_PREF_APPROACH, false);
    }

    /**
     * Which is an index into Distance.values(), matching the order the labels were built in
     * showDistanceDialog; update() then refreshes the shown name.
     */
    @Override
    public void onItemChosen(int which) {
        Distance.values()[which].save(this);
        update();
    }
}
