package com.selletra.pro.io;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.selletra.pro.util.Logger;

public class MessengerIO {

    private static final String LOG_TAG = "MessengerIO";

    /**
     * Send message without data
     *
     * @param sendTo  - Messenger to which Message will be send
     * @param replyTo - Messenger which will retrieve Result
     * @param what    - Message action
     */
    public static void sendMsg(Context c, Messenger sendTo, Messenger replyTo, int what) {
        Message msg = new Message();
        msg.what = what;
        sendMsg(c, sendTo, replyTo, msg);
    }

    /**
     * Send message With arg1 and arg2
     *
     * @param sendTo  - Messenger to which Message will be send
     * @param replyTo - Messenger which will retrieve Result
     * @param what    - Message action
     * @param arg1    - parameter
     * @param arg2    - parameter
     */
    public static void sendMsg(Context c, Messenger sendTo, Messenger replyTo, int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        sendMsg(c, sendTo, replyTo, msg);
    }

    /**
     * Send message With Object
     *
     * @param sendTo  - Messenger to which Message will be send
     * @param replyTo - Messenger which will retrieve Result
     * @param what    - Message action
     * @param data    - message data
     */
    public static void sendMsg(Context c, Messenger sendTo, Messenger replyTo, int what, Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        sendMsg(c, sendTo, replyTo, msg);
    }

    /**
     * Send message With arg1 and arg2
     *
     * @param sendTo  - Messenger to which Message will be send
     * @param replyTo - Messenger which will retrieve Result
     * @param what    - Message action
     * @param arg1    - parameter
     * @param arg2    - parameter
     * @param data    - message data
     */
    public static void sendMsg(Context c, Messenger sendTo, Messenger replyTo, int what, int arg1, int arg2,
            Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;
        sendMsg(c, sendTo, replyTo, msg);
    }

    /**
     * Every overload ends here. Any failure, including a dead remote (RemoteException) or a null
     * sendTo, is logged rather than thrown, so callers get no sign the send failed.
     */
    public static void sendMsg(Context c, Messenger sendTo, Messenger replyTo, Message msg) {

        try {
            // replyTo has to be set before send, since the receiver uses it to answer.
            msg.replyTo = replyTo; //send current message to SendTo service
            sendTo.send(msg);
        } catch (Exception e) {
            String message = "";
            // msg is always non-null here unless a caller passed null directly; only then does the
            // log text stay empty.
            if (msg != null) {
                message = "arg1: " + msg.arg1 + " arg2: " + msg.arg2 + " what: " + msg.what + " replyTo: " + msg.replyTo
                        + sendTo;
            }
            Logger.error(c.getApplicationContext(), LOG_TAG, message, e);
        }
    }

}
