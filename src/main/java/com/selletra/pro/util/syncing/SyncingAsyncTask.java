/*
 * Rebuilds the database's journal records from the history files on disk, running in the
 * background as an AsyncTask that takes a Context. Subclasses supply doInBackground, which gathers
 * items with prepareHistoryItems and hands each one to convertToRecord. convertToRecord matches
 * the item's type against each file type's base directory and passes the item to a per-type sync
 * method. Each sync method reads the file or its serialized descriptor, looks up a session ID from
 * the item's time and inserts a common-table row; only when that insert returns an ID other than
 * -1 does it add the type-specific detail rows. Progress published from the background is cached
 * in progress and max and forwarded, with start and finish events, to the optional listener.
 */
package com.selletra.pro.util.syncing;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.addrecord.MaintenanceRecordItem;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.TroubleCodeItem;
import com.selletra.pro.helper.history.FileWayCache;
import com.selletra.pro.helper.history.HistoryElementGPS;
import com.selletra.pro.helper.history.HistoryFileDesc;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileHistoryUtils;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public abstract class SyncingAsyncTask extends AsyncTask<Context, Integer, Void> {

    /**
     * Header tag whose value in a file's text is the car ID; when the tag is absent,
     * getHeaderValueByTag falls back to the default or caller-supplied car ID.
     */
    private static final String CAR_ID_LOCAL = "carIdLocal:";
    /**
     * Status text stored with every common-table row inserted by the sync methods.
     */
    private static final String SYNCHRONIZED_WITH_FILES = "Synchronized with files";

    /**
     * Starts at 1, so a caller dividing getProgress by getMax before the first update gets 0
     * instead of dividing by zero.
     */
    private int max = 1;
    private int progress;
    @Nullable
    private SynchronizerListener listener;

    public SyncingAsyncTask(@Nullable SynchronizerListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the UI thread before doInBackground, so the listener hears onStarted before any
     * progress.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onStarted();
    }

    /**
     * Expects a (progress, max) pair such as publishProgress(i, size); a call with fewer than two
     * values throws ArrayIndexOutOfBoundsException here.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        max = values[1];
        if (listener != null) listener.onProgress(progress, max);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Deserializes one HistoryFileDesc from the descriptor file; the stream is closed in finally
     * even when readObject fails, and IO or class errors propagate to syncWay or syncEconomy,
     * which catch and log them.
     */
    @Nullable
    private HistoryFileDesc getHistoryFileDesc(File desc) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(desc);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return (HistoryFileDesc) ois.readObject();
        } finally {
            fis.close();
        }
    }

    /**
     * A coordinate of exactly 0 counts as missing, so a start of (0, 30.5) yields null rather than
     * a point on the equator.
     */
    @Nullable
    private LatLng getHistoryLatLngStart(@Nullable HistoryElementGPS historyElementGPS) {
        if (historyElementGPS != null) {
            double lat = historyElementGPS.startLat;
            double lng = historyElementGPS.startLng;
            if (lat != 0 && lng != 0) {
                return new LatLng(lat, lng);
            }
        }
        return null;
    }

    /**
     * Same rule as the start point, but reads the current position, which is stored as the
     * record's end point.
     */
    @Nullable
    private LatLng getHistoryLatLngEnd(@Nullable HistoryElementGPS historyElementGPS) {
        if (historyElementGPS != null) {
            double lat = historyElementGPS.currentLat;
            double lng = historyElementGPS.currentLon;
            if (lat != 0 && lng != 0) {
                return new LatLng(lat, lng);
            }
        }
        return null;
    }

    /**
     * Does nothing when getFileType finds no matching base directory; carId is used only as the
     * fallback car for console and other files, since the remaining types take the car from the
     * file header, the default car or the descriptor.
     */
    void convertToRecord(Context context, HistoryListItem item, long carId) {

        Journal.FileType type = getFileType(item);
        if (type != null) {
            switch (type) {
                case WAY:
                    syncWay(context, item);
                    break;
                case ECONOMY:
                    syncEconomy(context, item);
                    break;
                case TCODES:
                    syncTroubleCodes(context, item);
                    break;
                case FUELING:
                    syncFueling(context, item);
                    break;
                case CONSOL:
                    syncConsole(context, item, carId);
                    break;
                case MAINTENANCE:
                    syncMaintenance(context, item);
                    break;
                case UNKNOWN:
                case SRS:
                default:
                    syncOther(context, item, carId);
            }
        }
    }

    /**
     * Parses a maintenance file into a record item, stores a common-table row with the item's
     * position as end point, then the maintenance and its services keyed by that row's ID.
     */
    private void syncMaintenance(Context context, HistoryListItem item) {
        String filePath = item.getPath();
        final String fileText = FileManager.readFile(filePath);
        if (fileText != null) {
            MaintenanceRecordItem recordItem = MaintenanceRecordItem.fromString(context, fileText);
            if (recordItem != null) {
                long start = item.getTime();
                long sessionID = DBInterface.getSessionIDForTime(context, start);
                Journal.FileType fileType = Journal.FileType.MAINTENANCE;
                LatLng latLngEnd = recordItem.getPosition();
                int version = FileManager.getFileVersion(fileText);
                // Files written before version 5 hold mileage in the user's units; it is converted
                // to metric so every stored record uses the same unit.
                if(version < 5) {
                    String mileageValue = MetricsUnitConverter.convertDistanceToMetric(recordItem.getMileage());
                    recordItem.setMileage(mileageValue);
                }
                // The header's car ID wins; only files without the tag fall back to the default
                // car.
                long defaultCarId = CarUtils.getDefaultCarId(context);
                long fileCarId =
                        FileManager.getHeaderValueByTag(
                                fileText,
                                CAR_ID_LOCAL,
                                defaultCarId);
                recordItem.setCarId(fileCarId);
                String fileSource = Journal.getFileSource(fileText, version, fileType);
                long ID = DBInterface.insertRecordCommonTable(context, sessionID, fileType.name(), start,
                        latLngEnd,
                        filePath, SYNCHRONIZED_WITH_FILES, recordItem.getCarId(), fileSource, version);
                // -1 means the common row was not inserted, so no detail rows are written that
                // would point at a missing parent.
                if (ID != -1) {
                    DBInterface.insertMaintenanceAndHisServices(context, recordItem, ID);
                }
            }
        }
    }

    /**
     * Same flow as syncMaintenance for fueling files, except that pre-version-5 files have both
     * mileage and price per liter converted before storage.
     */
    private void syncFueling(Context context, HistoryListItem item) {
        String filePath = item.getPath();
        final String fileText = FileManager.readFile(filePath);
        if (fileText != null) {
            FuelingRecordItem recordItem = FuelingRecordItem.fromString(context, fileText);
            if (recordItem != null) {
                long start = item.getTime();
                long sessionID = DBInterface.getSessionIDForTime(context, start);
                Journal.FileType fileType = Journal.FileType.FUELING;
                LatLng latLngEnd = recordItem.getPosition();
                int version = FileManager.getFileVersion(fileText);
                // Price and mileage are both rewritten, so the fueling row saved below holds
                // metric values regardless of file version.
                if(version < 5) {
                    String distance = MetricsUnitConverter.convertDistanceToMetric(recordItem.getMileage());
                    String price = MetricsUnitConverter.convertPriceForSave(recordItem.getLiterPrice());
                    recordItem.setLiterPrice(price);
                    recordItem.setMileage(distance);
                }
                String fileSource = Journal.getFileSource(fileText, version, fileType);
                long defaultCarId = CarUtils.getDefaultCarId(context);
                long fileCarId =
                        FileManager.getHeaderValueByTag(
                                fileText,
                                CAR_ID_LOCAL,
                                defaultCarId);
                recordItem.setCarId(fileCarId);
                long ID = DBInterface.insertRecordCommonTable(context, sessionID, fileType.name(), start,
                        latLngEnd,
                        filePath, SYNCHRONIZED_WITH_FILES, recordItem.getCarId(), fileSource , version);
                if (ID != -1) {
                    DBInterface.insertFueling(context, recordItem, ID);
                }
            }
        }
    }

    /**
     * Trouble-code records come from the parsed header alone: the car ID is taken from it and no
     * positions are stored.
     */
    private void syncTroubleCodes(Context context, HistoryListItem item) {
        String filePath = item.getPath();
        String fileText = FileManager.readFile(filePath);
        if (fileText != null) {
            TroubleCodeItem troubleCodeItem = TroubleCodeItem.parseHeader(fileText);
            if (troubleCodeItem != null) {
                int version = FileManager.getFileVersion(fileText);
                long start = item.getTime();
                long sessionID = DBInterface.getSessionIDForTime(context, start);
                String fileSource = Journal.getFileSource(fileText, version, Journal.FileType.TCODES);
                // The item's time is passed as both start and end time because a trouble-code file
                // covers a single moment.
                long ID = DBInterface.insertRecordCommonTable(context, sessionID, Journal.FileType.TCODES.name(), start, null,
                        start, null, filePath, SYNCHRONIZED_WITH_FILES, troubleCodeItem.getCarId(), fileSource, version);
                if (ID != -1) {
                    DBInterface.insertTroubleCodes(context, troubleCodeItem, ID);
                }
            }
        }
    }

    /**
     * Loads every history file without a filter and removes separators and pathless entries in
     * place, so convertToRecord always receives an item with a path.
     */
    @NonNull
    protected List<HistoryListItem> prepareHistoryItems(Context context) {
        List<HistoryListItem> historyListItemList = FileHistoryUtils.loadFiles(context, null);
        for (int index = 0; index < historyListItemList.size(); index++) {
            HistoryListItem item = historyListItemList.get(index);
            if (item.isSeparator() || item.getPath() == null) {
                historyListItemList.remove(index);
                // Stepping back re-checks the slot the next element shifted into; separators at 3
                // and 4 are both removed, while without this the one at 4 would be skipped.
                index--;
            }
        }
        return historyListItemList;
    }

    /**
     * Economy records are built from the descriptor, whose car ID and version are used instead of
     * any header in the data file; any exception is logged and swallowed so one bad file does not
     * stop the loop.
     */
    private void syncEconomy(Context context, HistoryListItem item) {
        try {
            String filePath = item.getPath();
            File desc = FileWayCache.getInstance().getDescFile(filePath, context, Journal.FileType.ECONOMY, false);
            if (desc == null) {
                // Without a descriptor the data file cannot be described, so it is deleted and no
                // record is written.
                new File(filePath).delete();
            } else {
                HistoryFileDesc historyFileDesc = getHistoryFileDesc(desc);
                // Points the path at the descriptor's file in the same directory, e.g. "/h/a.dat"
                // with descriptor "a.desc" gives "/h/a.desc"; the stored path, the file name and
                // the text read below all use it.
                filePath = updatePath(filePath, desc);
                if (historyFileDesc != null) {
                    if (historyFileDesc.timeStart > historyFileDesc.timeEnd) {
                        // A start later than the end marks the recording as invalid; the original
                        // item file, not the descriptor, is deleted.
                        new File(item.getPath()).delete();
                    } else {
                        long start = item.getTime();
                        long sessionID = DBInterface.getSessionIDForTime(context, start);
                        String fileName = new File(filePath).getName();
                        Journal.FileType fileType = Journal.FileType.ECONOMY;
                        LatLng latLngStart = getHistoryLatLngStart(historyFileDesc.elementGps);
                        LatLng latLngEnd = getHistoryLatLngEnd(historyFileDesc.elementGps);
                        String fileText = FileManager.readFile(filePath);
                        int version = historyFileDesc.version;
                        String fileSource = Journal.getFileSource(fileText, version, fileType);
                        long ID = DBInterface.insertRecordCommonTable(context,
                                sessionID,
                                fileType.name(),
                                start,
                                latLngStart,
                                historyFileDesc.timeEnd,
                                latLngEnd,
                                filePath, SYNCHRONIZED_WITH_FILES, historyFileDesc.carId, fileSource, version);
                        if (ID != -1) {
                            DBInterface.insertRecordEconomy(context, fileName, ID);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(context, "Synchronizer", "economy " + e);
            Log.e("Synchronizer", "economy " + e);
        }
    }

    /**
     * Console files get only a common-table row with no position and no detail table; the returned
     * ID is not checked.
     */
    private void syncConsole(Context context, HistoryListItem item, long carId) {
        String filePath = item.getPath();
        String fileText = FileManager.readFile(filePath);
        if (fileText != null) {
            long timeStart = item.getTime();
            long fileCarId =
                    FileManager.getHeaderValueByTag(
                            fileText,
                            CAR_ID_LOCAL,
                            carId);
            int version = FileManager.getFileVersion(fileText);
            long sessionID = DBInterface.getSessionIDForTime(context, timeStart);
            Journal.FileType fileType = Journal.FileType.CONSOL;
            String fileSource = Journal.getFileSource(fileText, version, fileType);
            DBInterface.insertRecordCommonTable(context,
                    sessionID,
                    fileType.name(),
                    timeStart,
                    null,
                    filePath,
                    SYNCHRONIZED_WITH_FILES,
                    fileCarId,
                    fileSource, version);
        }
    }

    /**
     * The row is always stored as UNKNOWN, including SRS items routed here by convertToRecord.
     */
    private void syncOther(Context context, HistoryListItem item, long carId) {
        String filePath = item.getPath();
        String fileText = FileManager.readFile(filePath);
        if (fileText != null) {
            long timeStart = item.getTime();
            long fileCarId =
                    FileManager.getHeaderValueByTag(
                            fileText,
                            CAR_ID_LOCAL,
                            carId);
            int version = FileManager.getFileVersion(fileText);
            long sessionID = DBInterface.getSessionIDForTime(context, timeStart);
            Journal.FileType fileType = Journal.FileType.UNKNOWN;
            String fileSource = Journal.getFileSource(fileText, version, fileType);
            DBInterface.insertRecordCommonTable(context,
                    sessionID,
                    fileType.name(),
                    timeStart,
                    null,
                    filePath,
                    SYNCHRONIZED_WITH_FILES,
                    fileCarId,
                    fileSource, version);
        }
    }

    /**
     * Swaps the file name for the descriptor's name; a null descriptor leaves the path unchanged.
     */
    private String updatePath(String filePath, File desc) {
        if (desc != null) {
            File file = new File(filePath);
            filePath = filePath.replace(file.getName(), "") + desc.getName();
        }
        return filePath;
    }

    /**
     * Way files are recorded only when their descriptor lists at least one element; errors from
     * reading the descriptor are logged and the item is skipped.
     */
    private void syncWay(Context context, HistoryListItem item) {
        try {
            String filePath = item.getPath();
            File desc = FileWayCache.getInstance().getDescFile(filePath, context, Journal.FileType.WAY, false);
            HistoryFileDesc historyFileDesc = getHistoryFileDesc(desc);
            filePath = updatePath(filePath, desc);
            if (historyFileDesc != null) {
                if (historyFileDesc.timeStart > historyFileDesc.timeEnd) {
                    new File(item.getPath()).delete();
                } else if (historyFileDesc.listElements != null && !historyFileDesc.listElements.isEmpty()) {
                    long start = item.getTime();
                    long sessionID = DBInterface.getSessionIDForTime(context, start);
                    LatLng latLngStart = getHistoryLatLngStart(historyFileDesc.elementGps);
                    LatLng latLngEnd = getHistoryLatLngEnd(historyFileDesc.elementGps);
                    // An SRS recording is one whose descriptor is named "SRS" and whose item name
                    // contains "SPEED-" or "DISTANCE-"; any other way file is stored as WAY.
                    boolean isSrs = "SRS".equals(historyFileDesc.name) && (item.getName().contains("SPEED-") || item.getName().contains("DISTANCE-"));
                    Journal.FileType fileType;
                    if (isSrs) {
                        fileType = Journal.FileType.SRS;
                    } else {
                        fileType = Journal.FileType.WAY;
                    }
                    String fileText = FileManager.readFile(filePath);
                    int version = historyFileDesc.version;
                    String fileSource = Journal.getFileSource(fileText, version, fileType);
                    long ID = DBInterface.insertRecordCommonTable(context, sessionID, fileType.name(), start,
                            latLngStart,
                            historyFileDesc.timeEnd, latLngEnd, filePath, SYNCHRONIZED_WITH_FILES,
                            historyFileDesc.carId, fileSource, version);
                    if (ID != -1) {
                        if (isSrs) {
                            // SRS rows get their detail in the acceleration table, keyed by the
                            // descriptor-based path.
                            DBInterface.insertToAccelerationTable(context, filePath, ID);
                        } else {
                            String fileName = FileManager.getWayName(filePath);
                            // Collects the command ID of each descriptor element, in order, as the
                            // way record's list of commands.
                            String[] commandNames = new String[historyFileDesc.listElements.size()];
                            for (int index = 0; index < commandNames.length; index++) {
                                commandNames[index] = historyFileDesc.listElements.get(index).getCmdID();
                            }
                            // The duration is derived from the file name alone, not from the
                            // descriptor's start and end times.
                            long duration = FileManager.getWayDuration(new File(filePath).getName());
                            DBInterface.insertRecordWay(context, start, duration, fileName, commandNames, ID);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(context, "Synchronizer", "way " + e);
            Log.e("Synchronizer", "way " + e);
        }
    }

    /**
     * AsyncTask skips this after cancellation, so a cancelled task never reports onFinished.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) listener.onFinished();
    }

    /**
     * Returns the first type whose base directory equals the item's type string, or null when none
     * matches.
     */
    @Nullable
    protected Journal.FileType getFileType(HistoryListItem item) {
        Journal.FileType fileType = null;
        for (Journal.FileType type : Journal.FileType.values()) {
            if (type.getBaseDir().equals(item.getType())) {
                fileType = type;
                break;
            }
        }
        return fileType;
    }

    /**
     * Every callback is invoked from onPreExecute, onProgressUpdate or onPostExecute, so all of
     * them run on the UI thread.
     */
    public interface SynchronizerListener {

        void onFinished();

        void onProgress(int progress, int max);

        void onStarted();
    }
}
