/*
 * Base for connectors that talk to a device and report back over an Android Messenger. Subclasses
 * implement connect, listenConnection, write, stopListen and disconnect. The shared helpers here
 * wrap each outcome in a Message and send it to the caller's replyTo. State changes go out as
 * STATE_CHANGED with the state value in arg1, and command completions carry an error type in arg1.
 * Raw answers pass through handleRawLog, which fills the reply, logs it and forwards it as
 * RAW_RESULT through handleActionOccurred. A RemoteException from any send is printed and
 * otherwise dropped, so no helper tells its caller whether delivery failed.
 */
package com.selletra.pro.io.connector;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

import java.util.Calendar;

/**
 * Base class for connectors.
 * Subclasses implement connecting, listening, writing and disconnecting;
 * results are reported back to the caller through a Messenger.
 */
public abstract class Connector {
    /**
     * Bundle keys shared with callers; the helpers below write ERROR_MESSAGE_TAG, MESSAGE_TAG and
     * RESPONSE_TAG.
     */
    public static final String DATA_MESSAGE_TAG = "Data";
    public static final String MESSAGE_TAG = "Message";
    public static final String ERROR_MESSAGE_TAG = "ErrorMessage";
    public static final String CONNECTOR_ID_TAG = "CONNECTOR_ID";
    public static final String ADDRESS_TO_CONNECT = "Address";
    public static final String RESPONSE_TAG = "OBDResponse";

    /**
     * Connector label passed to Logger.rawData, so each raw line can be told apart by its source.
     */
    private final String tag;
    private Context context;
    /**
     * Wall-clock time in ms of the last raw answer logged during protocol init; 0 means none yet,
     * so the first logged gap is 0.
     */
    private long timeLastCMD;


