/*
 * Names the expenses history table, whose rows link a type, a maintenance entry and a car to a
 * cost, an odometer reading, a service date, a description and a currency.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class ExpensesHistoryContract {
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "ExpensesHistoryTable";
        public static final String COL_HISTORY_ID = "history_id";
        public static final String COL_TYPE_ID = "fk_type_id";
        public static final String COL_MAINTENANCE_ID = "fk_main_table";
        public static final String COL_FK_CAR_ID = "exp_hist_fk_car_id";
        public static final String COL_LAST_COST = "last_cost";
        public static final String COL_ODOMETER = "odometer";
        public static final String COL_DATE = "date_service";
        public static final String COL_DESCRIPTION = "exp_hist_description";
        /**
         * COL_MAX_DATE is the SQL expression "max(date_service)", not a column; used in a
         * projection, it yields the latest service date among the rows or group queried.
         */
        public static final String COL_MAX_DATE = "max(" + COL_DATE + ")";
        public static final String COL_CURRENCY = "exp_hist_currency";

        /**
         * Unlike the other contracts here, this joins names with a comma and a space, and it lists
         * nine columns without the inherited _ID.
         */
        public static String getColumnNames() {
            return COL_HISTORY_ID + ", " + COL_TYPE_ID + ", " + COL_MAINTENANCE_ID + ", " +
                    COL_FK_CAR_ID + ", " + COL_LAST_COST + ", " + COL_ODOMETER + ", " + COL_DATE +
                    ", " + COL_DESCRIPTION + ", " + COL_CURRENCY;
        }
    }

}
