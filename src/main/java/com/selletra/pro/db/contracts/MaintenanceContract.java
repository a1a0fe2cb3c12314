/*
 * Names the maintenance table, whose rows hold a service place's name, address and coordinates, a
 * price, a service count, mileage, time, currency and a common-table id. The Fields annotation
 * lets lint restrict string arguments to nine of these names.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for database.
 */
public class MaintenanceContract {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({MaintenanceEntry.COLUMN_NAME_NAME, MaintenanceEntry.COLUMN_NAME_ADDRESS,
            MaintenanceEntry.COLUMN_NAME_LATITUDE, MaintenanceEntry.COLUMN_NAME_LONGITUDE,
            MaintenanceEntry.COLUMN_NAME_PRICE, MaintenanceEntry.COLUMN_NAME_SERVICE_COUNT,
            MaintenanceEntry.COLUMN_NAME_COMM_TABLE_ID, MaintenanceEntry.COLUMN_NAME_DATE,
            MaintenanceEntry.COLUMN_NAME_MILEAGE})
    public @interface Fields {}

    /* Inner class that defines the table contents */
    public static class MaintenanceEntry implements BaseColumns {
        public static final String MAINTENANCE_TABLE_NAME = "MaintenanceTable";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_PRICE = "price";
        public static final String COLUMN_NAME_SERVICE_COUNT = "service_count";
        public static final String COLUMN_NAME_COMM_TABLE_ID = "comm_table_id";
        /**
         * Stored as the column "time", the same string used for the time column of the fueling,
         * economy, trouble code and way tables.
         */
        public static final String COLUMN_NAME_DATE = "time";
        public static final String COLUMN_NAME_MILEAGE = "mileage";
        /**
         * Both sum names carry a "maint_" prefix that the plain column names of this table do not
         * use.
         */
        public static final String COL_SUM_PRICE = "maint_sum_price";
        public static final String COL_SUM_SERV_COUNT = "maint_sum_ser_count";
        public static final String COL_CURRENCY = "maint_currency";


        /**
         * Returns eleven names, _ID first, comma-separated; currency comes last, after mileage,
         * time and the common-table id.
         */
        public static String getColumnNames(){
            return _ID + "," + COLUMN_NAME_NAME + "," + COLUMN_NAME_ADDRESS + "," + COLUMN_NAME_LATITUDE +
                    "," + COLUMN_NAME_LONGITUDE + "," + COLUMN_NAME_PRICE + "," + COLUMN_NAME_SERVICE_COUNT +
                    "," + COLUMN_NAME_MILEAGE + "," + COLUMN_NAME_DATE + "," + COLUMN_NAME_COMM_TABLE_ID +
                    "," + COL_CURRENCY;
        }
    }
}
