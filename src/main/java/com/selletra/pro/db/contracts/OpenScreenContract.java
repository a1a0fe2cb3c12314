package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class OpenScreenContract {
    /* Inner class that defines the table contents */
    public static class OpenScreenEntry implements BaseColumns {
        public static final String SCREEN_TABLE_NAME = "OpenScreenTable";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_SCREEN_NAME = "name";
        public static final String COLUMN_NAME_COUNT = "count";


        /** Return string that contains column names of the table */
        public static String getColumnNames(){
            return COLUMN_NAME_SCREEN_NAME + "," + COLUMN_NAME_TIMESTAMP + "," + COLUMN_NAME_COUNT;
        }
    }
}
