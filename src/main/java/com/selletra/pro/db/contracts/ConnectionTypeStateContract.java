package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class ConnectionTypeStateContract {
    private ConnectionTypeStateContract(){}

    /* Inner class that defines the table contents */
    public static class ConTypeStateEntry implements BaseColumns{
        public static final String CON_TYPE_STATE_TABLE_NAME = "ConTypeStateTable";
        public static final String COL_TYPE_ID = "type_id";
        public static final String COL_TYPE_NAME = "type_name";

        /** Return string that contains column names of the table */
        public static String getColumnNames(){
            return COL_TYPE_ID + "," + COL_TYPE_NAME;
        }
    }
}
