/*
 * Binds an on/off Switch to the GPS-recording flag in the default shared preferences, stored under
 * the key in enable_gps_rec_key with a default of true. The switch shows the stored value when
 * attached or resumed, and each toggle is committed at once. pause and resume detach and reattach
 * the listener around the host's lifecycle.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selletra.pro.R;

public class GPSLogEnabler implements CompoundButton.OnCheckedChangeListener {
    private Switch mSwitch;

    protected final Context mContext;

    /**
     * The switch must not be null, because setSwitch calls methods on it.
     */
    public GPSLogEnabler(Context mContext, Switch mSwitch) {
        this.mContext = mContext;
        setSwitch(mSwitch);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSwitch(Switch switch_) {
        // Re-attaching the same switch does nothing. A different switch replaces the old one,
        // which is detached so it no longer writes the preference.
        if (mSwitch == switch_) {
            return;
        }
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
        }
        mSwitch = switch_;
        mSwitch.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked. If the state changes, onCheckedChanged
        // writes back the value that was just read, which leaves the stored value unchanged.
        mSwitch.setChecked(isSwitchOn());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPreferencesGps = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editorGps = sharedPreferencesGps.edit();
        editorGps.putBoolean(mContext.getResources().getString(R.string.enable_gps_rec_key), isChecked);
        // commit writes synchronously, so isSwitchOn sees the new value as soon as this returns.
        editorGps.commit();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void resume() {
        mSwitch.setOnCheckedChangeListener(this);
        mSwitch.setChecked(isSwitchOn());
    }

    public void pause() {
        mSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Returns true when the key has never been written.
     */
    public boolean isSwitchOn() {
        SharedPreferences sharedPreferencesGps = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferencesGps.getBoolean(
                mContext.getResources().getString(R.string.enable_gps_rec_key), true);
    }
}
