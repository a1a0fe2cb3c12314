/*
 * Keeps one TCP socket link to an adapter reached over WiFi. connect() starts a ConnectThread and
 * blocks until it ends. That thread reads host and port from the default shared preferences, opens
 * the socket with 10-second timeouts, and publishes its streams into static fields. write() sends
 * one command line and records it as currentResp. listenConnection() starts a ConnectedThread that
 * collects bytes up to each '>' prompt and passes them, with currentResp, to handleRawLog. write()
 * and listenConnection() only act after connect() has set the streams and isConnected, and
 * disconnect() closes the streams and drops the listener.
 */
package com.selletra.pro.io.connector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Singleton connector whose connection flags, streams and last command are static, so every caller
 * and both inner threads share them.
 */
public final class WiFiConnector extends Connector {
    public static final int WIFI_CONNECTOR_ID = 0;
    private static final String TAG = "WiFiConnector";
    /**
     * Limit in ms on the time since the current read began. When the listener hits an I/O error
     * with state below CONNECTED, exceeding it sets the last argument of handleStateChanged to
     * true.
     */
    private static final long DISCONNECT_TIMEOUT = 4500;//4.5 sec

    private static WiFiConnector instance;
    /**
     * Set true only by ConnectThread.run after a successful connect; cleared by disconnect().
     */
    private static boolean isConnected = false;
    /**
     * Guards connect(): while set, another connect() returns false without acting.
     */
    private static boolean isConnecting = false;
    /**
     * Volatile because ConnectThread writes the streams and other threads read them.
     */
    private static volatile InputStream inputStream;
    private static volatile OutputStream outputStream;
    /**
     * Command most recently sent by write(); the listener pairs the next parsed reply with it.
     */
    private static volatile OBDResponse currentResp;
    /**
     * createWiFiSocket returns this field even when the connect attempt threw, so run() tests
     * isConnected() rather than only null.
     */
    private Socket connection;
    /**
     * Listener thread. listenConnection() starts one only while this is null, and only
     * disconnect() resets it.
     */
    private ConnectedThread mmConnectedThread;
    private Context context;

    private WiFiConnector(Context context) {
        super(context, TAG);
        this.context = context;
    }

    @NonNull
    static public WiFiConnector getInstance(Context context) {
        return getInstance(context, true);
    }

    @Nullable
    synchronized public static WiFiConnector getInstance(Context context, boolean isAutoCreate) {
        if (instance == null && isAutoCreate) {
            instance = new WiFiConnector(context);
        }

        return instance;
    }

