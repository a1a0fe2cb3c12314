/*
 * Names the columns of a per-car table of favourite commands: a primary key, a car key, a command
 * id, a display name, a use count, a command type and a last-invoked value. Every column name
 * carries the "fav_comm_" prefix, so none clashes with plain names such as "count" or "type" used
 * by other tables in this package.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FavouriteCommandContractV2 {
    /**
     * The private constructor means the class only holds its nested constants and annotation.
     */
    private FavouriteCommandContractV2() {}

    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns {

        public static final String TABLE_NAME = "FavouriteCommandTableV2";
        public static final String COL_PK_ID = "fav_comm_id";
        public static final String COL_FK_CAR_ID = "fav_comm_fk_car_id";
        public static final String COL_CMD_ID = "fav_comm_cmd_id";
        public static final String COL_DISPLAY_NAME = "fav_comm_display";
        public static final String COL_COUNT = "fav_comm_count";
        public static final String COL_COMM_TYPE = "fav_comm_type";
        public static final String COL_LAST_INVOKED = "fav_comm_last";

        /**
         * Returns all seven names in declaration order, comma-separated without spaces.
         */
        public static String getColumnNames() {
            return COL_PK_ID + "," + COL_FK_CAR_ID + "," + COL_CMD_ID + "," +
                    COL_DISPLAY_NAME + "," + COL_COUNT + "," +
                    COL_COMM_TYPE + "," + COL_LAST_INVOKED;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Entry.COL_PK_ID, Entry.COL_FK_CAR_ID, Entry.COL_CMD_ID, Entry.COL_DISPLAY_NAME
            , Entry.COL_COUNT, Entry.COL_COMM_TYPE, Entry.COL_LAST_INVOKED})
    public @interface Fields {}
}
