/*
 * Names the economy table's columns, which hold a time, duration, maf and distance per row along
 * with a lite sync value and a common-table id, and defines two int sync codes. Two
 * source-retained annotations let lint check that an int argument is one of the sync codes and
 * that a string argument is one of six column names.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for data about calculation of vehicle's economy.
 */
public class EconomyContract {

    public static final int UNSUCCESSFUL_SYNC = -1;
    public static final int SUCCESSFUL_SYNC = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNSUCCESSFUL_SYNC, SUCCESSFUL_SYNC})
    public @interface Sync {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({EconomyEntry.COLUMN_NAME_DATE, EconomyEntry.COLUMN_NAME_DURATION, EconomyEntry.COLUMN_NAME_MAF,
            EconomyEntry.COLUMN_NAME_DISTANCE, EconomyEntry.COL_COMM_TABLE_ID, EconomyEntry.COLUMN_LITE_SYNC})
    public @interface Fields {
    }

    /* Inner class that defines the table contents */
    public static class EconomyEntry implements BaseColumns {
        public static final String ECONOMY_TABLE_NAME = "EconomyTable";
        /**
         * The date constant maps to the column "time", not "date".
         */
        public static final String COLUMN_NAME_DATE = "time";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_MAF = "maf";
        public static final String COLUMN_NAME_DISTANCE = "distance";
        public static final String COL_COMM_TABLE_ID = "comm_table_id";
        public static final String COLUMN_LITE_SYNC = "lite_sync";
        public static final String COLUMN_NAME_IS_ELECTRO = "isElectro";
        public static final String COL_SUM_MAF = "col_sum_maf";
        public static final String COL_SUM_DISTANCE = "col_sum_distance";

        /**
         * Returns six names joined by commas without spaces; _ID is not among them, and lite_sync
         * comes before comm_table_id, unlike the declaration order.
         */
        public static String getColumnNames() {
            return COLUMN_NAME_DATE + "," + COLUMN_NAME_DURATION + "," + COLUMN_NAME_MAF + "," +
                    COLUMN_NAME_DISTANCE + "," + COLUMN_LITE_SYNC + "," + COL_COMM_TABLE_ID;
        }
    }
}
