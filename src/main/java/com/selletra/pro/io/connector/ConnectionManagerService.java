/*
 * Bound Android service that receives connection instructions through a Messenger and runs them
 * one at a time on a background HandlerThread. IncomingThreadHandler maps each message's what to
 * an Instruction and calls getConnection, writeMessage, closeConnection or startListen. Each of
 * these picks a connector singleton from the connection_mode preference through chooseConnector
 * and stores it in the connector field. Results and state changes go back to the sender's replyTo
 * Messenger through the connector's handleStateChanged and handleCommandDone. A static ignore
 * list, shared by all instances, keeps writes whose command starts with a listed prefix away from
 * the connector, and unbinding disconnects each connector found and stops the service.
 */
package com.selletra.pro.io.connector;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.IOHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.MyService;
import com.selletra.pro.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class responsible for controlling connections
 */
public class ConnectionManagerService extends MyService {

    private static final String tag = "ConnectionManagerService";
    /**
     * Static and shared by all instances. CopyOnWriteArrayList lets getIgnoredList readers and
     * removeKeyIgnoredList work without a lock, while setIgnoreList and isIgnoredMessage lock on
     * the list itself so a check never sees the list half rebuilt.
     */
    private static final List<String> ignoredList = new CopyOnWriteArrayList<>();
    /**
     * Reassigned by every instruction to whatever chooseConnector returns; it is only touched from
     * methods called by the handler thread.
     */
    private Connector connector;
    private Messenger mServiceMessenger;
    private HandlerThread mServiceThread;
    /**
     * Pause in milliseconds before each WRITE_MESSAGE; because instructions run one at a time, it
     * also delays everything queued behind that write.
     */
    private int delay;

    /**
     * Replaces the whole list. Duplicates are dropped before trimming, then each non-null,
     * non-blank value is trimmed and added. Example: {"ATZ", "ATZ", "", "  "} gives ["ATZ"].
     */
    public static void setIgnoreList(String[] list) {
        synchronized (ignoredList) {
            ignoredList.clear();

            HashSet<String> set = new HashSet<>(Arrays.asList(list));

            for (String value : set) {
                if (value != null && value.trim().length() > 0) {
                    ignoredList.add(value.trim());
                }
            }
        }
    }

    /**
     * Returns the live shared list, not a copy, so callers see later changes.
     */
    public static List<String> getIgnoredList() {
        return ignoredList;
    }

    /**
     * Trims the key first so it matches the trimmed entries setIgnoreList stores; only the first
     * equal entry is removed.
     */
    public static void removeKeyIgnoredList(String key) {
        ignoredList.remove(key.trim());
    }

