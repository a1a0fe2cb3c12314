/*
 * Runs a fixed sequence of OBD requests that reads trouble codes and related status values, keeps
 * the parsed codes in a shared singleton, and writes them into a log file. A scheduler takes
 * commands through next() and passes each response back through putValue(); putValue() parses the
 * response according to currentState and then prepares the following command with getNext(). The
 * normal path has five stages: the trouble codes command, then the pending codes command and 0A,
 * then the supported status PIDs, then freeze frame numbers, and finally freeze frame PIDs and
 * values. clearCodes() replaces that path with repeated clear requests followed by a fresh read.
 * Progress goes to registered Messengers as integer events, and the static display strings and
 * metrics feed updateHeaderView() and the log header writers.
 */
package com.selletra.pro.scheduler;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.ClearTroubleCodesAndStoreValues;
import com.selletra.pro.command.DTCStatus;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.inner.ScheduledSetCmdWrite;
import com.selletra.pro.scheduler.troublecodes.SupportFreezeFrame;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getInstance() hands out one shared instance until the last subscriber is removed. All parsing
 * state in it belongs to the current pass and is reset through setCurrentState(),
 * clearCurrentState() or clearCodes().
 */
public class HelperTroubleCodes implements ICommandIterator {

    /**
     * These are tag prefixes for header lines. The six PID tags are also the keys of
     * getCMDValues(), so in the file header each tag is followed directly by its stored display
     * string.
     */
    public static final String HEADER_TAG_COMMENT = "comment:";
    public static final String HEADER_FILE_VERSION = "file version:";
    public static final String HEADER_TAG_0101 = "0101:";
    public static final String HEADER_TAG_014E = "014E:";
    public static final String HEADER_TAG_014D = "014D:";
    public static final String HEADER_TAG_0131 = "0131:";
    public static final String HEADER_TAG_0130 = "0130:";
    public static final String HEADER_TAG_0121 = "0121:";
    /**
     * These are command prefixes for the three code lists. getHeaderForLogFile() tests the same
     * prefixes as literals to sort codes into codes:, codes_p: and codes_a:.
     */
    public static final String TC_MODE_PENDING = "07";
    public static final String TC_MODE_STORED = "03";
    public static final String TC_MODE_PERMANENT = "0A";
    /**
     * This sentinel marks a metric whose file gave no numeric value. getValueForDisplay() compares
     * against it with exact equality.
     */
    private static final double MOCK_FOR_OLD_VERSION_FILE = -1d;

    /**
     * Fills the trouble-code header views from the static values. A box is only ever made visible
     * here, never hidden, so when all its values are empty it stays as the layout or an earlier
     * call left it. Distances and warm-ups go through getValueForDisplay() for formatting and the
     * unit. The two time values and the 0101 status are shown exactly as stored.
     */
    public static void updateHeaderView(View rootLayout) {
        if (!stringCMD0121.isEmpty()
                || !stringCMD014D.isEmpty()
                || !stringCMD0130.isEmpty()) {
            rootLayout.findViewById(R.id.mill_box).setVisibility(View.VISIBLE);
        }

        if (!stringCMD0131.isEmpty()
                || !stringCMD014E.isEmpty()) {
            rootLayout.findViewById(R.id.clear_box).setVisibility(View.VISIBLE);
        }

        if (!stringCMD0101.isEmpty()) {
            rootLayout.findViewById(R.id.dtc_status).setVisibility(View.VISIBLE);
        }

        ((TextView) rootLayout.findViewById(R.id.tc_mill_distance)).setText(getValueForDisplay(CMD0121Metric, "0121"));
        ((TextView) rootLayout.findViewById(R.id.tc_mill_time)).setText(stringCMD014D);
        ((TextView) rootLayout.findViewById(R.id.tc_mill_circle)).setText(getValueForDisplay(CMD0130Metric, "0130"));

        ((TextView) rootLayout.findViewById(R.id.tc_clear_distance)).setText(getValueForDisplay(CMD0131Metric, "0131"));
        ((TextView) rootLayout.findViewById(R.id.tc_clear_time)).setText(stringCMD014E);

        ((TextView) rootLayout.findViewById(R.id.dtc_status)).setText(stringCMD0101);
    }

    /**
     * This annotation has no members and source retention only, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TroubleCodeMode {
    }

    private static final String TAG = "HelperTroubleCodes";
    /**
     * The field is volatile so that a reset to null in removeSubscriber() is seen by other
     * threads. Creation itself is guarded by the synchronized getInstance().
     */
    private static volatile HelperTroubleCodes instance = null;
    /**
     * Display strings of the last read are static, so they outlive a discarded instance and can be
     * set through the static setters. An empty string keeps its box hidden unless another value in
     * the same box is set.
     */
    private static volatile String stringCMD014E = "";
    private static volatile String stringCMD0101 = "";
    private static volatile String stringCMD014D = "";
    private static volatile String stringCMD0131 = "";
    private static volatile String stringCMD0130 = "";
    private static volatile String stringCMD0121 = "";

    // numeric values for display, MOCK_FOR_OLD_VERSION_FILE when loaded from an old file
    private static volatile double CMD0131Metric = 0;
    private static volatile double CMD0130Metric = 0;
    private static volatile double CMD0121Metric = 0;

