/*
 * Lists devices the user can pick for the connection: classic Bluetooth, BLE, or Wi-Fi access
 * points. It shows stored devices first, then fills the list from scans. The transport comes from
 * the IS_WIFI_DEVICES extra and from the stored connection_mode, where "2" means BLE. Choosing a
 * device stores it with ConnectionContext.saveDevice and finishes with RESULT_OK, putting the
 * value that call returns under EXTRA_DEVICE_ADDRESS. Devices that are not suitable first pass
 * through a ConfirmDialog, whose onConfirm callback takes the same path.
 */
package com.selletra.pro.gui.preferences;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.main_screen.connection.BTConnectionHelper;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.gui.view.ScanStateView;
import com.selletra.pro.io.connector.BLEConnector;
import com.selletra.pro.util.BluetoothDeviceExplorer;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.DeviceListAdapter;
import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.List;
import java.util.Set;

public class DeviceListActivity extends FragmentActivity implements ConfirmDialog.OnButtonClickListener {

    // Debugging
    private static final String TAG = "DeviceListActivity";
    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Request code for the system Bluetooth-enable prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 0;
    private BluetoothAdapter mBtAdapter;

    public static final String IS_WIFI_DEVICES = "IS_WIFI_DEVICES";
    public static final String IS_KIWI_DEVICES = "IS_KIWI_DEVICES";
    /**
     * Becomes false after the first enable prompt. It is never reset here, so each instance shows
     * the system prompt at most once and afterwards only shows a toast.
     */
    private boolean isFirstTryConnectBT = true;

    // Member fields
    private RecyclerView deviceList;

    private DeviceListAdapter deviceListAdapter;

    private View scanProgressView;
    private ScanStateView scanStateView;

    private boolean isWifi = false;
    private boolean isBLE = false;

    private List<ScanResult> results;
    private WifiManager wifi;

    private BroadcastReceiver wifiReceiver;

    private boolean isScanStarted = false;
    private boolean isScanPaused = false;

