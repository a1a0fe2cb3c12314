/*
 * Builds a list of Bluetooth, WiFi and GPS devices for a wizard step, runs the device scans that
 * fill it, and lets the user pick one. The list starts either from the saved instance state or
 * from three sources: devices the explorers have already found, a GPS entry, and saved suitable
 * devices. Explorer callbacks then add and update entries, while a filter driven by the two
 * toggles and the device_type argument decides what is shown. Scans start when the step opens
 * (deferred until attach if needed) and stop at onClose or onDestroyView. Picking a device saves
 * it, sometimes after a confirmation dialog, and then moves the wizard on or finishes it.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.dialog.PermissionDialog;
import com.selletra.pro.gui.view.LimitedFunctionalityNotification;
import com.selletra.pro.gui.view.ScanStateView;
import com.selletra.pro.util.BluetoothDeviceExplorer;
import com.selletra.pro.util.DeviceExplorer;
import com.selletra.pro.util.GpsDeviceExplorer;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.WifiDeviceExplorer;
import com.selletra.pro.util.WifiUtils;
import com.selletra.pro.util.adapters.DeviceListAdapter;
import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListWizardFragment extends WizardFragment
        implements DeviceListAdapter.OnItemClickListener,
        DeviceExplorer.DeviceExploreListener,
        WifiDeviceExplorer.OnNetworkConnectedListener,
        ConfirmDialog.OnButtonClickListener {

    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICES = "devices";
    /**
     * Keyed by Device type constants, with entries only for TYPE_BT and TYPE_WIFI, filled in
     * onCreate. Every explorers.get(...) in this class relies on those two keys being present.
     */
    private final Map<Integer, DeviceExplorer> explorers = new HashMap<>();
    private DeviceListAdapter adapter;
    private CheckedTextView bluetoothToggle;
    private CheckedTextView wifiToggle;
    private View progressBarScan;
    private View meizuView;
    private ViewGroup vgRoot;
    private LimitedFunctionalityNotification vLimitedFunctionalityNotification;
    private View settingsButton;

    /**
     * The type stored here is read back by getType and drives the is*Allowed checks, which decide
     * which toggles appear and which devices pass the filter.
     */
    public static DeviceListWizardFragment newInstance(int deviceType) {

        Bundle args = new Bundle();
        args.putInt(DEVICE_TYPE, deviceType);
        DeviceListWizardFragment fragment = new DeviceListWizardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int getType() {
        return getArguments().getInt(DEVICE_TYPE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        explorers.put(Device.TYPE_BT, BluetoothDeviceExplorer.getInstance(Device.TYPE_BT, getActivity()));
        explorers.put(Device.TYPE_WIFI, WifiDeviceExplorer.getInstance(Device.TYPE_WIFI, getActivity()));

        // On a fresh creation the explorers' found-device lists are cleared, so onCreateView
        // builds the list only from results gathered after this point. After a recreation they are
        // left alone and the adapter is restored from the bundle instead.
        if (savedInstanceState == null) {
            for (DeviceExplorer deviceExplorer: explorers.values()) {
                deviceExplorer.getExploredDevices().clear();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        vgRoot = (ViewGroup) view.findViewById(R.id.vg_device_list_root);
        vLimitedFunctionalityNotification = (LimitedFunctionalityNotification) view.findViewById(R.id.v_limited_functionality_notification);
        meizuView = view.findViewById(R.id.meizu_bug_fix_view);
        settingsButton = view.findViewById(R.id.button_app_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running WiFi scan is stopped before the app settings screen opens.
                DeviceExplorer explorer = explorers.get(Device.TYPE_WIFI);
                if (explorer.isExploring()) {
                    stopExploring(Device.TYPE_WIFI);
                }
                PermissionDialog.openSettings(getActivity());
            }
        });

        bluetoothToggle = (CheckedTextView) view.findViewById(R.id.button_bluetooth);
        wifiToggle = (CheckedTextView) view.findViewById(R.id.button_wifi);
        bluetoothToggle.setText(String.format("%s Bluetooth", getString(R.string.search)));
        wifiToggle.setText(String.format("%s WiFi", getString(R.string.search)));
        progressBarScan = view.findViewById(R.id.pb_scan);

        bluetoothToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClick(Device.TYPE_BT);
            }
        });
        wifiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClick(Device.TYPE_WIFI);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new DeviceListAdapter(getActivity()) {
            @Override
            protected boolean hasHeaderView() {
                return true;
            }

            @Override
            protected View getHeaderView(LayoutInflater inflater, ViewGroup parent) {
                // The header view is always present and always set to the SUITABLE_FOUND state,
                // whatever the scan has found.
                ScanStateView scanStateView = (ScanStateView) inflater.inflate(R.layout.header_device_list, parent, false);
                scanStateView.setState(ScanStateView.State.SUITABLE_FOUND);
                return scanStateView;
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // When restoring, the list saved in onSaveInstanceState is used as is. Otherwise sources
        // are added in order: explored devices, GPS (unless its explorer is broken), then saved
        // devices marked suitable. Because addDevice skips duplicates, a saved device equal to an
        // explored one keeps only the explored entry.
        if (savedInstanceState != null) {
            ArrayList<Device> devices = (ArrayList<Device>) savedInstanceState.getSerializable(DEVICES);
            adapter.setDevices(devices);
        } else {
            List<Device> devices = new ArrayList<>();
            for(DeviceExplorer explorer: explorers.values()){
                List<Device> exploredDevices = explorer.getExploredDevices();
                for(Device exploredDevice: exploredDevices) {
                    addDevice(devices, exploredDevice);
                }
            }
            if (!GpsDeviceExplorer.getInstance(Device.TYPE_GPS, getActivity()).isBroken()) {
                addDevice(devices, Device.gpsDevice());
            }

            List<Device> savedDevices = ConnectionContext.getSavedDevices(getActivity());
            for (Device savedDevice : savedDevices) {
                if (savedDevice.isSuitable()) {
                    addDevice(devices, savedDevice);
                }
            }
            adapter.setDevices(devices);
        }

        checkPermissions();
        // The adapter exists from this point, so any onOpen work that was deferred because the
        // fragment was not yet attached can run now.
        updateIfDeferred();

        return view;
    }

    /**
     * Duplicates are detected with List.contains, so Device equality decides what counts as the
     * same device; each call scans the whole list.
     */
    private void addDevice(List<Device> devices, Device exploredDevice) {
        if (!devices.contains(exploredDevice)) {
            devices.add(exploredDevice);
        }
    }

    private boolean isMeizu() {
        return Build.BRAND != null && Build.BRAND.toLowerCase().contains("meizu");
    }

    /**
     * There are three cases. If the explorer is scanning, the click stops it. If it is enabled,
     * the click starts a scan. If it is disabled but not broken, the click opens a dialog that
     * carries explorerType as its data, so onConfirm can open that explorer's settings. A disabled
     * and broken explorer makes the click do nothing.
     */
    private void onToggleClick(int explorerType) {
        DeviceExplorer explorer = explorers.get(explorerType);
        if (explorer.isExploring()) {
            stopExploring(explorerType);
        } else {
            if (explorer.isEnabled()) {
                if (requestPermissions()) {
                    startExploring(explorerType);
                }
            } else if (!explorer.isBroken()){
                String message = null;
                // Only types TYPE_BT and TYPE_WIFI have a message. Any other type reaches the dialog with a null
                // message.
                switch (explorerType) {
                    case Device.TYPE_BT:
                        message = getString(R.string.bt_alert_permission);
                        break;
                    case Device.TYPE_WIFI:
                        message = getString(R.string.wifi_alert_permission);
                        break;
                }
                ConfirmDialog<Integer> dialog = ConfirmDialog.newInstance(null, message, getString(R.string.ok), getString(R.string.cancel), null, explorerType);
                dialog.show(getChildFragmentManager(), "confirm_dialog");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Explorers are bound only for the multi-permission request code and only once location
        // permission is actually held.
        switch (requestCode) {
            case RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                if (hasPermissions()) {
                    bindToExplorers();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RuntimePermissionUtils.handleNeverAskAgain(getContext(),
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION),
                    permissions,
                    grantResults);
            TransitionManager.beginDelayedTransition(vgRoot);
        }

        // The limited-functionality notice is hidden or kept according to whether location
        // permission is now granted.
        vLimitedFunctionalityNotification.hideSelf(RuntimePermissionUtils.hasLocationPermission(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume writes whether the GPS provider is on to both the connection command log and
        // the raw logger.
        boolean isGPS = ((LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        ConnectionContext.getConnectionContext().appendCommandLog("start scan  isGps = " +  isGPS , 0);
        Logger.rawData(getContext(), "start scan ", "isGps = " +  isGPS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's devices are copied into an ArrayList so that the list can be stored with
        // putSerializable; onCreateView reads it back under the same DEVICES key.
        outState.putSerializable(DEVICES, new ArrayList<>(adapter.getDevices()));
        super.onSaveInstanceState(outState);
    }

    /**
     * Set in onAttach and cleared in onDetach; onOpen uses it to decide between running its work
     * now and deferring it.
     */
    boolean isAttached = false;

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
        updateIfDeferred();
    }

    /**
     * onOpen can run before the fragment is attached. The work it deferred is done once a context
     * and the views exist: at attach, or otherwise when the views are created.
     */
    private void updateIfDeferred() {
        if (isAttached && needUpdateAfterAttach && adapter != null) {
            needUpdateAfterAttach = false;
            updateView();
            if (requestPermissions()) {
                bindToExplorers();
            }
        }
    }

    /**
     * Set by onOpen when the fragment is not attached; updateIfDeferred clears it before doing the
     * work, so the work runs once.
     */
    boolean needUpdateAfterAttach = false;

    @Override
    public void onOpen() {
        super.onOpen();
        if (isAttached) {
            updateView();
            if (requestPermissions()) {
                bindToExplorers();
            }
        } else {
            needUpdateAfterAttach = true;
        }
    }

    /**
     * A state listener is registered for each explorer that is not broken, so enable and disable
     * changes arrive in onEnabled and onDisabled. Enabled explorers start scanning at once, and
     * startExploring ignores explorers already scanning.
     */
    private void bindToExplorers() {
        for(DeviceExplorer explorer: explorers.values()) {
            if (!explorer.isBroken()) {
                explorer.startListenState(this);
            }
            if (explorer.isEnabled()) {
                startExploring(explorer.getId());
            }
        }
    }

    @Override
    public void onClose(boolean isRotating) {
        super.onClose(isRotating);
        unbindFromExplorers();
    }

    /**
     * Both steps are guarded, so calling this from onClose and again from onDestroyView does not
     * stop a listener or scan twice.
     */
    private void unbindFromExplorers() {
        for(DeviceExplorer explorer: explorers.values()) {
            if (explorer.isStateChangeListening()) {
                explorer.stopListenState();
            }
            if (explorer.isExploring()) {
                stopExploring(explorer.getId());
            }
        }
    }

    /**
     * The device_type value gates features: 0 allows everything, WiFi needs 0 or 3, classic
     * Bluetooth needs 0 or 1, BLE needs 0 or 2, and the Bluetooth toggle appears for 0, 1 or 2.
     * For example, type 3 hides the Bluetooth toggle and shows the WiFi one.
     */
    private boolean isWifiAllowed() {
        int type = getType();
        return type == 0 || type == 3;
    }

    private boolean isAnyBtAllowed() {
        int type = getType();
        return type == 0 || type == 1 || type == 2;
    }

    private boolean isBtAllowed() {
        int type = getType();
        return type == 0 || type == 1;
    }

    private boolean isBleAllowed() {
        int type = getType();
        return type == 0 || type == 2;
    }

    /**
     * The progress bar is hidden here; it reappears only when startExploring actually begins a
     * scan. Each toggle is disabled when its explorer is broken and checked when its explorer is
     * enabled.
     */
    private void updateView() {
        progressBarScan.setVisibility(View.GONE);

        bluetoothToggle.setVisibility(isAnyBtAllowed() ? View.VISIBLE : View.GONE);
        bluetoothToggle.setEnabled(!explorers.get(Device.TYPE_BT).isBroken());
        setChecked(bluetoothToggle, explorers.get(Device.TYPE_BT).isEnabled());

        wifiToggle.setEnabled(!explorers.get(Device.TYPE_WIFI).isBroken());
        wifiToggle.setVisibility(isWifiAllowed() ? View.VISIBLE : View.GONE);
        setChecked(wifiToggle, explorers.get(Device.TYPE_WIFI).isEnabled());
    }

    private void setChecked(CheckedTextView checked, boolean value) {
        checked.setChecked(value);

        // Each call swaps in the same filter, which reads both toggles live, so changing either
        // toggle re-filters the whole list. GPS (TYPE_GPS) is always shown. TYPE_BLE passes under both
        // the BT and BLE rules.
        adapter.setFilter(new DeviceListAdapter.Filter() {
            @Override
            public boolean shouldShow(Device device) {
                int type = device.getType();
                // For example, with type 2 and the Bluetooth toggle checked, a TYPE_BLE device
                // passes and a TYPE_BT device does not; with type 1 both pass. With type 3 only
                // GPS and WiFi devices can pass.
                return type == Device.TYPE_GPS ||
                        wifiToggle.isChecked() && type == Device.TYPE_WIFI && isWifiAllowed() ||
                        bluetoothToggle.isChecked() && ((isBleAllowed() && type == Device.TYPE_BLE) || (isBtAllowed() && (type == Device.TYPE_BLE || type == Device.TYPE_BT)));
            }
        });
    }

    @Override
    public void onItemClick(Device device) {
        // GPS entries and unsuitable devices go through a confirmation dialog that carries the
        // device, and confirming reaches saveDevice through onConfirm. Suitable devices are saved
        // directly.
        if (device.getType() == Device.TYPE_GPS) {
            ConfirmDialog<Device> dialog = ConfirmDialog.newInstance(getString(R.string.attention), getString(R.string.gps_restricted_functions), getString(R.string.ok), getString(R.string.cancel), null, device);
            dialog.show(getChildFragmentManager(), "confirm_dialog");
        } else if (device.isSuitable()) {
            saveDevice(device);
        } else {
            ConfirmDialog<Device> dialog = ConfirmDialog.newInstance(getString(R.string.attention), getString(R.string.warn_attempt_save_unknown_device), getString(R.string.ok), getString(R.string.cancel), null, device);
            dialog.show(getChildFragmentManager(), "confirm_dialog");
        }
    }

    /**
     * The device is persisted first. The wizard then jumps to the step tagged start_10 if the host
     * activity has one, or finishes otherwise. The host must be a WizardActivity for the cast to
     * succeed.
     */
    private void saveDevice(Device device) {
        ConnectionContext.saveDevice(getActivity(), device);
        WizardActivity activity = (WizardActivity) getActivity();
        if (activity.getTags().contains("start_10")) {
            activity.show("start_10");
        } else {
            activity.finish();
        }
    }

    @Override
    public void onExplored(Device device) {
        // The adapter only receives the device; whether it is shown depends on the filter
        // installed by setChecked.
        adapter.add(device);
    }

    @Override
    public void onUpdated(Device device) {
        adapter.update(device);
    }

    @Override
    public void onEnabled(DeviceExplorer explorer) {
        if (requestPermissions()) {
            startExploring(explorer.getId());
        }
    }

    private void checkPermissions() {
        // Without location permission the notice is shown, and tapping it asks for location
        // permissions; the answer comes back through onRequestPermissionsResult.
        if(!RuntimePermissionUtils.hasLocationPermission(getActivity())) {
            vLimitedFunctionalityNotification.setVisibility(View.VISIBLE);
            vLimitedFunctionalityNotification.setOnClickListener(v -> RuntimePermissionUtils.requestLocationPermissions(DeviceListWizardFragment.this));
        }
    }

    private boolean requestPermissions() {
        // Returns true unconditionally, so every caller guarded by it goes ahead; location
        // permission is asked for only from the notice.
        return true;
    }

    private boolean hasPermissions() {
        return RuntimePermissionUtils.hasLocationPermission(getActivity());
    }

    private void startExploring(int explorerType) {
        DeviceExplorer explorer = explorers.get(explorerType);
        // The toggle is checked and enabled only when a scan really starts here, and the progress
        // bar is shown in the same case.
        if (explorer.isEnabled() && !explorer.isExploring()) {
            explorer.explore(this);
            switch (explorerType) {
                case Device.TYPE_BT:
                    setChecked(bluetoothToggle, true);
                    bluetoothToggle.setEnabled(true);
                    break;
                case Device.TYPE_WIFI:
                    setChecked(wifiToggle, true);
                    wifiToggle.setEnabled(true);
                    break;
            }
            progressBarScan.setVisibility(View.VISIBLE);
        }
    }

    private void stopExploring(int explorerType) {
        DeviceExplorer explorer = explorers.get(explorerType);
        if (explorer.isExploring()) {
            explorer.stopExplore();
            switch (explorerType) {
                case Device.TYPE_BT:
                    setChecked(bluetoothToggle, false);
                    break;
                case Device.TYPE_WIFI:
                    setChecked(wifiToggle, false);
                    break;
            }
        }
        // The bar is recomputed from every explorer, even when this one was not scanning. For
        // example, stopping WiFi while Bluetooth still scans leaves the bar visible.
        progressBarScan.setVisibility(isExploring() ? View.VISIBLE : View.GONE);
    }

    private boolean isExploring() {
        for (DeviceExplorer explorer: explorers.values()) {
            if (explorer.isExploring()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDisabled(DeviceExplorer explorer) {
        stopExploring(explorer.getId());
    }

    @Override
    public void onDestroyView() {
        // Unbinding runs before super, while the toggles and progress bar that stopExploring
        // updates are still held.
        unbindFromExplorers();
        super.onDestroyView();
    }

    @Override
    public void onConnected(WifiInfo wifiInfo, NetworkInfo networkInfo) {

    }

    @Override
    public void onEmptyResult() {
        // When the brand check in isMeizu matches, an extra view is shown. If the phone is on a
        // WiFi network, a placeholder entry for the current network is also added.
        if (isMeizu()) {
            meizuView.setVisibility(View.VISIBLE);
        }
        boolean connectedToWifi = WifiUtils.isConnectedToWifi(getActivity());
        if (connectedToWifi) {
            adapter.add(Device.unknownNetworkDevice(getString(R.string.current_network)));
        }
    }

    @Override
    public void onConfirm(Object data) {
        // The data type tells the dialogs apart: a Device comes from onItemClick and is saved,
        // while an Integer is an explorer type from onToggleClick and opens that explorer's
        // settings screen.
        if (data instanceof Device) {
            saveDevice((Device)data);
        } else if (data instanceof Integer) {
            int type = (Integer)data;
            startActivity(explorers.get(type).getSettingsIntent(getActivity()));
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onNeutral() {

    }
}
