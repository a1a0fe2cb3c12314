/*
 * Names the session table, whose rows hold a session id, start and stop times with coordinates, a
 * cause and a last status.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class SessionContract {
    private SessionContract(){}

    /* Inner class that defines the table contents */
    public static class SessionEntry implements BaseColumns{
        public static final String SESSION_TABLE_NAME = "SessionTable";
        /**
         * COL_ID is the column "session_id", separate from the inherited _ID; CommonTable has a
         * column of the same name.
         */
        public static final String COL_ID = "session_id";
        /**
         * The start and stop coordinate columns use the same strings as CommonTable
         * ("start_latitude" and so on), so a join of the two tables must qualify them.
         */
        public static final String COL_START_TIME = "start_time";
        public static final String COL_START_LATITUDE = "start_latitude";
        public static final String COL_START_LONGITUDE = "start_longitude";
        public static final String COL_STOP_TIME = "stop_time";
        public static final String COL_STOP_LATITUDE = "stop_latitude";
        public static final String COL_STOP_LONGITUDE = "stop_longitude";
        public static final String COL_CAUSE = "col_cause";
        public static final String COL_LAST_STATUS = "col_last_status";

        /** Return string that contain column names of session table */
        public static String getColumnNames(){
            // Returns all nine declared names in order, without _ID.
            return COL_ID + "," + COL_START_TIME + "," + COL_START_LATITUDE + "," + COL_START_LONGITUDE +
                    "," + COL_STOP_TIME + "," + COL_STOP_LATITUDE + "," + COL_STOP_LONGITUDE + "," +
                    COL_CAUSE + "," + COL_LAST_STATUS;
                   }
    }
}
