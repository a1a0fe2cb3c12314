/*
 * Keeps one process-wide Bluetooth serial link to an OBD adapter and moves command text and
 * responses over it. connect makes up to 35 attempts in turn; on each it builds a ConnectThread,
 * whose constructor picks a socket mode and creates the socket, then runs the blocking socket
 * connect on that thread and joins it. write sends a command ended by a carriage return and stores
 * it as currentResp. listenConnection starts a ConnectedThread that reads each response up to the
 * '>' prompt, or to a line feed in ATMA mode, and passes it with currentResp to handleRawLog. A
 * watchdog thread and a per-response time limit end listening, and ending listening always runs
 * disconnect, which closes the streams and socket.
 */
package com.selletra.pro.io.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

/**
 * Connector that talks to the adapter over a Bluetooth RFCOMM socket.
 */
public final class BluetoothConnector extends Connector {
    /** Connector id. */
    static final int BLUETOOTH_CONNECTOR_ID = 1;
    /** Disconnect timeout. */
    public static final int DISCONNECT_TIMEOUT = 4500;//msec
    /**
     * Created lazily by getInstance under the class lock and then shared by every caller.
     */
    private static volatile BluetoothConnector instance = null;
    private static final String tag = "BluetoothConnector";
    /** Serial Port Profile UUID. */
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Set to stop the connecting attempts loop. */
    private static boolean isBreakConnectingAttempts = false;
    /** Monitor-all (ATMA) mode is active. */
    public static volatile boolean isATMAMode = false;
    /**
     * Set to true only by ConnectThread.run after the socket connects, and cleared in
     * doDisconnect; connect reads it after each attempt's join.
     */
    private volatile boolean isConnected = false;
    /** The connection mode -> CONNECT_BYPASS. */
    private static final int CONNECT_BYPASS = 2;
    /** The connection mode -> CONNECT_BYPASS_INSECURE. */
    private static final int CONNECT_BYPASS_INSECURE = 3;
    /** The connection mode -> CONNECT_NORMAL. */
    private static final int CONNECT_NORMAL = 1;
    /** The connection mode -> CONNECT_NORMAL_OLD. */
    private static final int CONNECT_NORMAL_OLD = 0;

    /**
     * Mode read in connect from the "bt_mode" preference, falling back to the mode saved for the
     * device address; a negative value lets chooseBtMode pick by attempt number.
     */
    private int presetBTMode;
    private Context context;
    /**
     * Number of the current connection attempt.
     */
    private volatile int attempts;
    /** The mmSocket. */
    private BluetoothSocket mmSocket;
    /** The inputStream. */
    private volatile InputStream inputStream;
    /** The outputStream. */
    private volatile OutputStream outputStream;
    /**
     * The mBluetoothAdapter.
     */
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * The mmConnectedThread.
     */
    private ConnectedThread mmConnectedThread;
    /**
     * macaddress
     */
    private String macaddress;
    /**
     * The command awaiting a response.
     */
    private volatile OBDResponse currentResp;
    /**
     * Creation time in ms, used only to tag attempt log lines by instance.
     */
    private Long UID;

    /**
     *
     * @param context
     */
    private BluetoothConnector(Context context) {
        super(context, tag);
        this.context = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        UID = System.currentTimeMillis();
    }

    /**
     * Create if needed and return Bluetooth Connector handler.
     *
     * @param context Context
     * @return Connector
     */
    @NonNull
    public static BluetoothConnector getInstance(Context context) {
        // Delegates with auto-create set, so this overload never returns null.
        return getInstance(context, true);
    }

    /**
     * Create if needed and return Bluetooth Connector handler.
     *
     * @param context    Context
     * @param isAutoCreate auto create instance if not instantiated
     * @return Connector
     */
    @Nullable()
    public static synchronized BluetoothConnector getInstance(Context context, boolean isAutoCreate) {
        // With isAutoCreate false this returns null when no instance exists yet, so a caller can
        // check without creating one.
        if (instance == null && isAutoCreate) {
            instance = new BluetoothConnector(context);
        }
        return instance;
    }

