/*
 * Carries one command's result through the app. It holds the transport data (raw text, send and
 * receive times, transport error), the parsed numeric or string value with its display patterns,
 * per-ECU frames keyed by header, and error fields. The numeric and string setters also raise
 * their matching ready flag. getNumericDisplayResult converts the stored number by command id
 * through MetricsUnitConverter. The copy constructor copies each field, but it shares the frame
 * map and the Bundle with its source.
 */
package com.selletra.pro.command.response;

import android.os.Bundle;

import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.io.Serializable;
import java.util.HashMap;

public class OBDResponse implements Serializable {


    public int TAG_RESPONSE_TO;
    public String unitDesc = "";
    public String nameDesc = "";
    /**
     * Android Bundle for extra data. It is null until assigned, and the copy constructor shares
     * the same instance.
     */
    public Bundle additionalInfo;
    private boolean vinli = false;
    /**
     * Per-ECU frames keyed by header string. The no-argument constructor creates the map empty.
     */
    protected HashMap<String, EcuFrame> frameByHeader;

    public OBDResponse() {
        frameByHeader = new HashMap<>();
    }

    /**
     * Copies field by field rather than through clone(). Primitives and strings are independent
     * afterwards, but frameByHeader and additionalInfo refer to the same objects, so adding a
     * frame to the copy also adds it to the source.
     */
    public OBDResponse(OBDResponse clone) {
        this.unitDesc = clone.unitDesc;
        this.nameDesc = clone.nameDesc;
        this.TAG_RESPONSE_TO = clone.TAG_RESPONSE_TO;
        this.frameByHeader = clone.frameByHeader;
        this.cmd = clone.cmd;
        this.rawValueTransport = clone.rawValueTransport;
        this.timeSendTransport = clone.timeSendTransport;
        this.timeRespTransport = clone.timeRespTransport;
        this.errorMessageTransport = clone.errorMessageTransport;
        this.typeErrorTransport = clone.typeErrorTransport;
        this.isNeedRawLog = clone.isNeedRawLog;
        this.numericResultMetric = clone.numericResultMetric;
        this.doubleFormatter = clone.doubleFormatter;
        this.isNumericReady = clone.isNumericReady;
        this.numericResult = clone.numericResult;
        this.doubleFormatterConstLen = clone.doubleFormatterConstLen;
        this.stringResult = clone.stringResult;
        this.isStringReady = clone.isStringReady;
        this.vinli = clone.vinli;
        this.errorMessage = clone.errorMessage;
        this.typeError = clone.typeError;
        this.additionalInfo = clone.additionalInfo;
    }


    public boolean isVinli() {
        return vinli;
    }

    public void setVinli(boolean vinli) {
        this.vinli = vinli;
    }

    private String doubleFormatterConstLen;
    /**
     * Starts empty rather than null, so getStringResult returns "" before any string is set.
     * isStringReady tells that case apart from a real empty result.
     */
    private String stringResult = "";
    private boolean isStringReady = false;

    public enum TypeError{

        SUCCESS(0),
        ERROR(1);


        private final int id;
        TypeError(int id) { this.id = id; }
        /**
         * This is an instance method, so it must be called on an existing constant. It scans
         * values() and returns null for any id with no constant, such as 5.
         */
        public TypeError getTypeError(int id){
            for(TypeError e : values()){
                if(e.id == id) return e;
            }
            return null;
        }
        public int getId() { return id; }
    }

    public String getDoubleFormatterConstLen() {
        return doubleFormatterConstLen;
    }

    public void setDoubleFormatterConstLen(String doubleFormatterConstLen) {
        this.doubleFormatterConstLen = doubleFormatterConstLen;
    }

    /*------------------------------
                  response from transport
    *----------------------------*/
    private String      cmd;
    /**
     * Raw reply text from the transport. It is null until set, and ExternalVirtualCommand splits
     * it on carriage returns.
     */
    private String      rawValueTransport;
    /**
     * Send and receive times are plain longs, 0 until set. This class fixes no unit or clock for
     * them.
     */
    private long        timeSendTransport;
    private long        timeRespTransport;
    private String      errorMessageTransport;
    /**
     * Defaults to 0, which is the id SUCCESS carries in the enums of this class.
     */
    private int         typeErrorTransport;


    private boolean     isNeedRawLog;

    public enum ResponseTypeError{

        SUCCESS(0),
        ERROR(1),
        NODATA(2);


        private final int id;
        ResponseTypeError(int id) { this.id = id; }
        /**
         * Same lookup as TypeError: it scans values() and returns null when no constant has the
         * id, such as 3. NODATA adds id 2.
         */
        public ResponseTypeError getResponseTypeError(int id){
            for(ResponseTypeError e : values()){
                if(e.id == id) return e;
            }
            return null;
        }
        public int getId() { return id; }
    }

