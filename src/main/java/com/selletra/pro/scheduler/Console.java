/*
 * Runs commands typed into an interactive console, one at a time, through the scheduler. put takes
 * a line from the client, which is a plain OBD command, a '#' spec that scans a hex range, or a
 * '@' list separated by ';'. next hands out the pending OBDResponse tagged for the console.
 * putValue decodes the reply, formats a timestamped line, adds it to the transcript buffers, may
 * send it to the client's Messenger, and takes the following command from the schedule. The
 * instance, the buffers and replyTo stay alive from one run to the next, and a run ends when next
 * finds nothing pending.
 */
package com.selletra.pro.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.storageCommand.SupportBaseCommand;

public class Console implements ICommandIterator {
    private static final String TAG = "Console";
    private static Console instance = null;
    /**
     * Full transcript of every command and reply line. Only a "d=" key in a '#' spec empties it.
     */
    private StringBuilder strBuilder = new StringBuilder();
    /**
     * Same transcript, but it keeps only the replies whose raw value contains the schedule's
     * marker. Commands are always kept.
     */
    private StringBuilder strMarkeredBuilder = new StringBuilder();
    /**
     * Static decoder table, created together with the first instance. putValue uses it to fill in
     * results for commands it knows.
     */
    static SupportBaseCommand supportBaseCommand;
    /**
     * Command that next() will hand out. When it is null, the run is over.
     */
    private OBDResponse next;
    /**
     * Messenger from the latest put. Every callback of the run, including CALLBACK_DONE, is sent
     * to it.
     */
    private Messenger replyTo;

    /**
     * Active '#' or '@' schedule. It is null while a single plain command runs.
     */
    ScheduledCMD scheduledCommands;

    /**
     * context is not used. The singleton and the shared decoder are built only on the first call.
     */
    public static Console getInstance(Context context) {
        if (instance == null) {
            instance = new Console();
            supportBaseCommand = new SupportBaseCommand();
        }

        return instance;
    }

    /**
     * Records the line in both buffers before acting on it. Each put also replaces replyTo.
     */
    public void put(Messenger msg, String command) {
        replyTo = msg;
        strBuilder.append(command).append("\n");
        strMarkeredBuilder.append(command).append("\n");
        // A plain command is uppercased and drops any schedule, so putValue ends the run after its
        // one reply. For example, "010c" becomes "010C".
        if ((command.startsWith("#")) || (command.startsWith("@"))) {
            doProgress(command);
        } else {
            next = new OBDResponse();
            next.setCmd(command.toUpperCase());
            scheduledCommands = null;
        }
    }

    @Override
    public void putValue(OBDResponse response) {
        try {
            // The timestamp is taken before decoding and printed in epoch milliseconds.
            long time = System.currentTimeMillis();
            // The decoder, if there is one, fills the response before the line is formatted, so
            // the line shows the decoded state.
            if(supportBaseCommand.getBase(response.getCmd()) != null) {
                supportBaseCommand.getBase(response.getCmd()).getResult(response);
            }

            boolean isMarkered = false;

            String line = getLine(response, time);
            strBuilder.append(line).append("\n");
            if (scheduledCommands != null) {
                // Case-insensitive substring test on the raw reply. For example, marker "41"
                // matches "41 0C 1A F8".
                if ((scheduledCommands.marker != null)
                        && (response.getRawValueTransport().toUpperCase().contains(scheduledCommands.marker.toUpperCase())))
                {
                    strMarkeredBuilder.append(line).append("\n");
                    isMarkered = true;
                }

                // The schedule advances on every reply, whether or not the reply matched. A null
                // result ends the run at the next next() call.
                String cmd = scheduledCommands.getNextCmdString();
                if (cmd != null) {
                    next = new OBDResponse();
                    next.setCmd(cmd);
                } else {
                    next = null;
                }

                // show TRUE streams each line as it arrives: every line when showAll is set,
                // otherwise only marker matches. FALSE streams nothing. null defers everything to
                // the summary that next() sends.
                if (Boolean.TRUE.equals(scheduledCommands.show)) {
                    if (scheduledCommands.showAll) {
                        sendResult(line, response);
                    } else if (isMarkered) {
                        sendResult(line, response);
                    }
                }
            } else {
                // Without a schedule, the single command's line is always sent and the run ends.
                sendResult(line, response);
                next = null;
            }
        }catch(Exception ex){
            // Any failure above still advances the schedule so one bad reply does not stall the
            // run. With no schedule there is nothing to advance and the run ends.
            String cmd = scheduledCommands != null ? scheduledCommands.getNextCmdString() : null;
            if (cmd != null) {
                next = new OBDResponse();
                next.setCmd(cmd);
            } else {
                next = null;
            }
        }
    }

