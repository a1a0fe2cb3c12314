package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class FavouriteCommandContract {

    /* Inner class that defines the table contents */
    public static class FavouriteCommandEntry implements BaseColumns {
        public static final String FAVOURITE_COMM_TABLE_NAME = "FavouriteCommandTable";
        public static final String COLUMN_COMM_NAME = "name";
        public static final String COLUMN_COMM_COUNT = "count";


        /** Return string that contains column names of the table */
        public static String getColumnNames(){
            return COLUMN_COMM_NAME + "," + COLUMN_COMM_COUNT;
        }
    }
}
