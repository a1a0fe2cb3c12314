/*
 * Immutable start and end times in milliseconds, Serializable so it can go into a Bundle. The
 * constructor logs both bounds, and neither bound is checked against the other.
 */
package com.selletra.pro.gui.statistics.models;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;

public class SearchInterval implements Serializable {

    private final long dateStart;
    private final long dateEnd;

    public SearchInterval(long dateStart, long dateEnd) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        // Prints each bound as a Date and as raw milliseconds under the tag "TAG_TAG".
        Log.d("TAG_TAG", "SearchInterval " + new Date(dateStart) + " " + dateStart);
        Log.d("TAG_TAG", "SearchInterval " + new Date(dateEnd) + " " + dateEnd);
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    @Override
    public String toString() {
        return "SearchInterval{" +
                "dateStart=" + new Date(dateStart) +
                ", dateEnd=" + new Date(dateEnd) +
                '}';
    }
}