    /**
     * Suitable devices are chosen at once. Others open a dialog that carries the device as its
     * data, so confirming passes it to onConfirm.
     */
    private final DeviceListAdapter.OnItemClickListener mDeviceClickListener = new DeviceListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Device device) {
            if (device.isSuitable()) {
                onDeviceClick(device);
            } else {
                ConfirmDialog<Device> dialog = ConfirmDialog.newInstance(getString(R.string.attention),
                        getString(R.string.warn_attempt_save_unknown_device), getString(R.string.ok),
                        getString(R.string.cancel), null, device);
                dialog.show(getSupportFragmentManager(), "confirm_dialog");
            }
        }
    };


    /**
     * Stops whichever scan belongs to the current mode. Classic mode cancels adapter discovery.
     * BLE mode on API 18+ stops the BLEConnector scan. Wi-Fi mode stops nothing.
     */
    private void onDeviceClick(Device device) {
        // Create the result Intent and include the saved device
        Intent intent = new Intent();
        // The extra holds whatever saveDevice returns for this device.
        String deviceString = ConnectionContext.saveDevice(this, device);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceString);
        if (!isWifi && !isBLE) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();
        } else if (isBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BLEConnector.getBLEConnector(this).stopScanDevice();
        }
        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Nameless devices get a placeholder name before they are added. The first suitable device
     * switches the scan view to SUITABLE_FOUND.
     */
    private void addDevice(Device device) {
        if (device.getName() == null) {
            device.setName(getString(R.string.unknown_device));
        }
        deviceListAdapter.add(device);
        if (device.isSuitable()) {
            scanStateView.setState(ScanStateView.State.SUITABLE_FOUND);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // On API 18+ the adapter is taken from BluetoothManager. If that throws or gives null, the
        // finally block falls back to the default adapter.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBtAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mBtAdapter == null) {
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        // If the adapter is null, then Bluetooth is not supported
        if (mBtAdapter == null) {
            // This check runs before the mode is read, so without a Bluetooth adapter the activity
            // closes even in Wi-Fi mode.
            finish();
            return;
        }
        setContentView(R.layout.device_list);
        isWifi = getIntent().getBooleanExtra(IS_WIFI_DEVICES, false);
        // Clears the flag, so later reads of this intent's extra return false.
        getIntent().removeExtra(IS_WIFI_DEVICES);
        // A missing mode defaults to "1", so BLE is used only when the stored value is exactly
        // "2".
        isBLE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("connection_mode", "1").equalsIgnoreCase("2");

        scanProgressView = findViewById(R.id.pb_scan);
        scanStateView = (ScanStateView) findViewById(R.id.scan_state_view);
        scanStateView.setListener(new ScanStateView.ScanStateViewListener() {
            @Override
            public void onDeviceClick(Device device) {
                DeviceListActivity.this.onDeviceClick(device);
            }

            @Override
            public void onDetailsClick() {
                // This dialog has null data, so confirming it reaches onConfirm with null and
                // selects nothing.
                ConfirmDialog<Device> dialog = ConfirmDialog.newInstance(null,
                        getString(R.string.msg_gps_limited_functionality), getString(R.string.close), null, null, null);
                dialog.show(getSupportFragmentManager(), "confirm_dialog");
            }
        });

        // Initialize the device list
        deviceList = (RecyclerView) findViewById(R.id.paired_devices);

        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        deviceListAdapter = new DeviceListAdapter(this);
        deviceListAdapter.setOnItemClickListener(mDeviceClickListener);

        if (!isWifi) {
            // Keep only suitable saved devices of the current Bluetooth type (TYPE_BLE = BLE, TYPE_BT = classic)
            List<Device> savedDevices = ConnectionContext.getSavedDevices(this);
            // The loop runs backwards so that remove(i) shifts only entries already checked.
            // Removing index 3 of 5 leaves indexes 0 to 2 untouched for the next steps.
            for (int i = savedDevices.size() - 1; i >= 0; i--) {
                Device device = savedDevices.get(i);
                if (!device.isSuitable()){
                    savedDevices.remove(i);
                }else if(isBLE && device.getType() == Device.TYPE_BLE){

                }else if (!isBLE && device.getType() == Device.TYPE_BT){

                }else {
                    savedDevices.remove(i);
                }
            }
            deviceListAdapter.setDevices(savedDevices);
        }

        deviceList.setAdapter(deviceListAdapter);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Wi-Fi scanning needs no Bluetooth. BLE needs API 18+ and an enabled adapter. Every other
        // case uses classic discovery and registers its receiver before checking the adapter.
        if (isWifi) {
            initWiFi();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isBLE) {
            if (BTConnectionHelper.isBTAdapterEnabled(this, mBtAdapter)) {
                initBLE();
            } else {
                requestEnableBT();
            }
        } else {
            prepareBeforeCheckBT();
            if (BTConnectionHelper.isBTAdapterEnabled(this, mBtAdapter)) {
                init();
            } else {
                requestEnableBT();
            }
        }
        setTitle(R.string.title_available_devices);
    }

    /**
     * Starts the system enable prompt the first time. Later calls only show a toast. Any failure
     * is logged and reported with a different toast.
     */
    public void requestEnableBT() {
        try {
            Logger.debug(this, TAG, "EnableBT");
            if (isFirstTryConnectBT) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                isFirstTryConnectBT = false;
            } else Toast.makeText(this, R.string.disaledBT, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.error(getApplicationContext(), TAG, e.getMessage(), e);
            Toast.makeText(this, R.string.bt_enable_failed, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        boolean isGPS = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps");
        ConnectionContext.getConnectionContext().appendCommandLog("start scan  isGps = " + isGPS, 0);
        Logger.rawData(this, "start scan ", "isGps = " + isGPS);
        if (isScanPaused) {
            isScanPaused = false;
            if (isWifi) {
                registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifi.startScan();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isBLE) {
                initBLE();
            } else {
                prepareBeforeCheckBT();
                doDiscovery();
            }
        }
    }

    /**
     * Replaces mBtAdapter with the default adapter. It registers mReceiver for found, started and
     * finished events, which must happen before discovery starts or results would be missed.
     */
    private void prepareBeforeCheckBT() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Each receiver is unregistered in its own try block. If one was never registered,
        // unregisterReceiver throws, and catching it lets the remaining steps still run.
        isScanPaused = isScanStarted;
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && BLEBroadcastReceiver != null) {
                unregisterReceiver(BLEBroadcastReceiver);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // If the user enables Bluetooth, the scan for the current mode starts. If the user
            // declines, the activity finishes with the RESULT_CANCELED set in onCreate.
            case REQUEST_ENABLE_BT: {
                if (resultCode == Activity.RESULT_OK) {
                    if (!isBLE) {
                        prepareBeforeCheckBT();
                        init();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        initBLE();
                    }
                } else {
                    finish();
                    Toast.makeText(this, R.string.disaledBT, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }


    /**
     * Paired devices are listed first as type 1. Discovery then adds unpaired ones through
     * mReceiver.
     */
    private void init() {
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                addDevice(new Device(device.getName(), device.getAddress(), Device.TYPE_BT));
            }
        }
        doDiscovery();
        isScanStarted = true;
        scanProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the BLE devices that BLEConnector's scan reports through its broadcasts.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBLE() {
        registerReceiver(BLEBroadcastReceiver, new IntentFilter(BLEConnector.BLE_SCAN_DEVICE));
        BLEConnector.getBLEConnector(this).scanDevices();
        isScanStarted = true;
        scanStateView.setState(ScanStateView.State.SCAN_STARTED);
        scanProgressView.setVisibility(View.VISIBLE);
    }

    private void doDiscovery() {
        this.setTitle(R.string.scanning);
        // A discovery already running is cancelled so that startDiscovery begins a new one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        try {
            mBtAdapter.startDiscovery();
            scanStateView.setState(ScanStateView.State.SCAN_STARTED);
        } catch (Exception e) {
            Logger.error(getApplicationContext(), TAG, "Exeption during startDiscovery(): " + e.getMessage());
        }
    }

    /**
     * Turns Wi-Fi on if it is off, then requests a scan. Each SCAN_RESULTS_AVAILABLE broadcast
     * re-reads the full result list and adds every access point with SSID as name, BSSID as
     * address and type 3.
     */
    private void initWiFi() {
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
        wifi.startScan();
        scanStateView.setState(ScanStateView.State.SCAN_STARTED);

        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results = wifi.getScanResults();
                for (ScanResult result : results) {
                    addDevice(new Device(result.SSID, result.BSSID, Device.TYPE_WIFI));
                }
            }
        };

        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        isScanStarted = true;
        scanProgressView.setVisibility(View.VISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private final BroadcastReceiver BLEBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String scanEventKey = intent.getStringExtra("SCAN_EVENT_KEY");
            if ("com.selletra.proio.connector.BLEConnector.foundDevice".equals(scanEventKey)) {
                BluetoothDevice device = intent.getParcelableExtra("BLE_EXTRA_DEVICE");
                addDevice(new Device(device.getName(), device.getAddress(), Device.TYPE_BLE));
            } else if ("com.selletra.proio.connector.BLEConnector.stopScanning".equals(scanEventKey)) {
            }
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * restarts discovery when it is finished
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i("Activity", "Action " + action);
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                Log.i("Activity", "bluetoothDevice " + device.getName() + " " + device.getBondState());
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Unpaired devices are typed from BluetoothDeviceExplorer.isBle: TYPE_BLE for BLE, TYPE_BT
                    // otherwise. This matches the filter applied to saved devices.
                    addDevice(new Device(device.getName(), device.getAddress(),
                            BluetoothDeviceExplorer.isBle(device) ? Device.TYPE_BLE : Device.TYPE_BT));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setTitle(R.string.select_device);
                // Restarting on every finish keeps discovery running until onPause or a device
                // selection cancels it.
                mBtAdapter.startDiscovery();
            }
        }
    };

    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    public void onConfirm(Object data) {
        if (data != null && data instanceof Device) {
            onDeviceClick((Device) data);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNeutral() {
    }

}
