/*
 * Simulates a device without hardware. connect fills the shared VinliHelper table with fixed
 * answers keyed by command text, marks the connector connected and reports CONNECTING.
 * listenConnection then starts one polling thread, and each write replaces the single pending
 * command held in the static currentResp. Every 100 ms the thread takes that command and builds an
 * answer from fixed rules, time-varying values or the table. It then clears the pending slot and
 * hands the answer to handleRawLog, which sends it as RAW_RESULT. A write is answered only while
 * that thread runs, and disconnect interrupts the thread and drops any pending command.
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
import com.selletra.pro.util.Logger;

public final class DemoConnector extends Connector {
    public static final int CONNECTOR_ID = 5;
    private static final String TAG = "DemoConnector";
    /**
     * The single instance per process, created through getInstance.
     */
    private static DemoConnector instance;
    /**
     * Holds at most one unanswered command, shared by the writer and the listen thread. It is
     * volatile so the thread sees a new write on its next poll; write and the thread's clearing
     * both take the class lock.
     */
    private static volatile OBDResponse currentResp;

    private Context context;
    private ConnectedThread mmConnectedThread;
    private boolean isConnected;

    private DemoConnector(Context context) {
        super(context, TAG);
        this.context = context;
    }

    /**
     * Creates the instance when missing, so the result is non-null.
     */
    @NonNull
    public static DemoConnector getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * With isAutoCreate false this only looks up the instance and returns null when none exists
     * yet. The Context of the first creating call is the one kept.
     */
    @Nullable
    public static synchronized DemoConnector getInstance(Context context, boolean isAutoCreate) {
        if (instance == null) {
            if (isAutoCreate) {
                instance = new DemoConnector(context);
            }
        }
        return instance;
    }

    /**
     * Stops the demo connection and its listen thread.
     */
    @Override
    public void disconnect() {
        // The interrupt ends the listen thread's loop at its next check or by waking it from
        // sleep. The pending command is dropped, so a later connect starts with none.
        isConnected = false;
        Logger.debug(context, TAG, "disconnect");
        if (mmConnectedThread != null) {
            mmConnectedThread.interrupt();
        }

        mmConnectedThread = null;
        currentResp = null;


    }

    /**
     * Broadcasts the text and state under action com.selletra.pro.connection, with extras named
     * value and state.
     */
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
        // The caller must put an OBDResponse under RESPONSE_TAG; only its command text decides the
        // answer.
        Bundle bundle = msg.getData();
        OBDResponse respond = (OBDResponse) bundle.getSerializable(Connector.RESPONSE_TAG);
        String message = respond.getCmd();
        if ("03".equals(message)) {
            readTroubleCodes();
        }
        // Replaces any command still unanswered, so only the latest write gets a reply; this lock
        // pairs with the thread's compare-and-clear.
        synchronized (DemoConnector.class) {
            currentResp = respond;
        }

    }



    /**
     * Synchronized, so only one of several racing calls does the setup and returns true. While
     * connected, further calls return false and change nothing. No thread is started here.
     */
    @Override
    public synchronized boolean connect(final Message msg) throws ConnectorBusyException, ConnectionFailException {
        Logger.debug(context, TAG, "Start connecting to device");
        if (!isConnected) {
            isConnected = true;
            currentResp = null;
            fillFake();

            ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, "");
            return true;
        }
        return false;
    }

    private void readTroubleCodes() {

    }

    private void fillFake() {
        Logger.debug(context, TAG, "fillFake");

        // Starts from clearValues, unlike the GPS connector's fill, and then maps each command
        // string to the answer text the listen thread reads.
        VinliHelper.getInstance().clearValues();
        VinliHelper.getInstance().putValue("0100", "410088190001");
        VinliHelper.getInstance().putValue("0120", "412080018001");
        VinliHelper.getInstance().putValue("0140", "4140000C0000");


        VinliHelper.getInstance().putValue("ATZ", "ELM327");
        VinliHelper.getInstance().putValue("ATD", "OK");
        VinliHelper.getInstance().putValue("ATPC", "OK");
        VinliHelper.getInstance().putValue("ATRV", "11.1V");
        VinliHelper.getInstance().putValue("ATSP7", "OK");
        VinliHelper.getInstance().putValue("ATSP6", "OK");
        VinliHelper.getInstance().putValue("ATSP4", "OK");
        VinliHelper.getInstance().putValue("ATSP5", "OK");

        VinliHelper.getInstance().putValue("ATDPN", "1");
        VinliHelper.getInstance().putValue("ATDP", "11");


        VinliHelper.getInstance().putValue("07", "4700");
        VinliHelper.getInstance().putValue("0A", "4A00");
        VinliHelper.getInstance().putValue("0900", "4900 000000000000000000");


        VinliHelper.getInstance().putValue("ATH1", "OK");
        VinliHelper.getInstance().putValue("ATH0", "OK");
        VinliHelper.getInstance().putValue("ATE0", "OK");
        VinliHelper.getInstance().putValue("ATST FF", "OK");

        // Two answer lines are joined by a newline and sent as one raw answer.
        VinliHelper.getInstance().putValue("03", "43005201400141" + '\n' + "43014201430144");


        VinliHelper.getInstance().putValue("0121", "41210140");

        VinliHelper.getInstance().putValue("0130", "413007");
        VinliHelper.getInstance().putValue("0131", "413102A1");
        VinliHelper.getInstance().putValue("014D", "414DA2A1");
        VinliHelper.getInstance().putValue("014E", "414ED2A1");

    }

    /**
     * Does nothing unless the connector is connected and no thread exists, so repeated calls start
     * one thread only. LISTEN is reported right after the thread starts.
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

    /**
     * join blocks the caller until the thread has ended. Dropping the reference afterwards lets
     * listenConnection start a new thread.
     */
    public void stopListen() {
        if (mmConnectedThread != null && mmConnectedThread.isAlive()) {
            try {
                mmConnectedThread.cancel();
                mmConnectedThread.join();
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }
        mmConnectedThread = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Answers the current command with simulated values while connected.
     */
    private class ConnectedThread extends Thread {

        long listenStartTime = -1;
        private Messenger replyTo;
        private OBDResponse response;
        private boolean isRun = true;


        private ConnectedThread(Message msg, OBDResponse respond) {
            super("ConnectedThread DEMO");
            replyTo = msg.replyTo;
            response = new OBDResponse();

        }


        public void run() {

            // Poll for a pending command every 100 ms
            while (isRun && !isInterrupted()) {
                try {
                    listenStartTime = System.currentTimeMillis();
                    // A fresh response object on each poll means a reply already sent is not
                    // changed by the next one.
                    response = new OBDResponse();

                    // Local copy of the pending command, so a write or disconnect during the answer
                    // does not change it.
                    OBDResponse currentResp = DemoConnector.currentResp;
                    if (currentResp != null) {
                        String inMessage;
                        // Commands starting with 0101 get a fixed answer before any table lookup.
                        if(currentResp.getCmd().startsWith("0101")){
                            inMessage = "410186000000" ;
                        }else{

                            // Other 01 commands, except 0100, take this branch only while the
                            // connection context reports connected; otherwise they fall through to
                            // the plain table lookup at the end.
                            if(ConnectionContext.getConnectionContext().isConnected() && currentResp.getCmd().startsWith("01") && !currentResp.getCmd().startsWith("0100")){
                                 inMessage = VinliHelper.getInstance().getValue(currentResp.getCmd()).replaceAll(" ", "");
                                if(inMessage.equals("NODATA")){
                                    // A NODATA entry is replaced by a value that swings with time.
                                    // |sin(t/3000)| lies in 0..1, so x = (int)(256*sin)/3 lies in
                                    // 0..85 and is printed as two zero-padded hex digits. For
                                    // example, sin 0.5 gives 128/3 = 42, hex 2a, and command 010C
                                    // gets 410C2a2a2a.
                                    double sin = Math.abs(Math.sin(System.currentTimeMillis()/3000.0));

                                    int x = (int)(256 * sin)/3;
                                    String format = String.format("%2s", Integer.toHexString(x)).replace(' ', '0');
                                    inMessage = "41" +currentResp.getCmd().substring(2)+ format+ format+format;
                                }
                            }else if(currentResp.getCmd().startsWith("02")){
                                // Order matters among these tests: 020200 to 020202 are checked
                                // before the wider 02020 prefix, and any other 02 command gets a
                                // filler answer.
                                if(currentResp.getCmd().startsWith("0200")){
                                    inMessage = "42"+currentResp.getCmd().substring(2) +"88888800";
                                }else if(currentResp.getCmd().startsWith("020200")){
                                    inMessage = "4202000052";
                                }else if(currentResp.getCmd().startsWith("020201")){
                                    inMessage = "0";
                                }else if(currentResp.getCmd().startsWith("020202")){
                                    inMessage = "0";
                                }else if(currentResp.getCmd().startsWith("02020")){
                                    inMessage = "0";
                                }else {
                                    inMessage = "42"+currentResp.getCmd().substring(2) +"FFFFFFFFFFFFFF";
                                }
                            }else if(currentResp.getCmd().startsWith("ATRV")){

                                // Gives a voltage from 9.0V to 14.0V: |5 sin| in 0..5 is truncated
                                // and 9 is added, so 2.7 gives 11.0V.
                                double sin = Math.abs(5 * Math.sin(System.currentTimeMillis()/3000.0));

                                int x =  ((int)(sin))+9;
                                inMessage = (String.valueOf(x)+".0V");

                            }else {
                                // Everything else, including an 01 command while the context
                                // reports disconnected, is answered from the table with spaces
                                // removed.
                                inMessage = VinliHelper.getInstance().getValue(currentResp.getCmd()).replaceAll(" ", "");
                            }
                        }
                        // Cleared before the reply is sent, so the write that the reply brings
                        // is not lost; a newer command written meanwhile stays pending.
                        OBDResponse answered = currentResp;
                        synchronized (DemoConnector.class) {
                            if (DemoConnector.currentResp == answered) {
                                DemoConnector.currentResp = null;
                            }
                        }
                        // handleRawLog takes the command from answered, so the reply matches its
                        // request even if a newer write has arrived.
                        DemoConnector.this.handleRawLog(inMessage, response, answered, replyTo);
                    }

                } catch (Exception e) {
                    // Any exception while building or sending the answer reports DISCONNECTED with
                    // its message and ends the loop.
                    Log.e("ioe2", "Error=" + e.getMessage());
                    Logger.debug(context, TAG, "IOError listen thread" + e.getMessage());
                    handleStateChanged(replyTo, ConnectionManagerService.State.DISCONNECTED, "Listen connection unexpectedly snapped: " + e.getMessage());
                    break;
                }
                try {
                    // An interrupt during sleep clears the thread's interrupt flag, so isRun is
                    // set to end the loop instead.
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
