/*
 * Reads command history files into in-memory maps keyed by the long value at the start of each
 * line. Both readers get a CmdHistoryReader from getHistoryFileReader, read it line by line, split
 * each line on ";" and call close in a finally block. The deprecated path keeps only the second
 * column for each key in a HashMap. The set path keeps every column, key included, in a TreeMap
 * ordered by key, along with the header columns. When there is no reader but there is an error,
 * the error is logged and rethrown; with neither, an empty result is returned.
 */
package com.selletra.pro.io.inner;

import android.content.Context;

import com.selletra.pro.command.Base;
import com.selletra.pro.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

public class ScheduledSetCmdRead extends ScheduledSetCmdIO {
    public ScheduledSetCmdRead(Context context)
    {
        // The context is stored in the base-class field, and Logger uses it to report read
        // failures.
        this.context = context;
    }

    @Deprecated
    public <T extends Base> CmdHistory readCmdDataHistory(String dirFullName, String fileName, T cmd) throws Exception
    {
        // Delegates using the command's id as the name passed to getHistoryFileReader.
        return readCmdDataHistory(dirFullName, fileName, cmd.getId());
    }

    /**
     * read joining value cmd history
     * @param dirFullName history full name for read
     * @param cmdName joining all cmd "id" with ";" symbol ex "0100;0102;0103"
     */
    @Deprecated
    public CmdHistory readCmdDataHistory(String dirFullName, String fileName, String cmdName) throws Exception
    {
        CmdHistoryReader historyReader = getHistoryFileReader(dirFullName, fileName, cmdName);
        // cmdName is kept as passed in, so a joined id string such as "0100;0102" stays joined in
        // the result.
        CmdHistory result = new CmdHistory(cmdName, new HashMap<Long, String>());
        try {
            if(historyReader.reader != null) {
                while (true) {
                    String readData = historyReader.reader.readLine();
                    if(readData == null)
                        break;
                    // Each line must look like "key;value": "42;12.5" maps 42 to "12.5". An empty
                    // line, a line without ";" or a non-numeric key throws, and the exception
                    // propagates after close. A repeated key overwrites the earlier value.
                    String[] buf = readData.split(";");
                    result.history.put(Long.parseLong(buf[0]), buf[1]);
                }
            }
            else
            {
                // A null reader with no error falls through and returns the empty history.
                if(historyReader.err != null)
                {
                    Logger.error(context, "ScheduledSetCmdRead", "readCmdDataHistory", historyReader.err);
                    throw historyReader.err;
                }
            }
        } finally {
            historyReader.close();
        }
        return result;
    }

    public <T extends Base> CmdSetHistory readCmdSetDataHistory(String dirFullName, String fileName, T cmd) throws Exception
    {
        return readCmdSetDataHistory(dirFullName, fileName, cmd.getId());
    }

    /**
     * read joining value cmd history
     * @param dirFullName history full name for read
     * @param cmdNames joining all cmd "id" with ";" symbol ex "0100;0102;0103"
     */
    public CmdSetHistory readCmdSetDataHistory(String dirFullName, String fileName, String cmdNames) throws Exception
    {
        CmdHistoryReader historyReader = getHistoryFileReader(dirFullName, fileName, cmdNames);
        // The header columns come from the reader's header line, split on ";", and are empty when no header was read.
        String[] cmdHeader = historyReader.cmdHistoryHeader != null ? getHistoryFileHeader(historyReader.cmdHistoryHeader) : new String[0];
        CmdSetHistory result = new CmdSetHistory(cmdHeader, new TreeMap<Long, ArrayList<String>>());
        try {
            if(historyReader.reader != null) {
                while (true) {
                    String readData = historyReader.reader.readLine();
                    if(readData == null)
                        break;
                    // Empty lines are skipped here, unlike the deprecated reader, so a trailing
                    // newline does not make parseLong fail.
                    if(readData.length() > 0)
                    {
                        String[] buf = readData.split(";");
                        ArrayList<String> set = new ArrayList<>();
                        // The key stays as element 0 of the list: "42;1.0;2.0" maps 42 to
                        // ["42","1.0","2.0"]. A repeated key replaces the earlier row.
                        Collections.addAll(set, buf);
                        result.history.put(Long.parseLong(buf[0]), set);
                    }
                }
            }
            else
            {
                if(historyReader.err != null) {
                    Logger.error(context, "ScheduledSetCmdRead", "readCmdDataHistory", historyReader.err);
                    throw historyReader.err;
                }
            }
        } finally {
            historyReader.close();
        }
        return result;
    }

    /**
     * String.split drops trailing empty strings, so "0100;0102;" gives ["0100","0102"].
     */
    public String[] getHistoryFileHeader(String cmdNames)
    {
        return cmdNames.split(";");
    }

    /**
     * Holds the header columns and, in ascending key order, each row's full list of columns.
     */
    public class CmdSetHistory
    {
        public String[] cmdHeader = null;
        public TreeMap<Long, ArrayList<String>> history = null;
        public CmdSetHistory(){}
        public CmdSetHistory(String[] cmdHeader, TreeMap<Long, ArrayList<String>> history)
        {
            this.cmdHeader = cmdHeader;
            this.history = history;
        }
    }

    /**
     * Holds the name passed to the deprecated reader and a map from each key to its second column.
     */
    public class CmdHistory
    {
        public String cmdName = null;
        public HashMap<Long, String> history = null;
        public CmdHistory(){}
        public CmdHistory(String cmdName, HashMap<Long, String> history)
        {
            this.cmdName = cmdName;
            this.history = history;
        }
    }


}
