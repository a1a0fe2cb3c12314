/*
 * Number of journal entries for one file type, ordered by the type's numeric code.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selletra.pro.service.Journal.FileType;

public class StatisticFileTypeInfo implements Comparable<StatisticFileTypeInfo> {

    private FileType fileType;
    private long count;

    public StatisticFileTypeInfo(Cursor c) {
        String fileType = c.getString(c.getColumnIndexOrThrow("file_type"));
        // valueOf throws IllegalArgumentException when the stored text is not a constant name.
        this.fileType = FileType.valueOf(fileType);
        this.count = c.getLong(c.getColumnIndexOrThrow("COUNT(*)"));
    }

    /**
     * Zero count for a type that has no rows.
     */
    public StatisticFileTypeInfo(FileType fileType) {
        this(fileType, 0);
    }

    public StatisticFileTypeInfo(FileType fileType, long count) {
        this.fileType = fileType;
        this.count = count;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getCount() {
        return count;
    }

    @Override
    public int compareTo(@NonNull StatisticFileTypeInfo o) {
        // Orders by getType() ascending.
        return fileType.getType() < o.fileType.getType() ? -1 :
                (fileType.getType() > o.fileType.getType() ? 1 : 0);
    }
}
