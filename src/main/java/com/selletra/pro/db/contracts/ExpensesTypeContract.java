/*
 * Names the expense type table and its columns: a type id, a category, a default name, a name key
 * and a creation date.
 */
package com.selletra.pro.db.contracts;

import android.provider.BaseColumns;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ExpensesTypeContract {

    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "ExpensesTypeTable";
        public static final String COL_TYPE_ID = "type_id";
        public static final String COL_CATEGORY = "category";
        public static final String COL_NAME_DEFAULT = "name_default";
        public static final String COL_NAME_KEY = "name_key";
        public static final String COL_DATE = "create_date";

        /**
         * Returns four names, category, name_default, name_key and create_date, leaving out both
         * _ID and COL_TYPE_ID.
         */
        public static String getColumnNames() {
            return COL_CATEGORY + "," + COL_NAME_DEFAULT + "," +
                    COL_NAME_KEY + "," + COL_DATE;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Entry.COL_CATEGORY, Entry.COL_NAME_DEFAULT, Entry.COL_NAME_KEY, Entry.COL_DATE})
    public @interface Fields {
    }
}