    /**
     * When the connection mode matches no connector, nothing happens and the sender gets no reply.
     */
    private void startListen(Message msg, OBDResponse respone) {
        connector = chooseConnector(msg);

        if (connector != null) {

            try {

                connector.listenConnection(msg, respone);
            } catch (Connector.ConnectorBusyException e) {
                // A listen message without an OBDResponse in its bundle gets a fresh one, so the
                // busy error still has a response to travel in.
                if (respone == null) {
                    respone = new OBDResponse();
                }
                respone.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());
                respone.setErrorMessage(e.getMessage());

                // Reports the failure to the sender as LISTEN_CONNECTION with ErrorCode ERROR and
                // the exception text.
                connector.handleCommandDone(null, msg.replyTo, Instruction.LISTEN_CONNECTION.getValue(),
                        ErrorCode.ERROR.getValue(), e.getMessage(), respone);
            }
        }
    }

    private void writeMessage(Message msg, OBDResponse response) {

        connector = chooseConnector(msg);
        try {
            // Sleeps on the handler thread before the ignore check, so ignored commands are
            // delayed too; a delay of 0 skips the sleep.
            if (delay != 0) {
                Thread.sleep(delay);
            }
            // Ignored commands never reach the connector; the sender gets a synthetic error
            // response with IGNORED_COMMAND, what RAW_RESULT, and the original command and tag copied over.
            if (!isIgnoredMessage(msg)) {

                connector.write(msg);
            } else {
                // The caller's command, read under the same "OBDResponse" key; it is null when the
                // bundle lacks it, and then no command or tag is copied.
                OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
                OBDResponse respone = new OBDResponse();
                // ErrorCode does not override toString, so the response and the bundle both carry
                // the enum name "IGNORED_COMMAND".
                respone.setErrorMessage(ErrorCode.IGNORED_COMMAND.toString());
                respone.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());
                // The WRITE_MESSAGE code set here is overwritten with RAW_RESULT before sending,
                // so the sender receives it as a raw result.
                Message m = Message.obtain(null, Instruction.WRITE_MESSAGE.getValue());
                Bundle data = new Bundle();
                data.putString("ErrorMessage", ErrorCode.IGNORED_COMMAND.toString());
                data.putSerializable("OBDResponse", respone);
                if (cmd != null) {
                    respone.setCmd(cmd.getCmd());
                }
                respone.setRawValueTransport("");
                if (cmd != null) {
                    respone.TAG_RESPONSE_TO = cmd.TAG_RESPONSE_TO;
                }
                m.what = CmdScheduler.RAW_RESULT;
                m.setData(data);
                msg.replyTo.send(m);
            }
        } catch (Exception e) {
            // Any exception from the sleep, the connector write or sending the synthetic reply is
            // reported to replyTo as a WRITE_MESSAGE ERROR carrying the exception text.
            response.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());
            response.setErrorMessage(e.getMessage());
            connector.handleCommandDone(null, msg.replyTo, Instruction.WRITE_MESSAGE.getValue(),
                    ErrorCode.ERROR.getValue(), e.getMessage(), response);
        }

    }

    /**
     * Prefix match against the trimmed entries: a command "ATZ" is ignored when the list holds
     * "AT" or "ATZ", but not when it holds only "ATZ1".
     */
    private boolean isIgnoredMessage(Message msg) {
        boolean isIgnored = true;

        OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
        if (cmd != null) {
            String message = cmd.getCmd();
            synchronized (ignoredList) {
                for (String item : ignoredList) {
                    if (message.startsWith(item)) {
                        return isIgnored;
                    }
                }
            }
            return false;
        }
        // a message without a command counts as ignored
        return isIgnored;
    }

    @SuppressLint("LongLogTag")
    private void closeConnection(Message msg) {
        // Disconnects only the connector the current mode selects; onUnbind is where every
        // connector is closed.
        connector = chooseConnector(msg);
        connector.disconnect();
    }

    /**
     * Returns the connector singleton for the id parsed from connection_mode and also writes it to
     * the connector field; an id with no matching case leaves both null.
     */
    private Connector chooseConnector(Message msg) {
        int connectionId = IOHelper.getConnectionType(this);
        connector = null;

        switch (connectionId) {
            case WiFiConnector.WIFI_CONNECTOR_ID:
                connector = WiFiConnector.getInstance(this.getApplicationContext());
                break;
            case BluetoothConnector.BLUETOOTH_CONNECTOR_ID:
                connector = BluetoothConnector.getInstance(this.getApplicationContext());
                break;
            case BLEConnector.BLE_CONNECTOR_ID:
                // BLE needs API 18 (JELLY_BEAN_MR2); on older devices the BLE mode falls back to
                // the classic Bluetooth connector.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    connector = BLEConnector.getBLEConnector(this.getApplicationContext());
                } else {
                    connector = BluetoothConnector.getInstance(this.getApplicationContext());
                }
                break;
            case VinLiConnector.CONNECTOR_ID:
                connector = VinLiConnector.getInstance(this.getApplicationContext());
                break;
            case GPSConnector.CONNECTOR_ID:
                connector = GPSConnector.getInstance(this.getApplicationContext());
                break;
            case DemoConnector.CONNECTOR_ID:
                connector = DemoConnector.getInstance(this.getApplicationContext());
                break;
        }

        return connector;
    }

    private void getConnection(Message msg, OBDResponse response) {
        connector = chooseConnector(msg);

        if (connector != null) {
            try {

                // Only a true result reports DONE; when connect returns false, this method sends
                // nothing.
                if (connector.connect(msg)) {
                    connector.handleStateChanged(msg.replyTo, State.DONE, "");
                }
            } catch (Connector.ConnectorBusyException e) {
                // A busy connector is reported as DISCONNECTED, with "Busy error" directly
                // followed by the exception message and no separator.
                connector.handleStateChanged(msg.replyTo, ConnectionManagerService.State.DISCONNECTED,
                        "Busy error" + e.getMessage());
            } catch (IllegalArgumentException | Connector.ConnectionFailException e) {
                // Invalid arguments and failed connects are both reported as CONNECTING_FAIL with
                // the exception text.
                connector.handleStateChanged(msg.replyTo, State.CONNECTING_FAIL, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(this, tag, "onDestroy");
        if (mServiceThread != null) {
            // quit stops the looper and discards any instructions still queued.
            mServiceThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String vDelay = this.getResources().getString(R.string.default_delay_value);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string and the resource default applies when it is unset;
        // a non-numeric value makes parseInt throw during onCreate.
        delay = Integer.parseInt(sharedPreferences.getString(this.getString(R.string.key_write_delay), vDelay));
        Log.e("ConnManagerService", "delay " + delay);
        Logger.debug(this, tag, "onCreate");
        // One background thread handles all instructions in arrival order, so connect, write,
        // listen and close never overlap within this service.
        mServiceThread = new HandlerThread("ConnectionManagerServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        mServiceThread.start();
        IncomingThreadHandler mServiceHandler = new IncomingThreadHandler(mServiceThread.getLooper(), this);
        mServiceMessenger = new Messenger(mServiceHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(this, tag, "onBind");
        // Clients receive a binder for the messenger built in onCreate and send Instruction ids as
        // Message.what.
        return mServiceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(this, tag, "onUnbind");
        boolean result = super.onUnbind(intent);
        // Each lookup here passes false and is checked for null; a connector whose lookup returns
        // null is skipped.
        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance(this.getApplicationContext(), false);
        if (bluetoothConnector != null) {
            bluetoothConnector.disconnect();
        }
        WiFiConnector wifiConnector = WiFiConnector.getInstance(this.getApplicationContext(), false);
        if (wifiConnector != null) {
            wifiConnector.disconnect();
        }

        // The BLE lookup runs only on API 18 and above, matching the version check in
        // chooseConnector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BLEConnector bleConnector = BLEConnector.getBLEConnector(this.getApplicationContext(), false);
            if (bleConnector != null) {
                bleConnector.disconnect();
            }
        }

        DemoConnector demoConnector = DemoConnector.getInstance(this.getApplicationContext(), false);
        if (demoConnector != null) {
            demoConnector.disconnect();
        }
        VinLiConnector vinLiConnector = VinLiConnector.getInstance(this.getApplicationContext(), false);
        if (vinLiConnector != null) {
            vinLiConnector.disconnect();
        }

        GPSConnector gpsConnector = GPSConnector.getInstance(this.getApplicationContext(), false);
        if (gpsConnector != null) {
            gpsConnector.disconnect();
        }
        // Android calls onUnbind after all clients have unbound, so the service stops itself and a
        // later bind runs onCreate again with a new thread.
        stopSelf();

        return result;
    }

    /**
     * Ids 101 to 104 are the Message.what values clients send to request each action.
     */
    public enum Instruction {
        GET_CONNECTION(101),
        CLOSE_CONNECTION(102),
        WRITE_MESSAGE(103),
        LISTEN_CONNECTION(104);

        private final int id;

        Instruction(int id) {
            this.id = id;
        }

        /**
         * Get Enum Value by id or NULL
         */
        public static Instruction getEnum(int id) {
            // Linear scan; an unknown id returns null, and handleMessage then does nothing.
            for (Instruction v : values()) {
                if (v.getValue() == id) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Get Int value
         */
        public int getValue() {
            return id;
        }
    }

    /**
     * Connection states 0 to 5 passed to handleStateChanged; getEnum returns null for any other
     * id.
     */
    public enum State {
        CONNECTING(0),
        DONE(1),
        LISTEN(2),
        LISTEN_BREAK(3),
        DISCONNECTED(4),
        CONNECTING_FAIL(5);

        private final int id;

        State(int id) {
            this.id = id;
        }

        /**
         * Get Enum Value by id or NULL
         */
        public static State getEnum(int id) {
            for (State v : values()) {
                if (v.getValue() == id) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Get Int value
         */
        public int getValue() {
            return id;
        }
    }

    /**
     * Result codes 301 to 304; this range does not overlap Instruction's 101 to 104 or State's 0
     * to 5.
     */
    public enum ErrorCode {
        SUCCESS(301),
        ERROR(302),
        LISTEN_TIMEOUT(303),
        IGNORED_COMMAND(304);

        private final int id;

        ErrorCode(int id) {
            this.id = id;
        }

        /**
         * Get Enum Value by id or NULL
         */
        public static ErrorCode getEnum(int id) {
            for (ErrorCode v : values()) {
                if (v.getValue() == id) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Get Int value
         */
        public int getValue() {
            return id;
        }
    }

    /**
     * Static and holding the service only weakly, so queued messages do not keep the service from
     * being collected; a message arriving after that is dropped.
     */
    private static class IncomingThreadHandler extends Handler {

        /**
         * The empty reference is replaced in the constructor.
         */
        WeakReference<ConnectionManagerService> connectionManagerServiceWeakReference = new WeakReference<ConnectionManagerService>(
                null);

        /**
         * Create new Handler
         *
         * @param looper  - looper of the handler thread
         * @param service - service receiving the instructions
         */
        IncomingThreadHandler(Looper looper, ConnectionManagerService service) {
            super(looper);
            connectionManagerServiceWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectionManagerService service = connectionManagerServiceWeakReference.get();
            if (service != null) {
                Instruction instruction = Instruction.getEnum(msg.what);

                // Read for every instruction and may be null; CLOSE_CONNECTION does not use it.
                OBDResponse respone = (OBDResponse) msg.getData().getSerializable("OBDResponse");
                // Messages whose what matches no Instruction are dropped without a reply.
                if (instruction != null) {
                    switch (instruction) {
                        case GET_CONNECTION:
                            Logger.debug(service, tag, "GET_CONNECTION Received message");
                            service.getConnection(msg, respone);
                            break;
                        case WRITE_MESSAGE:
                            service.writeMessage(msg, respone);
                            break;
                        case CLOSE_CONNECTION:
                            Logger.debug(service, tag, "CLOSE_CONNECTION Received message");
                            service.closeConnection(msg);
                            break;
                        case LISTEN_CONNECTION:
                            service.startListen(msg, respone);
                            break;
                    }
                }
            }
        }
    }
}
