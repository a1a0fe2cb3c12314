/*
 * Groups the records of one day under a time stamp in milliseconds, with an optional description
 * and an expanded flag for display; day groups sort by that time stamp.
 */
package com.selletra.pro.db.pojo;

import android.support.annotation.NonNull;

import java.util.List;

public class DayRecord implements Comparable<DayRecord> {

    /**
     * Milliseconds in 24 hours: 24 * 60 * 60 * 1000 = 86400000.
     */
    public static final long DAY_LENGTH_MILLIS = 86400000L;

    /**
     * The current date stamp in millis.
     */
    private long time;

    /**
     * Display flag; false until setExpanded(true) is called.
     */
    private boolean isExpanded;


    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * recordPogos stays null until set through the other constructor or setRecordPogos.
     */
    public DayRecord(long time) {
        this.time = time;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public DayRecord(long time, List<IRecordPojo> recordPogos) {
        this.time = time;
        this.recordPogos = recordPogos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Description for current date. Optional.
     */
    private String description;

    private List<IRecordPojo> recordPogos;

    public List<IRecordPojo> getRecordPogos() {
        return recordPogos;
    }

    public void setRecordPogos(List<IRecordPojo> recordPogos) {
        this.recordPogos = recordPogos;
    }

    public static DayRecord newMockInstance(int time) {
        return new DayRecord(time);
    }

    @Override
    public int compareTo(@NonNull DayRecord o) {
        // The long difference is reduced to its sign, so days sort ascending by time; a time of
        // 2000 against 1000 gives 1, equal times give 0.
        long difference = getTime() - o.getTime();
        return difference > 0 ? 1 : difference < 0 ? -1 : 0;
    }
}
