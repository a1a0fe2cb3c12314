/*
 * Writes one recording as text lines to a file under the log directory and tracks that recording
 * in a database common table row. The constructor creates the directory and file, writes a header
 * from Journal.getHead when asked, and inserts the row through DBInterface.onConnected, keeping
 * its id. appendLog adds lines. writeText also parses fueling, maintenance, trouble code or custom
 * economy lines into the database and updates the row. closeStreams closes the streams, can rename
 * the file with the elapsed time and a footer, and reports the stop through
 * DBInterface.onDisconnected.
 */
package com.selletra.pro.io.inner;

import android.content.Context;
import android.util.Log;

import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.addrecord.MaintenanceRecordItem;
import com.selletra.pro.addrecord.reminder.NotifyService;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.TroubleCodeItem;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.custom_economy.model.CustomEconomyModel;
import com.selletra.pro.helper.CacheService;
import com.selletra.pro.helper.GPSLocationHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.service.Journal.FileType;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.Car;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class JournalWriter {

    /**
     * Set only by closeStreams when changeName is true; holds the target path of the rename.
     */
    private File newName;
    /**
     * Fixed at construction; closeStreams renames the file on disk but leaves this field
     * unchanged.
     */
    private final File currentFile;

    /**
     * Both streams are null after closeStreams; appendLog recreates them on its next call.
     */
    private FileOutputStream fout = null;
    private OutputStreamWriter osw = null;

    private final FileType fileType;

    /**
     * Passed to the header and used for the WAY footer in closeStreams; may be null, as
     * LiteEconomyWriter passes null.
     */
    private List<String> cmds;

    /**
     * Stays null when no car is given; passed to onConnected and to the reminder checks.
     */
    private Long carId = null;

    /**
     * Creation time in milliseconds; closeStreams subtracts it to get the elapsed time in the
     * renamed file name.
     */
    private final long timeGenFile;

    /**
     * Id returned by onConnected; every later database update for this recording uses it.
     */
    private long commonTableID;

    private final String name;

    private static final String TAG = JournalWriter.class.getSimpleName();

    private boolean isEconomy;

    /**
     * Passes null for both file names, so the file is named by the current millis, and always
     * writes a header.
     */
    protected JournalWriter(Context context, String name, FileType fileType, List<String> cmds, Boolean isGps, Car fileCar, String auto)
            throws IOException {
        this(context, name, null, null, fileType, cmds, true, isGps, fileCar, auto);
    }

    public JournalWriter(Context context, String name, String fileName, String newfileName, FileType fileType, List<String> cmds,
                         Boolean addHead, Boolean isGps, Car fileCar, String auto) throws IOException {
        this.cmds = cmds;
        // The stored name carries the base dir prefix: "<baseDir>#<name>".
        this.name = fileType.getBaseDir() + "#" + name;
        this.fileType = fileType;
        // Full directory path for this writer; mkdirs creates any missing parents and its result
        // is not checked.
        String logDirFullName = FileManager.getLogDirNames(context) + "/" + this.name;
        File dir = new File(logDirFullName);
        if (!dir.exists())
            dir.mkdirs();
        this.timeGenFile = System.currentTimeMillis();

        // For fueling, maintenance or custom economy with a newfileName, the file is
        // "<newfileName>.csv" and is opened with append false, so an existing file of that name is
        // truncated.
        if (newfileName != null && (fileType == FileType.FUELING || fileType == FileType.MAINTENANCE || fileType == FileType.CUST_ECONOMY)) {
            String tempFileName = newfileName + (".csv");
            currentFile = new File(logDirFullName, tempFileName);
            fout = new FileOutputStream(currentFile, false);
            osw = new OutputStreamWriter(fout);

        } else {
            // Otherwise the name is fileName as given, or the current millis plus ".csv", with no
            // extension for TCODES; an existing file is opened in append mode so its content is
            // kept.
            currentFile = new File(logDirFullName, fileName == null ? ("" + System.currentTimeMillis()) + (fileType == FileType.TCODES ? "" : ".csv") : fileName);
            fout = new FileOutputStream(currentFile, currentFile.exists());
            osw = new OutputStreamWriter(fout);
        }

        if (FileType.ECONOMY.equals(fileType)) {
            isEconomy = true;
        }

        if (addHead) {

            // Only fueling and maintenance pass newfileName to the header; every other type passes
            // null.
            String s = isExpenses(fileType) ? newfileName : null;
            osw.write(Journal.getHead(context, cmds, name, isGps, fileType, s, fileCar, auto));
            osw.flush();
        }

        LatLng startLoc = GPSLocationHelper.getInstance(context).getLastKnownLocation(false);

        if (fileCar != null) {
            carId = fileCar.getId();
        }

        // Inserts the row that links the file path to its start time, location, type name, car id
        // and type version.
        commonTableID = DBInterface.onConnected(context, timeGenFile, startLoc,
                fileType.name(), currentFile.getAbsolutePath(), "insert new row", carId, auto, fileType.getVersion());
    }

    /**
     * Makes a new writer for each recording, with its own file and common table row.
     */
    public static JournalWriter getJournalWriter(Context context, String name, FileType fileType, List<String> cmds, Boolean isGps, Car fileCar, String auto) throws IOException {
        return new JournalWriter(context, name, fileType, cmds, isGps, fileCar, auto);
    }


    /**
     * CUST_ECONOMY is not included, so its header gets null even when a newfileName is given.
     */
    private boolean isExpenses(FileType fileType) {
        return fileType == FileType.FUELING || fileType == FileType.MAINTENANCE;
    }

    public boolean isEconomy() {
        return isEconomy;
    }

    public long getTimeGenFile() {
        return timeGenFile;
    }

    /**
     * Recreates the streams lazily after closeStreams; the stream on currentFile is opened in
     * append mode, so earlier content is kept.
     */
    public synchronized void appendLog(String data) throws IOException {
        Log.v(JournalWriter.class.getName(), data + ":" + osw);
        // The stream is rebuilt after closeStreams; a surviving fout is reused and a missing one
        // is reopened in append mode.
        if (this.osw == null) {

            if (fout == null) {
                fout = new FileOutputStream(currentFile, true);
            }
            osw = new OutputStreamWriter(fout);
        }

        // Each call writes one line ended by "\n" and flushes, so the file holds every line
        // written so far.
        this.osw.write(data);
        this.osw.write("\n");
        this.osw.flush();
    }

    public FileType getFileType() {
        return fileType;
    }

    /**
     * Always appends the raw line first; for other types nothing else happens.
     */
    public void writeText(Context context, String data) throws IOException {

        appendLog(data);
        if (fileType == FileType.MAINTENANCE) {

            // A null parse result skips the database work, but the line stays in the file.
            MaintenanceRecordItem recordItem = MaintenanceRecordItem.fromString(context, data);
            if (recordItem != null) {
                long id = DBInterface.insertMaintenanceAndHisServices(context, recordItem, commonTableID);
                // An id of -1 means the insert failed; the common row is updated only after a
                // successful insert.
                if (id != -1) {
                    LatLng position = recordItem.getPosition();
                    // A missing position becomes (0,0), so updateCommonTable always receives a
                    // coordinate.
                    if (position == null)
                        position = new LatLng(0, 0);
                    long date = recordItem.getMaintenanceDate();
                    // Finds the session id for the record's date and stores it in the row with
                    // that date and position.
                    long sessionIDForTime = DBInterface.getSessionIDForTime(context, date);
                    DBInterface.updateCommonTable(context, commonTableID, sessionIDForTime, date, position, "update during writeText");
                    // Runs the reminder distance check with carId, which may be null.
                    NotifyService.startReminderDistCheck(context,carId);
                }
            }
        } else if (fileType == FileType.FUELING) {

            FuelingRecordItem recordItem = FuelingRecordItem.fromString(context, data);
            if (recordItem != null) {

                long id = DBInterface.insertFueling(context, recordItem, commonTableID);
                if (id != -1) {
                    LatLng position = recordItem.getPosition();
                    if (position == null)
                        position = new LatLng(0, 0);
                    long date = recordItem.getDate();
                    long sessionIDForTime = DBInterface.getSessionIDForTime(context, date);
                    DBInterface.updateCommonTable(context, commonTableID, sessionIDForTime, date, position, "update during writeText");
                    NotifyService.startReminderDistCheck(context,carId);
                }
            }
        } else if (fileType == FileType.TCODES) {

            TroubleCodeItem item = TroubleCodeItem.parseHeader(data);
            if (item != null) {
                long id = DBInterface.insertTroubleCodes(context, item, commonTableID);

                TroubleCodesActivity.getValueFromFileByTag("source:", data);
                if (id != -1) {
                    long date = item.getTime();
                    long sessionIDForTime = DBInterface.getSessionIDForTime(context, date);
                    // Trouble codes have no position, so null is stored with the date.
                    DBInterface.updateCommonTable(context, commonTableID, sessionIDForTime, date, null, "update during writeText");
                }
            }
        } else if (fileType == FileType.CUST_ECONOMY) {
            // Parses from the "***footer***" marker onward, marker included; if the marker is
            // missing, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
            String gson = data.substring(data.indexOf("***footer***"));
            CustomEconomyModel item = CustomEconomyModel.fromString(gson);
            if (item != null) {

                // Both places are saved before their times and positions are read below.
                item.getPlaceA().trySavePlace(context, "poi_unknown");
                item.getPlaceB().trySavePlace(context, "poi_unknown");

                long dateStart = item.getPlaceA().getTime();
                long dateEnd = item.getPlaceB().getTime();

                long sessionIDForTime = DBInterface.getSessionIDForTime(context, dateStart);
                // This overload stores start and end times and positions, plus the car id from the
                // model.
                DBInterface.updateCommonTable(context, commonTableID, sessionIDForTime, dateStart, item.getPlaceA().getPosition(), dateEnd, item.getPlaceB().getPosition(),
                        item.getCarIdLocal());

            }
        }

    }

    public long getCommonTableID() {
        return commonTableID;
    }


    /**
     * Closes with an empty footer.
     */
    public void closeStreams(Context context, boolean changeName) throws IOException {
        closeStreams(context, changeName, "");
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void closeStreams(Context context, boolean changeName, String footerName) throws IOException {

        // Errors while flushing or closing are ignored and the field is nulled anyway, so
        // appendLog can reopen later.
        if (this.osw != null) {
            try {

                this.osw.flush();
                this.osw.close();
            } catch (Exception e) {
            }
            this.osw = null;
        }
        if (fout != null) {
            try {

                fout.flush();
                fout.close();
            } catch (Exception e) {
            }
            fout = null;
        }

        // For WAY files with commands, the footer is computed from the commands and replaces the
        // argument.
        if (fileType == FileType.WAY && cmds != null && !cmds.isEmpty()) {
            footerName = SupportFuelEconomy.getWayCommandsFooter(cmds);
        }

        LatLng stopLoc = GPSLocationHelper.getInstance(context).getLastKnownLocation(false);
        if (changeName) {

            // For example ".../123.csv" closed 5000 ms after creation with footer "" becomes
            // ".../123 5000.csv"; replace removes every ".csv" in the whole path.
            newName = new File(currentFile.getAbsolutePath().replace(".csv", "")
                    + " " + (System.currentTimeMillis() - timeGenFile)
                    + footerName + ".csv");
            // Deletes an existing target first so the rename has a free name.
            if (newName.exists())
                newName.delete();

            // onDisconnected is called only when the rename succeeds; if it fails, the row gets no
            // stop update.
            if (currentFile.renameTo(newName)) {
                DBInterface.onDisconnected(context, commonTableID, System.currentTimeMillis(), stopLoc, fileType, newName.getAbsolutePath(), "closeStreams was invoked; rename successful");
            }
        } else {
            DBInterface.onDisconnected(context, commonTableID, System.currentTimeMillis(), stopLoc, fileType, currentFile.getAbsolutePath(), "closeStreams was invoked ");
        }

        // Uses the pre-rename path even when the file was renamed.
        CacheService.getInstance().recreateFile(currentFile.getAbsolutePath(), fileType);
    }


    /**
     * Deletes "<fileName>.csv" in this writer's directory; the common row for that path is removed
     * only if the delete succeeds.
     */
    public void removeFile(Context context, String fileName) throws IOException {
        String logFileFullName = FileManager.getLogDirNames(context) + "/" + this.name + "/" + fileName + ".csv";
        File f = new File(logFileFullName);
        if (f.exists() && f.delete()) {
            Logger.error(context, TAG, "removeFile: " + fileName);
            DBInterface.deleteRecordCommonTable(context, logFileFullName);
        }

    }

    public File getCurrentFile() {
        return currentFile;
    }
}
