/*
 * Names the reminder table, whose rows belong to a car and a type key and can trigger by distance,
 * by time or both. Each trigger has an enable flag, a current value, a difference, a postponement
 * and a periodic flag; further columns hold a notification id, what fired the reminder, when it
 * fired, a confirmation time and a state.
 */
package com.selletra.pro.db.contracts;

public class ReminderContract {

    private ReminderContract() {}

    /**
     * Unlike the other entries here, this class does not implement BaseColumns, so it has no _ID
     * constant; COL_PK_REMINDER_ID heads getColumnNames instead.
     */
    public static class Entry {
        public static final String TABLE_NAME = "ReminderTable";
        public static final String COL_PK_REMINDER_ID = "reminder_id";
        public static final String COL_FK_CAR_ID = "rem_fk_car_id";
        public static final String COL_FK_TYPE_ID = "rem_fk_type_id";
        public static final String COL_CATEGORY = "rem_category";

        public static final String COL_DATE_CREATE = "rem_date_create";

        /**
         * The distance group mixes prefixes: the flag uses "rem_", while the other four columns
         * use "col_".
         */
        public static final String COL_IS_DIST_REMINDER = "rem_is_dist_rem";
        public static final String COL_DIST_CURRENT = "col_dist_current";
        public static final String COL_DIST_DIFF = "col_dist_diff";
        public static final String COL_DIST_POSTPONE = "col_dist_postpone";
        public static final String COL_IS_DIST_PERIODIC = "col_is_dist_periodic";

        public static final String COL_IS_TIME_REMINDER = "col_is_time_reminder";
        public static final String COL_TIME_CURRENT = "col_time_current";
        public static final String COL_TIME_DIFF = "col_time_diff";
        public static final String COL_TIME_POSTPONE = "col_time_postpone";
        public static final String COL_IS_TIME_PERIODIC = "col_is_time_periodic";

        public static final String COL_NOTIFICATION_ID = "col_notification_id";
        public static final String COL_FIRED_BY = "col_fired_by";
        public static final String COL_FIRED_DATE = "col_fired_date";
        public static final String COL_TIME_CONFIRMED = "col_time_confirmed";
        public static final String COL_STATE = "col_state";

        /**
         * Returns twenty names, comma-separated; the car id is listed after the type and category,
         * not in declaration order.
         */
        public static String getColumnNames() {
            return COL_PK_REMINDER_ID + "," + COL_FK_TYPE_ID + "," + COL_CATEGORY + "," +
                    COL_FK_CAR_ID + "," + COL_DATE_CREATE + "," + COL_IS_DIST_REMINDER + "," +
                    COL_DIST_CURRENT + "," + COL_DIST_DIFF + "," + COL_DIST_POSTPONE + "," +
                    COL_IS_DIST_PERIODIC + "," + COL_IS_TIME_REMINDER + "," + COL_TIME_CURRENT +
                    "," + COL_TIME_DIFF + "," + COL_TIME_POSTPONE + "," + COL_IS_TIME_PERIODIC +
                    "," + COL_NOTIFICATION_ID + "," + COL_FIRED_BY + "," + COL_FIRED_DATE + "," +
                    COL_TIME_CONFIRMED + "," + COL_STATE;
        }
    }
}
