/*
 * Reads the settings files for one ECU folder and pushes their values into static fields of the
 * command, decoder and protocol classes and into a preference. run() lists the folder and picks
 * files by the text before '#' in each name: "0" is the init file, "5" the error-codes file, "8"
 * the switcher file, and "1" only marks that external PIDs exist. It then parses the files in the
 * order init, error codes, switcher. A missing or unlistable folder runs only the error callback;
 * after that the finish callback always runs, even when parsing throws.
 */
package com.selletra.pro.gui.activity.main_screen;

import android.content.Context;

import com.selletra.pro.command.ClearTroubleCodesAndStoreValues;
import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.troublecodes.DecoderCodes;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.SwitchHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class PreferenceReader
implements Runnable {
    private static final String TAG = PreferenceReader.class.getName();
    private Context context;
    private String name;
    /**
     * Runs instead of the finish callback, and only when the folder cannot be found or listed.
     */
    private Runnable doError;
    /**
     * Runs after parsing, whether parsing succeeded or failed, but never on the missing-folder
     * path.
     */
    private Runnable runnable;

    public PreferenceReader(String resource, Context context, Runnable finisRunnable, Runnable errorRunnable) {
        this.name = resource;
        this.runnable = finisRunnable;
        this.context = context;
        this.doError = errorRunnable;
    }

    @Override
    public void run() {
        File dir = null;
        File init = null;
        File error = null;
        File switcher = null;
        File[] res = null;
        try {
            dir = FileManager.getFolderEcuByName(this.context.getApplicationContext(), this.name);
            // File.listFiles returns null when the path is not a directory or cannot be read, so
            // both cases end here with no finish callback.
            if (dir == null || dir.listFiles() == null) {
                this.doError.run();
                return;
            }
            res = dir.listFiles();
            // file name prefix before '#' selects the file type
            for (File fileC : res) {
                // Example: "5#codes" splits to ["5","codes"] and becomes the error file, while a
                // name without '#' keeps its whole name as element 0. If two files share a prefix,
                // the later one in listing order wins, and File.listFiles gives no fixed order.
                String[] fileNameArray = fileC.getName().split("#");
                if (fileNameArray[0].equals("0")) {
                    init = fileC;
                }
                if (fileNameArray[0].equals("5")) {
                    error = fileC;
                }
                if (fileNameArray[0].equals("1")) {
                    // This file is not read; the folder name and the flag are recorded, and
                    // BTConnectionHelper checks the flag before it replaces the ping command.
                    OBDProtocolHelper.ecuDirName = this.name;
                    OBDProtocolHelper.hasExternalPids = true;
                }
                if (!fileNameArray[0].equals("8")) continue;
                switcher = fileC;
            }
            // Each check returns at once on a null file. An exception in one skips the later ones,
            // so a bad error file means no switcher elements are added.
            this.checkInitFile(init);
            this.checkErrorCodesFile(error);
            this.checkSwitcherFile(switcher);
        }
        catch (IOException | RuntimeException exception) {
            Logger.error(this.context, TAG, "Preference file read fail", exception);
        }
        this.runnable.run();
    }

    /**
     * Reads key:value lines. Only the text before the first ':' picks the key, only the text
     * between the first and second ':' is used as the value, and unknown keys are skipped.
     */
    private void checkInitFile(File file) throws IOException {
        if (file == null) {
            return;
        }
        // Starts false, so each run writes false unless the file has an enableOBD line with a true
        // value.
        boolean isOBDEnableed = false;
        FileInputStream fis = new FileInputStream(file);
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
        String line = null;
        try {
        while ((line = lnr.readLine()) != null) {
            String[] initCommands;
            switch (line.split(":")[0]) {
                case "version": {
                    break;
                }
                case "type": {
                    break;
                }
                case "init": {
                    // Example: "init:A,B,C" gives the command array ["A","B","C"].
                    initCommands = line.split(":")[1].split(",");
                    OBDProtocolHelper.initProt = initCommands;
                    break;
                }
                case "ping": {
                    OBDProtocolHelper.ping = line.split(":")[1];
                    break;
                }
                case "enableOBD": {
                    // Boolean.valueOf is true only for "true", ignoring case; any other text gives
                    // false.
                    isOBDEnableed = Boolean.valueOf(line.split(":")[1]);
                }
            }
        }
        // Written only after the whole file is read. If a line throws first, the stored preference
        // keeps its old value.
        SharedPreferencesManager.setIsEnableOBD(this.context, isOBDEnableed);
        } finally {
            lnr.close();
            fis.close();
        }
    }

    /**
     * Each "***" line starts the next part; every other line, empty ones included, is added under
     * the current part number. Example: lines a, ***, b, c put a in part 0 and b and c in part 1.
     */
    private void checkSwitcherFile(File file) throws IOException {
        if (file == null) {
            return;
        }
        FileInputStream fis = new FileInputStream(file);
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
        String line = null;
        int part = 0;
        while ((line = lnr.readLine()) != null) {
            if (line.startsWith("***")) {
                ++part;
                continue;
            }
            SwitchHelper.getInstance().addElement(line, part);
        }
        lnr.close();
        fis.close();
    }

    /**
     * Reads key:value lines like checkInitFile. "read" holds four comma fields and "clear" holds
     * the clear command.
     */
    private void checkErrorCodesFile(File file) throws IOException {
        if (file == null) {
            return;
        }
        FileInputStream fis = new FileInputStream(file);
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
        String line = null;
        try {
        while ((line = lnr.readLine()) != null) {
            switch (line.split(":")[0]) {
                case "type": {
                    break;
                }
                case "version": {
                    break;
                }
                case "read": {
                    // Example: "read:CMD,2,4,1" sets the trouble-codes command to "CMD", indentL
                    // to 2, errorL to 4 and separatorL to 1. Fewer than four fields throws, and
                    // run() catches it after any fields already set.
                    ShowDiagnosticBaseCMD.TROUBLE_CODES_CMD = line.split(":")[1].split(",")[0];
                    // Any pending-codes command is blanked whenever a read line is present.
                    ShowDiagnosticBaseCMD.PENDING_CODES_CMD = "";
                    DecoderCodes.errorL = Integer.parseInt(line.split(":")[1].split(",")[2]);
                    DecoderCodes.indentL = Integer.parseInt(line.split(":")[1].split(",")[1]);
                    DecoderCodes.separatorL = Integer.parseInt(line.split(":")[1].split(",")[3]);
                    break;
                }
                case "clear": {
                    ClearTroubleCodesAndStoreValues.cmd = line.split(":")[1];
                }
            }
        }
        } finally {
            lnr.close();
            fis.close();
        }
    }
}
