package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

public class UserContract {
    private UserContract(){}

    /* Inner class that defines the table contents */
    public static class Entry implements BaseColumns{
        public static final String USER_TABLE_NAME = "UserTable";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_SESSION_GUID = "session_guid";
        public static final String COL_CREDENTIALS_JSON= "credentials";

        /** Return string that contain column names of user table */
        public static String getColumnNames(){
            return COL_USER_ID + "," + COL_SESSION_GUID + "," + COL_CREDENTIALS_JSON;
        }
    }
}
