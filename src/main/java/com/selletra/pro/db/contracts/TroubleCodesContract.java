/*
 * Names two tables for diagnostic trouble codes. In the first, each row is a reading with a time,
 * two raw text fields and a common-table id; in the detail table, each row holds one code, its
 * type and a tcode_id column. The @Fields annotation covers only the reading table's four columns.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for database.
 */
public class TroubleCodesContract {

    private TroubleCodesContract(){}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TroubleCodesEntry.COL_TIME, TroubleCodesEntry.COL_RAW03, TroubleCodesEntry.COL_RAW07,
            TroubleCodesEntry.COL_COMMON_TABLE_ID})
    public @interface Fields {}

    /* Inner class that defines the table contents */
    public static class TroubleCodesEntry implements BaseColumns {
        public static final String TCODES_TABLE_NAME = "TroubleCodesTable";
        public static final String COL_TIME = "time";
        public static final String COL_RAW03 = "raw_03";
        public static final String COL_RAW07 = "raw_07";
        /**
         * This table uses "comm_id" rather than the "comm_table_id" spelling of the economy,
         * fueling and maintenance tables.
         */
        public static final String COL_COMMON_TABLE_ID = "comm_id";

        /**
         * Returns five names, _ID first, in declaration order.
         */
        public static String getColumnNames(){
            return _ID + "," + COL_TIME + "," + COL_RAW03 + "," + COL_RAW07 +
                    "," + COL_COMMON_TABLE_ID;
        }
    }

    /* Inner class that defines the table contents */
    public static class DetailCodesEntry implements BaseColumns {
        public static final String DCODES_TABLE_NAME = "TroubleCodesDetailsTable";
        public static final String COL_CODE = "code";
        public static final String COL_TYPE = "type";
        public static final String COL_TROUBLE_CODE_TABLE_ID = "tcode_id";

        /**
         * Returns four names, _ID first, comma-separated.
         */
        public static String getColumnNames(){
            return _ID + "," + COL_CODE + "," + COL_TYPE + "," + COL_TROUBLE_CODE_TABLE_ID;
        }
    }
}
