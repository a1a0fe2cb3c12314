/*
 * Defines names for a shared table that records one stored file per row: its session, type, start
 * and stop time and position, path, description, profile sync, car and read, source and version
 * fields. Several other contracts in this package declare a comm_table_id or comm_id column.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class CommonTableContract {

    /**
     * The private constructor stops the holder class from being instantiated, so only its static
     * members are used.
     */
    private CommonTableContract(){}

    public static class CommonTableEntry implements BaseColumns {
        public static final String COMMON_TABLE_NAME = "CommonTable";
        public static final String COL_SESSION_ID = "session_id";
        public static final String COL_FILE_TYPE = "file_type";
        public static final String COL_START_TIMESTAMP = "start_timestamp";
        public static final String COL_START_LATITUDE = "start_latitude";
        public static final String COL_START_LONGITUDE = "start_longitude";
        public static final String COL_STOP_TIMESTAMP = "stop_timestamp";
        public static final String COL_STOP_LATITUDE = "stop_latitude";
        public static final String COL_STOP_LONGITUDE = "stop_longitude";
        public static final String COL_FILE_PATH = "file_path";
        public static final String COL_DESCRIPTION = "description";
        public static final String COL_PROFILE_SYNC = "profile_sync";
        public static final String COL_CAR_ID = "car_id";
        /**
         * Several column names carry a "com_" prefix that their field names omit; for example,
         * COL_LAST_READ is stored as "com_last_read".
         */
        public static final String COL_LAST_READ = "com_last_read";
        public static final String COL_GROUPED_TIME = "col_grouped_time";
        public static final String COL_FILE_SOURCE = "com_file_source";
        public static final String COL_FILE_VERSION = "com_file_version";

        /**
         * Joins sixteen names, _ID first, with commas and no spaces. Only the constants written
         * into this expression appear in the result, and they appear in this order.
         */
        public static String getColumnNames(){
            return _ID + "," + COL_SESSION_ID + "," + COL_FILE_TYPE + "," + COL_START_TIMESTAMP
                    + "," + COL_START_LATITUDE + "," + COL_START_LONGITUDE +
                    "," + COL_STOP_TIMESTAMP + "," + COL_STOP_LATITUDE + "," + COL_STOP_LONGITUDE +
                    "," + COL_FILE_PATH + "," + COL_DESCRIPTION + "," + COL_PROFILE_SYNC + "," +
                    COL_CAR_ID + "," + COL_LAST_READ + "," + COL_FILE_SOURCE + "," + COL_FILE_VERSION;
        }
    }
}