    public Connector(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Returns connector id.
     *
     * @return Connector id
     */
    public abstract int getConnectorId();

    /**
     * Try connect to device
     *
     * @return true if device will attempt connect
     * @throws ConnectorBusyException if connector is busy
     */
    public abstract boolean connect(final Message msg) throws ConnectorBusyException, ConnectionFailException;

    /**
     * Start listen connection
     *
     * @throws ConnectorBusyException if connector is busy
     */
    public abstract void listenConnection(final Message msg, final OBDResponse respond) throws ConnectorBusyException;

    public abstract void stopListen();

    /**
     * Disconnect from the device.
     */
    public abstract void disconnect();

    /**
     * Reports a finished command with the connection state in arg2. A null msg gets a fresh
     * Message with the given what; a passed msg keeps its own what and has its existing bundle
     * extended. A null errorType becomes 0 and a null errorMessage becomes an empty string, so the
     * receiver finds both in either branch.
     */
    public static void handleCommandDone(Message msg, Messenger replyTo, Integer what, Integer errorType, String errorMessage, ConnectionManagerService.State state) {
        try {
            if (msg == null) {
                msg = Message.obtain(null, what);
                Bundle data = new Bundle();
                msg.arg1 = errorType == null ? 0 : errorType;
                msg.arg2 = state.getValue();
                data.putString(Connector.ERROR_MESSAGE_TAG, errorMessage == null ? "" : errorMessage);
                msg.setData(data);
                replyTo.send(msg);
            } else {
                msg.getData().putString(Connector.ERROR_MESSAGE_TAG, errorMessage == null ? "" : errorMessage);
                msg.arg1 = errorType == null ? 0 : errorType;
                msg.arg2 = state.getValue();
                replyTo.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True on Android 5.0 (API 21) and later.
     */
    public static boolean shouldUseNewBLEAPI() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sends the command carried by the message
     *
     * @param msg Message holding the command under RESPONSE_TAG
     */
    public abstract void write(Message msg) throws Exception;

    /**
     * Plain state change, sent with is_timeout false.
     */
    public void handleStateChanged(Messenger replyTo, ConnectionManagerService.State state, String message) {
        handleStateChanged(replyTo, state, message, false);
    }

    /**
     * Sends STATE_CHANGED with the state in arg1 and the text under MESSAGE_TAG; is_timeout lets the
     * receiver tell a timeout from other errors.
     */
    public void handleStateChanged(Messenger replyTo, ConnectionManagerService.State state, String message, boolean isTimeOutErr) {
        log("state changed");
        // Message.obtain takes a message from Android's pool, and getData creates its bundle when
        // it has none, so the puts below need no setData.
        Message msg = Message.obtain();
        msg.what = CmdScheduler.STATE_CHANGED;
        msg.arg1 = state.getValue();
        Bundle data = msg.getData();
        data.putString(MESSAGE_TAG, message);
        data.putBoolean("is_timeout", isTimeOutErr);
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the response under RESPONSE_TAG with the state in arg1; handleRawLog uses action RAW_RESULT for
     * raw answers.
     */
    void handleActionOccurred(int action, Messenger replyTo, ConnectionManagerService.State state, OBDResponse respond) {

        log("occured");
        Message msg = Message.obtain();
        msg.what = action;
        msg.arg1 = state.getValue();

        Bundle data = msg.getData();
        // The response is stored as a Serializable, so the receiver reads it back with
        // getSerializable(RESPONSE_TAG) and a cast.
        data.putSerializable(RESPONSE_TAG, respond);

        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the static variant but also puts the response under RESPONSE_TAG and leaves arg2
     * as it is. In the reuse branch the what argument is ignored.
     */
    public void handleCommandDone(Message msg, Messenger replyTo, Integer what, Integer errorType, String errorMessage, OBDResponse respond) {
        log("done");
        try {
            if (msg == null) {
                msg = Message.obtain(null, what);
                Bundle data = new Bundle();
                msg.arg1 = errorType == null ? 0 : errorType;
                data.putString(Connector.ERROR_MESSAGE_TAG, errorMessage == null ? "" : errorMessage);
                data.putSerializable(RESPONSE_TAG, respond);
                msg.setData(data);
                replyTo.send(msg);
            } else {
                msg.getData().putString(Connector.ERROR_MESSAGE_TAG, errorMessage == null ? "" : errorMessage);
                msg.getData().putSerializable(RESPONSE_TAG, respond);
                msg.arg1 = errorType == null ? 0 : errorType;
                replyTo.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills respond with the raw answer to the given command and passes it to replyTo
     *
     * @param inMessage received raw answer
     */
    void handleRawLog(String inMessage, OBDResponse respond, OBDResponse response, Messenger replyTo) {
        log("raw");
        // With no requested command there is nothing to match the answer to, so nothing is logged
        // or sent.
        if (response != null) {

            Log.i("handleRawLog", response.getCmd() + ":" + inMessage);
            respond.setRawValueTransport(inMessage);
            // The answer is trimmed first, so spaces or line breaks around NODATA still match; any
            // other text, the empty string included, is marked SUCCESS.
            if (inMessage.trim().equals("NODATA")) {
                respond.setTypeError(OBDResponse.ResponseTypeError.NODATA.getId());
            } else {
                respond.setTypeError(OBDResponse.ResponseTypeError.SUCCESS.getId());
            }
            // Copies the command and its TAG_RESPONSE_TO from the request, so the reply carries
            // the same tag as the request it answers.
            respond.setCmd(response.getCmd());
            respond.TAG_RESPONSE_TO = response.TAG_RESPONSE_TO;

            String raw = respond.getCmd() + " -> " + inMessage;
            ConnectionContext cctx = ConnectionContext.getConnectionContext();

            // Only during INIT_PROTOCOL is each answer appended to the connection context's
            // command log, together with the gap since the previous one; for example, answers at
            // 1000 ms and 1250 ms log a gap of 250.
            if (ConnectionContext.TypeState.INIT_PROTOCOL.equals(cctx.getTypeState())) {
                long curTime = System.currentTimeMillis();
                cctx.appendCommandLog(raw, timeLastCMD != 0 ? curTime - timeLastCMD : 0);
                timeLastCMD = curTime;
            }
            Logger.rawData(context, this.tag, raw);

            // Sent with state LISTEN whether the answer succeeded or was NODATA; the error type in
            // the response tells the two apart.
            handleActionOccurred(CmdScheduler.RAW_RESULT, replyTo, ConnectionManagerService.State.LISTEN, respond);
        }

    }

    /**
     * Prefixes the text with the current minute and second, unpadded, so "done" logged at 12:07:05
     * reads "7:5 done".
     */
    protected void log(String message) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        message = Calendar.getInstance().get(Calendar.MINUTE) + ":" + Calendar.getInstance().get(Calendar.SECOND) + " " + message;
        Log.v("Connector", message);
    }

    /**
     * A non-static inner class, so it needs an enclosing Connector instance; inside instance
     * methods a plain new is enough.
     */
    public class ConnectorBusyException extends Exception {
        public ConnectorBusyException() {
            super("ConnectorIsBusy");
        }
    }


    /**
     * The same enclosing-instance rule as ConnectorBusyException applies.
     */
    public class ConnectionFailException extends Exception {
        public ConnectionFailException() {
            super("ConnectionFail");
        }
    }

}
