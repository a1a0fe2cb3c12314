/*
 * Holds the data shared by journal records: the journal type and file a record belongs to, when
 * and where recording started and stopped, the car it relates to, and its synchronization state.
 * The full constructor sets every field, while the short one sets only id, type and start time and
 * leaves the rest at Java defaults. DbEntity subclasses keep one instance, expose it through
 * getCommonPojo, and order themselves by its start time stamp.
 */
package com.selletra.pro.db.pojo;

import android.support.annotation.Nullable;

import com.selletra.pro.service.Journal;
import com.google.android.gms.maps.model.LatLng;

public class CommonPojo {

    /**
     * Synchronization state values.
     */
    public static final int STATE_DEFAULT = 0;

    /**
     * Zero is STATE_DEFAULT, which is also what syncState holds after the short constructor; -1
     * and 1 mark failed and completed synchronization.
     */
    public static final int STATE_FAILED = -1;

    public static final int STATE_SYNCED = 1;

    /**
     * Identifier in single table.
     */
    private long id;

    /**
     * Unique identifier of file record.
     */
    private long sessionID;

    /**
     * Enum by current type of journal.
     */
    private Journal.FileType type;

    /**
     * The time, when journal entry was started creating.
     */
    private long startTimeStamp;

    /**
     * The location, when journal entry was started creating.
     */
    @Nullable
    private LatLng startLatLng;

    /**
     * The time, when journal entry was finished creating.
     */
    private long stopTimeStamp;

    /**
     * The location, when journal entry was finished creating.
     */
    @Nullable
    private LatLng stopLatLng;

    /**
     * Path to the file.
     */
    private String filePath;

    /**
     * Optional description. For example, showed in gui.
     */
    private String description;

    /**
     * Car identifier.
     */
    private long carId;

    /**
     * Current synchronization state of common item. Possible values are the STATE_* constants.
     */
    private int syncState;

    /**
     * Time of last file read.
     */
    private long timeLastRead;

    /**
     * file source.
     */
    private String fileSource;

    /**
     * Stays 0 unless passed to the full constructor or set through setFileVersion.
     */
    private int fileVersion;

    /**
     * Values are stored as given with no checks, so the LatLng arguments and strings may be null.
     */
    public CommonPojo(long id, long sessionID, Journal.FileType type, long startTimeStamp, @Nullable LatLng startLatLng, long stopTimeStamp, @Nullable LatLng stopLatLng, String filePath, String description, long carId, int syncState, long timeLastRead, String fileSource, int fileVersion) {
        this.id = id;
        this.sessionID = sessionID;
        this.type = type;
        this.startTimeStamp = startTimeStamp;
        this.startLatLng = startLatLng;
        this.stopTimeStamp = stopTimeStamp;
        this.stopLatLng = stopLatLng;
        this.filePath = filePath;
        this.description = description;
        this.carId = carId;
        this.syncState = syncState;
        this.timeLastRead = timeLastRead;
        this.fileSource = fileSource;
        this.fileVersion = fileVersion;
    }

    /**
     * sessionID, stopTimeStamp, carId, timeLastRead and fileVersion stay 0, syncState stays 0
     * (STATE_DEFAULT), and the locations and strings stay null. carId has no setter, so a record
     * built here keeps carId 0.
     */
    public CommonPojo(long id, Journal.FileType type, long startTimeStamp) {
        this.id = id;
        this.type = type;
        this.startTimeStamp = startTimeStamp;
    }

    /**
     * Accepts any int; nothing checks that the value is one of the STATE_* constants.
     */
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSessionID() {
        return this.sessionID;
    }

    public void setSessionID(long sessionID) {
        this.sessionID = sessionID;
    }

    public Journal.FileType getType() {
        return this.type;
    }

    public void setType(Journal.FileType type) {
        this.type = type;
    }

    public long getStartTimeStamp() {
        return this.startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getStopTimeStamp() {
        return stopTimeStamp;
    }

    public void setStopTimeStamp(long stopTimeStamp) {
        this.stopTimeStamp = stopTimeStamp;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public LatLng getStartLatLng() {
        return startLatLng;
    }

    public void setStartLatLng(@Nullable LatLng startLatLng) {
        this.startLatLng = startLatLng;
    }

    /**
     * Read-only: carId can only be given through the full constructor.
     */
    public long getCarId() {
        return this.carId;
    }

    public int getSyncState() {
        return this.syncState;
    }

    @Nullable
    public LatLng getStopLatLng() {
        return stopLatLng;
    }

    public void setStopLatLng(@Nullable LatLng stopLatLng) {
        this.stopLatLng = stopLatLng;
    }

    public long getTimeLastRead() {
        return this.timeLastRead;
    }

    public void setTimeLastRead(long timeLastRead) {
        this.timeLastRead = timeLastRead;
    }

    public String getFileSource() {
        return this.fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    @Override
    public String toString() {
        // Lists identifying, timing and location fields only; timeLastRead, fileSource and
        // fileVersion are not included.
        return "CommonPojo{" +
                "id=" + this.id +
                ", sessionID=" + this.sessionID +
                ", type=" + this.type +
                ", startTimeStamp=" + this.startTimeStamp +
                ", startLatLng=" + startLatLng +
                ", stopTimeStamp=" + this.stopTimeStamp +
                ", stopLatLng=" + this.stopLatLng +
                ", filePath='" + this.filePath + '\'' +
                ", description='" + this.description + '\'' +
                ", carId='" + this.carId + '\'' +
                ", syncState='" + this.syncState + '\'' +
                '}';
    }

}
