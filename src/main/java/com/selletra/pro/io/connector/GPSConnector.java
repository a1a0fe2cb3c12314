/*
 * Answers every command from the shared VinliHelper table, with no computed values. On the first
 * connect it sets VirtualData.SPEED's OBD custom key to the id of a GPSSpeed, adds fixed answers,
 * and reports CONNECTING and then DONE at once. As in the demo connector, write keeps one pending
 * command in the static currentResp. The thread started by listenConnection polls it every 100 ms,
 * clears it and passes the table answer to handleRawLog as a RAW_RESULT message. disconnect
 * interrupts that thread and drops the pending command.
 */
package com.selletra.pro.io.connector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.sensors.GPSSpeed;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.util.Logger;

public final class GPSConnector extends Connector {
    public static final int CONNECTOR_ID = 4;
    private static final String TAG = "GPSConnector";
    private static GPSConnector instance;
    /**
     * Holds at most one unanswered command; each write replaces it, and the listen thread clears
     * it under the class lock.
     */
    private static volatile OBDResponse currentResp;
    private Context context;
    private ConnectedThread mmConnectedThread;
    private boolean isConnected;

    private GPSConnector(Context context) {
        super(context, TAG);
        this.context = context;
    }

    @NonNull
    public static GPSConnector getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * Returns null only when no instance exists and isAutoCreate is false.
     */
    @Nullable
    public static synchronized GPSConnector getInstance(Context context, boolean isAutoCreate) {
        if (instance == null) {
            if (isAutoCreate) {
                instance = new GPSConnector(context);
            }
        }
        return instance;
    }

    /**
     * Stops the GPS connection and its listen thread.
     */
    @Override
    public void disconnect() {
        // The thread is interrupted and dropped before the flags reset; the interrupt ends its
        // loop at the next check or during sleep.
        Logger.debug(context, TAG, "disconnect");
        if (mmConnectedThread != null) {
            mmConnectedThread.interrupt();
        }

        mmConnectedThread = null;

        isConnected = false;
        currentResp = null;
    }

