/*
 * Abstract base for finding devices and for watching an on/off state through a broadcast receiver.
 * Subclasses start and stop the actual search, map each received intent to one of the ACTION_
 * codes, and hand each device they find to onDeviceFound. That method keeps a list without
 * duplicates and tells the explore listener about new or changed entries. Calls to
 * startListenState and stopListenState must be paired so the receiver registered on the stored
 * context is released.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.R;
import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceExplorer {
    /**
     * getState must return one of these codes. ACTION_IGNORE does nothing, and ACTION_OTHER passes
     * the intent on to onOtherAction.
     */
    public static final int ACTION_IGNORE = -1;
    public static final int ACTION_STATE_DISABLED = 0;
    public static final int ACTION_STATE_ENABLED = 1;
    public static final int ACTION_OTHER = 2;
    @Nullable
    private DeviceEnableListener enableListener;
    private boolean isBroadcastRegistered;
    private boolean isExploring;
    @Nullable
    private DeviceExploreListener listener;
    private int id;
    private Context context;
    private final List<Device> exploredDevices = new ArrayList<>();
    /**
     * The whole switch is skipped while no enable listener is set, so onOtherAction is only
     * reached while state listening has a listener.
     */
    private BroadcastReceiver enableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = getState(intent);
            if (enableListener != null)
                switch (state) {
                    case ACTION_STATE_DISABLED:
                        enableListener.onDisabled(DeviceExplorer.this);
                        break;
                    case ACTION_STATE_ENABLED:
                        enableListener.onEnabled(DeviceExplorer.this);
                        break;
                    case ACTION_OTHER:
                        onOtherAction(intent);
                        break;
                    case ACTION_IGNORE:
                        break;
                }
        }
    };

    public DeviceExplorer(int id, Context context) {
        this.id = id;
        this.context = context;
    }

    protected void onOtherAction(Intent actionResponsePayload) {
    }

    public int getId() {
        return id;
    }

    /**
     * The flag is set before onStartExplore, so the subclass already sees isExploring as true.
     * exploredDevices is not cleared, so devices from earlier searches stay in the list.
     */
    public void explore(DeviceExploreListener listener) {
        Logger.debug(context, "TRACK_ActivityRecognit", "device exploring start");
        Log.i("explorer", "start");
        this.listener = listener;
        isExploring = true;
        onStartExplore();
    }

    /**
     * The flag stops a second registration. Repeated calls only replace the listener.
     */
    public void startListenState(@Nullable DeviceEnableListener listener) {
        enableListener = listener;
        if (!isBroadcastRegistered) {
            context.registerReceiver(enableReceiver, enableIntentFilter());
            isBroadcastRegistered = true;
        }
    }

    /**
     * Unregistering only when registered avoids the exception Android throws for a receiver that
     * is not registered.
     */
    public void stopListenState() {
        if (isBroadcastRegistered) {
            context.unregisterReceiver(enableReceiver);
            isBroadcastRegistered = false;
        }
        enableListener = null;
    }

    public boolean isStateChangeListening() {
        return isBroadcastRegistered;
    }

    public boolean isExploring() {
        return isExploring;
    }

    /**
     * onStopExplore runs before the listener is cleared, so callbacks made during the stop still
     * reach it.
     */
    public void stopExplore() {
        Logger.debug(context, "TRACK_ActivityRecognit", "device exploring stop");
        Log.i("explorer", "stop");
        isExploring = false;
        onStopExplore();
        listener = null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A null name is replaced with the localized unknown-device string, so stored devices always
     * carry a name.
     */
    protected Device constructDevice(String deviceName, String deviceMacAddress, int deviceType) {
        return new Device(deviceName == null ? context.getString(R.string.unknown_device) : deviceName, deviceMacAddress, deviceType);
    }

    /**
     * Matches devices by Device.equals. A stored entry is replaced, and onUpdated fired, when the
     * name differs or when the new device is live and the stored one came from history. For
     * example, a stored history entry "X" followed by a live "X" is replaced; a second live "X" is
     * ignored.
     */
    void onDeviceFound(Device device) {
        Log.i("Explorer", "found " + device);
        Device dev = null;

        int index = exploredDevices.indexOf(device);
        if (index >= 0) {
            dev = exploredDevices.get(index);
        }
        if (dev == null) {
            exploredDevices.add(device);
            if (listener != null) listener.onExplored(device);
        } else if (!device.getName().equals(dev.getName()) || (!device.isFromHistory() && dev.isFromHistory())) {
            exploredDevices.set(index, device);
            if (listener != null) listener.onUpdated(device);
        }
    }

    /**
     * Returns the internal list itself, so callers see later additions and replacements.
     */
    public List<Device> getExploredDevices() {
        return exploredDevices;
    }

    @Nullable
    public DeviceEnableListener getEnableListener() {
        return enableListener;
    }

    @Nullable
    public DeviceExploreListener getListener() {
        return listener;
    }

    protected abstract void onStartExplore();

    protected abstract void onStopExplore();

    protected abstract int getState(Intent intent);

    protected abstract IntentFilter enableIntentFilter();

    public abstract Intent getSettingsIntent(Activity activity);

    public abstract boolean isEnabled();

    public abstract boolean isBroken();

    public interface DeviceEnableListener {
        void onEnabled(DeviceExplorer explorer);

        void onDisabled(DeviceExplorer explorer);
    }

    public interface DeviceExploreListener {
        void onExplored(Device device);

        void onUpdated(Device device);
    }

}
