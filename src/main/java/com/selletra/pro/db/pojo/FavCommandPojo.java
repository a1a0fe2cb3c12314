/*
 * Stores a favourite command for a car: its command id, display name, command type, how many times
 * it was used and when it was last invoked. It is filled either from values or from one database
 * row, and since it has no setters its fields are fixed once built. It implements Serializable so
 * it can be passed on as a serialized object.
 */
package com.selletra.pro.db.pojo;

import android.database.Cursor;

import java.io.Serializable;

public class FavCommandPojo implements Serializable {

    private long id;

    /**
     * id is not a parameter here, so objects built this way keep id 0.
     */
    public FavCommandPojo(long carId, String cmdId, String displayName, int commandType, long count, long lastInvoke) {
        this.carId = carId;
        this.cmdId = cmdId;
        this.displayName = displayName;
        this.commandType = commandType;
        this.count = count;
        this.lastInvoke = lastInvoke;
    }

    /**
     * The cursor must be positioned on a row containing all seven fav_comm_ columns;
     * getColumnIndex returns -1 for a missing column instead of throwing.
     */
    public FavCommandPojo(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("fav_comm_id"));
        this.carId = cursor.getLong(cursor.getColumnIndex("fav_comm_fk_car_id"));
        this.cmdId = cursor.getString(cursor.getColumnIndex("fav_comm_cmd_id"));
        this.displayName = cursor.getString(cursor.getColumnIndex("fav_comm_display"));
        this.commandType = cursor.getInt(cursor.getColumnIndex("fav_comm_type"));
        this.count = cursor.getLong(cursor.getColumnIndex("fav_comm_count"));
        this.lastInvoke = cursor.getLong(cursor.getColumnIndex("fav_comm_last"));
    }

    public long getId() {
        return id;
    }

    public long getCarId() {
        return carId;
    }

    public String getCmdId() {
        return cmdId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCommandType() {
        return commandType;
    }

    public long getCount() {
        return count;
    }

    public long getLastInvoke() {
        return lastInvoke;
    }

    private long carId;
    private String cmdId;
    private String displayName;
    private int commandType;
    private long count;
    private long lastInvoke;

    @Override
    public String toString() {
        return "FavCommandPojo{" +
                "id=" + id +
                ", carId=" + carId +
                ", cmdId='" + cmdId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", commandType=" + commandType +
                ", count=" + count +
                ", lastInvoke=" + lastInvoke +
                '}';
    }
}
