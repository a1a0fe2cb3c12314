/*
 * Names the car table and its columns for SQLite code: id and text pairs for brand, model, year
 * and engine, plus engine details, protocol settings, remote sync fields, VIN fields and a user
 * id. Each name is a compile-time constant, so changing a value here changes every statement built
 * from it but not a database already created with the old column name.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

/**
 * Contract for database.
 */
public class CarContract {

    /* Inner class that defines the table contents */
    public static class CarEntry implements BaseColumns {
        public static final String CAR_TABLE_NAME = "CarTable";
        /**
         * Brand, model, year and engine are each stored twice, as an id column and a text column,
         * so a row carries both forms side by side.
         */
        public static final String COLUMN_NAME_BRAND_ID = "brand_id";
        public static final String COLUMN_NAME_BRAND = "brand_name";
        public static final String COLUMN_NAME_MODEL_ID = "model_id";
        public static final String COLUMN_NAME_MODEL = "model_name";
        public static final String COLUMN_NAME_YEAR_ID = "year_id";
        public static final String COLUMN_NAME_YEAR = "year";
        public static final String COLUMN_NAME_ENGINE_ID = "engine_id";
        public static final String COLUMN_NAME_ENGINE_NAME = "engine_name";
        public static final String COLUMN_NAME_ENGINE_VOLUME = "engine_volume";
        public static final String COLUMN_NAME_ENGINE_FUEL_TYPE = "fuel_type";
        public static final String COLUMN_NAME_EFFICIENCY = "efficiency";
        public static final String COLUMN_NAME_COMMENTS = "comments";
        public static final String COLUMN_NAME_PIDS = "pids";
        public static final String COLUMN_NAME_PROTOCOL_TYPE = "protocol_type";
        public static final String COLUMN_NAME_PROTOCOL_INIT = "protocol_init";
        /**
         * The stored name is cut to "protocol_init_mod" although the constant says MODE, so
         * queries should go through the constant rather than the spelled-out word.
         */
        public static final String COLUMN_NAME_PROTOCOL_INIT_MODE = "protocol_init_mod";
        public static final String COLUMN_NAME_PROTOCOL_INIT_STRING = "protocol_init_str";
        public static final String COLUMN_NAME_PROTOCOL_DEFAULT = "protocol_default";
        public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
        /**
         * The constant and the column differ: IS_REMOTE_SYNC is stored as "is_synced".
         */
        public static final String COLUMN_NAME_IS_REMOTE_SYNC = "is_synced";
        public static final String COLUMN_NAME_EDIT_TIME = "edit_time";
        /**
         * COLUMN_NAME_STATE maps to the column "is_deleted", so the state kept here is the
         * deletion flag rather than a general status.
         */
        public static final String COLUMN_NAME_STATE = "is_deleted";
        public static final String COLUMN_NAME_VIN_CODE = "vin_code";
        public static final String COLUMN_NAME_VIN_CODE_IS_EDITABLE = "vin_code_is_editable";
        public static final String COLUMN_NAME_USER_ID = "user_id";

        /**
         * Returns twenty-six names, the inherited _ID first and then the twenty-five declared
         * columns in declaration order, joined by commas without spaces. A constant added above
         * does not appear in this list until it is also written into this expression.
         */
        public static String getColumnNames() {
            return _ID + "," +
                    COLUMN_NAME_BRAND_ID + "," +
                    COLUMN_NAME_BRAND + "," +
                    COLUMN_NAME_MODEL_ID + "," +
                    COLUMN_NAME_MODEL + "," +
                    COLUMN_NAME_YEAR_ID + "," +
                    COLUMN_NAME_YEAR + "," +
                    COLUMN_NAME_ENGINE_ID + "," +
                    COLUMN_NAME_ENGINE_NAME + "," +
                    COLUMN_NAME_ENGINE_VOLUME + "," +
                    COLUMN_NAME_ENGINE_FUEL_TYPE + "," +
                    COLUMN_NAME_EFFICIENCY + "," +
                    COLUMN_NAME_COMMENTS + "," +
                    COLUMN_NAME_PIDS + "," +
                    COLUMN_NAME_PROTOCOL_TYPE + "," +
                    COLUMN_NAME_PROTOCOL_INIT + "," +
                    COLUMN_NAME_PROTOCOL_INIT_MODE + "," +
                    COLUMN_NAME_PROTOCOL_INIT_STRING + "," +
                    COLUMN_NAME_PROTOCOL_DEFAULT + "," +
                    COLUMN_NAME_REMOTE_ID + "," +
                    COLUMN_NAME_IS_REMOTE_SYNC + "," +
                    COLUMN_NAME_EDIT_TIME + "," +
                    COLUMN_NAME_STATE + "," +
                    COLUMN_NAME_VIN_CODE + "," +
                    COLUMN_NAME_VIN_CODE_IS_EDITABLE + "," +
                    COLUMN_NAME_USER_ID;
        }
    }
}