    /**
     * Disconnect from the selected bluetooth device.
     */
    @Override
    public void disconnect() {
        // Each close has its own try, so a failure here, including a null stream before any
        // connection, does not skip closing the socket or running doDisconnect.
        Logger.debug(context, tag, "disconnect");
        try {
            inputStream.close();
        } catch (Exception e) {
            Logger.debug(context, tag, "Canceling: Fail to close InputStream: " + e);
        }
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Logger.debug(context, tag, "Canceling: Fail to close OutputStream: " + e);
        }
        // mmSocket is cleared only if close succeeds.
        if (mmSocket != null) {
            try {
                mmSocket.close();
                mmSocket = null;
            } catch (IOException e) {
                Log.e(tag, "Error close connection" + e.getMessage());
            }
        }

        doDisconnect();
    }

    /**
     * When connected, this stops the reader thread, closes the output stream, clears isConnected
     * and may switch Bluetooth off. When not connected, for example while connect is still
     * looping, it only sets isBreakConnectingAttempts, so the loop stops at its next check and
     * connect returns false.
     */
    private void doDisconnect() {
        Logger.debug(context, tag, "disconnecting from device");
        if (isConnected) {
            if (outputStream != null) {
                try {
                    // A local copy makes the alive check and the interrupt act on the same thread
                    // even if the field is reset meanwhile.
                    ConnectedThread tempThread = mmConnectedThread;
                    if (tempThread != null && tempThread.isAlive()) {
                        tempThread.isRun = false;
                        tempThread.interrupt();
                    }
                    mmConnectedThread = null;
                    Log.e("discon", "outputStream.close()");
                    outputStream.close();
                    isConnected = false;

                } catch (IOException e) {
                    Logger.error(context, tag, "disconnect" + e.getMessage());
                    e.printStackTrace();
                }
            }
            disableBTIfRequired();
        } else {
            isBreakConnectingAttempts = true;
        }


    }

    /**
     * Turns the adapter off only when the "bt_auto_off" preference is true; a failure to disable
     * is logged and ignored.
     */
    private void disableBTIfRequired() {
        if (context != null &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bt_auto_off", false)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            } catch (Exception e) {
                Logger.error(context, tag, "Fail to disable bluetooth", e);
            }
        }
    }


    /**
     * Broadcasts a connection status text and a numeric state on a fixed action; connect sends
     * state 6 when it abandons its attempts.
     */
    private void sendBC(String msg, Integer state) {
        Intent intent = new Intent("com.selletra.pro.connection");
        intent.putExtra("value", msg);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }


    @Override
    public int getConnectorId() {
        return BLUETOOTH_CONNECTOR_ID;
    }

    @Override
    public void write(Message msg) throws Exception {
        log("write bt");
        if (outputStream != null) {
            // The command arrives as a serialized OBDResponse under "OBDResponse"; a missing entry
            // gives null, which the NullPointerException branch below handles.
            OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
            try {
                String cmdString = cmd.getCmd();

                // The text is trimmed and upper-cased before comparison, so " atrv " counts as
                // ATRV. Any command other than ATRV ends monitor mode. While monitor mode is on,
                // ATRV leaves the flag set and the block below is skipped, so ATRV is not written
                // and currentResp keeps its value.
                if (!cmdString.trim().toUpperCase().equals("ATRV")) {
                    isATMAMode = false;
                }

                if (!isATMAMode) {

                    // The flag is set after the check above, so the ATMA command itself is
                    // written. From then on the reader ends lines at a line feed and skips its
                    // time limits.
                    if (cmdString.trim().toUpperCase().equals("ATMA")) {
                        isATMAMode = true;
                    }

                    // Stored before writing so the reader thread pairs the next response with this
                    // command.
                    currentResp = cmd;
                    // Every command is ended by a carriage return; getBytes uses the platform
                    // default charset.
                    outputStream.write((cmdString + "\r").getBytes());
                    outputStream.flush();
                }

            } catch (NullPointerException | IOException e) {
                // A failed write tears down the whole connection and also stops the command
                // scheduler.
                e.printStackTrace();
                Logger.error(context, tag, "(disconnect) error writing data " + e.getMessage());
                disconnect();
                CmdScheduler.stopCMDScheduler(context);
            }
        }
    }

    /**
     * The name index is btMode + 1, so -1 (automatic) maps to the first entry and CONNECT_BYPASS
     * (2) to entry 3; values below -1 give "Unknown".
     */
    private String getBTModeName(int btMode) {
        if (btMode > -2 && btMode < context.getResources().getStringArray(R.array.bt_mode_string).length) {
            return context.getResources().getStringArray(R.array.bt_mode_string)[btMode + 1];
        } else {
            return "Unknown";
        }
    }

    /**
     * Synchronized so that only one attempt loop runs at a time.
     */
    @Override
    public synchronized boolean connect(Message msg) throws ConnectorBusyException, ConnectionFailException {
        Logger.debug(context, tag, "Start connecting to device");
        // An existing connection is dropped before reconnecting. Both branches clear the break
        // flag so that a flag left by an earlier disconnect does not abort this run.
        if (isConnected) {
            disconnect();
            isBreakConnectingAttempts = false;
        } else {
            isBreakConnectingAttempts = false;
        }
        macaddress = msg.getData().getString("Address");
        ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
        ConnectionContext.getConnectionContext().setAdapterAddress(macaddress);
        ConnectionContext.getConnectionContext().setBigBufferBluetooth(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bt_big_buffer", false));
        // The preference is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException; the default "-1" means automatic.
        presetBTMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("bt_mode", "-1"));
        Logger.debug(context, tag, "set BT Mode: " + presetBTMode + " - " + getBTModeName(presetBTMode));
        if (presetBTMode < 0) {
            // If no per-device mode is saved under "bt_saved_mode_" plus the address, this also
            // yields -1 and chooseBtMode rotates modes by attempt.
            presetBTMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("bt_saved_mode_" + macaddress, -1);
            Logger.debug(context, tag, "switch to stored BT Mode: " + presetBTMode + " - " + getBTModeName(presetBTMode));
        }
        // Attempt to connect to the device
        ConnectThread tryConnect = null;
        // Attempts are numbered 0 to 34, and chooseBtMode's attempt ranges run up to this bound.
        final int MAX_BT_CONNECT_ATTEMTPS = 35;
        for (int i = 0; i < MAX_BT_CONNECT_ATTEMTPS; i++) {
            // The loop stops early when disconnect set the break flag or when the shared
            // connection state has dropped below DEVICE_CONNECTING.
            if (isBreakConnectingAttempts ||
                    ConnectionContext.getConnectionContext().getTypeState().getId() < ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
                sendBC("Disconnected", 6);
                Logger.error(context, tag, "(disconnect) not connected");
                disconnect();
                break;
            }
            Log.e("attempt UID" + UID, "attempt=" + attempts);
            // The field must be set before the ConnectThread is built, because its constructor
            // calls chooseBtMode, which reads attempts.
            attempts = i;
            // The constructor picks the mode, may sleep 2 s and creates the socket on the calling
            // thread; only the blocking connect runs on the new thread.
            tryConnect = new ConnectThread();
            if (ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
                // The progress text is the 1-based attempt number and the mode name, for example
                // "3: " followed by the name of the mode that chooseBtMode stored through
                // testBTMode.
                String BTConnectState = (attempts + 1) + ": " + getBTModeName(ConnectionContext.getConnectionContext().getTestBtMode());
                handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, BTConnectState);
                tryConnect.start();
                try {
                    // Joining makes the attempts strictly sequential, so connect blocks until this
                    // attempt's socket connect returns or fails.
                    tryConnect.join();
                } catch (InterruptedException ex) {
                    Logger.error(context, tag, "set BT Mode: InterruptedException", ex);
                }
            }
            tryConnect.interrupt();
            tryConnect = null;
            Logger.debug(context, tag, "isConnected=" + isConnected);
            // By now run has already set the streams, because it assigns them on the same path
            // that sets isConnected.
            if (isConnected) {
                return true;
            }
        }
        // If all 35 attempts fail without a break request, connect throws ConnectionFailException.
        // A cancelled run resets the flag and returns false, so it is not reported as a failure.
        if (!isBreakConnectingAttempts ) {
            String time = OBDCardoctorApplication.sdfForLogging.format(new Date(System.currentTimeMillis()));
            Logger.error(context, tag, "Failed to connect time=" + time);
            throw new ConnectionFailException();
        } else {
            isBreakConnectingAttempts = false;
            return false;
        }
    }

    @Override
    public void listenConnection(Message msg, OBDResponse response) throws ConnectorBusyException {

        // The null check keeps a second reader off the same streams; doDisconnect clears the field
        // so the next connection can start a new one.
        if (isConnected && mmConnectedThread == null) {
            mmConnectedThread = new ConnectedThread(inputStream, outputStream, msg);
            mmConnectedThread.start();
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.LISTEN, "");
        }

    }

    @Override
    public void stopListen() {
        ConnectedThread tempThread = mmConnectedThread;
        if (tempThread != null && tempThread.isAlive()) {
            try {
                // cancel closes the streams and disconnects, which ends the reader's blocking
                // read; join then waits for its loop to finish.
                tempThread.cancel();
                tempThread.join();
            } catch (InterruptedException e) {

                Logger.error(context, tag, "(disconnect) stopListen ");

            }
        }

    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * One connection attempt: the constructor stores a new socket in the shared mmSocket, and run
     * connects it.
     */
    private class ConnectThread extends Thread {

        private boolean isStopped = false;
        ConnectThread() {
            super("ConnectThread BT");
            mmSocket = createBluetoothSocket();
        }

        /**
         * Picks the socket mode for the current attempt and cancels device discovery first. With a
         * preset mode, attempts 0 to 15 use that preset; otherwise the mode is chosen from the
         * attempt number.
         */
        private int chooseBtMode() {
            int btMode;
            // Cancel discovery because it will slow down a connection
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            if (presetBTMode >= 0) {
                btMode = presetBTMode;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // On API 14 and later, attempts 0 to 8 use NORMAL, 9 to 12 use BYPASS_INSECURE
                    // and 13 to 15 use BYPASS.
                    if (attempts <= 8) {
                        btMode = CONNECT_NORMAL;
                    } else if (attempts <= 12) {
                        btMode = CONNECT_BYPASS_INSECURE;
                    } else {
                        btMode = CONNECT_BYPASS;
                    }
                } else {
                    // Before API 14, attempts 0 to 8 use NORMAL_OLD, 9 to 12 use BYPASS and 13 to
                    // 15 use BYPASS_INSECURE.
                    if (attempts <= 8) {
                        btMode = CONNECT_NORMAL_OLD;
                    } else if (attempts <= 12) {
                        btMode = CONNECT_BYPASS;
                    } else {
                        btMode = CONNECT_BYPASS_INSECURE;
                    }
                }
            }
            // After many failed attempts cycle through all modes regardless of the preset one
            if (attempts > 15) {
                // From attempt 16 this table overrides even a preset mode. On API 14 and later: 16
                // to 18 NORMAL, 19 to 22 BYPASS_INSECURE, 23 to 25 BYPASS, 26 to 28 NORMAL_OLD,
                // then NORMAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    if (attempts <= 18) {
                        btMode = CONNECT_NORMAL;
                    } else if (attempts <= 22) {
                        btMode = CONNECT_BYPASS_INSECURE;
                    } else if (attempts <= 25) {
                        btMode = CONNECT_BYPASS;
                    } else if (attempts <= 28) {
                        btMode = CONNECT_NORMAL_OLD;
                    } else {
                        btMode = CONNECT_NORMAL;
                    }

                } else {
                    // Before API 14: 16 to 19 NORMAL_OLD, 20 to 23 BYPASS, 24 to 26
                    // BYPASS_INSECURE, then NORMAL_OLD.
                    if (attempts <= 19) {
                        btMode = CONNECT_NORMAL_OLD;
                    } else if (attempts <= 23) {
                        btMode = CONNECT_BYPASS;
                    } else if (attempts <= 26) {
                        btMode = CONNECT_BYPASS_INSECURE;
                    } else {
                        btMode = CONNECT_NORMAL_OLD;
                    }

                }
            }
            try {
                // Attempts 0 to 2 and 7 and later wait 2 s before the socket is made, while
                // attempts 3 to 6 go straight on; for example attempt 4 starts at once.
                if (attempts < 3 || attempts > 6) {
                    sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Stores the chosen mode in the shared context, where connect reads it for the
            // progress text.
            ConnectionContext.getConnectionContext().testBTMode(btMode);
            return btMode;
        }

        /**
         * Returns null when socket creation throws, when NORMAL is chosen below API 10, or when no
         * case matches; run then logs the null socket and makes no connect call.
         */
        private BluetoothSocket createBluetoothSocket() {
            BluetoothDevice device = null;
            BluetoothSocket bs = null;
            int mode = chooseBtMode();
            // A colon-separated MAC address has 17 characters; a longer value has the fixed marker
            // text removed before the device lookup.
            if (macaddress.length() > 17) {
                macaddress = macaddress.replace("DAMN DEVICE", "");
            }

            FirebaseCrash.log("createBluetoothSocket macaddress " + macaddress);
            // This lookup is outside the try below, so any exception it throws leaves the
            // ConnectThread constructor and so propagates out of connect.
            device = mBluetoothAdapter.getRemoteDevice(macaddress);

            Log.e("mode", mode + "");
            try {

                // NORMAL_OLD makes a secure socket found by service UUID and NORMAL an insecure
                // one. The two bypass modes call the hidden createRfcommSocket methods by
                // reflection on channel 1, which skips the service lookup.
                switch (mode) {
                    case CONNECT_NORMAL_OLD:
                        ConnectionContext.getConnectionContext().addBluetoothConnectionAttempt("NORMAL_OLD");
                        bs = device.createRfcommSocketToServiceRecord(MY_UUID);
                        break;
                    case CONNECT_NORMAL:
                        ConnectionContext.getConnectionContext().addBluetoothConnectionAttempt("NORMAL");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            bs = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                        }
                        break;
                    case CONNECT_BYPASS:
                        ConnectionContext.getConnectionContext().addBluetoothConnectionAttempt("BYPASS");
                        Method m1 = device.getClass().getMethod("createRfcommSocket", int.class);
                        bs = (BluetoothSocket) m1.invoke(device, 1);
                        break;
                    case CONNECT_BYPASS_INSECURE:
                        ConnectionContext.getConnectionContext().addBluetoothConnectionAttempt("INSECURE");
                        Method m2 = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
                        bs = (BluetoothSocket) m2.invoke(device, 1);
                        break;
                }
            } catch (Exception e) {
                // A failure is recorded in the attempt history by its exception message, so that
                // history lists both the modes tried and the errors.
                ConnectionContext.getConnectionContext().addBluetoothConnectionAttempt(e.getMessage());
                Log.e(tag, "exception " + e.getMessage());
            }
            return bs;
        }

        @Override
        public void run() {
            this.setName("ConnectThread");
            BluetoothSocket lSocket = mmSocket;
            try {
                if (lSocket != null && !isStopped) {
                    // Blocks until the link is up or fails. isConnected is set before the streams
                    // are assigned, but connect reads it only after join, so both are in place by
                    // then.
                    lSocket.connect();
                    isConnected = true;
                    inputStream = lSocket.getInputStream();
                    outputStream = lSocket.getOutputStream();
                } else {
                    Logger.error(context, "ConnectThread socket", attempts + " (disconnect)  " + isStopped + ":" + mmSocket);
                }
            } catch (NullPointerException | IOException e) {
                Logger.error(context, "ConnectThread socket", "(disconnect) ConnectThread exception " + attempts, e);
                e.printStackTrace();
                try {
                    // On failure the socket is closed and mmSocket cleared, so the next attempt
                    // starts from a fresh socket.
                    lSocket.close();
                } catch (Exception e1) {
                    e.printStackTrace();
                } finally {
                    mmSocket = null;
                }
            }
        }

        private void checkDataBT(BluetoothSocket tempSocket) {
            try {
                BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();

                Field f = ad.getClass().getDeclaredField("sAdapter");
                f.setAccessible(true);
                BluetoothAdapter sAdapter = (BluetoothAdapter) f.get(ad);
                Log.e("checkDataBT", "sAdapter " + sAdapter);

                f.set(ad, null);
                sAdapter = (BluetoothAdapter) f.get(ad);
                Log.e("checkDataBT", "sAdapter " + sAdapter);


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field f = tempSocket.getClass().getDeclaredField("mType");
                f.setAccessible(true);
                int type = (int) f.get(tempSocket);
                Log.e("checkDataBT", "mType " + type);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Field f = tempSocket.getClass().getDeclaredField("mPort");
                f.setAccessible(true);
                int port = (int) f.get(tempSocket);
                Log.e("checkDataBT", "mPort " + port);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Field f = tempSocket.getClass().getDeclaredField("mUuid");
                Field modifiersField = Field.class.getDeclaredField("accessFlags");
                modifiersField.setAccessible(true);
                // make the field public and non-final
                modifiersField.setInt(f, 1);
                ParcelUuid uuid = (ParcelUuid) f.get(tempSocket);
                f.setAccessible(true);

                f.set(tempSocket, ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                Log.e("checkDataBT", "mUuid " + uuid);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Field f = tempSocket.getClass().getDeclaredField("mDevice");
                f.setAccessible(true);
                BluetoothDevice device = (BluetoothDevice) f.get(tempSocket);
                Log.e("checkDataBT", "mDevice " + device);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Method f = tempSocket.getClass().getDeclaredMethod("getSecurityFlags");
                f.setAccessible(true);
                int securityFlags = (int) f.invoke(tempSocket);
                Log.e("checkDataBT", "getSecurityFlags " + securityFlags);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads responses from the device and passes them on.
     */
    private class ConnectedThread extends Thread {
        /**
         * Messenger taken from the listen request; it receives every response, state change and
         * timeout report.
         */
        private Messenger replyTo;
        private boolean isRun = true;
        private InputStream inputStream;
        private OutputStream outputStream;
        /**
         * Limit in ms for one response, checked as bytes arrive and skipped in ATMA mode.
         */
        final long MAX_RESPONSE_TIME = 10000;
        /**
         * Reset at the start of each response read; while it is still -1 the watchdog does not
         * fire.
         */
        long listenStartTime = -1;
        private OBDResponse response;

        /**
         * @param inputStream
         * @param outputStream
         * @param msg
         */
        private ConnectedThread(InputStream inputStream, OutputStream outputStream, Message msg) {
            super("ConnectedThread BT");

            this.replyTo = msg.replyTo;
            this.inputStream = inputStream;
            this.outputStream = outputStream;
            response = new OBDResponse();
        }

        /**
         * Stops the read loop and sends an analytics event only when the connection state is at
         * least DEVICE_CONNECTED. It fills the response with LISTEN_TIMEOUT, reports it via
         * handleCommandDone, closes everything through cancel and stops the scheduler. It may run
         * on the watchdog thread, where interrupt() targets this reader thread; any exception is
         * dropped.
         */
        private void timeOutError(String cmdType) {
            Logger.error(context, tag, "(disconnect) timeOutError " + cmdType);
            try {
                isRun = false;
                long timeout = System.currentTimeMillis() - listenStartTime;
                if (ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.DEVICE_CONNECTED.getId()) {
                    Bundle params = new Bundle();
                    params.putString("event_simple_category", "trouble");
                    params.putString("event_simple_action", "connection");
                    params.putString("event_simple_label", "timeout: " + timeout + " type: " + cmdType);
                    params.putInt("event_simple_value", 0);
                    ((OBDCardoctorApplication) context.getApplicationContext()).createSimpleEventGA(params);
                }

                response.setErrorMessage(ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString());
                response.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());

                handleCommandDone(null, replyTo, ConnectionManagerService.Instruction.LISTEN_CONNECTION.getValue(), ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.getValue(),
                        ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString(), response);
                interrupt();
                cancel();
                CmdScheduler.stopCMDScheduler(context);
            } catch (Exception e) {
                //do nothing
            }
        }

        /**
         * 255-byte chunk buffer; bigBufferLen holds the bytes last read and bytesRead the scan
         * position. Both persist across calls, so bytes after a '>' are kept for the next
         * response.
         */
        private final byte[] bigBuffer = new byte[255];
        private int bigBufferLen = 0;
        private int bytesRead = 0;

        /**
         * Returns true once a '>' ends the response, or after each chunk scan in ATMA mode.
         * Example: the chunk "41 0C 1A F8\r\r>" appends "410C1AF8\r\r" and returns true. Without a
         * '>' outside ATMA mode it returns false, and the caller calls again to append the next
         * chunk.
         */
        private boolean readBigBuffer(StringBuilder buff) throws IOException {
            // Bytes left after a line end in the previous chunk are scanned before reading again.
            if (bytesRead >= bigBufferLen) {
                // A new read happens only after the current chunk is fully scanned; it blocks
                // until data arrives, and -1 marks the end of the stream.
                bigBufferLen = inputStream.read(bigBuffer);
                bytesRead = 0;
            }

            if (bigBufferLen > -1) {

                // The limit is checked only after a read returns, so a read that never returns is
                // left to the watchdog.
                if (!isATMAMode && System.currentTimeMillis() - listenStartTime > MAX_RESPONSE_TIME) {
                    timeOutError("input");
                    interrupt();
                    return false;
                }

                byte c = 0;
                while (bytesRead < bigBufferLen) {

                    c = bigBuffer[bytesRead++];

                    // read until '>'
                    if (c == 0 || c == '>' || (isATMAMode && c == 0x0A)) {
                        // A zero byte also stops the scan, but since it is not '>' the method
                        // returns the ATMA flag; outside ATMA mode the bytes after it are scanned
                        // on the next call.
                        break;
                    }

                    // Spaces are dropped, so the caller gets compact hex text.
                    if (c != ' ') {
                        buff.append((char) c);
                    }
                }
                if (c == '>') { // read until '>' arrives
                    return true;
                }
            }

            return isATMAMode;
        }

        /**
         * Starts the watchdog, then loops: each pass resets the start time and the response, reads
         * one response in single-byte or chunk mode, and passes it on with the pending command.
         */
        @Override
        public void run() {

            final byte[] buffer = new byte[1];
            // Watchdog: stops listening when no response arrives in time
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRun && !Thread.interrupted()) {
                        // Checked once a second with a 20 s limit, skipped in ATMA mode and before
                        // the first read. The wait includes time with no command sent, so 20 s of
                        // silence outside ATMA mode ends listening. It fires timeOutError once and
                        // then exits.
                        if (!isATMAMode && listenStartTime > 0 && System.currentTimeMillis() - listenStartTime > 20000) {
                            Logger.error(context, tag, "Read raw data timeout: " + (System.currentTimeMillis() - listenStartTime));
                            timeOutError("monitor");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                isRun = false;
                            }
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                isRun = false;
                            }
                        }
                    }
                }
            }, "Bluetooth connector").start();

            while (isRun) {
                try {
                    String rawValue = "";
                    listenStartTime = System.currentTimeMillis();
                    StringBuilder buff = new StringBuilder();
                    response = new OBDResponse();

                    if (!ConnectionContext.getConnectionContext().isBigBufferBluetooth()) {

                        while (inputStream != null) {
                            // read returning -1 gives -1, otherwise the signed value of the byte
                            // read.
                            int b = inputStream.read(buffer) == -1 ? -1 : buffer[0];

                            // stop at the '>' prompt or at the end of the stream
                            if (((char) b == '>') || (b == -1) || (b == -2)) {
                                break;
                            } else if (isATMAMode && b == 0x0A) {
                                break;
                            }


                            // In byte mode the limit is checked after each byte, so a slow trickle
                            // of bytes with no '>' ends after 10 s.
                            if (!isATMAMode && System.currentTimeMillis() - listenStartTime > MAX_RESPONSE_TIME) {
                                timeOutError("input");
                                break;
                            }

                            if (((byte) b) != ' ') {
                                buff.append((char) b);
                            }
                        }
                    } else {
                        boolean isStringReady = false;
                        while (inputStream != null && !isStringReady && !interrupted()) {
                            isStringReady = readBigBuffer(buff);
                        }
                    }

                    // trim removes the carriage returns at the ends of the reply.
                    rawValue = buff.toString().trim().replaceAll(" ", "");
                    handleRawLog(rawValue, response, currentResp, replyTo);
                } catch (Exception e) {
                    long timeout = System.currentTimeMillis() - listenStartTime;
                    Logger.error(context, tag, "(disconnect) IOError listen thread " + e.getMessage());
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    Logger.error(context, tag, errors.toString());
                    int state = ConnectionContext.getConnectionContext().getTypeState().getId();
                    Log.e("ioe2", e.getMessage() + " " + timeout + " " + state);
                    // The final flag is true only when the state is below CONNECTED, listening had
                    // started and more than DISCONNECT_TIMEOUT (4500 ms) had passed; for example,
                    // a failure 6000 ms into a read before CONNECTED sets it.
                    handleStateChanged(replyTo, ConnectionManagerService.State.DISCONNECTED, "Listen connection unexpectedly snapped: " + e.getMessage(), state < ConnectionContext.TypeState.CONNECTED.getId() && listenStartTime > 0 && timeout > DISCONNECT_TIMEOUT);
                    isRun = false;
                    CmdScheduler.stopCMDScheduler(context);
                }
                if (isRun) {
                    try {
                        // Pauses 10 ms between responses; an interrupt ends the loop.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        isRun = false;
                    }
                }
            }
            // Ending the loop for any reason runs cancel, which closes the streams and disconnects
            // the outer connector.
            cancel();
        }

        public void inputClear() {
            int b = 0;
            byte[] buffer = new byte[1];
            try {
                while (true) {
                    // Drains input until read returns 0 or -1 or a zero byte arrives, logging each
                    // byte at verbose level.
                    b = inputStream.read(buffer) <= 0 ? -1 : buffer[0];
                    if (b == -1
                            || b == 0) {
                        break;
                    }
                    Log.v("->",  b + "");
                }
            } catch (IOException e) {
            }
        }

        /** Shuts down the connection. */
        public void cancel() {
            // Cleared first, so that the read loop and the watchdog both stop at their next check.
            isRun = false;
            Logger.debug(context, tag, "Canceling");
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.debug(context, tag, "Canceling: Fail to close InputStream: " + e);
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.debug(context, tag, "Canceling: Fail to close OutputStream: " + e);
            }
            // The outer disconnect closes these same streams again, logging any failure, then
            // closes the socket and runs doDisconnect.
            disconnect();
        }

    }
}