    @Override
    public OBDResponse next() {
        // CONSOLE_TAG routes the reply back to this console and raw logging is kept for the line text.
        if (next != null) {
            next.TAG_RESPONSE_TO = CmdScheduler.CONSOLE_TAG;
            next.setNeedRawLog(true);
        } else {
            // A null next means the run is over: CALLBACK_DONE tells the client it finished.
            Message msg = Message.obtain();
            msg.what = CmdScheduler.CALLBACK_DONE;
            try {
                replyTo.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(),e);
            }

            // The summary goes out only when show was never set. That is the case for '@' lists
            // and for '#' specs with neither "d=" nor "sh=". It carries the whole transcript, or
            // only the marker lines when showAll is off, and it follows CALLBACK_DONE.
            if (scheduledCommands != null) {
                if (scheduledCommands.show == null) {
                    if (scheduledCommands.showAll) {
                        sendResult(strBuilder.toString().trim(), null);
                    } else {
                        sendResult(strMarkeredBuilder.toString().trim(), null);
                    }
                }
            }
        }
        return next;
    }

    private void clearBuffers() {
        strBuilder.setLength(0);
        strMarkeredBuilder.setLength(0);
    }

    private String getLine(OBDResponse resp, long time) {
        // Produces lines like "12345  010C -> 41 0C 1A F8". Both branches of the conditional print
        // the raw transport value.
        return String.format("%s  %s -> %s", time, resp.getCmd(), (!resp.isNumericReady() ? resp.getRawValueTransport() : resp.getRawValueTransport()));
    }

    /**
     * Sends CALLBACK_CONSOLE_RESPONSE with the text and the response, which may be null for an end-of-run summary.
     */
    private void sendResult(String res, OBDResponse response) {
        Message msg = Message.obtain();
        msg.what = CmdScheduler.CALLBACK_CONSOLE_RESPONSE;
        Bundle data = new Bundle();
        data.putString("result", res);
        data.putSerializable("response", response);
        msg.obj = data;

        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Parses a '#' spec as key=value pairs separated by ';', '.' or ','. Unknown keys are ignored,
     * and a value that fails to parse leaves the field at its default. For example,
     * "d=00-FF;p=01;m=41" scans "0100" through "01FF" and reports only replies containing "41".
     */
    private void updateScanCMD(String params) {
        String[] paramsArray = params.split("[;\\.,]");
        for(String str: paramsArray) {
            switch(str.split("=")[0].trim()) {
                case "d": {
                    // Clearing here also erases the '#' line that put has just appended to both
                    // buffers.
                    clearBuffers();

                    // show defaults to true only when an earlier "sh=" has not already set it. A
                    // later "sh=" still overrides it.
                    if(scheduledCommands.show == null) {
                        scheduledCommands.show = true;
                    }

                    try{
                        // The digit count of the start value sets the zero-pad width. With
                        // "d=0A-1F", for example, the width is 2 and the start is 10.
                        scheduledCommands.length = str.split("=")[1].split("-")[0].trim().length();
                        scheduledCommands.currentValue = Integer.parseInt(str.split("=")[1].split("-")[0].trim(), 16);
                    } catch (Exception e) {

                    }

                    // The end value after '-' is inclusive. If it is missing or unparseable,
                    // endValue stays 0. Without any "d=" at all, currentValue stays -1 and the
                    // scan produces no commands.
                    try{
                        scheduledCommands.length = str.split("=")[1].split("-")[0].trim().length();
                        scheduledCommands.endValue = Integer.parseInt(str.split("=")[1].split("-")[1].trim(), 16);
                    } catch (Exception e) {

                    }
                    break;
                }

                case "p": {
                    try {
                        scheduledCommands.prefix = str.split("=")[1].trim();
                    } catch (Exception e) {

                    }
                    break;
                }

                // Setting a marker also turns showAll off, so a later "l=" can turn it back on.
                case "m": {
                    try {
                        scheduledCommands.showAll = false;
                        scheduledCommands.marker = str.split("=")[1].trim();
                    } catch (Exception e) {

                    }
                    break;
                }

                // Any value other than "m" means all lines are shown.
                case "l": {
                    try {
                        scheduledCommands.showAll = !str.split("=")[1].trim().equals("m");
                    } catch (Exception e) {

                    }
                    break;
                }

                // Any value other than "n" enables streaming.
                case "sh": {
                    try {
                        scheduledCommands.show = !str.split("=")[1].trim().equals("n");
                    } catch (Exception e) {

                    }
                    break;
                }

                case "s": {
                    try {
                        scheduledCommands.suffix = str.split("=")[1].trim();
                    } catch (Exception e) {

                    }
                    break;
                }
            }
        }
    }
    /**
     * The list index starts at 0 instead of -1. The entries are the raw strings between ';', for
     * example "0100;#sleep=500;010C".
     */
    private void updateListCMD(String commandList) {
        scheduledCommands.currentValue = 0;
        scheduledCommands.arrayCmd = commandList.split(";");
    }
    /**
     * A new schedule replaces any earlier one. Text after the prefix character is handed to the
     * matching parser.
     */
    private void doProgress(String cmdString) {
        if (cmdString.startsWith("#")) {
            scheduledCommands = new ScheduledCMD(ScheduledCMD.scanCMD);
            updateScanCMD(cmdString.substring(1));
        } else if (cmdString.startsWith("@")) {
            scheduledCommands = new ScheduledCMD(ScheduledCMD.arrayCMD);
            updateListCMD(cmdString.substring(1));
        } else{
            return;
        }

        // Primes the first command. If the schedule yields none, next keeps the value it already
        // had.
        String firstCmd = scheduledCommands.getNextCmdString();
        if (firstCmd != null) {
            next = new OBDResponse();
            next.setCmd(firstCmd);
        }
    }

    /**
     * State of one schedule. currentValue is the next hex value in a scan, or the next array index
     * in a list.
     */
    class ScheduledCMD {
        static final int scanCMD = 0x1;
        static final int arrayCMD = 0x2;
        int type;
        String marker;
        int length;
        /**
         * -1 marks a scan with no start value. The range test in getNextCmdString rejects it.
         */
        int currentValue = -1;
        int endValue;
        String prefix = "";
        String suffix = "";
        String[] arrayCmd;
        Boolean show = null;
        boolean showAll = true;

        private ScheduledCMD(int type) {
            this.type = type;
        }

        /**
         * Returns the current command and advances currentValue. It returns null once the range or
         * the list is exhausted.
         */
        String getNextCmdString() {
            String res = null;
            switch (type) {
                case arrayCMD:{
                    res =getCmdFromArray(currentValue++);
                    break;
                }
                case scanCMD:{
                    // Scan example: width 2, prefix "01", value 5 gives hex "5", which is padded
                    // to "05" and yields "0105". A hex string longer than the width gets no
                    // padding.
                    if ((currentValue >= 0) && (currentValue <= endValue)) {
                        String str = Integer.toHexString(currentValue++);
                        int length = (this.length - str.length());

                        if (length == 0) {
                            res= (prefix + str + suffix).toUpperCase();
                        } else {
                            String nZeros = "";
                            for (int i = 0; i < length; i++)
                            {
                                nZeros += "0";
                            }
                            res = (prefix + nZeros + str + suffix).toUpperCase();
                        }
                    }
                    break;
                }
            }
            return res;
        }
        /**
         * Returns the entry at index, or null past the end. A "#sleep=N" entry blocks the calling
         * thread for N ms and then moves on to the next entry. Any other '#' entry ends the list.
         */
        String getCmdFromArray(int index) {
            String str;
            if (arrayCmd.length <= index) {
                return null;
            } else {
                str = arrayCmd[index];
            }

            if (str.startsWith("#")) {
                if (str.startsWith("#sleep")) {
                    try {
                        int k = Integer.valueOf(str.replace("#sleep=", ""));
                        Thread.sleep(k);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Recursion reads the next entry and advances currentValue, so consecutive
                    // sleeps chain.
                    return getCmdFromArray(currentValue++);
                } else {
                    return null;
                }
            } else {
                return str;
            }
        }
    }
}
