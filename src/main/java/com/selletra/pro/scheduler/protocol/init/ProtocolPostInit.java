/*
 * Sends a fixed post-init query sequence, one command per call. It reads the protocol name and
 * number, reads the voltage, and probes services 03, 07, 0A, 0900 and 0902, following each probe
 * with 0100 to check the link. Each call first handles the answer to the command just sent and
 * stores protocol, VIN, header and ECU data in ConnectionContext, then returns the next command.
 * If a 0100 check after a probe fails, that service is added to the ignored-command preference,
 * the protocol is restarted and null is returned. The sequence stops at POST_INIT_PIDS, set either
 * by the ATH1 step when several ECUs answer or custom headers are on, or by ATH0.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.VehicleIdentificationNumber;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.preferences.IgnoreCMDListActivity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class ProtocolPostInit extends AbstractProtocolHandler {
    /**
     * Indices run ATDPN 0, ATDP 1, ATRV 2, 03 3, 0100 4, 07 5, 0100 6, 0A 7, 0100 8, 0900 9, 0100
     * 10, 0902 11, 0100 12, ATH1 13, 0100 14, ATH0 15; the check fields depend on each 0100
     * following its probe.
     */
    private static final String[] POST_INIT_CMD = new String[]{"ATDPN", "ATDP", "ATRV", "03", "0100", "07", "0100", "0A", "0100", "0900", "0100", "0902", "0100", "ATH1", "0100", "ATH0"};
    private static final int maxIndex = POST_INIT_CMD.length;
    private final int check03;
    private final int check07;
    private final int check0A;
    private final int check0900;
    private final int check0902;
    private final int checkATH1;
    /**
     * Index of the command whose answer arrives next; handleNext reads it before getNextCmd
     * advances it.
     */
    private int currentCmdIndex = -1;


    ProtocolPostInit() {
        List<String> cmdList = Arrays.asList(POST_INIT_CMD);
        // Each check field is the index of the 0100 sent right after that command, e.g. "03" at 3
        // gives 4 and "ATH1" at 13 gives 14.
        check03 = cmdList.indexOf("03") + 1;
        check07 = cmdList.indexOf("07") + 1;
        check0A = cmdList.indexOf("0A") + 1;
        check0900 = cmdList.indexOf("0900") + 1;
        check0902 = cmdList.indexOf("0902") + 1;
        checkATH1 = cmdList.indexOf("ATH1") + 1;
    }

    /**
     * Appends with a leading separator, e.g. a stored "" becomes ";03"; 0900 and 0902 both add
     * ";09", and commit writes the preference before returning.
     */
    private void startReInitProtocol(int index, Context context) {
        ConnectionContext.getConnectionContext().restartProtocol();
        String oldList = PreferenceManager.getDefaultSharedPreferences(context).getString(IgnoreCMDListActivity.IGNORED_COMMAND_KEY, "");
        if (index == check03) {
            oldList += ";03";
        } else if (index == check07) {
            oldList += ";07";
        } else if (index == check0900) {
            oldList += ";09";
        } else if (index == check0902) {
            oldList += ";09";
        } else if (index == check0A) {
            oldList += ";0A";
        }
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(IgnoreCMDListActivity.IGNORED_COMMAND_KEY, oldList)
                .commit();
    }

    @Override
    public OBDResponse handleNext(OBDResponse response, NewProtocolInit.Scope scope, Context context) {
        OBDResponse result = new OBDResponse();
        String cmd = null;

        // On the first call there may be no answer, so cmd stays null and only the first command
        // is returned.
        if (response != null) {
            cmd = response.getCmd();
        }

        if ("0902".equals(cmd)) {
            //must be VIN
            VehicleIdentificationNumber vinCmd = new VehicleIdentificationNumber();
            OBDResponse tResponce = vinCmd.getResult(response);
            HashMap<String, EcuFrame> results = tResponce.getFrameByHeader();
            // For each ECU frame, a result longer than 15 characters is preferred over the raw
            // text; each match overwrites the VIN, so with several ECUs the last one in HashMap
            // iteration order is kept.
            for (String key : results.keySet()) {
                EcuFrame ecuFrame = results.get(key);
                if (ecuFrame != null) {
                    if (ecuFrame.getResult() != null && ecuFrame.getResult().length() > 15) {
                        ConnectionContext.getConnectionContext().setVin(ecuFrame.getResult());
                    } else if (ecuFrame.getRawResult() != null && ecuFrame.getRawResult().length() > 15) {
                        ConnectionContext.getConnectionContext().setVin(ecuFrame.getRawResult());
                    }
                }
            }
            Log.e("ProtocolPostInit", "0902 " + tResponce.toString());
        } else if ("ATDPN".equals(cmd)) {
            result.setRawValueTransport(response.getRawValueTransport());
            // When setProtocol returns true, the sequence stops here with null.
            if (ConnectionContext.getConnectionContext().setProtocol(response.getRawValueTransport().trim(), context)) {
                result = null;
                return result;
            }
        } else if ("ATDP".equals(cmd)) {
            result.setRawValueTransport(response.getRawValueTransport());
            ConnectionContext.getConnectionContext().setProtocolISO(response.getRawValueTransport().trim());
        } else if (currentCmdIndex == check03 || currentCmdIndex == check07 || currentCmdIndex == check0900 || currentCmdIndex == check0902 || currentCmdIndex == check0A) {
            // These indices hold the 0100 answers that follow each probe.
            if (!check0100Answer(response, scope)) {
                startReInitProtocol(currentCmdIndex, context);
                return null;
            }
        } else if (currentCmdIndex == checkATH1) {
            int answearCount = 0;
            String tmpResp = response.getRawValueTransport();
            // Splits on any run of CR or LF, so every ECU line is checked on its own.
            String[] respFragment = tmpResp.split("[\\r\\n]+");
            ConnectionContext.getConnectionContext().setRaw0100(response.getRawValueTransport());
            ArrayList<String> aHeaders = new ArrayList<String>();

            for (String fr : respFragment) {
                if (fr.contains("4100") || fr.contains("7F")) {
                    answearCount++;
                    if (fr.contains("4100")) {
                        // The header is the text before "4100", e.g. "7E8064100BE" gives "7E806";
                        // a 7F line gets the text before "7F", and a line starting with 7F gets
                        // "?????".
                        aHeaders.add(fr.substring(0, fr.indexOf("4100")));
                    } else if (fr.indexOf("7F") > 0) {
                        aHeaders.add(fr.substring(0, fr.indexOf("7F")));
                    } else {
                        aHeaders.add("?????");
                    }
                }
            }
            ConnectionContext.getConnectionContext().setHeaders(aHeaders);
            ConnectionContext.getConnectionContext().setEcuNumber(answearCount);

            // Otherwise headers stay as they are and the next command is ATH0 at index 15.
            if (answearCount > 1 || ConnectionContext.getConnectionContext().isCustomHeader()) {
                ConnectionContext.getConnectionContext().setHeader(true);
                //detect start of Header
                int aHeaderOffcet = 0;

                for (String fr : respFragment) {
                    // Header size is the position of "4100" in the first line that has it; a line
                    // with only 7F gives -1 and a line starting with 4100 gives 0, and both are
                    // skipped.
                    int tempHeader = calcHeaderSize(fr);
                    if (tempHeader > 0) {
                        if (aHeaderOffcet <= 0 || (tempHeader > 0 && aHeaderOffcet == tempHeader)) {
                            aHeaderOffcet = tempHeader;
                        } else {
                            // A later line whose header length differs from the first one found is
                            // logged, and the stored size keeps the first value.
                            processingWrongHeaders(response.getRawValueTransport(), aHeaderOffcet, tempHeader, fr);
                        }
                    }
                }

                ConnectionContext.getConnectionContext().setHeaderSize(aHeaderOffcet);

                // POST_INIT_PIDS makes getNextCmd return null, so the request returned below
                // carries no command.
                scope.setGlobalState(NewProtocolInit.GlobalState.POST_INIT_PIDS);
            }
        } else if ("ATH0".equals(cmd)) {
            ConnectionContext.getConnectionContext().setHeader(false);
            scope.setGlobalState(NewProtocolInit.GlobalState.POST_INIT_PIDS);
        } else if ("0A".equals(cmd)) {
        }
        result.setCmd(getNextCmd(scope));
        return result;
    }

    private void processingWrongHeaders(String response, int aHeaderOffcet, int tempHeader, String fragment) {
        Crashlytics.logException(new HeaderException(response));
        // Only a header exactly two characters longer sets a hook from its first two characters,
        // e.g. sizes 3 and 5.
        if (tempHeader == aHeaderOffcet + 2) {
            ConnectionContext.getConnectionContext().setHeaderHook(fragment.substring(0, 2));
        }
    }

    private int calcHeaderSize(String rawResponse) {
        return rawResponse.indexOf("4100");
    }

    private String getNextCmd(NewProtocolInit.Scope scope) {
        String cmd = null;
        currentCmdIndex++;
        // The index advances even when no command is returned; past index 15 every call gives
        // null.
        if (scope.getGlobalState() != NewProtocolInit.GlobalState.POST_INIT_PIDS && currentCmdIndex < maxIndex) {
            cmd = POST_INIT_CMD[currentCmdIndex];
        }
        return cmd;
    }

    private class HeaderException extends Exception {
        HeaderException(String mes) {
            super(mes);
        }
    }
}