    /**
     * A copy-on-write list lets the send loops iterate while subscribers are added or removed on
     * another thread.
     */
    private final List<Messenger> subscribers = new CopyOnWriteArrayList<>();
    private Context context;
    /**
     * Counts responses to the clear command. getNextFromClear() stops resending once the count
     * exceeds 4, and every setCurrentState() call resets it to 0.
     */
    private int clearStateIterator;
    /**
     * Holds the size of pojosCodes right after the trouble codes response. It bounds how many
     * freeze frame numbers are requested; when it is zero, the run ends before any freeze frame
     * request.
     */
    private int numberErrorCodes;
    /**
     * Set when the last freeze frame number response held no successfully parsed frame. It stops
     * further 0202 requests.
     */
    private boolean isBreak0202 = false;
    /**
     * True from clearCodes() until a clear result is reported. While set, the end of the sequence
     * reports a clear result instead of the plain done event.
     */
    private boolean isTryClearCodes = false;
    /**
     * Parsed codes keyed by code text. Only clearCodes() empties this map, so entries from earlier
     * passes stay alongside new ones.
     */
    private volatile Map<String, TroubleCodePojo> pojosCodes = new ConcurrentHashMap<>();
    /**
     * Created in getNextFrom0202() and replaced for each frame in getNextFromPid(). It is null
     * before the freeze frame stage.
     */
    private PIdsScheduler scheduler = null;
    /**
     * Holds one freeze frame descriptor per code. Because it is keyed by code, a second frame for
     * the same code replaces the first, and the size counts distinct codes.
     */
    private Map<String, SupportFreezeFrame> frameByCodes = new HashMap<>();
    /**
     * Maps the short ECU header plus a two-digit frame number to a code. handleCMD() uses it to
     * find which code a freeze frame value belongs to.
     */
    private Map<String, String> codeByHeaderAndIndex = new HashMap<>();
    /**
     * The frame number used in 0202 and PID requests. setCurrentState() resets it to 0 on every
     * call.
     */
    int currentFrameID = 0;
    /**
     * The command prepared by getNext() for the following next() call. A null value means the
     * sequence has finished.
     */
    private OBDResponse next = null;
    /**
     * Nothing in this class sets this back to true, so EVENT_DONE is sent at most once per
     * instance.
     */
    private boolean needSendReply = true;
    /**
     * Selects both how putValue() parses a response and how getNext() picks the command after it.
     */
    private HelperStates currentState = HelperStates.START;
    /**
     * Holds the raw transport text of the latest response to each of the three code commands.
     * These values are written to the file header and shown by toString().
     */
    private String raw03 = "";
    private String raw07 = "";
    private String raw0A = "";

    /**
     * Starting from START, getNext() prepares the trouble codes command and moves the state to
     * HANDLE03. So the very first next() call already has a command to return.
     */
    private HelperTroubleCodes(Context context) {
        this.context = context.getApplicationContext();
        next = getNext();
    }

