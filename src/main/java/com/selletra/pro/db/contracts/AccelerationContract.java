/*
 * Holds the SQLite table and column names for acceleration test records as constants, so database
 * code reads the strings from one place. The nested entry class inherits _ID from BaseColumns and
 * builds a comma-separated column list, and the Fields annotation restricts String parameters to
 * these names at lint time.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccelerationContract {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AccelerationEntry.COLUMN_NAME_DATE, AccelerationEntry.COLUMN_NAME_TIME,
            AccelerationEntry.COLUMN_NAME_TEST_ACC_TYPE, AccelerationEntry.COLUMN_NAME_START_VALUE,
            AccelerationEntry.COLUMN_NAME_TARGET_VALUE, AccelerationEntry.COL_COMM_TABLE_ID})
    public @interface Fields {}

    /* Inner class that defines the table contents */
    public static class AccelerationEntry implements BaseColumns {
        public static final String ACCELERATION_TABLE_NAME = "AccelerationTable";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_TEST_ACC_TYPE = "test_acc_test";
        public static final String COLUMN_NAME_START_VALUE = "start_value";
        public static final String COLUMN_NAME_TARGET_VALUE = "target_value";
        public static final String COL_COMM_TABLE_ID = "comm_table_id";

        /**
         * Joins the six columns in declaration order with commas and no spaces, giving
         * "date,time,test_acc_test,start_value,target_value,comm_table_id"; the inherited _ID is
         * not part of it.
         */
        public static String getColumnNames() {
            return COLUMN_NAME_DATE + "," + COLUMN_NAME_TIME + "," + COLUMN_NAME_TEST_ACC_TYPE + ","
                    + COLUMN_NAME_START_VALUE + "," + COLUMN_NAME_TARGET_VALUE + "," + COL_COMM_TABLE_ID;
        }
    }
}
