/*
 * Prepares a log file location under a root directory and builds the text block for one command
 * entry. The constructor creates the directory when it is missing and records whether the file
 * already existed and when the writer was made. appendCmdLog fills only the in-memory log string,
 * which getLog returns.
 */
package com.selletra.pro.io.inner;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ScheduledSetCmdWrite extends ScheduledSetCmdIO {

    private String log;
    private FileOutputStream fout = null;
    private OutputStreamWriter osw = null;

    private final File currentFile;
    private final boolean isCurrentFileExist;
    private final long timeGenFile;
    public ScheduledSetCmdWrite(Context context, String rootLogDirFullName, String fileName) throws IOException
    {
        this.context = context;
        File dir = new File(rootLogDirFullName);
        if(!dir.exists())
            dir.mkdirs();

        currentFile = new File(rootLogDirFullName, fileName);
        isCurrentFileExist = currentFile.exists();

        timeGenFile = System.currentTimeMillis();
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public synchronized void appendCmdLog(String cmdData) throws IOException
    {
        // Each call replaces the previous block, so getLog returns only the latest entry with its
        // footer.
        log = cmdData + "\n";
        // footer
        log += "*****\n";
        log += "meta-info footer\n";
        log += "*****\n";

    }

    public String getLog(){
        return log;
    }
}
