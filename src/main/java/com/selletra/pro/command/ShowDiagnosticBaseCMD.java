/*
 * Turns raw trouble-code replies into lists of code strings wrapped in OBDResponseTroubleCodes.
 * getResult picks a parser for each reply. Vinli-flagged replies use five-character codes.
 * External connections cut fixed columns from each line. Other connections use a frame-by-frame
 * parser when the protocol number is below 6 and a multi-line concatenation otherwise. Header
 * size, protocol number and connection type are read from the shared ConnectionContext on every
 * call, so it must describe the current link before parsing. Non-Vinli results then go to
 * sendStatistic, which keeps a static per-command record of the last reported codes and reports
 * only codes not in it.
 */
package com.selletra.pro.command;

import android.content.Context;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.response.OBDResponseTroubleCodes;
import com.selletra.pro.scheduler.troublecodes.DecoderCodes;
import com.selletra.pro.service.AnonymousRequester;
import com.selletra.pro.share.pojo.StatisticTroubleCodes;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowDiagnosticBaseCMD implements IBaseCMD {

    public static String TROUBLE_CODES_CMD = "03";
    public static String PENDING_CODES_CMD = "07";

    private String id;
    private String desc;

    /**
     * Number of characters after the header that parseRawResult reads from one frame: the
     * two-character response command plus three four-character codes (2 + 3 × 4 = 14).
     */
    private static int FRAME_LENGTH = 14;

    public ShowDiagnosticBaseCMD(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getTag() {
        // The id is parsed as a decimal integer, so "03" gives 3 and "07" gives 7; an id
        // containing letters throws NumberFormatException.
        return Integer.parseInt(id);
    }

    @Override
    public void setTag(int tag) {

        // The tag is always derived from id, so it cannot be set.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDesc() {
        return null;
    }

    /**
     * The \G lookbehind splits after every chunkSize characters and leaves a shorter last piece:
     * "ABCDEFG" with 3 gives "ABC", "DEF", "G". A null string or a chunkSize below 1 returns null
     * rather than an array.
     */
    public static String[] splitByNumber(String s, int chunkSize) {
        if (chunkSize < 1 || s == null)
            return null;
        return s.split("(?<=\\G.{" + chunkSize + "})");
    }

    /**
     * Commas are removed before matching, so codes separated by commas join into one run:
     * "0300A,0171B" becomes "0300A0171B" and yields "0300A" and "0171B". This path sends no
     * statistics.
     */
    private OBDResponseTroubleCodes getVinliCodes(OBDResponse parent) {
        OBDResponseTroubleCodes result = new OBDResponseTroubleCodes();
        result.setRawValueTransport(parent.getRawValueTransport());
        String strResult = parent.getRawValueTransport().trim().replaceAll(",", "");
        List<String> errorList = splitVinliErrorsToList(strResult);
        result.setErrorList(errorList);
        result.setCmd(parent.getCmd());

        return result;
    }

    @Override
    public OBDResponseTroubleCodes getResult(OBDResponse parent) {
        OBDResponseTroubleCodes result = null;
        List<String> errorList = new ArrayList<>();

        if(parent.isVinli()){
            result = getVinliCodes(parent);

        }else if(ConnectionContext.getConnectionContext().getEcuConnType() != EcuConnectionType.EXTERNAL
                && !parent.getRawValueTransport().contains("43")
                && !parent.getRawValueTransport().contains("47")
                && !parent.getRawValueTransport().contains("4A")){
            // Reached when the connection is not external and the raw text contains none of "43",
            // "47" or "4A" at any position. The result carries an empty list, so sendStatistic
            // finds no new codes and sends nothing.
            result = new OBDResponseTroubleCodes();
            result.setRawValueTransport(parent.getRawValueTransport());
            result.setErrorList(errorList);
            result.setCmd(parent.getCmd());
            sendStatistic(errorList, parent.getCmd(), parent.getRawValueTransport());
        }else {
            // If a parser throws, for example on a line too short for parseExternal, the
            // assignment never happens and errorList stays the empty list created above, so the
            // caller still gets a result with no codes.
            try {
                if (ConnectionContext.getConnectionContext().getEcuConnType() != EcuConnectionType.EXTERNAL) {
                    // Protocol numbers below 6 are parsed frame by frame; 6 and above go through
                    // getConcatinatedStringCan, which joins multi-line replies before the codes
                    // are split.
                    if (getProtocolNumber() < 6) {
                        errorList = parseRawResult(parent.getRawValueTransport());
                    } else {
                        errorList = parseRawResultSixAndUp(parent.getRawValueTransport());
                    }
                } else {
                    errorList = parseExternal(parent.getRawValueTransport());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ShowDiagnosticBaseCMD",e.getMessage(),e);
            }

            result = new OBDResponseTroubleCodes();
            result.setRawValueTransport(parent.getRawValueTransport());
            result.setErrorList(errorList);
            result.setCmd(parent.getCmd());
            sendStatistic(errorList, parent.getCmd(), parent.getRawValueTransport());
        }

        return result;
    }

    /**
     * Shared by all instances and keyed by response cmd. It holds the last full code list that
     * triggered a report and is replaced only when a report is sent.
     */
    private static Map<String, List<String>> oldCodes = new HashMap<>();

    /**
     * Reports only codes absent from the last reported list for the same cmd. It does so only when
     * the application context reference exists, the current car is fully filled in and statistics
     * sending is enabled in preferences. Example: with ["0300"] stored, a new list ["0300",
     * "0171"] sends ["0171"] and stores both codes, and the same list again sends nothing. Both
     * lists are copied first, so the caller's list is never changed.
     */
    private void sendStatistic(List<String> errorList, String cmd, String raw) {

        if(OBDCardoctorApplication.context != null){

            List<String> old = oldCodes.get(cmd);
            List<String> copy = new ArrayList<>(errorList);
            List<String> errorListStatistics = new ArrayList<String>(errorList);

            Context context = OBDCardoctorApplication.context.get();
            Car car = CarUtils.getCurrentCar();

            if(car != null && CarUtils.isCarFullyFilled(car)
                    && SharedPreferencesManager.isSendStatistics(context)){
                if(old != null){
                    errorListStatistics.removeAll(old);
                }
                if(!errorListStatistics.isEmpty()){

                    oldCodes.put(cmd, copy);

                    StatisticTroubleCodes statisticTroubleCodes =  new StatisticTroubleCodes(errorListStatistics, cmd, raw);
                    AnonymousRequester.sendTroubleCodesStatistic(context, car,statisticTroubleCodes );
                }
            }
        }
    }

    /**
     * The code is the errorL characters starting at indentL on each line, so every line yields
     * exactly one code with no filtering. A line shorter than indentL + errorL throws, and
     * getResult then returns an empty list.
     */
    private List<String> parseExternal(String rawResult) {
        List<String> errorList = new ArrayList<>();

        String[] fragmentArray = rawResult.split("\\r?\\n");

        int start = DecoderCodes.indentL;
        int end = DecoderCodes.indentL + DecoderCodes.errorL;

        for(String fragment : fragmentArray){
            errorList.add(fragment.substring(start,end));
        }
        return errorList;
    }

    private List<String> parseRawResult(String rawResult) {
        return parseRawResult(rawResult, getResponseCMD());
    }

    /**
     * Only lines whose text at position headerSize starts with "43" or "47" are used. Codes run
     * from after the header and response command up to headerSize + 14, capped at the line end.
     * Example with headerSize 0 and responseCMD "43": "43010301710000" gives "010301710000", which
     * yields "0103" and "0171" once "0000" is dropped.
     */
    public static List<String> parseRawResult(String rawResult, String responseCMD){
        List<String> result = new ArrayList<>();

        int responseCMDSize = responseCMD.length();
        int headerSize = getHeaderSize();

        int start = headerSize + responseCMDSize;

        String[] frameArray = rawResult.split("[\\r\\n]+");
        for (String frame : frameArray) {
            if (frame.startsWith("43", headerSize) || frame.startsWith("47", headerSize)) {
                int i = frame.length() > headerSize + FRAME_LENGTH ? headerSize + FRAME_LENGTH : frame.length();
                String responseFrame = frame.trim().substring(start, i);
                result.addAll(splitErrorsToList(responseFrame));
            }
        }
        return result;
    }

    /**
     * Example: "430201030171AAAA" gives a count of 2 and the codes "0103" and "0171", since "AAAA"
     * is dropped by splitErrorsToList. Any codes beyond the count would be cut by the subList.
     */
    public List<String> parseRawResultSixAndUp(String rawResult) {
        List<String> results = getConcatinatedStringCan(rawResult, getResponseCMD());
        List<String> currentResult = results.size() > 0 ? new ArrayList<String>() : new ArrayList<String>();
        for (String fragmentC : results) {
            int numberTrouble = -1;
            try {
                // Characters 2–3 hold the code count, read as hexadecimal. If they cannot be parsed,
                // the count stays -1 and no limit is applied.
                numberTrouble = Integer.parseInt(fragmentC.substring(2, 4), 16);
            } catch (Exception e) {

            }
            List<String> currentHeader = splitErrorsToList(fragmentC.substring(4));
            if (numberTrouble > -1 && currentHeader.size() > numberTrouble)
                currentHeader = currentHeader.subList(0, numberTrouble);
            currentResult.addAll(currentHeader);
        }
        return currentResult;
    }

    /**
     * Returns one joined string per message. Replies without ":" are grouped by header: each group
     * holds the line that starts with the response command plus later lines from that header.
     * Replies with ":" are read as numbered frames and joined into a single string.
     */
    public static List<String> getConcatinatedStringCan(String rawResult, String responseCMD) {
        List<String> result = new ArrayList<>();
        int responseCMDSize = responseCMD.length();
        int headerSize = getHeaderSize();
        int start = headerSize + responseCMDSize + 2;
        if (!rawResult.contains(":")) {
            String[] fragmentsArray = rawResult.split("[\\r\\n]+");

            Map<String, String> validHeader = new HashMap<>();

            for (String fragment : fragmentsArray) {
                {
                    fragment = fragment.trim();
                    boolean startWithCmd = false;
                    // Lines of headerSize + 3 characters or fewer are ignored, as are lines with
                    // "7F" right after the header or two characters later.
                    if (fragment.length() > headerSize + 3 && !fragment.startsWith("7F", headerSize) && !fragment.startsWith("7F", headerSize + 2)) {
                        String header = "";
                        // The grouping key is the header minus its last two characters; with
                        // headerSize 2 or less the key is "" and all lines share one group.
                        if (headerSize > 2)
                            header = fragment.substring(0, headerSize - 2);
                        if (headerSize > 0) {
                            // If the response command appears at or past the header, everything
                            // before it is dropped, which also skips any characters between header
                            // and command; otherwise only the header is cut. indexOf finds the
                            // first match, so a match inside the header sends the line to the else
                            // branch.
                            if (fragment.indexOf(responseCMD) >= headerSize)
                                fragment = fragment.substring(fragment.indexOf(responseCMD));
                            else
                                fragment = fragment.substring(headerSize);
                        }
                        // A line starting with the response command opens a group for its header
                        // and clears any text already collected under that header.
                        if (fragment.startsWith(responseCMD)) {
                            validHeader.put(header, "");
                            startWithCmd = true;
                        }
                        // Lines without the command are appended only under a non-empty header
                        // already opened by a command line; with an empty key such lines are
                        // dropped.
                        if (startWithCmd || header.length() > 0) {
                            if (validHeader.keySet().contains(header)) {
                                String responseFrame = fragment.trim();
                                validHeader.put(header, validHeader.get(header) + responseFrame);
                            }
                        }
                    }
                }
            }
            // HashMap values come out in no defined order, so messages from several headers are
            // not sorted by header. If no group was opened, the result stays empty.
            if (validHeader.size() > 0)
                result = new ArrayList<String>(validHeader.values());
        } else {
            // A frame numbered "0" contributes at most 12 characters and any other frame at most
            // 14. Lines of 3 characters or fewer, lines starting with "7F" and lines without a
            // colon add nothing. Example: "0:430201030171AB" adds "430201030171". The joined
            // string is added even when empty, so this branch always returns one element.
            String parsedResponse = "";
            String[] fragmentsArray = rawResult.split("[\\r\\n]+");
            for (String frame : fragmentsArray) {
                if (frame.length() > 3 && !frame.startsWith("7F")) {
                    String array[] = frame.split(":");
                    if (array.length > 1) {
                        int valueLength = 0;
                        if ("0".equals(array[0])) {
                            if (array[1].length() > 12)
                                valueLength = 12;
                            else valueLength = array[1].length();
                        }
                        else {
                            if (array[1].length() > 14)
                                valueLength = 14;
                            else
                                valueLength = array[1].length();
                        }
                        parsedResponse += array[1].substring(0, valueLength);
                    }
                }
            }
            result.add(parsedResponse);
        }
        return result;
    }

    /**
     * Takes consecutive non-overlapping runs of four word characters, dropping "0000", "AAAA" and
     * "FFFF", and ignores a remainder shorter than four. Example: "0103017100" gives "0103" and
     * "0171".
     */
    private static List<String> splitErrorsToList(String frame) {
        List<String> result = new ArrayList<>();
        Pattern regex = Pattern.compile("\\w\\w\\w\\w");
        Matcher m = regex.matcher(frame);
        while (m.find()) {
            if(!"0000".equals(m.group()) && !"AAAA".equals(m.group()) && !"FFFF".equals(m.group()))
                result.add(m.group());
        }
        return result;
    }

    /**
     * Same scan as splitErrorsToList, but with runs of five word characters.
     */
    private List<String> splitVinliErrorsToList(String frame) {
        List<String> result = new ArrayList<>();
        Pattern regex = Pattern.compile("\\w\\w\\w\\w\\w");
        Matcher m = regex.matcher(frame);
        while (m.find()) {
            if(!"0000".equals(m.group()) && !"AAAA".equals(m.group()))
                result.add(m.group());
        }
        return result;
    }

    /**
     * Adds 4 to the first character of the id to get the reply prefix: "03" becomes "43" and "07"
     * becomes "47".
     */
    private String getResponseCMD() {
        char[] cmdArray = id.toCharArray();
        cmdArray[0] += 4;
        return new String(cmdArray);
    }

    /**
     * Static, so the static parsers read the header size of the current connection each time they
     * run.
     */
    public static int getHeaderSize(){
        return ConnectionContext.getConnectionContext().getHeaderSize();
    }

    private int getEcuCount(){
        return ConnectionContext.getConnectionContext().getEcuNumber();
    }

    private int getProtocolNumber(){
        return ConnectionContext.getConnectionContext().getProtocolNumber();
    }

}