    public synchronized void addSubscriber(Messenger subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * Dropping the last subscriber discards the singleton. The next getInstance() then builds a
     * fresh instance with empty codes and a new sequence.
     */
    public synchronized void removeSubscriber(Messenger subscriber) {
        subscribers.remove(subscriber);
        if (subscribers.size() == 0) {
            HelperTroubleCodes.instance = null;
        }
    }

    /**
     * Unlike removeSubscriber(), this is not synchronized. It always discards the singleton, even
     * when the list was already empty.
     */
    public void removeAllSubscriber() {
        subscribers.clear();
        HelperTroubleCodes.instance = null;
    }

    private String getRaw03() {
        return raw03;
    }

    private String getRaw07() {
        return raw07;
    }

    private String getRaw0A() {
        return raw0A;
    }

    @Override
    public String toString() {

        // Null raw fields are replaced by empty strings in place, so later readers also see empty
        // text. Carriage returns and line feeds are written as <cr> and <lf> to keep each value on
        // one log line.
        if (raw03 == null) {
            raw03 = "";
        }
        if (raw07 == null) {
            raw07 = "";
        }
        if (raw0A == null) {
            raw0A = "";
        }

        return "raw07='" + raw07.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>") + '\'' +
                "\n raw03='" + raw03.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>") + '\'' +
                "\n raw0A='" + raw0A.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>") + '\'';
    }

    /**
     * The application context is stored so that the long-lived shared instance does not hold a
     * shorter-lived context.
     */
    public static synchronized HelperTroubleCodes getInstance(Context context) {
        if (instance == null) {
            HelperTroubleCodes.instance = new HelperTroubleCodes(context.getApplicationContext());
        }
        return HelperTroubleCodes.instance;
    }

    /**
     * Switches the sequence to the clear path. HANDLE04 is set first, so later setCurrentState()
     * calls cannot leave it until getNextFromClear() assigns START directly. Codes, frames, raw
     * text and all display values are emptied, so next() can judge success by whether the fresh
     * read refills pojosCodes.
     */
    public void clearCodes() {
        this.setCurrentState(HelperStates.HANDLE04);
        this.pojosCodes.clear();
        this.frameByCodes.clear();
        isTryClearCodes = true;
        // With the state at HANDLE04 and the counter at 0, this prepares the first clear command.
        next = getNext();

        raw03 = "";
        raw07 = "";
        raw0A = "";

        stringCMD014E = "";
        stringCMD0131 = "";
        stringCMD0130 = "";
        stringCMD0101 = "";
        stringCMD014D = "";
        stringCMD0121 = "";

        CMD0131Metric = 0;
        CMD0130Metric = 0;
        CMD0121Metric = 0;

    }


    /**
     * Parses one response for the current state and advances the state machine. It must be called
     * once for each command handed out by next().
     */
    @Override
    public void putValue(OBDResponse temp) {
        Log.e(TAG, temp.toString());
        try {
            switch (currentState) {
                case START:
                    break;
                case HANDLE03:
                    handle03(temp);
                    // Display values are emptied after each new code read. This stops values from
                    // an earlier pass remaining when their PIDs are skipped as unsupported.
                    stringCMD014E = "";
                    stringCMD0101 = "";
                    stringCMD0131 = "";
                    stringCMD0130 = "";
                    stringCMD014D = "";
                    stringCMD0121 = "";
                    CMD0131Metric = 0;
                    CMD0130Metric = 0;
                    CMD0121Metric = 0;
                    break;
                // The content of the clear response is not parsed; the response only counts toward
                // the resend limit.
                case HANDLE04:
                    handle04();
                    break;
                case HANDLE07:
                    handle07(temp);
                    break;
                case HANDLE0A:
                    handle0A(temp);
                    break;
                case CMD0101:
                    // EVENT_GENERAL_INFO_UPDATE is sent before parsing, so subscribers are notified even if parsing
                    // throws.
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD0101(temp);
                    break;
                case CMD0121:
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD0121(temp);
                    break;
                case CMD014D:
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD014D(temp);
                    break;
                case CMD0130:
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD0130(temp);
                    break;
                case CMD0131:
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD0131(temp);
                    break;
                case CMD014E:
                    sendDoneEvent(CmdScheduler.EVENT_GENERAL_INFO_UPDATE);
                    handleCMD014E(temp);
                    break;
                case HANDLE0202:
                    handle0202(temp);
                    break;
                // The 0141 response is not parsed. Reaching this state only leads on to the freeze
                // frame requests.
                case CMD0141:
                    break;

                // PID and CMD_LIST rely on earlier steps: scheduler is created in
                // getNextFrom0202(), and the code lookup is filled in handle0202().
                case PID:
                    handlePid(temp);
                    break;
                case CMD_LIST:
                    handleCMD(temp);
                    break;
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
        // This runs after the catch, so a parsing failure still moves the sequence on to its next
        // command.
        next = getNext();
    }

    /**
     * Time since trouble codes cleared.
     */
    private void handleCMD014E(OBDResponse temp) {
        // If the session does not know 014E, base is null and the call below throws. putValue()
        // catches that, and the string stays empty from the HANDLE03 step.
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("014E");
        OBDResponse response = base.getResult(temp);
        stringCMD014E = response.getStringResult();
    }

    /**
     * Monitor status since DTCs cleared.
     * (includes malfunction indicator lamp status, number of DTCs, misfire monitoring support)
     */
    private void handleCMD0101(OBDResponse temp) {
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0101");
        base.getResult(temp);
        // Unlike the other handlers, the string is read from temp after getResult(), not from the
        // value getResult() returns.
        stringCMD0101 = temp.getStringResult();
    }

    /**
     * Distance traveled since codes cleared.
     */
    private void handleCMD0131(OBDResponse temp) {
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0131");
        OBDResponse response = base.getResult(temp);

        // The raw number is kept apart from the string so that getValueForDisplay() can reformat
        // it later with a unit. The string uses the command's own DecimalFormat pattern; for
        // example, a pattern of # turns 12.6 into 13.
        CMD0131Metric = response.getNumericResult();

        DecimalFormat result1 = new DecimalFormat(response.getDoubleFormatter());
        stringCMD0131 = result1.format(CMD0131Metric);
    }

    /**
     * Warm-ups since codes cleared.
     */
    private void handleCMD0130(OBDResponse temp) {
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0130");
        OBDResponse response = base.getResult(temp);

        // This follows the same steps as handleCMD0131(): a numeric metric for later display plus
        // a string in the command's pattern.
        CMD0130Metric = response.getNumericResult();

        DecimalFormat result1 = new DecimalFormat(response.getDoubleFormatter());
        stringCMD0130 = result1.format(CMD0130Metric);
    }

    /**
     * Time run with MIL (check engine) on.
     */
    private void handleCMD014D(OBDResponse temp) {
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("014D");
        OBDResponse response = base.getResult(temp);
        stringCMD014D = response.getStringResult();
    }

    /**
     * Distance traveled with MIL (check engine) on.
     */
    private void handleCMD0121(OBDResponse temp) {
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById("0121");

        OBDResponse response = base.getResult(temp);

        CMD0121Metric = response.getNumericResult();

        DecimalFormat result1 = new DecimalFormat(response.getDoubleFormatter());
        stringCMD0121 = result1.format(CMD0121Metric);
    }

    private void handle04() {
        // Called for every clear response. After five responses the counter reaches 5, and
        // getNextFromClear() returns to the normal read.
        clearStateIterator++;
    }

    private void handle03(OBDResponse temp) {
        // Each code in the response replaces any entry with the same key, so its command and raw
        // text reflect this read. Entries that are not in this response stay in the map.
        raw03 = temp.getRawValueTransport();

        List<String> allErrors = new ShowDiagnosticBaseCMD(temp.getCmd()).getResult(temp).getErrorList();
        long carId = CarUtils.getCurrentCarId();
        for (String key : allErrors) {
            // The two branches differ only in the key being passed a second time to a longer
            // TroubleCodePojo constructor.
            if (temp.isVinli()) {
                pojosCodes.put(key, new TroubleCodePojo(key, temp.getCmd(), temp.getRawValueTransport(), context, key, carId));
            } else {
                pojosCodes.put(key, new TroubleCodePojo(key, temp.getCmd(), temp.getRawValueTransport(), context, carId));
            }
        }

        // This counts the whole map, including codes kept from earlier passes, and that count
        // bounds the freeze frame requests.
        numberErrorCodes = pojosCodes.size();

        ConnectionContext.getConnectionContext().setTroubleCodesList(allErrors);

        sendDoneEvent(CmdScheduler.EVENT_DONE_03);
    }

    /**
     * A fresh Message is obtained for each subscriber because one Message must not be sent twice.
     * A failing subscriber is logged and skipped, so the rest still receive the event.
     */
    private synchronized void sendDoneEvent(int id) {
        Message msg;
        for (Messenger messenger : subscribers) {
            try {
                msg = Message.obtain();
                msg.what = id;
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.error(context, TAG, "ERROR sending message DONE" + e.getMessage());
            }

        }
    }

    /**
     * Puts the number into a throwaway OBDResponse so its formatter and display conversion apply,
     * then appends the unit of the session command. For example, 0131 with no formatter uses the
     * pattern #####, which prints a display value of 123.4 as 123 before the unit.
     */
    private static String getValueForDisplay(double value, String cmdId) {
        // MOCK_FOR_OLD_VERSION_FILE marks values loaded from an old file without numeric metrics; the stored display
        // string is shown as it is.
        if (value == MOCK_FOR_OLD_VERSION_FILE) {
            // old file without metric value
            switch (cmdId) {
                case "0121":
                    return stringCMD0121;
                case "0131":
                    return stringCMD0131;
                case "0130":
                    return stringCMD0130;
            }
            return "";
        }

        // When the session does not know the command, base is null and only the unit is dropped
        // from the result.
        IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(cmdId);
        OBDResponse output = new OBDResponse();
        output.setCmd(cmdId);
        output.setNumericResult(value);

        // Without a formatter pattern, a digits-only fallback is used: five digit places for the
        // two distances and six for other values. Both fallbacks print no decimals.
        String displayVal = output.getDoubleFormatter();
        if (displayVal == null) {
            if (cmdId.equals("0131") || cmdId.equals("0121")) {
                displayVal = "#####";
            } else {
                displayVal = "######";
            }
        }

        String unit = (base == null) ? "" : (" " + base.getUnit());
        DecimalFormat result = new DecimalFormat(displayVal);
        return result.format(output.getNumericDisplayResult()) + unit;

    }


    /**
     * Ends the clear attempt. isTryClearCodes and needSendReply both become false, so a later end
     * of sequence sends neither a second clear result nor EVENT_DONE. The boolean travels in the
     * message data under the key isClear.
     */
    private synchronized void sendMessageClearCodesDone(boolean result) {
        isTryClearCodes = false;
        if (needSendReply) {
            needSendReply = false;
        }

        Message msg;
        for (Messenger messenger : subscribers) {
            try {
                msg = Message.obtain();
                msg.what = CmdScheduler.EVENT_DONE_CLEAR_CODES;
                msg.getData().putBoolean("isClear", result);
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.error(context, TAG, "ERROR sending message CLEAR CODES" + e.getMessage());
            }
        }
    }

    /**
     * Sends EVENT_DONE to every subscriber, at most once, guarded by needSendReply.
     */
    private synchronized void sendDoneReply() {
        if (needSendReply) {
            needSendReply = false;
            Message msg;
            for (Messenger messenger : subscribers) {
                try {
                    msg = Message.obtain();
                    msg.what = CmdScheduler.EVENT_DONE;
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Logger.error(context, TAG, "ERROR sending message DONE" + e.getMessage());
                }

            }
        }
    }

    /**
     * A pending code is added only when its key is new. So a code already read by the trouble
     * codes command keeps that command as its base and is listed under codes: rather than codes_p:
     * in the file header.
     */
    private void handle07(OBDResponse temp) {
        raw07 = temp.getRawValueTransport();

        List<String> pendingErrors = new ShowDiagnosticBaseCMD(temp.getCmd()).getResult(temp).getErrorList();
        long carId = CarUtils.getCurrentCarId();
        for (String key : pendingErrors) {
            if (!pojosCodes.containsKey(key)) {
                pojosCodes.put(key, new TroubleCodePojo(key, temp.getCmd(), temp.getRawValueTransport(), context, carId));
            }
        }

        ConnectionContext.getConnectionContext().setPendingCodesList(pendingErrors);
        sendDoneEvent(CmdScheduler.EVENT_DONE_07);

    }

    /**
     * As in handle07(), a code keeps the first command that reported it. The full list, including
     * codes already present, still goes to the connection context.
     */
    private void handle0A(OBDResponse temp) {
        raw0A = temp.getRawValueTransport();

        List<String> pendingErrors = new ShowDiagnosticBaseCMD(temp.getCmd()).getResult(temp).getErrorList();
        long carId = CarUtils.getCurrentCarId();
        for (String key : pendingErrors) {
            if (!pojosCodes.containsKey(key)) {
                pojosCodes.put(key, new TroubleCodePojo(key, temp.getCmd(), temp.getRawValueTransport(), context, carId));
            }
        }

        ConnectionContext.getConnectionContext().setPermanentCodesList(pendingErrors);
        sendDoneEvent(CmdScheduler.EVENT_DONE_0A);
    }

    /**
     * Parses one freeze frame number response for currentFrameID. isBreak0202 is set first and
     * cleared only when some ECU frame parsed successfully, so an empty or failed response stops
     * further 0202 requests. Each successful frame links its code to a SupportFreezeFrame and
     * records the short header plus frame number, which handleCMD() later uses to match values to
     * codes.
     */
    private void handle0202(OBDResponse temp) {
        IBaseCMD base = new DTCStatus();
        OBDResponse response = base.getResult(temp);
        isBreak0202 = true;
        if (response.getFrameByHeader().values().size() > 0) {
            long carId = CarUtils.getCurrentCarId();

            for (Map.Entry<String, EcuFrame> t : response.getFrameByHeader().entrySet()) {
                EcuFrame value = t.getValue();
                if (value.getTypeErrorParse().intValue() == EcuFrame.TypeErrorParse.SUCCESS.getId()) {
                    // The command text is skipped by its length, and at most four characters are
                    // kept as the code. For example, with the six-character command 020201 and a
                    // ten-character result, characters 6 to 9 become the code.
                    String code = value.getRawResult().substring(temp.getCmd().length());
                    if (code.length() > 4) {
                        code = code.substring(0, 4);
                    }
                    TroubleCodePojo troubleCode = getPojosCodes().get(code);

                    // A code not seen in the code reads is added with 0202 as its base command, so
                    // it appears only under codes_ff: in the file header.
                    if (troubleCode != null) {
                        troubleCode.setNumFreezeFrame(String.format("%02d", currentFrameID));
                    } else {
                        troubleCode = new TroubleCodePojo(code, "0202", temp.getRawValueTransport(), context, carId);
                        troubleCode.setNumFreezeFrame(String.format("%02d", currentFrameID));
                        getPojosCodes().put(code, troubleCode);
                    }

                    SupportFreezeFrame supportFreezeFrame = new SupportFreezeFrame(t.getKey(), String.format("%02d", currentFrameID), context);

                    frameByCodes.put(code, supportFreezeFrame);
                    this.codeByHeaderAndIndex.put(SupportFreezeFrame.getShortHeader(t.getKey()) + String.format("%02d", currentFrameID), code);

                    isBreak0202 = false;
                }
            }

        }

        // This is incremented even when nothing was parsed, and getNextFrom0202() uses the new
        // value in its next request.
        currentFrameID++;
    }

    private void handlePid(OBDResponse temp) {
        // The PIdsScheduler created for the current frame parses the response itself.
        scheduler.putValue(temp);
    }

    /**
     * Each ECU frame is searched for 42. The text from there supplies the frame number at
     * characters 4 and 5, and the command id as 0 plus characters 1 to 5; for example, 42AB03
     * gives frame 03 and command 02AB03. Frames with an unknown header and frame number are
     * skipped. Any parsing error, including a missing 42 that makes substring throw, is caught
     * separately for each frame.
     */
    private void handleCMD(OBDResponse temp) {
        IBaseCMD base = new DTCStatus();
        OBDResponse response = base.getResult(temp);

        if (response.getFrameByHeader().values().size() > 0) {
            for (Map.Entry<String, EcuFrame> t : response.getFrameByHeader().entrySet()) {
                String header = t.getKey();
                try {
                    EcuFrame value = t.getValue();
                    String freeze = value.getRawResult();
                    int indexHeader = freeze.indexOf("42");
                    freeze = freeze.substring(indexHeader);

                    String index = freeze.substring(4, 6);
                    String code = this.codeByHeaderAndIndex.get(SupportFreezeFrame.getShortHeader(header) + index);
                    Log.e(TAG, SupportFreezeFrame.getShortHeader(header) + index + ":" + code);
                    if (code != null) {
                        SupportFreezeFrame supportFreezeFrame = this.frameByCodes.get(code);
                        TroubleCodePojo tempPojo = this.pojosCodes.get(code);
                        IBaseCMD localData = supportFreezeFrame.getBaseByID("0" + freeze.substring(1, 6));
                        Log.i(TAG, "localData" + localData + ":" + freeze.substring(1, 6));
                        if (localData != null) {
                            // The whole response, not only this frame, is parsed by the command
                            // and appended to the code's freeze frame list.
                            localData.getResult(response);
                            if (tempPojo != null) {
                                tempPojo.getFreezeFrames().add(response);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // This event is sent once per response, even when no frame matched.
        sendDoneEvent(CmdScheduler.EVENT_DONE_FF);

    }

    /**
     * Without a pending codes command this returns null, which makes next() end the run right
     * after the trouble codes read.
     */
    private OBDResponse getNextFromError() {
        OBDResponse test;
        if (ShowDiagnosticBaseCMD.PENDING_CODES_CMD != null && ShowDiagnosticBaseCMD.PENDING_CODES_CMD.length() >= 1) {
            test = new OBDResponse();
            test.setCmd(ShowDiagnosticBaseCMD.PENDING_CODES_CMD);
            this.setCurrentState(HelperStates.HANDLE07);
        } else {
            test = null;
        }
        return test;
    }

    /**
     * The clear command is sent while the counter is at most 4, so it goes out five times in
     * total, for counts 0 to 4. After that, START is assigned directly, which bypasses the
     * HANDLE04 lock in setCurrentState(), and getNext() prepares a fresh trouble codes read.
     */
    private OBDResponse getNextFromClear() {
        OBDResponse test;
        if (clearStateIterator > 4) {
            clearStateIterator = 0;
            currentState = HelperStates.START;
            next = getNext();
            test = next;
        } else {

            OBDResponse command = new OBDResponse();
            command.setCmd(ClearTroubleCodesAndStoreValues.cmd);
            test = command;
        }
        return test;
    }

    /**
     * Always prepares the trouble codes command and moves the state to HANDLE03.
     */
    private OBDResponse getNextFromStart() {
        OBDResponse test = new OBDResponse();
        test.setCmd(ShowDiagnosticBaseCMD.TROUBLE_CODES_CMD);
        this.setCurrentState(HelperStates.HANDLE03);
        return test;
    }

    /**
     * The pending-step event EVENT_DONE_07 is sent again when moving on. handle07 also sends it, so
     * subscribers may see it twice.
     */
    private OBDResponse getNextFormPending() {
        this.sendDoneEvent(CmdScheduler.EVENT_DONE_07);
        return getNextByProgress();
    }

    /**
     * Like getNextFormPending(), this sends the step's done event again, here EVENT_DONE_0A,
     * before moving on.
     */
    private OBDResponse getNextForm0A() {
        this.sendDoneEvent(CmdScheduler.EVENT_DONE_0A);
        return getNextByProgress();
    }

    // unsupported PIDs fall through to the next step
    private OBDResponse getNextByProgress() {
        // Breaks appear only inside the supported branches, so the search starts at the current
        // state and continues until a supported PID is found. The argument to isSupport() is the
        // PID number in decimal; for example, 33 is 0x21 for 0121 and 77 is 0x4D for 014D. If none
        // of the remaining PIDs is supported, the default case moves on to freeze frames.
        OBDResponse res = new OBDResponse();
        switch (currentState) {
            // After HANDLE07, the 0A command always follows, with no support check.
            case HANDLE07:
                res.setCmd("0A");
                this.setCurrentState(HelperStates.HANDLE0A);
                break;
            case HANDLE0A:
                if (isSupport(1)) {
                    res.setCmd("0101");
                    this.setCurrentState(HelperStates.CMD0101);
                    break;
                }
            case CMD0101:
                if (isSupport(33)) {
                    res.setCmd("0121");
                    this.setCurrentState(HelperStates.CMD0121);
                    break;
                }
            case CMD0121:
                if (isSupport(77)) {
                    res.setCmd("014D");
                    this.setCurrentState(HelperStates.CMD014D);
                    break;
                }
            case CMD014D:
                if (isSupport(48)) {
                    res.setCmd("0130");
                    this.setCurrentState(HelperStates.CMD0130);
                    break;
                }
            case CMD0130:
                if (isSupport(49)) {
                    res.setCmd("0131");
                    this.setCurrentState(HelperStates.CMD0131);
                    break;
                }
            case CMD0131:
                if (isSupport(78)) {
                    res.setCmd("014E");
                    this.setCurrentState(HelperStates.CMD014E);
                    break;
                }
            case CMD014E:
                if (isSupport(65)) {
                    res.setCmd("0141");
                    this.setCurrentState(HelperStates.CMD0141);
                    break;
                }
            default:
                res = getNextFromCMD0141();
                break;

        }
        return res;
    }

    /**
     * Reads the support flags of the 0100 list by index. An index past the end of the array
     * throws; getNext() catches that, leaving next null and ending the run.
     */
    private boolean isSupport(int cmd) {
        return ConnectionContext.getConnectionContext().getPIDsList("0100")[cmd];
    }

    /**
     * Keeps requesting 0202 with the current two-digit frame number while the last response gave a
     * frame and fewer codes have frames than numberErrorCodes. For example, with two codes, once
     * frames 00 and 01 each yield a code the size is 2 and requesting stops. If any frame was
     * found, a PIdsScheduler for frame 00 then takes over, and setCurrentState() resets
     * currentFrameID to 0 to match it. With no frames, the run ends.
     */
    private OBDResponse getNextFrom0202() {

        OBDResponse test;
        if (!isBreak0202 && frameByCodes.size() < numberErrorCodes) {
            test = new OBDResponse();
            test.setCmd("0202" + String.format("%02d", currentFrameID));
            Log.i(TAG, "getNextFrom0202" + test.toString());
        } else {
            if (frameByCodes.size() > 0) {
                this.scheduler = new PIdsScheduler("020000");
                setCurrentState(HelperStates.PID);
                Log.i(TAG, "getNextFrom0202 PID");
                test = scheduler.next();
            } else {
                Log.i(TAG, "getNextFrom0202 null");
                test = null;
            }
        }
        return test;
    }

    /**
     * Drains the current frame's PIdsScheduler, then moves to the next frame number while one is
     * left. With three frames, ids 0, 1 and 2 are used, and the move stops once currentFrameID
     * reaches 2. After the last frame, each SupportFreezeFrame is told to update its list before
     * the CMD_LIST requests start.
     */
    private OBDResponse getNextFromPid() {
        OBDResponse test;
        if (scheduler.next() != null) {
            Log.i(TAG, "getNextFromPid scheduler " + scheduler.next());
            test = scheduler.next();
        } else {
            if (currentFrameID < frameByCodes.size() - 1) {
                currentFrameID++;
                this.scheduler = new PIdsScheduler("0200" + String.format("%02d", currentFrameID));
                Log.i(TAG, "getNextFromPid scheduler++ " + scheduler.next());
                test = scheduler.next();
            } else {
                Log.i(TAG, "getNextFromPid CMD_LIST");
                Log.i(TAG, "frameByCodes  " + this.frameByCodes.toString());
                for (SupportFreezeFrame supportFreezeFrame : this.frameByCodes.values()) {
                    supportFreezeFrame.updateList();
                }
                setCurrentState(HelperStates.CMD_LIST);
                test = getNextFromCMD();
            }
        }
        return test;
    }

    /**
     * Returns the first pending command of any frame, in HashMap iteration order. It returns null
     * once every frame is exhausted, which ends the run in next().
     */
    private OBDResponse getNextFromCMD() {
        if (frameByCodes.size() > 0) {
            OBDResponse response = new OBDResponse();
            for (SupportFreezeFrame supportFreezeFrame : this.frameByCodes.values()) {
                IBaseCMD base = supportFreezeFrame.next();
                if (base != null) {
                    response.setCmd(base.getId());
                    Log.i(TAG, "getNextFromCMD " + response.toString());
                    return response;
                }
            }
            Log.i(TAG, "getNextFromCMD null");
            return null;
        } else {
            Log.i(TAG, "getNextFromCMD null");
            return null;
        }
    }

    private enum HelperStates {START, HANDLE03, HANDLE04, HANDLE0A, HANDLE07, CMD0101, CMD0121, CMD014D, CMD0130, CMD0131, CMD014E, CMD0141, HANDLE0202, PID, CMD_LIST, ERROR, EXTERNAL04}

    /**
     * Restarts the normal read from the trouble codes command. START is assigned directly, so this
     * also leaves a clear in progress. Codes already in pojosCodes and the isTryClearCodes flag
     * are kept.
     */
    public HelperTroubleCodes clearCurrentState() {
        this.currentFrameID = 0;
        this.clearStateIterator = 0;
        currentState = HelperStates.START;
        next = getNext();
        return this;
    }

    /**
     * While a clear is running the state stays HANDLE04, so the read steps cannot take over. The
     * frame number and the clear counter are reset on every call regardless.
     */
    private void setCurrentState(HelperStates state) {
        if (currentState != HelperStates.HANDLE04) {
            currentState = state;
        }
        this.currentFrameID = 0;
        this.clearStateIterator = 0;
    }

    /**
     * Dispatches on the state of the response just handled; each helper both builds the command
     * and moves the state. Any exception yields null, which next() treats as the end of the
     * sequence.
     */
    private OBDResponse getNext() {
        OBDResponse test = null;
        try {
            switch (currentState) {
                case START:
                    test = getNextFromStart();
                    break;
                case HANDLE03:
                    test = getNextFromError();
                    break;
                case HANDLE07:
                    test = getNextFormPending();
                    break;
                case HANDLE0A:
                    test = getNextForm0A();
                    break;
                case HANDLE04:
                    test = getNextFromClear();
                    break;
                case CMD0101:
                    test = getNextFromCMD0101();
                    break;
                case CMD0121:
                    test = getNextFromCMD0121();
                    break;
                case CMD014D:
                    test = getNextFromCMD014D();
                    break;
                case CMD0130:
                    test = getNextFromCMD0130();
                    break;
                case CMD0131:
                    test = getNextFromCMD0131();
                    break;
                case CMD014E:
                    test = getNextFromCMD014E();
                    break;
                case CMD0141:
                    test = getNextFromCMD0141();
                    break;
                case HANDLE0202:
                    test = getNextFrom0202();
                    break;
                case PID:
                    test = getNextFromPid();
                    break;
                case CMD_LIST:
                    test = getNextFromCMD();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return test;
    }

    @Override
    public OBDResponse next() {
        // Returns the prepared command without advancing; only putValue() moves on, so two calls
        // in a row return the same command. When nothing is left, a clear attempt reports true if
        // the re-read found no codes and false otherwise; without a clear attempt, the once-only
        // EVENT_DONE is sent instead.
        if (next != null) {
            next.TAG_RESPONSE_TO = CmdScheduler.TROUBLE_CODES_TAG;
            next.setNeedRawLog(true);
        } else if (isTryClearCodes) {

            if (pojosCodes.size() > 0) {
                sendMessageClearCodesDone(false);
            } else {
                sendMessageClearCodesDone(true);
            }
        } else {
            sendDoneReply();
        }
        return next;
    }

    public Map<String, TroubleCodePojo> getPojosCodes() {
        return this.pojosCodes;
    }

    /**
     * The given map is stored as it is and receives all later parsed codes, so it must accept
     * puts.
     */
    public void setPojosCodes(Map<String, TroubleCodePojo> map) {
        this.pojosCodes = map;
    }

    private OBDResponse getNextFromCMD0121() {
        return getNextByProgress();
    }

    private OBDResponse getNextFromCMD0101() {
        return getNextByProgress();
    }

    private OBDResponse getNextFromCMD014D() {
        return getNextByProgress();
    }

    private OBDResponse getNextFromCMD0130() {
        return getNextByProgress();
    }

    private OBDResponse getNextFromCMD0131() {
        return getNextByProgress();
    }

    private OBDResponse getNextFromCMD014E() {
        return getNextByProgress();
    }

    /**
     * If the trouble codes read counted no codes, no freeze frame is requested and the run ends.
     * Otherwise frame 00 is requested first.
     */
    private OBDResponse getNextFromCMD0141() {
        OBDResponse test;
        if (numberErrorCodes != 0) {
            test = new OBDResponse();
            test.setCmd("020200");
            this.setCurrentState(HelperStates.HANDLE0202);
        } else {
            test = null;
        }
        return test;
    }

    /**
     * The insertion order fixes the order of these lines in the file header.
     */
    private LinkedHashMap<String, String> getCMDValues() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(HelperTroubleCodes.HEADER_TAG_014E, stringCMD014E);
        map.put(HelperTroubleCodes.HEADER_TAG_0101, stringCMD0101);
        map.put(HelperTroubleCodes.HEADER_TAG_0131, stringCMD0131);
        map.put(HelperTroubleCodes.HEADER_TAG_0130, stringCMD0130);
        map.put(HelperTroubleCodes.HEADER_TAG_014D, stringCMD014D);
        map.put(HelperTroubleCodes.HEADER_TAG_0121, stringCMD0121);

        return map;
    }

    public static void setStringCMD014E(String stringCMD014E) {
        HelperTroubleCodes.stringCMD014E = stringCMD014E;
    }

    public static void setStringCMD0101(String stringCMD0101) {
        HelperTroubleCodes.stringCMD0101 = stringCMD0101;
    }

    /**
     * With isNewFile the string is parsed into the metric; for example, 12.5 gives 12.5. A string
     * that does not parse, such as an empty one, leaves the previous metric in place. Without
     * isNewFile the metric becomes the sentinel, so getValueForDisplay() shows the string
     * unchanged.
     */
    public static void setStringCMD0131(String stringCMD0131, boolean isNewFile) {
        HelperTroubleCodes.stringCMD0131 = stringCMD0131;

        if (isNewFile){
            try{
                HelperTroubleCodes.CMD0131Metric = Double.valueOf(stringCMD0131);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        } else{
            HelperTroubleCodes.CMD0131Metric = HelperTroubleCodes.MOCK_FOR_OLD_VERSION_FILE;
        }
    }

    /**
     * Applies the same rule as setStringCMD0131() to the warm-up value.
     */
    public static void setStringCMD0130(String stringCMD0130, boolean isNewFile) {
        HelperTroubleCodes.stringCMD0130 = stringCMD0130;

        if (isNewFile){
            try{
                HelperTroubleCodes.CMD0130Metric = Double.valueOf(stringCMD0130);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        } else{
            HelperTroubleCodes.CMD0130Metric = HelperTroubleCodes.MOCK_FOR_OLD_VERSION_FILE;
        }

    }

    public static void setStringCMD014D(String stringCMD014D) {
        HelperTroubleCodes.stringCMD014D = stringCMD014D;
    }

    /**
     * Applies the same rule as setStringCMD0131() to the distance with the lamp on.
     */
    public static void setStringCMD0121(String stringCMD0121, boolean isNewFile) {
        HelperTroubleCodes.stringCMD0121 = stringCMD0121;

        if (isNewFile){
            try{
                HelperTroubleCodes.CMD0121Metric = Double.valueOf(stringCMD0121);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        } else{
            HelperTroubleCodes.CMD0121Metric = HelperTroubleCodes.MOCK_FOR_OLD_VERSION_FILE;
        }

    }

    /**
     * Saves the current instance's codes, status strings and raw responses, using source adapter
     * and the current car. No custom names are written.
     */
    public static File saveTroubleCodesLocal(Context context, String comment, final String localPath, final long ts) {
        HelperTroubleCodes helper = HelperTroubleCodes.getInstance(context);
        return saveTroubleCodesLocal(context, comment, localPath, ts, helper.getPojosCodes(),
                helper.getCMDValues(),
                new ArrayList<String>(),
                helper.getRaw03(),
                helper.getRaw07(),
                helper.getRaw0A(),
                "adapter",
                CarUtils.getCurrentCar());
    }

    /**
     * Builds a map keyed by name from the list. If two entries share a name, only the last stays
     * in the map, while both names stay in code_names. No status values or raw responses are
     * written, and the source is custom.
     */
    public static File saveTroubleCodesCustom(Context context, String comment, final String localPath,
                                       final long ts, List<TroubleCodePojo> troubleCodePojos, Car car) {
        Map<String, TroubleCodePojo> troubleCodePojoMapNumberKeys = new HashMap<>();
        List<String> customNames = new ArrayList<>();
        for (TroubleCodePojo troubleCodePojo : troubleCodePojos) {
            troubleCodePojoMapNumberKeys.put(troubleCodePojo.getName(), troubleCodePojo);
            customNames.add(troubleCodePojo.getName());
        }

        comment = comment.trim();

        return saveTroubleCodesLocal(context, comment, localPath, ts, troubleCodePojoMapNumberKeys,
                new HashMap<String, String>(),
                customNames,
                null,
                null,
                null,
                "custom",
                car);
    }


    /**
     * Returns null when the writer cannot be created or when any step throws, because exceptions
     * are only logged here. Otherwise it returns whatever Journal.writeText() returns.
     */
    private static File saveTroubleCodesLocal(Context context, String comment, final String localPath, final long ts,
                                              final Map<String, TroubleCodePojo> allTroubleCodes,
                                              final Map<String, String> cmdValues,
                                              List<String> customClearedNames,
                                              @Nullable String raw03,
                                              @Nullable String raw07,
                                              @Nullable String raw0A,
                                              String source,
                                              @Nullable Car car) {
        File savedFile = null;
        try {
            ScheduledSetCmdWrite writer = initWriterCmds(context, localPath, Journal.FileType.TCODES.getBaseDir(), ts);

            if (writer != null) {

                String logTroubleCodes = getTroubleCodesString(context, ts, comment, allTroubleCodes, cmdValues, customClearedNames, raw03, raw07, raw0A, source, car);
                writer.appendCmdLog(logTroubleCodes);

                // The text log carries the same timestamp string, car and source as the header
                // inside it.
                Journal.TextLog text = new Journal.TextLog(localPath, writer.getLog(), null, String.valueOf(ts),
                        Journal.FileType.TCODES, car, source);

                savedFile = Journal.writeText(context, text, false, false);
            }

        } catch (Exception e) {
            Log.i("TroubleCodesActivity", "save e = " + e);
        }
        return savedFile;
    }

    /**
     * An IOException is logged and turned into null, which the caller treats as nothing to save.
     */
    private static ScheduledSetCmdWrite initWriterCmds(Context context, String localPath, String baseDir, long ts) {
        ScheduledSetCmdWrite writerCmds = null;

        try {
            writerCmds = new ScheduledSetCmdWrite(context, FileManager.getLogFullName(context, localPath, baseDir), String.valueOf(ts));
        } catch (IOException e) {
            Logger.error(context, TAG, e.getMessage(), e);
        }

        return writerCmds;
    }

    /**
     * The file body is the header followed by the full code map as pretty-printed JSON between two
     * ***GSON*** markers. The closing marker follows the JSON directly, with no line break before
     * it. The JSON keys are the map keys, which are names for custom saves.
     */
    private static String getTroubleCodesString(Context context, long ts, String comment,
                                                final Map<String, TroubleCodePojo> allTroubleCodes,
                                                final Map<String, String> cmdValues,
                                                List<String> customClearedNames, @Nullable String raw03,
                                                @Nullable String raw07,
                                                @Nullable String raw0A,
                                                String recorder,
                                                @Nullable Car car) {


        String header = getHeaderForLogFile(context, ts, comment, allTroubleCodes.values(), cmdValues, customClearedNames, raw03, raw07, raw0A, recorder, car);

        // gson output
        StringBuilder b = new StringBuilder();
        b.append(header);
        b.append("***GSON***\n");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        FirebaseCrash.log("toJson HelperTroubleCodes");
        String json = gson.toJson(allTroubleCodes);
        b.append(json);
        b.append("***GSON***\n");

        return b.toString();
    }

    /**
     * Builds the header for the live instance, stamped with the current time. Unlike the adapter
     * source used when saving, the source here is written as custom.
     */
    public static String getHeaderForLogFileCurrent(Context context, String comment) {
        HelperTroubleCodes helper = HelperTroubleCodes.getInstance(context);
        return getHeaderForLogFile(context, System.currentTimeMillis(), comment, helper.getPojosCodes().values(), helper.getCMDValues(),
                new ArrayList<String>(), helper.getRaw03(), helper.getRaw07(), helper.getRaw0A(), "custom", CarUtils.getCurrentCar());
    }

    /**
     * Writes one header block between ***** lines, with one key:value per line. Codes are sorted
     * by the prefix of their base command, each followed by a comma. codes_ff: takes every code
     * whose base command starts with neither 07 nor 03, so codes from 0A appear both there and
     * under codes_a:. Codes without a base command appear nowhere.
     */
    public static String getHeaderForLogFile(Context context, long ts, String comment,
                                             Collection<TroubleCodePojo> values,
                                             final Map<String, String> cmdValues,
                                             List<String> customNames,
                                             @Nullable String raw03,
                                             @Nullable String raw07,
                                             @Nullable String raw0A,
                                             String recorder,
                                             @Nullable Car car) {
        StringBuilder b = new StringBuilder("");

        b.append("*****\n");
        b.append("meta-info header:Error Codes" + "\n");
        b.append("file version:" + Journal.FileType.TCODES.getVersion() + "\n");
        b.append("type:" + Journal.FileType.TCODES.getType() + "\n");
        b.append("source:" + recorder + "\n");
        b.append("time:" + ts + "\n");

        b.append("name:Trouble Codes" + "\n");

        b.append(Journal.getCarHeaders(context, car));


        b.append("codes:");

        for (TroubleCodePojo value : values) {
            if (value.getBaseCodeCmd() != null && value.getBaseCodeCmd().startsWith("03")) {
                b.append(value.getId()).append(",");
            }
        }
        b.append("\n");

        b.append("codes_p:");

        for (TroubleCodePojo value : values) {
            if (value.getBaseCodeCmd() != null && value.getBaseCodeCmd().startsWith("07")) {
                b.append(value.getId()).append(",");
            }
        }
        b.append("\n");

        b.append("codes_a:");

        for (TroubleCodePojo value : values) {
            if (value.getBaseCodeCmd() != null && value.getBaseCodeCmd().startsWith("0A")) {
                b.append(value.getId()).append(",");
            }
        }
        b.append("\n");

        b.append("codes_ff:");

        for (TroubleCodePojo value : values) {
            if (value.getBaseCodeCmd() != null && !value.getBaseCodeCmd().startsWith("07") && !value.getBaseCodeCmd().startsWith("03")) {
                b.append(value.getId()).append(",");
            }
        }

        // No separator is added because each key already ends in a colon. The line break after the
        // last status value comes from the code_names step below.
        for(String key : cmdValues.keySet()){
            b.append("\n");
            b.append(key).append(cmdValues.get(key));
        }

        b.append("\n");
        b.append("code_names:");
        for (String value : customNames) {
            b.append(value).append(",");
        }

        b.append("\n");
        // Null raw text, as passed by custom saves, is written as an empty value.
        if (raw03 == null) {
            raw03 = "";
        }
        b.append("raw_03:").append(raw03);

        b.append("\n");
        if (raw07 == null) {
            raw07 = "";
        }
        b.append("raw_07:").append(raw07);

        b.append("\n");
        if (raw0A == null) {
            raw0A = "";
        }
        b.append("raw_0A:").append(raw0A);

        b.append("\n");
        // Line breaks in the comment become ". " so the comment stays on a single comment: line.
        b.append("comment:").append(comment.replaceAll("\\n", ". "));
        b.append("\n");
        b.append("\n");
        b.append("\n");

        b.append("*****\n");

        return b.toString();
    }

}