    @Override
    public void disconnect() {
        Logger.debug(context, TAG, "disconnecting from device");
        if (outputStream != null) {
            try {
                if (mmConnectedThread != null && mmConnectedThread.isAlive()) {
                    // Interrupting the listener ends it through the InterruptedException from its
                    // 10 ms sleep, which calls cancel().
                    mmConnectedThread.interrupt();
                }
                mmConnectedThread = null;

                Log.e("discon", "outputStream.close()");
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                inputStream = null;
                outputStream = null;
                isConnected = false;
            } catch (Exception e) {
                inputStream = null;
                outputStream = null;
                isConnected = false;
                Logger.error(context, TAG, "disconnect" + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Broadcasts an Intent carrying the text under "value" and the number under "state".
     */
    private void sendBC(String msg, Integer state) {
        Intent intent = new Intent("com.selletra.pro.connection");
        intent.putExtra("value", msg);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    @Override
    public int getConnectorId() {
        return WIFI_CONNECTOR_ID;
    }


    @Override
    public void write(Message msg) throws Exception {
        Log.e("ConnectorWifi", "write");
        if (outputStream != null) {
            OBDResponse cmd = (OBDResponse) msg.getData().getSerializable("OBDResponse");
            try {
                String cmdString = cmd.getCmd();
                // Set before writing so the listener finds the matching command when the reply
                // arrives.
                currentResp = cmd;
                outputStream.write((cmdString + "\r").getBytes());
                outputStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                Logger.error(context, TAG, "error writing data" + e1.getMessage());
            }

        }
    }

    @Override
    synchronized public boolean connect(Message msg) throws ConnectorBusyException, ConnectionFailException {
        boolean result = false;
        Logger.debug(context, TAG, "Start connecting to device");
        // The bt_big_buffer preference is read again on each connect and copied into
        // ConnectionContext.
        boolean bigBufferBT = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bt_big_buffer", false);
        ConnectionContext.getConnectionContext().setBigBufferBluetooth(bigBufferBT);
        if (!isConnecting) {
            isConnecting = true;
            if (isConnected) {
                // An existing link is closed first, so its streams are not replaced while still
                // open.
                disconnect();
            }
            ConnectionContext.getConnectionContext().
                    setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, "");
            Thread tryConnect = new ConnectThread();
            // The thread starts only if the state, after being set to DEVICE_CONNECTING, has an id
            // at least that of DEVICE_CONNECTING.
            if (ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
                tryConnect.start();
                try {
                    tryConnect.join();
                } catch (InterruptedException e) {
                    // Locks the same monitor that run() holds while publishing streams. A socket
                    // that connects after this point is therefore closed instead of published, and
                    // the interrupt flag is then restored.
                    synchronized (tryConnect) {
                        ((ConnectThread) tryConnect).isStoped = true;
                    }
                    Thread.currentThread().interrupt();
                }
            }
            isConnecting = false;
            // Sent after every attempt, whatever its outcome, before success or failure is
            // decided.
            sendBC("Disconnected", 6);
            Log.e("isConnected", "isConnected=" + isConnected);
            if (!isConnected) {
                Logger.error(context, TAG, "Failed to connect");
                throw new ConnectionFailException();
            } else {
                Logger.debug(context, TAG, "WiFI connected");
                result = isConnected;
            }
        }
        return result;
    }


    @Override
    public void listenConnection(Message msg, OBDResponse response) throws ConnectorBusyException {
        if (isConnected && mmConnectedThread == null) {
            mmConnectedThread = new ConnectedThread(inputStream, outputStream, msg, response);
            mmConnectedThread.start();
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.LISTEN, "");
        }
    }

    @Override
    public void stopListen() {
        if (mmConnectedThread != null && mmConnectedThread.isAlive()) {
            try {
                mmConnectedThread.cancel();
                mmConnectedThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    private class ConnectThread extends Thread {
        /**
         * Set by connect() when interrupted while waiting; read and written under this thread's
         * monitor.
         */
        private boolean isStoped = false;
        private long timestamp = 0;

        ConnectThread() {
            super("ConnectThread wifi");
            timestamp = System.currentTimeMillis();
        }

        /**
         * A blank port falls back to 35000; for example "  " becomes port 35000. A non-numeric
         * port removes the WiFi_Port preference, so the next attempt uses the default. Each
         * failure stops the command scheduler and is logged with the host and port text.
         */
        private Socket createWiFiSocket() {
            String ipText = "";
            String portText = "";
            try {
                ipText = PreferenceManager.getDefaultSharedPreferences(context).getString("WiFi_Ip", "192.168.0.10");
                portText = PreferenceManager.getDefaultSharedPreferences(context).getString("WiFi_Port", "35000");
                if (portText.trim().length() == 0) portText = "35000";
                int port = Integer.parseInt(portText);
                connection = new Socket();
                // Each later read blocks at most 10 s and then throws SocketTimeoutException, an
                // IOException that the listener treats as a disconnect.
                connection.setSoTimeout(10000);
                connection.connect(new InetSocketAddress(ipText, port), 10000);
            } catch (IOException e) {
                Logger.error(context, "WiFiSocket fail", e.getMessage() + ":" + ipText + ":" + portText);
                Log.v(TAG, "cannot open connection: " + e.toString());
                CmdScheduler.stopCMDScheduler(context);
            } catch (NumberFormatException e) {
                Logger.error(context, "WiFiSocket fail", e.getMessage() + ":" + ipText + ":" + portText);
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove("WiFi_Port").commit();
                CmdScheduler.stopCMDScheduler(context);
            } catch (Exception e) {
                Logger.error(context, "WiFiSocket fail", e.getMessage() + ":" + ipText + ":" + portText);
                CmdScheduler.stopCMDScheduler(context);
            }

            return connection;
        }

        public void run() {
            setName("ConnectThread");
            try {
                connection = createWiFiSocket();
                synchronized (this) {
                    // Streams are published only for a connected socket that connect() has not
                    // abandoned; an abandoned socket is closed instead.
                    if (connection != null && !isStoped && connection.isConnected()) {
                        isConnected = true;
                        inputStream = connection.getInputStream();
                        outputStream = connection.getOutputStream();
                    } else if (connection != null && isStoped) {
                        connection.close();
                    }
                }
            } catch (IOException e) {
                // An I/O error while getting the streams closes the socket unless the attempt was
                // abandoned.
                try {
                    if (connection != null && !isStoped) {
                        Log.e("dicsontct", e.getMessage() + "\nisStoped = " + isStoped);
                        connection.close();
                    }
                } catch (IOException e1) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ConnectedThread extends Thread {
        /**
         * Measured from listenStartTime, which restarts for each response.
         */
        final long MAX_RESPONSE_TIME = 10000;
        long listenStartTime = -1;

        /**
         * These hold the streams passed in at start and shadow the outer static fields.
         */
        private InputStream inputStream;
        private OutputStream outputStream;
        private Messenger replyTo;
        private OBDResponse response;
        private int bytes;
        /**
         * Cleared by cancel() and by both timeout paths, ending the read loop.
         */
        private boolean isRun = true;

        private ConnectedThread(InputStream inputStream, OutputStream outputStream, Message msg, OBDResponse response) {
            super("ConnectedThread wifi");
            this.replyTo = msg.replyTo;
            this.inputStream = inputStream;
            this.outputStream = outputStream;
            this.response = new OBDResponse();
        }

        /**
         * Sends an analytics event only if the state is at least DEVICE_CONNECTED, labelled with
         * the elapsed ms and the type. It then reports LISTEN_TIMEOUT through handleCommandDone,
         * closes the streams and stops the scheduler. Any exception here is ignored.
         */
        private void timeOutError(String type) {
            try {
                isRun = false;
                long timeout = System.currentTimeMillis() - listenStartTime;
                if (ConnectionContext.getConnectionContext().getTypeState().getId() >=
                        ConnectionContext.TypeState.DEVICE_CONNECTED.getId()) {
                    Bundle b = new Bundle();
                    b.putString("event_simple_category", "trouble");
                    b.putString("event_simple_action", "connection");
                    b.putString("event_simple_label", "timeout: " + timeout + " type: " + type);
                    b.putInt("event_simple_value", 0);
                    ((OBDCardoctorApplication) context.getApplicationContext()).createSimpleEventGA(b);
                }
                response.setErrorMessage(ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString());
                response.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());
                handleCommandDone(null, replyTo, ConnectionManagerService.Instruction.LISTEN_CONNECTION.getValue(),
                        ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.getValue(),
                        ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString(), response);
                this.interrupt();
                cancel();
                CmdScheduler.stopCMDScheduler(context);
            } catch (Exception e) {
            }
        }

        /**
         * Reads up to 255 bytes in one call and scans them up to the first zero byte; the freshly
         * allocated array is zero past the bytes read. It returns true when '>' is found and
         * appends the bytes before it, minus spaces, to buff. For example, "A B>" appends "AB" and
         * returns true.
         */
        private boolean readBigBuffer(StringBuilder buff) throws IOException {
            boolean result = false;
            byte[] bigBuffer = new byte[255];
            int byteNew = inputStream.read(bigBuffer);
            if (byteNew > -1) {
                // The timeout is checked only after data arrives, since read() blocks.
                if (System.currentTimeMillis() - listenStartTime > MAX_RESPONSE_TIME) {
                    timeOutError("input");
                    this.interrupt();
                    return result;
                }
                byte c;
                int index = 0;
                int raw = 0;
                StringBuilder rawBuff = new StringBuilder();
                while ((c = bigBuffer[raw++]) != 0) {
                    if ((char) c != ' ') {
                        rawBuff.append((char) c);
                    }
                }
                Log.e("handleRawLog", rawBuff.toString());
                while ((c = bigBuffer[index++]) != 0) {
                    if ((char) c == '>') {
                        result = true;
                        break;
                    }
                    if (c != ' ') {
                        buff.append((char) c);
                    }
                }
            }


            return result;
        }

        public void run() {
            // One byte is read per call so reading stops exactly at the '>' prompt.
            byte[] buffer = new byte[1];

            while (isRun) {
                try {
                    // Restarting the timer here gives each response its own 10 s limit.
                    listenStartTime = System.currentTimeMillis();
                    int value;
                    StringBuilder buff = new StringBuilder();
                    response = new OBDResponse();
                    // Read byte by byte until the '>' prompt or end of stream
                    while (((value = inputStream.read(buffer) == -1 ? -1 : buffer[0]) != '>')) {
                        if (value == -1 || value == -2) {
                            // The adapter closed the socket; this is reported as a disconnect.
                            throw new IOException("End of stream");
                        }
                        // Checked only after a byte arrives; a silent adapter instead hits the
                        // socket read timeout and takes the IOException path.
                        if (System.currentTimeMillis() - listenStartTime > MAX_RESPONSE_TIME) {
                            isRun = false;
                            Logger.error(context, TAG, "Read raw data timeout: " + (System.currentTimeMillis() - listenStartTime));
                            response.setErrorMessage(ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString());
                            response.setTypeError(OBDResponse.ResponseTypeError.ERROR.getId());
                            handleCommandDone(null, replyTo, ConnectionManagerService.Instruction.LISTEN_CONNECTION.getValue(),
                                    ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.getValue(),
                                    ConnectionManagerService.ErrorCode.LISTEN_TIMEOUT.toString(), response);
                            break;
                        }
                        // Spaces are dropped as they arrive, so "A B" is collected as "AB".
                        if ((char) buffer[0] != ' ') {
                            buff.append((char) buffer[0]);
                        }
                    }
                    // Also called after a timeout, with whatever was collected up to that point.
                    handleRawLog(buff.toString().replaceAll(" ", "").trim(), response, currentResp, replyTo);
                } catch (IOException e) {
                    // Reports DISCONNECTED. The last argument is true only when the state is below
                    // CONNECTED, a read has started and more than 4500 ms have passed. For
                    // example, an error 5000 ms into a read gives true, and one at 3000 ms gives
                    // false.
                    Log.e("ioe2", "Error=" + e.getMessage() + (System.currentTimeMillis() - listenStartTime));
                    int typeState = ConnectionContext.getConnectionContext().getTypeState().getId();
                    long timeout = System.currentTimeMillis() - listenStartTime;
                    Logger.debug(context, TAG, "IOError listen thread" + e.getMessage());
                    handleStateChanged(replyTo, ConnectionManagerService.State.DISCONNECTED, "Listen connection unexpectedly snapped: " + e.getMessage(),
                            typeState < ConnectionContext.TypeState.CONNECTED.getId() && listenStartTime > 0 &&
                                    timeout > WiFiConnector.DISCONNECT_TIMEOUT);
                    break;
                }
                try {
                    // A short pause between responses. An interrupt from disconnect() lands here
                    // and ends the thread after closing the streams.
                    sleep(10);
                } catch (InterruptedException e) {
                    cancel();
                    return;
                }
            }
            // Reached after a timeout or an I/O error, so the streams are closed on every exit
            // from the loop.
            cancel();
        }


        /**
         * Closes the streams held by this thread, which are the same objects the outer fields held
         * when it started. Each close failure is only logged, so both closes are always attempted.
         */
        public void cancel() {
            isRun = false;
            Logger.debug(context, TAG, "Canceling");
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.debug(context, TAG, "Canceling: Fail to close InputStream: " + e);
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.debug(context, TAG, "Canceling: Fail to close OutputStream: " + e);
            }

        }
    }
}
