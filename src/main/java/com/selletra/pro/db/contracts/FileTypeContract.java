package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

/**
 * Contract for database.
 */
public class FileTypeContract {

    /* Inner class that defines the table contents */
    public static class FileTypeEntry implements BaseColumns {
        public static final String FILE_TYPE_TABLE_NAME = "FileTypeTable";
        public static final String COL_TYPE_NAME = "type_name";
        public static final String COL_HEADER = "header";
        public static final String COL_BASE_DIR = "base_dir";
        public static final String COL_FILE_EXTENSION = "file_extension";

        /** Return string that contains column names of the table */
        public static String getColumnNames(){
            return COL_TYPE_NAME + ","+ COL_HEADER + "," + COL_BASE_DIR + "," + COL_FILE_EXTENSION;
        }
    }

}
