/*
 * Defines the names of the POI table and its columns, including a category key column and a
 * created-date column whose name the category table also uses.
 */
package com.selletra.pro.db.contacts;

import android.provider.BaseColumns;

public class PoiContact {

    // prevent instantiate constructor
    private PoiContact(){}

    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "PoiTable";
        public static final String COL_FK_CATEGORY_KEY = "poiPlaceCategoryKey";
        public static final String COL_NAME = "poiPlaceName";
        public static final String COL_ADDRESS = "poiPlaceAddress";
        public static final String COL_LATITUDE = "poiPlaceLatitude";
        public static final String COL_LONGITUDE = "poiPlaceLongitude";
        /**
         * Renaming this also renames the category table's date column.
         */
        public static final String COL_CREATED_DATE = "poiPlaceDate";
        public static final String COL_FREQUENCY = "poiPlaceFrequency";
        public static final String COL_LAST_ACTIVE = "poiLastActive";

        /**
         * Returns eight names comma-separated, but not in declaration order: the created date
         * comes before latitude, and _ID is left out. Any caller that reads columns by position
         * must follow this order.
         */
        public static String getColumnNames() {
            return COL_FK_CATEGORY_KEY + ","
                    + COL_NAME + ","
                    + COL_ADDRESS + ","
                    + COL_CREATED_DATE + ","
                    + COL_LATITUDE + ","
                    + COL_LONGITUDE + ","
                    + COL_FREQUENCY + ","
                    + COL_LAST_ACTIVE;
        }
    }
}
