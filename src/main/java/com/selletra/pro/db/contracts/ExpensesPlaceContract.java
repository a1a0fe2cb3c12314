/*
 * Names the columns of a table of expense places, each with a category, name, address, creation
 * date, frequency and coordinates.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

@Deprecated
public class ExpensesPlaceContract {
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "ExpensesPlaceTable";
        public static final String COL_CATEGORY = "category";
        public static final String COL_NAME = "name";
        public static final String COL_ADDRESS = "address";
        public static final String COL_CREATED_DATE = "created_date";
        public static final String COL_FREQUENCY = "frequency";
        public static final String COL_LATITUDE = "latitude";
        public static final String COL_LONGITUDE = "longitude";


        /**
         * Joins seven names with commas; frequency comes last although it is declared before the
         * coordinates.
         */
        public static String getColumnNames() {
            return COL_CATEGORY + "," + COL_NAME + "," + COL_ADDRESS + "," + COL_CREATED_DATE + ","
                    + COL_LATITUDE + "," + COL_LONGITUDE + "," + COL_FREQUENCY;
        }
    }
}
