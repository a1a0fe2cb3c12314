/*
 * Journal record holding economy figures for one recording: duration, average maf, distance, an
 * electro flag and its own sync state, on top of the common journal data kept by DbEntity.
 */
package com.selletra.pro.db.pojo;

public class EconomyPojo extends DbEntity {

    /**
     * The super constructor throws IllegalArgumentException when commonPojo is null, so
     * construction fails without common data.
     */
    public EconomyPojo(long id, CommonPojo commonPojo) {
        super(id, commonPojo);
    }

    private boolean isElectro;

    public boolean isElectro() {
        return isElectro;
    }

    public void setElectro(boolean electro) {
        isElectro = electro;
    }

    /**
     * Both IRecordPojo text accessors return null for this type, so callers reading records
     * through the interface must handle null.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
    /**
     * Separate from the start time stamp in CommonPojo; setting one does not change the other.
     */
    private long startTimeStamp;

    /**
     * Recording time, milliseconds.
     */
    private long duration;

    /**
     * Average maf.
     */
    private double maf;

    /**
     * Distance, meters.
     */
    private double distance;

    /**
     * Current synchronization state of common item.
     */
    private int syncState;


    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getMaf() {
        return maf;
    }

    public void setMaf(double maf) {
        this.maf = maf;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns this class's own syncState field, not the one in CommonPojo; the two are stored
     * separately.
     */
    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }


    @Override
    public String toString() {
        return "EconomyPojo{" +
                "startTimeStamp=" + startTimeStamp +
                ", duration=" + duration +
                ", maf=" + maf +
                ", distance=" + distance +
                ", syncState=" + syncState +
                ", commonPojo=" + getCommonPojo() +
                '}';
    }
}
