/*
 * Manages a Bluetooth Low Energy link to an OBD adapter through a single shared Connector
 * instance. Creating the instance starts a scan. Every result is broadcast, and the first device
 * that matches the requested address (or any device, when no address is set) picks an adapter
 * family from its name, loads that family's characteristic UUIDs into static fields, stops the
 * scan and opens a GATT connection. Once services are discovered, TX is subscribed for
 * notifications, commands go out on RX ending in a carriage return, and MODE switches the OBD_KIWI
 * family into stream mode. Notification text builds up until a '>' prompt, which completes the
 * oldest queued command; a disconnect clears all state and drops the shared instance.
 */
package com.selletra.pro.io.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.main_screen.connection.BTConnectionHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEConnector extends Connector {
    private static final String TAG = "BLEConnector";
    public static final int BLE_CONNECTOR_ID = 2;
    public static final String BLE_SCAN_DEVICE = "com.selletra.proio.connector.BLEConnector.SCAN_DEVICE";
    public static final String SCAN_EVENT_KEY = "SCAN_EVENT_KEY";
    public static final String ACTION_FOUND_DEVICE = "com.selletra.proio.connector.BLEConnector.foundDevice";
    public static final String ACTION_STOP_SCANNING = "com.selletra.proio.connector.BLEConnector.stopScanning";
    public static final String EXTRA_DEVICE = "BLE_EXTRA_DEVICE";
    /**
     * Delay of 40 seconds between scanDevices starting a scan and timeoutRunnable firing, unless
     * stopScanDevice removes the pending runnable first.
     */
    public static final int SCAN_TIMEOUT_MILLIS = 40000;
    public static final int CONNECTION_TIMEOUT = 0x0008; //Connection Timeout (hex: 0x08)
    public static final int CONNECTION_LMP_TIMEOUT = 0x0022; //Connection Failed to be Established / LMP Response Timeout (hex: 0x22)

    // OBD Devices
    private static final int OBD_KIWI = 0;
    /**
     * Adapter family codes stored in OBD_BLE_TYPE_ADAPTER; hasTruconnectCharacteristics and
     * onDescriptorWrite test OBD_KIWI.
     */
    private static final int OBD_VGATE = 1;
    private static final int OBD_LONAUTO = 2;

    // truConnect Basic UUIDS
    public static final UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID TRUCONNECT_SERVICE_UUID = UUID.fromString("175f8f23-a570-49bd-9627-815a6a27de2a");
    /**
     * Static, so they are shared by every instance; setupUUIDForConnection overwrites them each
     * time a device is matched, and later lookups in hasTruconnectCharacteristics and
     * setTruconnectCharacteristics use whichever family was chosen last.
     */
    private static UUID TX_UUID;
    private static UUID RX_UUID;
    private static UUID MODE_UUID;
    public static UUID CHAR_FIRMWARE_REV_UUID;
    public static UUID SERVICE_DEVICE_INFORMATION_UUID;
    /**
     * Services with this UUID are never used for TX/RX/MODE, even if they hold characteristics
     * with matching UUIDs.
     */
    private static final UUID OTA_SERVICE_UPGRADE_UUID = UUID.fromString("b2e7d564-c077-404e-9d29-b547f4512dce");
    public static final UUID OTA_CHAR_UPGRADE_CONTROL_POINT_UUID = UUID.fromString("48cbe15e-642d-4555-ac66-576209c50c1e");
    public static final UUID OTA_CHAR_DATA_UUID = UUID.fromString("db96492d-cf53-4a43-b896-14cbbf3bf4f3");

    /**
     * Created lazily by getBLEConnector and set back to null by both disconnect paths, so the next
     * getBLEConnector call builds a fresh instance, which starts a new scan.
     */
    private static BLEConnector connector;
    /**
     * Stops scanDevices from starting a second scan; only stopScanDevice clears it, and only when
     * the adapter is enabled and a scan callback is recorded.
     */
    private boolean mScanning;
    private BluetoothGatt mGatt;
    private Context context;
    private Handler handler;
    /**
     * Keyed by device name, so two devices with the same name overwrite each other; connect() uses
     * only the first non-null entry that HashMap iteration returns.
     */
    private Map<String, BLEDevice> scannedDevices = new HashMap<String, BLEDevice>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set true as soon as a scan result matches, before the GATT link exists, so that later
     * results cannot start a second connect(); both disconnect paths reset it.
     */
    private boolean isConnected;
    // Stops scanning and reports the end of the search when the scan times out.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            CmdScheduler.stopCMDScheduler(context);
            CmdScheduler.sendConnectionBroadcast(context, null, CmdScheduler.EVENT_TIMEOUT);
        }
    };

    private BluetoothManager mBluetoothManager;
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mModeCharacteristic;
    private BluetoothGattCharacteristic mOTAControlCharacteristic;
    private BluetoothGattCharacteristic mOTADataCharacteristic;

    /**
     * Holds reply targets from connect(Message); setTruconnectCharacteristics removes one and
     * reports DONE to it.
     */
    private LinkedList<Message> msgQueue = new LinkedList<>();
    /**
     * Commands written to RX, in send order; each '>' prompt in the notification stream removes
     * the oldest one.
     */
    private LinkedList<OBDResponse> cmdQueue = new LinkedList<>();
    /**
     * Set by listenConnection; its replyTo receives LISTEN, parsed responses and DISCONNECTED.
     * While it is null, notifications are still appended but never parsed.
     */
    private Message listenConnectionsSubscribers = null;
    /**
     * One adapter reply can arrive split across several notifications, so text is kept here until
     * a '>' prompt shows the reply is complete.
     */
    private StringBuffer responseBuffer = new StringBuffer();

    /**
     * Written as one unsigned byte to the MODE characteristic by setModeCharacteristics.
     */
    private final int MODE_STREAM = 1;
    public final int MODE_COMMAND_LOCAL = 2;
    public int MODE_COMMAND_REMOTE = 3;
    /**
     * Stays -1 until the first call to refreshTypeBLEAdapter; in every switch on it, -1 takes the
     * default branch.
     */
    private int OBD_BLE_TYPE_ADAPTER = -1;

    // OBD Kiwi
    private final String OBD_KIWI_TX = "cacc07ff-ffff-4c48-8fae-a9ef71b75e26";
    private final String OBD_KIWI_RX = "1cce1ea8-bd34-4813-a00a-c76e028fadcb";
    private final String OBD_KIWI_MODE = "20b9794f-da1a-4d14-8014-a0fb9cefb2f7";
    private final String OBD_KIWI_SERVICE_DEVICE_INFORMATION = "0000180A-0000-1000-8000-00805F9B34FB";
    private final String OBD_KIWI_CHAR_FIRMWARE_REV = "00002A26-0000-1000-8000-00805F9B34FB";

    // OBD Vgate
    private final String OBD_VGATE_TX = "00002af0-0000-1000-8000-00805f9b34fb";
    private final String OBD_VGATE_RX = "00002af1-0000-1000-8000-00805f9b34fb";
    private final String OBD_VGATE_MODE = "00002af3-0000-1000-8000-00805f9b34fb";
    private final String OBD_VGATE_SERVICE_DEVICE_INFORMATION = "000018f0-0000-1000-8000-00805f9b34fb";
    private final String OBD_VGATE_CHAR_FIRMWARE_REV = "00002902-0000-1000-8000-00805f9b34fb";

    // OBD Lonauto
    private final String OBD_LONAUTO_TX = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final String OBD_LONAUTO_RX = "0000fff2-0000-1000-8000-00805f9b34fb";
    private final String OBD_LONAUTO_MODE = "00002af3-0000-1000-8000-00805f9b34fb";
    private final String OBD_LONAUTO_SERVICE_DEVICE_INFORMATION = "000018f0-0000-1000-8000-00805f9b34fb";
    private final String OBD_LONAUTO_CHAR_FIRMWARE_REV = "00002902-0000-1000-8000-00805f9b34fb";

    private final int MODE_OFFSET = 0;

    /**
     * Set by connect(Message) so repeated connect requests are ignored; cleared on STATE_CONNECTED
     * and by both disconnect paths.
     */
    private boolean isConnecting = false;
    /**
     * Cleared on disconnect; while false, scan results are not acted on and write() drops
     * commands.
     */
    private boolean isLive;
    /**
     * Empty means the first scanned device is accepted; otherwise it must match the device
     * address, ignoring case.
     */
    private String macToConnect;

    /**
     * Only one command may be in flight: write() sets this flag, and a '>' prompt clears it once a
     * queued command has been matched.
     */
    private boolean waitForResponse = false;
    private ScanCallback mScanCallbackAfter21 = null;
    private CustomScanCallback mLeScanCallbackBelow21 = null;
    private BluetoothGattCallback mGattCallbacks = null;

    /**
     * Obtains BluetoothManager from the application context. Because macToConnect starts empty and
     * isLive starts true, the scan started here accepts any device onCommonScanResult sees, unless
     * connect(Message) sets an address first.
     */
    private BLEConnector(Context context) {
        super(context, TAG);

        this.context = context;
        this.handler = new Handler();
        mScanning = false;
        macToConnect = "";
        mBluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        isLive = true;

        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null) {
                scanDevices();
            }
        }
    }

    /**
     * Creates the instance if it is missing, so the result is never null.
     */
    @NonNull
    public static BLEConnector getBLEConnector(Context context) {
        return getBLEConnector(context, true);
    }

    /**
     * Synchronized so that concurrent callers share one instance; with isAutoCreate false it
     * returns null when no instance exists, for example after a disconnect.
     */
    @Nullable
    public static synchronized BLEConnector getBLEConnector(Context context, boolean isAutoCreate) {
        if (connector == null && isAutoCreate) {
            connector = new BLEConnector(context);
        }
        return connector;
    }

    /**
     * Always clears previously found devices, even when a scan is already running and no new one
     * is started. On API 21 and above the scan uses BluetoothLeScanner with no filters and default
     * settings; below that it uses startLeScan. Any pending timeout is removed before a new one is
     * posted, so only one is ever queued.
     */
    public void scanDevices() {
        scannedDevices.clear();
        Log.e("scan",mBluetoothAdapter.isEnabled()+":"+mScanning);
        if (BTConnectionHelper.isBTAdapterEnabled(context, mBluetoothAdapter)) {
            if (!mScanning) {
                mScanning = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mScanCallbackAfter21 = new MScanCallback();
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(null, new ScanSettings.Builder().build(), mScanCallbackAfter21);
                } else {
                    mLeScanCallbackBelow21 = new CustomScanCallback();
                    mBluetoothAdapter.startLeScan(mLeScanCallbackBelow21);
                }
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, SCAN_TIMEOUT_MILLIS);
            }
        }
    }

    /**
     * Shared handler for both scan callback types. Every result is broadcast, including repeats of
     * the same device. A result is acted on only while the link is live, and only when the address
     * matches or no address was requested; for example, a requested "AA:BB:CC:DD:EE:FF" matches a
     * reported "aa:bb:cc:dd:ee:ff".
     */
    private void onCommonScanResult(BluetoothDevice bluetoothDevice) {
        BLEDevice bleDevice = new BLEDevice(bluetoothDevice);
        Intent intent = new Intent(BLE_SCAN_DEVICE);
        intent.putExtra(SCAN_EVENT_KEY, ACTION_FOUND_DEVICE);
        intent.putExtra(EXTRA_DEVICE, bleDevice.getDevice());
        context.sendBroadcast(intent);
        if (isLive) {
            if (!macToConnect.isEmpty()) {
                if (macToConnect.equalsIgnoreCase(bleDevice.getDevice().getAddress())) {
                    // The family and UUIDs are set before the device is stored; connect() derives
                    // them again from the entry it picks.
                    refreshTypeBLEAdapter(bleDevice.getName());
                    setupUUIDForConnection(getOBD_BLE_TYPE_ADAPTER());
                    scannedDevices.put(bleDevice.getName(), bleDevice);
                    // Only the first accepted result goes on to connect; the flag is set before
                    // the scan stops, so results already in flight are ignored.
                    if (!isConnected) {
                        isConnected = true;
                        // The scan is stopped before connectGatt is called.
                        stopScanDevice();
                        connect();
                    }
                }
            } else {
                refreshTypeBLEAdapter(bleDevice.getName());
                setupUUIDForConnection(getOBD_BLE_TYPE_ADAPTER());
                scannedDevices.put(bleDevice.getName(), bleDevice);
                if (!isConnected) {
                    isConnected = true;
                    stopScanDevice();
                    connect();
                }
            }
        }

    }

    /**
     * Used on API 21 and above; callbackType and the scan record are ignored.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class MScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onCommonScanResult(result.getDevice());
        }

    }

    /**
     * Used below API 21; the signal strength and advertisement bytes are ignored.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class CustomScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            onCommonScanResult(bluetoothDevice);
        }
    }

    /**
     * Always cancels the timeout, even when the adapter is off. The fields are copied into locals
     * so that the null checks and the stop call use the same references. When the adapter is
     * disabled or no callback is recorded, mScanning keeps its value and no broadcast is sent.
     */
    public void stopScanDevice() {

        handler.removeCallbacks(timeoutRunnable);

        BluetoothAdapter bluetoothAdapter = mBluetoothAdapter;
        ScanCallback scanCallbackAfter21 = mScanCallbackAfter21;
        CustomScanCallback leScanCallbackBelow21 = mLeScanCallbackBelow21;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (scanCallbackAfter21 == null) {
                    return;
                }
                // Exceptions from stopScan are only logged, and the callback is still cleared
                // afterwards.
                try {
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallbackAfter21);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mScanCallbackAfter21 = null;
            } else {
                if (leScanCallbackBelow21 == null) {
                    return;
                }
                bluetoothAdapter.stopLeScan(leScanCallbackBelow21);
                mLeScanCallbackBelow21 = null;
            }
            mScanning = false;
            // The Intent is built with the BLE_SCAN_DEVICE action, but setAction replaces it, so
            // receivers see ACTION_STOP_SCANNING.
            Intent intent = new Intent(BLE_SCAN_DEVICE);
            intent.setAction(ACTION_STOP_SCANNING);
            context.sendBroadcast(intent);
        }

    }

    /**
     * Takes the first non-null stored device, derives its family and UUIDs from its name, and
     * opens GATT with autoConnect false. refreshDeviceCache is then called so that services are
     * read from the device rather than from a cache. Progress continues in MBluetoothGattCallback.
     */
    private void connect() {
        isLive = true;
        Log.e(TAG, "private void connect() from Thread = " + Thread.currentThread().getId());
        Logger.debug(context, TAG, "private void connect() from Thread = " + Thread.currentThread().getId());
        Logger.debug(context, TAG, "Number of devices=" + scannedDevices.size());
        for (Map.Entry<String, BLEDevice> item : scannedDevices.entrySet()) {
            String deviceName = item.getKey();
            Log.e(TAG, "deviceName=" + deviceName + " from Thread = " + Thread.currentThread().getId());
            Logger.debug(context, TAG, "deviceName=" + deviceName + " from Thread = " + Thread.currentThread().getId());

            refreshTypeBLEAdapter(deviceName);
            setupUUIDForConnection(getOBD_BLE_TYPE_ADAPTER());
            BLEDevice device = item.getValue();
            if (device != null) {
                mGattCallbacks = new MBluetoothGattCallback();
                mGatt = device.connectGatt(context, false, mGattCallbacks);
                refreshDeviceCache(mGatt);
                break;
            }
        }
    }

    /**
     * Called from onServicesDiscovered. Every service is checked, so if several qualify, each one
     * overwrites the stored characteristics and removes another waiting reply target.
     */
    private void getServices(BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        Logger.debug(context, TAG, "getServices" + services);
        for (BluetoothGattService service : services) {
            setConnectionCharacterisitics(service);
        }
    }

    /**
     * Null services and services without a UUID are skipped silently.
     */
    private void setConnectionCharacterisitics(BluetoothGattService service) {
        if (service == null) {
            return;
        }

        UUID uuid = service.getUuid();
        if (uuid == null) {
            return;
        }

        // The OTA upgrade service is skipped
        if (service.getUuid().compareTo(OTA_SERVICE_UPGRADE_UUID) != 0
                && hasTruconnectCharacteristics(service)) {
            Logger.debug(context, TAG, "setTruconnectCharacteristics");
            setTruconnectCharacteristics(service);
        }

    }

    private static void setFirmwareRevCharacteristics(BluetoothGattService service) {
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(CHAR_FIRMWARE_REV_UUID);
    }

    /**
     * A missing characteristic is only logged, and the previously stored field is kept.
     * Notifications are enabled on TX so that replies arrive in onCharacteristicChanged, and RX is
     * kept for command writes. At most one pending connect requester is told DONE per call.
     */
    private void setTruconnectCharacteristics(BluetoothGattService service) {
        BluetoothGattCharacteristic TxCharacteristic = service
                .getCharacteristic(TX_UUID);
        BluetoothGattCharacteristic RxCharacteristic = service
                .getCharacteristic(RX_UUID);
        BluetoothGattCharacteristic ModeCharacteristic = service
                .getCharacteristic(MODE_UUID);

        if (TxCharacteristic == null) {
            Log.e("ERROR_NO_TX_CHAR", "ERROR_NO_TX_CHAR,DATA_NONE");
            Logger.debug(context, TAG, "No txChar: Can not notify");
        } else {

            mTxCharacteristic = TxCharacteristic;
            Logger.debug(context, TAG, "setTruconnectCharacteristics: NOTIFY");
            setNotifyOnCharUpdate(mTxCharacteristic, true);
        }
        if (RxCharacteristic == null) {
            Log.e("ERROR_NO_RX_CHAR", "ERROR_NO_TX_CHAR, DATA_NONE");
        } else {
            mRxCharacteristic = RxCharacteristic;
        }
        if (ModeCharacteristic == null) {
            Log.e("ERROR_NO_MODE_CHAR", "ERROR_NO_MODE_CHAR, DATA_NONE");
        } else {
            mModeCharacteristic = ModeCharacteristic;
        }
        Message msg = msgQueue.poll();
        if (msg != null) {
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.DONE, "");
        }
    }

    /**
     * OBD_KIWI needs all three characteristics in the service; every other family accepts a
     * service holding any one of them. For example, a service with only RX_UUID qualifies for
     * OBD_VGATE but not for OBD_KIWI.
     */
    private boolean hasTruconnectCharacteristics(BluetoothGattService service) {
        boolean result = true;
        switch (getOBD_BLE_TYPE_ADAPTER()) {
            case OBD_KIWI:
                if (service.getCharacteristic(TX_UUID) == null
                        || service.getCharacteristic(RX_UUID) == null
                        || service.getCharacteristic(MODE_UUID) == null) {
                    result = false;
                }
                break;
            default:
                result = service.getCharacteristic(TX_UUID) != null
                        || service.getCharacteristic(RX_UUID) != null
                        || service.getCharacteristic(MODE_UUID) != null;
                break;
        }
        return result;
    }

    /**
     * Turns on local notification delivery, then writes the enable or disable value to every
     * descriptor of the characteristic. The return value is the result of the last descriptor
     * write, and it is false when there are no descriptors or no GATT link. Completed writes come
     * back through onDescriptorWrite.
     */
    private boolean setNotifyOnCharUpdate(BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean result = false;
        BluetoothGatt local = mGatt;
        if (local != null && characteristic != null) {
            local.setCharacteristicNotification(characteristic, enable);
            List<BluetoothGattDescriptor> descriptors = characteristic
                    .getDescriptors();
            for (BluetoothGattDescriptor descriptor : descriptors) {
                if (enable) {
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                result = local.writeDescriptor(descriptor);
            }
        }
        return result;
    }

    /**
     * The command is queued before it is written, so the '>' handler in onCharacteristicChanged
     * can pair the reply with it; a carriage return ends each command.
     */
    private void writeStringData(Message msg) {
        OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
        cmdQueue.add(cmd);
        if (!writeCharacteristic(mRxCharacteristic, cmd.getCmd() + "\r")) {
            cmdQueue.removeLastOccurrence(cmd);
            waitForResponse = false;
        }
    }

    /**
     * Receives GATT events for the link opened in connect(); this class drives connection,
     * discovery, mode acknowledgement and reply parsing.
     */
    private class MBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("bleconnector", status + " " + newState + " " + gatt + " " + listenConnectionsSubscribers);
            // On connect, service discovery is requested; the result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                Log.e(TAG, "CONNECTED");
                Logger.debug(context, TAG, "CONNECTED= " + Thread.currentThread().getId());
                // listen for onServicesDiscovered()
                isConnected = true;
                isConnecting = false;
                if (mGatt != null) {
                    mGatt.discoverServices();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Pending scheduled commands stop and the link is marked dead before any listener
                // is told.
                CmdScheduler.stopCMDScheduler(context);
                isLive = false;
                if (listenConnectionsSubscribers != null) {
                    int stateId = ConnectionContext.getConnectionContext().getTypeState().getId();
                    Log.e(TAG, "state = " + stateId);
                    // A reconnect is suggested only when the app state had not yet reached
                    // CONNECTED and the status is one of the two timeout codes. For example,
                    // status 0x08 while DEVICE_CONNECTING gives true; the same status after
                    // CONNECTED gives false.
                    boolean willBeReconnect = stateId < ConnectionContext.TypeState.CONNECTED.getId()
                            && (status == CONNECTION_TIMEOUT || status == CONNECTION_LMP_TIMEOUT);
                    handleStateChanged(listenConnectionsSubscribers.replyTo, ConnectionManagerService.State.DISCONNECTED,
                            "Listen connection unexpectedly snapped", willBeReconnect);


                } else {
                    // With no listener registered, a broadcast is sent only for a non-success
                    // status; a normal disconnect sends nothing.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        CmdScheduler.sendConnectionBroadcast(context, null, CmdScheduler.EVENT_TIMEOUT);
                    }
                }
                // Resets the same state as disconnect(), and also closes the GATT client.
                isConnecting = false;
                listenConnectionsSubscribers = null;
                msgQueue.clear();
                waitForResponse = false;
                cmdQueue.clear();
                scannedDevices.clear();
                stopScanDevice();

                setNotifyOnCharUpdate(mTxCharacteristic, false);
                // Above API 18 the no-argument abortReliableWrite is used; on 18 the
                // device-argument form is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mGatt.abortReliableWrite();
                } else {
                    mGatt.abortReliableWrite(mGatt.getDevice());
                }
                mGatt.disconnect();
                Log.e("mGatt", "disconnect2");
                isConnected = false;
                if (mGatt != null) {
                    // Closing releases the GATT client; nulling mGatt afterwards makes
                    // writeCharacteristic and setNotifyOnCharUpdate return false.
                    mGatt.close();
                }
                mGatt = null;
                mGattCallbacks = null;
                mScanCallbackAfter21 = null;
                mLeScanCallbackBelow21 = null;

                // Drops the shared instance, so the next getBLEConnector call creates a new
                // connector and starts a new scan.
                synchronized (BLEConnector.class) {
                    if (connector == BLEConnector.this) {
                        connector = null;
                    }
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Logger.debug(context, TAG, "onServicesDiscovered");
            getServices(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            switch (getOBD_BLE_TYPE_ADAPTER()) {
                case OBD_KIWI:
                    if (status == BluetoothGatt.GATT_SUCCESS && isLive && listenConnectionsSubscribers != null) {
                        handleStateChanged(listenConnectionsSubscribers.replyTo, ConnectionManagerService.State.LISTEN, "");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String data = characteristic.getStringValue(0);
            if (data.toCharArray()[0] == 1) {
                //send listen point back to CMD
                handleStateChanged(listenConnectionsSubscribers.replyTo, ConnectionManagerService.State.LISTEN, "");
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (characteristic.getUuid().equals(mTxCharacteristic.getUuid())) {
                Logger.debug(context, TAG, "onCharacteristicChanged tread=" + Thread.currentThread().getId() + " data" + characteristic.getStringValue(0));

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(mTxCharacteristic.getUuid())) {
                responseBuffer.append(characteristic.getStringValue(0));

                if (listenConnectionsSubscribers != null) {
                    // The comparison ignores case; a buffer holding both "STREAM_MODE" and ">" is
                    // the mode acknowledgement and is discarded without completing a command.
                    if (responseBuffer.toString().toUpperCase().contains("STREAM_MODE") && responseBuffer.toString().toUpperCase().contains(">")) {
                        Logger.debug(context, TAG, "STREAM_MODE tread=" + Thread.currentThread().getId());
                        responseBuffer.setLength(0);
                    } else {
                        // normal response

                        if (responseBuffer.indexOf(">") > -1) {
                            OBDResponse cmd = cmdQueue.poll();
                            if (cmd != null) {
                                // waitForResponse is cleared only when a queued command was
                                // present, so a prompt with no command pending leaves write()
                                // blocked as before.
                                waitForResponse = false;
                            }
                            OBDResponse response = new OBDResponse();
                            String buff = responseBuffer.toString();
                            String rawValue = buff.substring(0, buff.indexOf(">")).replaceAll(" ", "");
                            // The command passed here may be null when the prompt had no queued
                            // command.
                            handleRawLog(rawValue, response, cmd, listenConnectionsSubscribers.replyTo);
                            responseBuffer.setLength(0);

                        }
                    }

                }
            }

        }

    }

    /**
     * Sets the value as a string and tries once, then retries up to 10 more times, sleeping 200 ms
     * after each failed retry, so it can block the calling thread for about 2 seconds. It returns
     * false without trying when there is no link or no characteristic.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, String data) {
        boolean result = false;
        if (mGatt != null && characteristic != null) {
            characteristic.setValue(data);
            result = mGatt.writeCharacteristic(characteristic);

            int cnt = 0;
            while (!result && cnt < 10) {
                cnt++;
                result = mGatt.writeCharacteristic(characteristic);
                if (!result) {
                    Logger.debug(context, TAG, "writeCharacteristic:" + characteristic + " result: " + result);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only OBD_KIWI writes the mode byte, trying up to 10 times and sleeping 200 ms after every
     * attempt, including a successful one. Other families get LISTEN at once and a return value of
     * true. With no link or no MODE characteristic, the listener is sent DISCONNECTED and the
     * result is false.
     */
    private boolean setModeCharacteristics(int modeId) {
        boolean  result = true;
        switch (getOBD_BLE_TYPE_ADAPTER()) {
            case OBD_KIWI:
                result = false;
                if (mGatt != null && mModeCharacteristic != null) {
                    // The mode is stored as one unsigned byte at offset 0; MODE_STREAM (1) becomes
                    // 0x01, which onCharacteristicWrite recognises.
                    mModeCharacteristic.setValue((byte) modeId,
                            BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    int cnt = 0;
                    while (!result && cnt < 10) {
                        cnt++;
                        result = mGatt.writeCharacteristic(mModeCharacteristic);
                        Logger.debug(context, TAG, "write setModeCharacteristics:" + result);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Logger.debug(context, TAG, "Error set mode from Thread = " + Thread.currentThread().getId() + " mGatt =" + mGatt + "mModeCharacteristic=" + mModeCharacteristic);
                    handleStateChanged(listenConnectionsSubscribers.replyTo, ConnectionManagerService.State.DISCONNECTED,
                            "Listen connection unexpectedly mGatt: " + mGatt + "mModeCharacteristic" + mModeCharacteristic);
                }

                break;
            default:
                handleStateChanged(listenConnectionsSubscribers.replyTo, ConnectionManagerService.State.LISTEN, "");

                break;
        }

        return result;

    }

    @Override
    public synchronized boolean connect(Message msg) throws ConnectorBusyException, ConnectionFailException {
        if (!isConnecting) {
            isConnecting = true;
            Log.e(TAG, "Connect from Thread = " + Thread.currentThread().getId());
            Logger.debug(context, TAG, "Connect from Thread = " + Thread.currentThread().getId());
            Message msg2 = Message.obtain();
            msg2.replyTo = msg.replyTo;
            msgQueue.add(msg2);
            ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, "");
            // The address is read from the "Address" key. If a scan is already running,
            // scanDevices starts nothing new, and results from the running scan are checked
            // against this address.
            macToConnect = msg.getData().getString("Address");
            scanDevices();
        }
        return false;
    }

    @Override
    public void listenConnection(Message msg, OBDResponse response) throws ConnectorBusyException {
        Logger.debug(context, TAG, "listenConnection from Thread = " + Thread.currentThread().getId() + " isConnected=" + isConnected);
        if (isConnected) {
            waitForResponse = false;
            Message msg2 = Message.obtain();
            msg2.replyTo = msg.replyTo;
            listenConnectionsSubscribers = msg2;
            setModeCharacteristics(MODE_STREAM);
        }
    }

    @Override
    public void stopListen() {

    }

    @Override
    public void disconnect() {
        isLive = false;
        msgQueue.clear();
        waitForResponse = false;
        isConnecting=false;

        listenConnectionsSubscribers = null;
        cmdQueue.clear();
        scannedDevices.clear();
        stopScanDevice();
        setNotifyOnCharUpdate(mTxCharacteristic, false);
        if (mGatt != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mGatt.abortReliableWrite();
            } else {
                mGatt.abortReliableWrite(mGatt.getDevice());
            }
            mGatt.disconnect();
            Log.e("mGatt", "disconnect");
            isConnected = false;

            scannedDevices.clear();
        }
        // Dropped at once, so a new instance can be created while the old link's callback is still
        // pending.
        connector = null;
    }

    /**
     * Calls the non-public BluetoothGatt refresh method by reflection; any failure, such as the
     * method not existing, is logged and returns false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        try {
            final Method bluetoothGattMethod = gatt.getClass().getMethod(
                    "refresh");
            if (bluetoothGattMethod != null) {
                result = (Boolean) bluetoothGattMethod.invoke(gatt);
            }
        } catch (Exception ex) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return result;
    }

    /**
     * Calls the non-public removeBond method on the device by reflection; it returns false when
     * the call throws.
     */
    private boolean removeBond(BluetoothDevice bondDevice) {
        boolean result = false;
        try {
            final Method removeBondMethod = bondDevice.getClass().getMethod(
                    "removeBond");
            if (removeBondMethod != null) {
                result = (Boolean) removeBondMethod.invoke(bondDevice);
            }
        } catch (Exception ex) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return result;
    }

    @Override
    public int getConnectorId() {
        return BLE_CONNECTOR_ID;
    }

    @Override
    public synchronized void write(Message msg) throws Exception {
        Log.e("ConnectorBLE", "write");
        OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
        Logger.debug(context, TAG, "write cmd= " + cmd.getCmd() + " tread=" + Thread.currentThread().getId() + "wait/isDisc=" + waitForResponse + "/" + isLive);
        if (!waitForResponse) {
            if (isLive) {
                waitForResponse = true;
                Logger.debug(context, TAG, "write after setUp read mTxCharacteristic");
                writeStringData(msg);
            }
        }
    }

    /**
     * Matches the lowercased name by substring, and the first branch wins, so a name matching both
     * tests maps to OBD_KIWI; any other name falls back to OBD_VGATE.
     */
    private void refreshTypeBLEAdapter(String deviceName) {
        if (deviceName.toLowerCase().contains("kiwi")) {
            setOBD_BLE_TYPE_ADAPTER(OBD_KIWI);
        } else if (deviceName.toLowerCase().contains("lonauto")) {
            setOBD_BLE_TYPE_ADAPTER(OBD_LONAUTO);
        } else {
            setOBD_BLE_TYPE_ADAPTER(OBD_VGATE);
        }
    }

    private int getOBD_BLE_TYPE_ADAPTER() {
        return OBD_BLE_TYPE_ADAPTER;
    }

    private void setOBD_BLE_TYPE_ADAPTER(int OBD_BLE_TYPE_ADAPTER) {
        this.OBD_BLE_TYPE_ADAPTER = OBD_BLE_TYPE_ADAPTER;
    }

    /**
     * Writes the shared static UUID fields. The value -1 and unknown codes take the default
     * branch; OBD_LONAUTO and OBD_VGATE share the same MODE, firmware and device-information UUIDs
     * and differ only in TX and RX.
     */
    private void setupUUIDForConnection(int type) {
        switch (type) {
            case OBD_KIWI:
                TX_UUID = UUID.fromString(OBD_KIWI_TX);
                RX_UUID = UUID.fromString(OBD_KIWI_RX);
                MODE_UUID = UUID.fromString(OBD_KIWI_MODE);
                CHAR_FIRMWARE_REV_UUID = UUID.fromString(OBD_KIWI_CHAR_FIRMWARE_REV);
                SERVICE_DEVICE_INFORMATION_UUID = UUID.fromString(OBD_KIWI_SERVICE_DEVICE_INFORMATION);
                break;
            case OBD_LONAUTO:
                TX_UUID = UUID.fromString(OBD_LONAUTO_TX);
                RX_UUID = UUID.fromString(OBD_LONAUTO_RX);
                MODE_UUID = UUID.fromString(OBD_LONAUTO_MODE);
                CHAR_FIRMWARE_REV_UUID = UUID.fromString(OBD_LONAUTO_CHAR_FIRMWARE_REV);
                SERVICE_DEVICE_INFORMATION_UUID = UUID.fromString(OBD_LONAUTO_SERVICE_DEVICE_INFORMATION);
                break;
            default:
                TX_UUID = UUID.fromString(OBD_VGATE_TX);
                RX_UUID = UUID.fromString(OBD_VGATE_RX);
                MODE_UUID = UUID.fromString(OBD_VGATE_MODE);
                CHAR_FIRMWARE_REV_UUID = UUID.fromString(OBD_VGATE_CHAR_FIRMWARE_REV);
                SERVICE_DEVICE_INFORMATION_UUID = UUID.fromString(OBD_VGATE_SERVICE_DEVICE_INFORMATION);
                break;
        }
    }

}
