/*
 * Defines the names of the POI category table and its columns. The created-date column reuses the
 * POI table's column name, so both tables share one date column name, and renaming it in
 * PoiContact renames it here too.
 */
package com.selletra.pro.db.contacts;

import android.provider.BaseColumns;

public class PoiCategoryContact {

    // prevent instantiate constructor
    private PoiCategoryContact(){}


    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "PoiCategoryTable";
        public static final String COL_PK_KEY = "poiCatKey";
        public static final String COL_NAME_RES_KEY = "poiCatNameRes";
        public static final String COL_NAME_DEF = "poiCatNameDefault";
        public static final String COL_COLOR_RES_KEY = "poiCatColorRes";
        public static final String COL_DRAWABLE_RES_KEY = "poiCatDrawableRes";
        public static final String COL_CREATED_DATE = PoiContact.Entry.COL_CREATED_DATE;

        /**
         * Returns the six column names, comma-separated in declaration order, for use as a column
         * list; the _ID column from BaseColumns is left out.
         */
        public static String getColumnNames() {
            return COL_PK_KEY + ","
                    + COL_NAME_RES_KEY + ","
                    + COL_NAME_DEF + ","
                    + COL_COLOR_RES_KEY + ","
                    + COL_DRAWABLE_RES_KEY + ","
                    + COL_CREATED_DATE;
        }
    }
}
