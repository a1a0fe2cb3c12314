/*
 * Names a table of ways, each with a time, duration, name and common-table id, and a second table
 * whose rows each hold a code and a way_id. A single @Fields annotation spans both entries.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for database.
 */
public class WayContract {

    private WayContract(){}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({WayEntry.COL_TIME, WayEntry.COL_NAME, WayEntry.COL_DURATION,
            WayEntry.COL_COMMON_TABLE_ID, WayCommandsEntry.COL_CODE})
    public @interface Fields {}

    /* Inner class that defines the table contents */
    public static class WayEntry implements BaseColumns {
        public static final String WAY_TABLE_NAME = "WayTable";
        public static final String COL_TIME = "time";
        public static final String COL_DURATION = "duration";
        public static final String COL_NAME = "name";
        public static final String COL_COMMON_TABLE_ID = "comm_id";

        /**
         * Returns five names, _ID first; duration comes before name here, as in the declarations.
         */
        public static String getColumnNames(){
            return _ID + "," + COL_TIME + "," + COL_DURATION + "," + COL_NAME + "," +
                    COL_COMMON_TABLE_ID;
        }
    }

    /* Inner class that defines the table contents */
    public static class WayCommandsEntry implements BaseColumns {
        public static final String WAY_COMMANDS_TABLE_NAME = "WayCommandsTable";
        public static final String COL_CODE = "code";
        public static final String COL_WAY_TABLE_ID = "way_id";

        /**
         * Returns three names, _ID first, comma-separated.
         */
        public static String getColumnNames(){
            return _ID + "," + COL_CODE + "," + COL_WAY_TABLE_ID;
        }
    }

}
