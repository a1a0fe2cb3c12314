/*
 * Names the fueling table, whose rows record a station's name, address and coordinates, fuel type,
 * volume, price per liter, currency, a full-tank flag, mileage, time and a common-table id. The
 * nested Fields annotation lists twelve of these names so lint can check string arguments; the two
 * sum names at the end are not among them.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract for database.
 */
public class FuelingContract {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FuelingEntry.COLUMN_NAME_NAME, FuelingEntry.COLUMN_NAME_ADDRESS, FuelingEntry.COLUMN_NAME_LATITUDE,
            FuelingEntry.COLUMN_NAME_LONGITUDE, FuelingEntry.COLUMN_NAME_FUEL_TYPE, FuelingEntry.COLUMN_NAME_VOLUME,
            FuelingEntry.COLUMN_NAME_LITER_PRICE, FuelingEntry.COLUMN_NAME_CURRENCY,
            FuelingEntry.COLUMN_NAME_IS_FULL_TANK, FuelingEntry.COLUMN_NAME_COMM_TABLE_ID,
            FuelingEntry.COLUMN_NAME_DATE, FuelingEntry.COLUMN_NAME_MILEAGE})
    public @interface Fields {}

    /* Inner class that defines the table contents */
    public static class FuelingEntry implements BaseColumns {
        public static final String FUELING_TABLE_NAME = "FuelingTable";
        /**
         * Several names here (name, address, latitude, longitude, time, mileage, comm_table_id)
         * are the same strings as in MaintenanceTable, so a query that spans both tables must
         * qualify them with the table name.
         */
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        /**
         * "fuel_type" is also the name of the car table's fuel column, so a join with CarTable
         * needs qualified names for it.
         */
        public static final String COLUMN_NAME_FUEL_TYPE = "fuel_type";
        public static final String COLUMN_NAME_VOLUME = "volume";
        public static final String COLUMN_NAME_LITER_PRICE = "liter_price";
        public static final String COLUMN_NAME_CURRENCY = "currency";
        public static final String COLUMN_NAME_IS_FULL_TANK = "is_full_tank";
        public static final String COLUMN_NAME_COMM_TABLE_ID = "comm_table_id";
        /**
         * The date constant is stored as the column "time".
         */
        public static final String COLUMN_NAME_DATE = "time";
        public static final String COLUMN_NAME_MILEAGE = "mileage";
        public static final String COL_SUM_LITER_COUNT = "fueling_sum_liters";
        public static final String COL_TOTAL_PRICE = "fueling_sum_price";

        /**
         * Returns thirteen names, _ID first, joined by commas; mileage and time come after the
         * full-tank flag, in a different order from the declarations.
         */
        public static String getColumnNames(){
            return _ID + "," + COLUMN_NAME_NAME + "," + COLUMN_NAME_ADDRESS + "," + COLUMN_NAME_LATITUDE +
                    "," + COLUMN_NAME_LONGITUDE + "," + COLUMN_NAME_FUEL_TYPE + "," + COLUMN_NAME_VOLUME +
                    "," + COLUMN_NAME_LITER_PRICE + "," +COLUMN_NAME_CURRENCY + "," + COLUMN_NAME_IS_FULL_TANK +
                    "," + COLUMN_NAME_MILEAGE + "," + COLUMN_NAME_DATE + "," + COLUMN_NAME_COMM_TABLE_ID;
        }
    }
}
