/*
 * Holds one car, one statistics row and a journal file type together, and orders these items by
 * car id and then by the row's priority.
 */
package com.selletra.pro.gui.statistics.models;

import android.support.annotation.NonNull;

import com.selletra.pro.service.Journal;
import com.selletra.pro.util.car.Car;

public class StatisticItem implements Comparable<StatisticItem> {

    private Car car;
    private StatisticRow row;
    private Journal.FileType fileType;

    public StatisticItem(Car car, StatisticRow row, Journal.FileType fileType) {
        this.car = car;
        this.row = row;
        this.fileType = fileType;
    }

    public Car getCar() {
        return car;
    }

    public StatisticRow getRow() {
        return row;
    }

    public Journal.FileType getFileType() {
        return fileType;
    }

    /**
     * Sorts by car id first and uses row priority only when ids are equal. For example, car 3
     * against car 5 gives -1; two items for car 4 with priorities 2 and 1 give 1. Equal ids and
     * equal priorities give 0.
     */
    @Override
    public int compareTo(@NonNull StatisticItem o) {
        return
                (getCar().getId() < o.getCar().getId()) ? -1 :
                        ((getCar().getId() > o.getCar().getId()) ? 1 :
                                ((getRow().getPriority() < o.getRow().getPriority()) ? -1 :
                                        ((getRow().getPriority() > o.getRow().getPriority()) ? 1 : 0)));
    }
}