    /*------------------------------
           parse response cmd with ecu frames
    *----------------------------*/

    public HashMap<String, EcuFrame> getFrameByHeader() {
        return frameByHeader;
    }

    public void setFrameByHeader(HashMap<String, EcuFrame> frameByHeader) {
        this.frameByHeader = frameByHeader;
    }

    /**
     * setNumericResult sets this to true even when it is passed null, so the flag does not
     * guarantee a non-null value.
     */
    private boolean isNumericReady;
    private Double numericResult;
    private Double numericResultMetric;
    private String doubleFormatter;
    private String errorMessage;
    private Integer typeError;

    public boolean isNumericReady() {
        return isNumericReady;
    }

    public void setNumericReady(boolean isNumericReady) {
        this.isNumericReady = isNumericReady;
    }

    /**
     * Passes the stored number and the command id to MetricsUnitConverter.convert. The
     * numericResult field itself is not reassigned.
     */
    public Double getNumericDisplayResult(){
        return MetricsUnitConverter.convert(numericResult, cmd);
    }
    public Double getNumericResult() {
        return numericResult;
    }

    public void setNumericResult(Double numericResult) {
        this.numericResult = numericResult;
        // Every numeric assignment marks the response ready. Only setNumericReady(false) clears
        // the flag again.
        setNumericReady(true);
    }

    public String getDoubleFormatter() {
        return doubleFormatter;
    }

    public void setDoubleFormatter(String doubleFormatter) {
        this.doubleFormatter = doubleFormatter;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getTypeError() {
        return typeError;
    }

    public void setTypeError(Integer typeError) {
        this.typeError = typeError;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getRawValueTransport() {
        return rawValueTransport;
    }

    public void setRawValueTransport(String rawValueTransport) {
        this.rawValueTransport = rawValueTransport;
    }

    public long getTimeSendTransport() {
        return timeSendTransport;
    }

    public void setTimeSendTransport(long timeSendTransport) {
        this.timeSendTransport = timeSendTransport;
    }

    public long getTimeRespTransport() {
        return timeRespTransport;
    }

    public void setTimeRespTransport(long timeRespTransport) {
        this.timeRespTransport = timeRespTransport;
    }

    public String getErrorMessageTransport() {
        return errorMessageTransport;
    }

    public void setErrorMessageTransport(String errorMessageTransport) {
        this.errorMessageTransport = errorMessageTransport;
    }

    public int getTypeErrorTransport() {
        return typeErrorTransport;
    }

    public void setTypeErrorTransport(int typeErrorTransport) {
        this.typeErrorTransport = typeErrorTransport;
    }

    public boolean isNeedRawLog() {
        return isNeedRawLog;
    }

    public void setNeedRawLog(boolean needRawLog) {
        isNeedRawLog = needRawLog;
    }


    /**
     * Lists the transport, result and error fields but leaves out TAG_RESPONSE_TO, additionalInfo,
     * vinli, stringResult and isStringReady.
     */
    @Override
    public String toString() {
        return "OBDResponse{" +
                "cmd='" + cmd + '\'' +
                ", unitDesc='" + unitDesc + '\'' +
                ", nameDesc='" + nameDesc + '\'' +
                ", rawValueTransport='" + rawValueTransport + '\'' +
                ", timeSendTransport=" + timeSendTransport +
                ", timeRespTransport=" + timeRespTransport +
                ", errorMessageTransport='" + errorMessageTransport + '\'' +
                ", typeErrorTransport=" + typeErrorTransport +
                ", isNeedRawLog=" + isNeedRawLog +
                ", frameByHeader=" + frameByHeader +
                ", isNumericReady=" + isNumericReady +
                ", numericResult=" + numericResult +
                ", numericResultMetric=" + numericResultMetric +
                ", doubleFormatter='" + doubleFormatter + '\'' +
                ", doubleFormatterConstLen='" + doubleFormatterConstLen + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", typeError=" + typeError +
                '}';
    }

    public boolean isStringReady() {
        return isStringReady;
    }

    /**
     * Marks the string as ready for any argument, including an empty string or null.
     */
    public void setStringResult(String result) {
        this.stringResult = result;
        this.isStringReady = true;
    }

    public String getStringResult() {
        return stringResult;
    }

    /**
     * Builds multi-line text from the raw value, the name, the number with its unit and the
     * per-ECU map. Frames print through EcuFrame.toString, and a null number prints as "null".
     */
    public String getUserString() {
        return " \n raw  = '" + rawValueTransport + '\'' +
                " \n nameDesc = '" + nameDesc + '\'' +
                " \n numericResult = " + numericResult +
                "  " + unitDesc +
                " \n by ecu  " + frameByHeader;
    }
}