    private void sendBC(String msg, Integer state) {
        Intent intent = new Intent("com.selletra.pro.connection");
        intent.putExtra("value", msg);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    @Override
    public int getConnectorId() {
        return CONNECTOR_ID;
    }


    /**
     * Stores the command to be answered by the listen thread
     *
     * @param msg Message holding the command under RESPONSE_TAG
     */

    @Override
    public void write(Message msg) throws Exception {
        // Only the command text of the OBDResponse under RESPONSE_TAG matters, and any older
        // pending command is overwritten.
        Bundle bundle = msg.getData();
        OBDResponse respond = (OBDResponse) bundle.getSerializable(Connector.RESPONSE_TAG);
        String message = respond.getCmd();
        synchronized (GPSConnector.class) {
            currentResp = respond;
        }

    }



    /**
     * Returns false on every call, even the one that does the setup. Only the first call while
     * disconnected fills the table and sends CONNECTING and DONE back to back.
     */
    @Override
    public synchronized boolean connect(final Message msg) throws ConnectorBusyException, ConnectionFailException {
        Logger.debug(context, TAG, "Start connecting to device");

        if (!isConnected) {
            isConnected = true;
            currentResp = null;
            fillFake();

            ConnectionContext cctx = ConnectionContext.getConnectionContext();
            cctx.setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, "");
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.DONE, "");
        }
        return false;
    }



    private void fillFake() {
        Logger.debug(context, TAG, "fillFake");

        // The speed entry's custom key is set to a GPSSpeed id before any answer is served.
        VirtualData.SPEED.setObdCustomKey(new GPSSpeed().getId());


        // Unlike the demo fill, clearValues is not called first.
        VinliHelper.getInstance().putValue("0100", "410000000000");

        VinliHelper.getInstance().putValue("ATZ", "ELM327");
        VinliHelper.getInstance().putValue("ATD", "OK");
        VinliHelper.getInstance().putValue("ATRV", "11.1V");

        VinliHelper.getInstance().putValue("ATSP7", "OK");
        VinliHelper.getInstance().putValue("ATSP6", "OK");
        VinliHelper.getInstance().putValue("ATSP4", "OK");
        VinliHelper.getInstance().putValue("ATSP5", "OK");

        VinliHelper.getInstance().putValue("ATDPN", "1");
        VinliHelper.getInstance().putValue("ATDP", "11");


        // These answers are empty, and handleRawLog marks an empty answer SUCCESS, not NODATA.
        VinliHelper.getInstance().putValue("03", "");
        VinliHelper.getInstance().putValue("07",  "");
        VinliHelper.getInstance().putValue("0900", "4900 000000000000000000");


        VinliHelper.getInstance().putValue("ATH1", "OK");
        VinliHelper.getInstance().putValue("ATH0", "OK");
        VinliHelper.getInstance().putValue("ATE0", "OK");
        VinliHelper.getInstance().putValue("ATST FF", "OK");


    }

    /**
     * Starts the single listen thread only when connected and none exists, then reports LISTEN;
     * other calls do nothing.
     */
    @Override
    public void listenConnection(Message msg, OBDResponse respond) throws ConnectorBusyException {
        Logger.debug(context, TAG, "listenConnection");
        if (isConnected) {
            if (mmConnectedThread == null) {
                Logger.debug(context, TAG, "listenConnection start");
                mmConnectedThread = new ConnectedThread(msg, respond);
                mmConnectedThread.start();

                handleStateChanged(msg.replyTo, ConnectionManagerService.State.LISTEN, "");
            }
        }


    }

    public void stopListen() {
        // join blocks the caller until the listen thread has ended.
        if (mmConnectedThread != null && mmConnectedThread.isAlive()) {
            try {
                mmConnectedThread.cancel();
                mmConnectedThread.join();
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Answers the current command with stored values while connected.
     */
    private class ConnectedThread extends Thread {
        final long MAX_RESPONCE_TIME = 10_000L;
        long listenStartTime = -1;
        private Messenger replyTo;
        private OBDResponse response;
        private int bytes;
        private boolean isRun = true;


        private ConnectedThread(Message msg, OBDResponse respond) {
            super("ConnectedThread GPS");
            replyTo = msg.replyTo;
            response = new OBDResponse();
        }

        public void run() {

            // Poll for a pending command every 100 ms
            while (isRun && !isInterrupted()) {
                try {

                    listenStartTime = System.currentTimeMillis();
                    // A fresh response object on each poll means a sent reply is not reused.
                    response = new OBDResponse();

                    // The pending command is read once into a local, so the command answered and
                    // the one cleared below are the same object even if write runs meanwhile.
                    OBDResponse answered = currentResp;
                    if (answered != null) {
                        // Unlike the demo thread, every command, ATRV and 01 commands included,
                        // gets the table answer with spaces removed, so "A B" becomes "AB".
                        String inMessage = VinliHelper.getInstance().getValue(answered.getCmd()).replaceAll(" ", "");
                        // Cleared before the reply is sent, so the write that the reply brings
                        // is not lost.
                        synchronized (GPSConnector.class) {
                            if (currentResp == answered) {
                                currentResp = null;
                            }
                        }
                        GPSConnector.this.handleRawLog(inMessage, response, answered, replyTo);
                    }


                } catch (Exception e) {
                    // Any exception while answering reports DISCONNECTED with its message and ends
                    // the loop.
                    Log.e("ioe2", "Error=" + e.getMessage());
                    Logger.debug(context, TAG, "IOError listen thread" + e.getMessage());
                    handleStateChanged(replyTo, ConnectionManagerService.State.DISCONNECTED, "Listen connection unexpectedly snapped: " + e.getMessage());
                    break;
                }
                try {
                    // An interrupt during sleep clears the interrupt flag, so isRun ends the loop
                    // instead.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    isRun = false;
                }
            }

            cancel();
        }

        public void cancel() {

        }
    }

}
