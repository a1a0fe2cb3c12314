/*
 * Holds an OBD command's id, description, units and value bounds, and turns a raw adapter reply
 * into parsed per-ECU frames. getResult runs a fixed pipeline: strip a configured line prefix,
 * split the reply into one EcuFrame per line keyed by its header, let updateResult (which
 * subclasses override) parse each frame through parseResult, then attach the unit and description.
 * parseResult also feeds static error counters shared by every command instance. These restart the
 * protocol after ten errors in a row while connected, and drop the connection once three restarts
 * have not helped.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.command.external.ExtrrnalCommand;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.CarUtils;
import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Base extends AbstractCMD {
    private static final long serialVersionUID = 34574675462346457L;

    public static int TYPE_SUB = 0;

    public static final int DATA_NOTREADY = 0;
    public static final int DATA_READY = 1;
    public static final int DATA_NODATA = 2;
    public static final int DATA_NOTSUPPORTED = 3;
    public static final int DATA_ERROR = 4;
    public static String RAW_RESULT = "raw_result";
    // Counters of parse errors while connected. After 10 errors the protocol
    // is restarted; after 3 restarts the connection is dropped.
    private static int PROTOCOL_INIT_ERROR_COUNTER = 0;
    private static int PROTOCOL_RECONECT_ERROR_COUNTER = 0;
    protected String cmd = null;
    protected String baseDescription = null;

    private double maxValue = Double.NaN;//Limitation Value
    private double minValue = Double.NaN;//Limitation Value

    private String desc;
    protected String resType = "";
    protected String impType = "";
    private int color;
    private int tag;
    private int numberView;  //number of values on view

    public Base(String cmd, String desc, String resType, String impType) {
        this(cmd, desc, resType, impType, Double.NaN, Double.NaN);
    }

    /**
     * Bounds of NaN mean no limit.
     */
    public Base(String cmd, String desc, String resType, String impType, Double maxV, Double minV) {
        this.cmd = cmd;
        this.desc = desc;
        this.resType = resType;
        this.impType = impType;
        this.maxValue = maxV;
        this.minValue = minV;
        // The self-equality test is false only for NaN, so the ten-unit widening applies only when
        // a real maximum was passed; the minimum is widened in the same branch, e.g. max 255 and
        // min 0 become 265 and -10.
        if (maxValue != Double.NaN && maxValue == maxValue) {
            maxValue = maxValue + 10; //This constant is to ensure that the maximum and minimum would be over range too!
            minValue = minValue - 10;
        }
    }

    public Base(String cmd) {
        this(cmd, "", "", "");
    }

    /**
     * Same as the full overload with an offset of 0.
     */
    public long parseResult(EcuFrame ecuFrame, int len, String cmd, int TAG_RESPONSE_TO){
        return parseResult(ecuFrame, len, cmd, 0, TAG_RESPONSE_TO);
    }
    /**
     * Parses a Base command response to get the requested value.
     * The parse state is stored in the given frame.
     *
     * @param ecuFrame
     * @return The value of the Base CMD in a long, or -1 if it could not be parsed
     */
    public long parseResult(EcuFrame ecuFrame, int len, String cmd, int offset, int TAG_RESPONSE_TO) {
        long result;
        // manage no data returned from Base command
        if (len == -1) {
            result = -1;
        } else if (ConnectionContext.getConnectionContext().getEcuConnType() == EcuConnectionType.EXTERNAL &&
                ConnectionContext.getConnectionContext().isCustomHeader() && ecuFrame.getRawResult().contains("7E")) {
            result = -1;
        } else {
            int cmdLength = cmd.length();
            result = -1;
            boolean isErr = true;
            // the response header is the request with its first digit raised by 4
            char [] cmdByteList = cmd.toCharArray();
            cmdByteList[0] += 4;
            String convertedCMD = new String(cmdByteList);
            // The raw text must hold at least offset + cmd length + len characters, otherwise the
            // substring below would throw.
            if (ecuFrame.getRawResult()== null || ecuFrame.getRawResult().length() <= offset + cmdLength + len - 1){
                ecuFrame.setTypeErrorParse(EcuFrame.TypeErrorParse.ERROR.getId());
                ecuFrame.setErrorMessageParse("RawResult is too small");
            }else if (!convertedCMD.equalsIgnoreCase(ecuFrame.getRawResult().substring(0, cmdLength))) {
                ecuFrame.setTypeErrorParse(EcuFrame.TypeErrorParse.ERROR.getId());
                ecuFrame.setErrorMessageParse("Error message header");
            } else {
                // A hex parse failure below marks the frame as an error but still counts as a
                // success for errorCounter, since only size and header faults set isErr.
                isErr = false;
                try {
                    result = Long.parseLong(ecuFrame.getRawResult().substring(offset + cmdLength, offset + cmdLength + len).trim(), 16);
                    ecuFrame.setTypeErrorParse(EcuFrame.TypeErrorParse.SUCCESS.getId());
                }catch (Exception e){
                    ecuFrame.setTypeErrorParse(EcuFrame.TypeErrorParse.ERROR.getId());
                    ecuFrame.setErrorMessageParse(e.getMessage());
                }
            }
            errorCounter(TAG_RESPONSE_TO, isErr);
        }
        return result;
    }
    private void errorCounter(int TAG_RESPONSE_TO, boolean isErr){
        // Responses tagged DIAGNOSTIC_COMMAND_TAG, TROUBLE_CODES_TAG or CONSOLE_TAG do not change the counter, and the counter changes only while
        // the state is CONNECTED.
        if (CmdScheduler.CONSOLE_TAG != TAG_RESPONSE_TO && CmdScheduler.TROUBLE_CODES_TAG != TAG_RESPONSE_TO && CmdScheduler.DIAGNOSTIC_COMMAND_TAG != TAG_RESPONSE_TO) {
            if (isErr && ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                PROTOCOL_INIT_ERROR_COUNTER++;
            } else if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                PROTOCOL_INIT_ERROR_COUNTER = 0;
            }
        }
        // This check runs on every call whatever the tag, but is skipped for electric cars. Below
        // three restarts it sends RECONNECT, counts a restart and clears the error count. The
        // fourth time it trips, it disconnects, resets the restart count and sets a preference
        // flag.
        if (PROTOCOL_INIT_ERROR_COUNTER >= 10 && !CarUtils.isElectroCar()){
            if (PROTOCOL_RECONECT_ERROR_COUNTER < 3) {
                RxBus.INSTANCE.sendEvent("RECONNECT");
                PROTOCOL_RECONECT_ERROR_COUNTER++;
                PROTOCOL_INIT_ERROR_COUNTER = 0;
                ConnectionContext.getConnectionContext().restartProtocol();
            }else {
                PROTOCOL_RECONECT_ERROR_COUNTER = 0;
                ConnectionContext.getConnectionContext().disconect();
                SharedPreferencesManager.setEmptyLastComand(FacebookSdk.getApplicationContext(), true);
            }
        }
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Header controller for multiECU
     */
    private boolean isHeaderEnable(){
        return getEcuCount() > 1;
    }

    /**
     * get Number of connected ECU
     */
    private int getEcuCount(){
        return ConnectionContext.getConnectionContext().getEcuNumber();
    }

    /**
     * @return the number of characters that has to be cut from the raw result for obtaining a numeric result.
     */
    public int getHeaderSize(){
        return ConnectionContext.getConnectionContext().getHeaderSize();
    }

    /**
     * Removes the configured prefix after each carriage return, so only lines after the first lose
     * it; a prefix at the very start of the reply is left in place.
     */
    private void workaround(OBDResponse r){
        if (ConnectionContext.getConnectionContext().isStrangeHeader()){
            String pref = ConnectionContext.getConnectionContext().getPrefixStrangeHeader();
            String Result = r.getRawValueTransport();
            if (Result.contains("\r" + pref)){
                Result = Result.replaceAll("\r" + pref, "\r");
                r.setRawValueTransport(Result);
            }
        }
    }

    public final OBDResponse getResult(OBDResponse r) {
        workaround(r);
        // Cleared before updateResult because subclasses set the numeric value only while the
        // response is not marked ready.
        r.setNumericReady(false);
        prepareResult(r);
        updateResult(r);
        // Zero frames while connected counts as one more error, on top of anything parseResult
        // counted.
        if (r.getFrameByHeader().size() == 0 && ConnectionContext.TypeState.CONNECTED.equals(ConnectionContext.getConnectionContext().getTypeState())){
            errorCounter(r.TAG_RESPONSE_TO, true);
        }
        r.unitDesc = getUnit();
        r.nameDesc = getDesc();
        return r;
    }

    /**
     * The default parsing only records parse state in each frame and discards the value;
     * subclasses override this to publish a result.
     */
    protected void updateResult(OBDResponse r){
        int len;
        if (CarUtils.isElectroCar()){
            len = 4;
        }else {
            len = 8;
        }
        // Commands stored as the external type in the current session use len -1, so parseResult
        // skips them.
        if (StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(r.getCmd()) instanceof ExtrrnalCommand){
            len = -1;
        }
        for (EcuFrame frame : r.getFrameByHeader().values()){
            parseResult(frame, len, r.getCmd(), r.TAG_RESPONSE_TO);
        }
    }

    /**
     * Each line of the reply that is longer than header size + 2, or is exactly "OK", becomes a
     * frame; shorter lines only set an error message.
     */
    private final void prepareResult(OBDResponse r){
        int counterInt_dev = 0;
        final String[] arrayRes = r.getRawValueTransport().split("\r");
        for (String str : arrayRes){
            str = str.trim();
            if (str.length() > getHeaderSize() + 2 || str.equals("OK")){
                final String key;
                // With header size 3, the line "ABC410D32" gets key "ABC" and frame "410D32".
                // Without a header size, keys are "0", "1", ... in line order. A repeated header
                // replaces the earlier frame in the map.
                if (getHeaderSize() > 0){
                    key = str.substring(0, Math.min(getHeaderSize(), str.length()));
                }else {
                    key = "" + counterInt_dev;
                    counterInt_dev++;
                }
                r.getFrameByHeader().put(key, new EcuFrame(str.substring(Math.min(getHeaderSize(), str.length()))));
            } else {
                r.setErrorMessage("str.length() <= getHeaderSize() + 2");
            }
        }
    }

    /**
     * @return the id of the command [used for standard purpose].
     */
    public String getId() {
        return cmd;
    }

    public void setId(String id) {
        this.cmd = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The metric setting selects resType; otherwise impType is used.
     */
    public String getUnitType(){
        return BaseContext.isMetric() ? getResType() : getImpType();
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getImpType() {
        return impType;
    }

    public void setImpType(String impType) {
        this.impType = impType;
    }

    @Override
    public String toString() {
        return this.desc;
    }

    public List<String> getCmdList() {
        // Returns a fixed-size list holding only this command's id.
        return Arrays.asList(new String[]{cmd});
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUnit() {
        return getUnitType();
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String longDesc() {
        return "base";
    }

    /**
     * Returns the text between the first "(" and the first ")", e.g. "Speed (km/h)" gives "km/h".
     * A "(" at index 0, no parentheses, or parentheses in the wrong order give "", and a null
     * description gives "base".
     */
    public String shortDesc() {
        String result;
        if (desc != null) {
            int i = desc.indexOf("(");
            int j = desc.indexOf(")");
            if (i > 0 && i < j) {
                result = desc.substring(i + 1, j);
            } else {
                result = "";
            }
        } else {
            result = "base";
        }
        return result;
    }
}
