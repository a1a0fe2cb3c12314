/*
 * Creates, upgrades and resets the app's SQLite schema through Android's SQLiteOpenHelper
 * callbacks, keeping each table definition as a SQL string constant. onCreate builds the tables in
 * a fixed order. It seeds lookup rows (file types, connection states, a starting session, default
 * cars, expense types and POI categories) and copies a stored sign-in out of shared preferences.
 * onUpgrade walks a switch with no breaks, starting at the stored version, and drops, recreates or
 * alters tables while migrating favourite commands, old expense places and the user. An exception,
 * or a version with no case, drops every table and reruns onCreate, and onDowngrade goes through
 * the same path.
 */
package com.selletra.pro.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.gui.expenses.ExpensesPayments;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.PoiHelper;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Protocol;
import com.selletra.pro.util.car.VinCode;
import com.selletra.pro.util.car.Year;
import com.google.firebase.crash.FirebaseCrash;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opened with DATABASE_NAME and DATABASE_VERSION. SQLiteOpenHelper calls onCreate when no database
 * exists, onUpgrade when the stored version is lower than 15 and onDowngrade when it is higher.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "OBDDB.db";
    /**
     * Raising this number makes the helper call onUpgrade with the stored value as oldVersion. The
     * switch there needs a case label for that old value, or the whole schema is wiped and
     * rebuilt.
     */
    public static final int DATABASE_VERSION = 15;
    public static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Holds the application context set in the constructor, used for resources, shared preferences
     * and logging during create and upgrade.
     */
    private Context context;
    /**
     * Case label in onUpgrade: a stored version of 12 enters the switch at the POI, user and
     * file-type step.
     */
    private static final int VERSION_6_3_15190 = 12;
    /**
     * Case label for stored version 14, which gets nothing but the isElectro ALTER after the
     * switch.
     */
    private static final int VERSION_6_4_15191 = 14;
    private static final int VERSION_7 = 15;

    /**
     * type_name is the primary key, so inserting the same Journal.FileType twice makes execSQL
     * throw a constraint error.
     */
    private static final String SQL_CREATE_FILE_TYPE_TABLE = "CREATE TABLE FileTypeTable (type_name TEXT PRIMARY KEY, header TEXT, base_dir TEXT, file_extension TEXT)";

    private static final String SQL_DELETE_FILE_TYPE_TABLE = "DROP TABLE IF EXISTS FileTypeTable";

    private static final String SQL_CREATE_COMMON_TABLE = "CREATE TABLE CommonTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id INTEGER,file_type TEXT NOT NULL,start_timestamp INTEGER,start_latitude REAL,start_longitude REAL,stop_timestamp INTEGER,stop_latitude REAL,stop_longitude REAL,file_path TEXT NOT NULL,description TEXT,FOREIGN KEY(session_id) REFERENCES SessionTable(session_id),FOREIGN KEY(file_type) REFERENCES FileTypeTable(type_name))";

    /**
     * Schema used by onCreate and by the version 7 rebuild. Besides the older column set it has
     * profile_sync, car_id, com_last_read, com_file_source and com_file_version, plus a foreign
     * key to CarTable.
     */
    private static final String SQL_CREATE_COMMON_TABLE_NEW = "CREATE TABLE CommonTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id INTEGER,file_type TEXT NOT NULL,start_timestamp INTEGER,start_latitude REAL,start_longitude REAL,stop_timestamp INTEGER,stop_latitude REAL,stop_longitude REAL,file_path TEXT NOT NULL,description TEXT,profile_sync INTEGER,car_id INTEGER,com_last_read INTEGER,com_file_source TEXT,com_file_version INTEGER,FOREIGN KEY(session_id) REFERENCES SessionTable(session_id),FOREIGN KEY(file_type) REFERENCES FileTypeTable(type_name),FOREIGN KEY(car_id) REFERENCES CarTable(_id))";

    private static final String SQL_DELETE_COMMON_TABLE = "DROP TABLE IF EXISTS CommonTable";

    /**
     * Rows are keyed by date, so two results stored with the same date value conflict.
     * comm_table_id is declared to cascade from CommonTable.
     */
    private static final String SQL_CREATE_ACCELERATION_TABLE = "CREATE TABLE AccelerationTable (date INTEGER PRIMARY KEY,time REAL,test_acc_test TEXT,start_value INTEGER,target_value INTEGER,comm_table_id INTEGER,FOREIGN KEY(comm_table_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_ACCELERATION_TABLE = "DROP TABLE IF EXISTS AccelerationTable";

    /**
     * Already contains isElectro, so a table built from this string has the column that
     * SQL_ADD_IS_ELECTRO would add.
     */
    private static final String SQL_CREATE_ECONOMY_TABLE = "CREATE TABLE EconomyTable (time INTEGER PRIMARY KEY,duration INTEGER,maf REAL,isElectro TEXT,distance REAL,lite_sync INTEGER,comm_table_id INTEGER,FOREIGN KEY(comm_table_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    /**
     * This ALTER and the next give an older CommonTable the two columns that
     * SQL_CREATE_COMMON_TABLE_NEW already declares.
     */
    public static final String SQL_UPDATE_ADD_FILE_SOURCE_TO_COMMON =
            "ALTER TABLE CommonTable ADD COLUMN com_file_source TEXT";

    public static final String SQL_UPDATE_ADD_FILE_VERSION_TO_COMMON =
            "ALTER TABLE CommonTable ADD COLUMN com_file_version INTEGER";

    /**
     * Expands to an ALTER TABLE that adds isElectro as TEXT to EconomyTable. onUpgrade runs it
     * after the switch, only when the switch ended in its break.
     */
    private static final String SQL_ADD_IS_ELECTRO = String.format("ALTER TABLE %s ADD COLUMN %s %s",
            "EconomyTable",
            "isElectro",
            " TEXT " );

    private static final String SQL_DELETE_ECONOMY_TABLE = "DROP TABLE IF EXISTS EconomyTable";

    /**
     * volume, liter_price and mileage are TEXT columns, so an ORDER BY on them compares strings;
     * for example '9' sorts after '10'.
     */
    private static final String SQL_CREATE_FUELING_TABLE = "CREATE TABLE FuelingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, address TEXT, latitude REAL, longitude REAL, fuel_type TEXT, volume TEXT, liter_price TEXT, currency TEXT, is_full_tank INTEGER, mileage TEXT, time INTEGER,comm_table_id INTEGER,FOREIGN KEY(comm_table_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_FUELING_TABLE = "DROP TABLE IF EXISTS FuelingTable";

    /**
     * price is REAL while mileage is TEXT, and maint_currency keeps a currency per row.
     * ExpensesHistoryTable references this table's _id.
     */
    private static final String SQL_CREATE_MAINTENANCE_TABLE = "CREATE TABLE MaintenanceTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, address TEXT, latitude REAL, longitude REAL, price REAL, service_count INTEGER, mileage TEXT, time INTEGER,comm_table_id INTEGER,maint_currency TEXT,FOREIGN KEY(comm_table_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_MAINTENANCE_TABLE = "DROP TABLE IF EXISTS MaintenanceTable";

    /**
     * Stores raw_03 and raw_07 text per row, linked to CommonTable by comm_id. Its _id is the
     * parent key for TroubleCodesDetailsTable.
     */
    private static final String SQL_CREATE_TCODE_TABLE = "CREATE TABLE TroubleCodesTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,time INTEGER, raw_03 TEXT, raw_07 TEXT,comm_id INTEGER,FOREIGN KEY(comm_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_TCODE_TABLE = "DROP TABLE IF EXISTS TroubleCodesTable";

    /**
     * Each code row points to a TroubleCodesTable row through tcode_id, declared ON DELETE
     * CASCADE.
     */
    private static final String SQL_CREATE_DCODE_TABLE = "CREATE TABLE TroubleCodesDetailsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT, type TEXT, tcode_id INTEGER,FOREIGN KEY(tcode_id) REFERENCES TroubleCodesTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_DCODE_TABLE = "DROP TABLE IF EXISTS TroubleCodesDetailsTable";

    /**
     * Holds every car field. insertCar fills all 25 columns except the autoincrement _id.
     */
    private static final String SQL_CREATE_CAR_TABLE = "CREATE TABLE CarTable ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "brand_id INTEGER, "
            + "brand_name TEXT, "
            + "model_id INTEGER, "
            + "model_name TEXT, "
            + "year_id INTEGER, "
            + "year INTEGER, "
            + "engine_id INTEGER, "
            + "engine_name TEXT, "
            + "engine_volume REAL, "
            + "fuel_type INTEGER, "
            + "efficiency INTEGER, "
            + "comments TEXT, "
            + "pids TEXT, " // this field is keeping list of selected pids
            + "protocol_type TEXT, "
            + "protocol_init INTEGER, "
            + "protocol_init_mod INTEGER, "
            + "protocol_init_str TEXT, "
            + "protocol_default INTEGER, "
            + "remote_id INTEGER, "
            + "is_synced INTEGER, "
            + "edit_time INTEGER, "
            + "is_deleted INTEGER, "
            + "vin_code TEXT, "
            + "vin_code_is_editable INTEGER, "
            + "user_id TEXT"
            + ")";

    /**
     * Only applied by onUpgrade when the upgrade started above version 7.
     */
    public static final String SQL_UPDATE_CAR_TABLE_ADD_USER_ID_COLUMN =
            "ALTER TABLE CarTable " +
                    "ADD COLUMN user_id TEXT";

    private static final String SQL_DELETE_CAR_TABLE = "DROP TABLE IF EXISTS CarTable";

    /**
     * Old favourites layout keyed by command name. migrateFavCommands reads column 0 as the name
     * and column 1 as the count, so this column order matters.
     */
    private static final String SQL_CREATE_FAV_COMM_TABLE = "CREATE TABLE FavouriteCommandTable ("
            + "name TEXT PRIMARY KEY,"
            + "count INTEGER"
            + ")";

    /**
     * Favourites are scoped per car through fav_comm_fk_car_id, declared to cascade from CarTable.
     * Rows migrated from the old table all get car id 1.
     */
    private static final String SQL_CREATE_FAV_COMM_TABLE_V2 = "CREATE TABLE FavouriteCommandTableV2 ("
            + "fav_comm_id INTEGER PRIMARY KEY, "
            + "fav_comm_fk_car_id INTEGER, "
            + "fav_comm_cmd_id TEXT, "
            + "fav_comm_display TEXT, "
            + "fav_comm_count INTEGER, "
            + "fav_comm_type INTEGER, "
            + "fav_comm_last INTEGER, "
            + "FOREIGN KEY(fav_comm_fk_car_id) REFERENCES CarTable(_id) ON DELETE CASCADE"
            + ")";

    private static final String SQL_DELETE_FAV_COMM_TABLE = "DROP TABLE IF EXISTS FavouriteCommandTable";

    private static final String SQL_DELETE_FAV_COMM_TABLE_V2 = "DROP TABLE IF EXISTS FavouriteCommandTableV2";

    private static final String SQL_CREATE_SCREEN_TABLE = "CREATE TABLE OpenScreenTable ("
            + "name TEXT PRIMARY KEY,"
            + "timestamp INTEGER,"
            + "count INTEGER"
            + ")";

    private static final String SQL_DELETE_SCREEN_TABLE = "DROP TABLE IF EXISTS OpenScreenTable";

    /**
     * Each row links to CommonTable by comm_id. WayCommandsTable rows point back here by way_id.
     */
    private static final String SQL_CREATE_WAY_TABLE = "CREATE TABLE WayTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,time INTEGER, duration INTEGER, name TEXT,comm_id INTEGER,FOREIGN KEY(comm_id) REFERENCES CommonTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_WAY_TABLE = "DROP TABLE IF EXISTS WayTable";

    private static final String SQL_CREATE_WAY_COMMANDS_TABLE = "CREATE TABLE WayCommandsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT, way_id INTEGER,FOREIGN KEY(way_id) REFERENCES WayTable(_id) ON DELETE CASCADE )";

    private static final String SQL_DELETE_WAY_COMMANDS_TABLE = "DROP TABLE IF EXISTS WayCommandsTable";

    /**
     * col_last_status holds a ConTypeStateTable type_id, and insertConnTypeState fills those ids
     * from ConnectionContext.TypeState.
     */
    private static final String SQL_CREATE_SESSION_TABLE = "CREATE TABLE SessionTable ("
            + "session_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "start_time INTEGER,"
            + "start_latitude REAL,"
            + "start_longitude REAL,"
            + "stop_time INTEGER,"
            + "stop_latitude REAL,"
            + "stop_longitude REAL,"
            + "col_cause TEXT,"
            + "col_last_status INTEGER,"
            + "FOREIGN KEY(col_last_status) REFERENCES ConTypeStateTable(type_id)"
            + ")";

    private static final String SQL_DELETE_SESSION_TABLE = "DROP TABLE IF EXISTS SessionTable";

    private static final String SQL_CREATE_CON_TYPE_STATE_TABLE = "CREATE TABLE ConTypeStateTable ("
            + "type_id INTEGER PRIMARY KEY,"
            + "type_name TEXT"
            + ")";

    private static final String SQL_DELETE_CON_TYPE_STATE_TABLE = "DROP TABLE IF EXISTS ConTypeStateTable";

    /**
     * Built only on the upgrade path that starts at 5 or 7; onCreate makes PoiTable instead.
     * migrateOldExpensesPlacesToPoi copies these rows across and then drops the table.
     */
    @Deprecated
    private static final String SQL_CREATE_EXPENSES_PLACES_TABLE = "CREATE TABLE ExpensesPlaceTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "category TEXT, " +
            "name TEXT, " +
            "address TEXT, " +
            "created_date INTEGER, " +
            "latitude REAL, " +
            "longitude REAL, " +
            "frequency INTEGER" +
            ")";

    // deprecated old poi table
    @Deprecated
    private static final String SQL_DELETE_EXPENSES_PLACE_TABLE =
            "DROP TABLE IF EXISTS ExpensesPlaceTable";

    /**
     * insertDefaultExpensesServices sets only category, name_key and a create_date of 0, so
     * name_default stays NULL on seeded rows.
     */
    private static final String SQL_CREATE_EXPENSES_TYPE_TABLE = "CREATE TABLE ExpensesTypeTable (" +
            "type_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "category TEXT, " +
            "name_default TEXT, " +
            "name_key TEXT, " +
            "create_date INTEGER" +
            ")";

    private static final String SQL_DELETE_EXPENSES_TYPE_TABLE = "DROP TABLE IF EXISTS ExpensesTypeTable";

    /**
     * Each history row refers to an expense type, a maintenance row and a car, and each of the
     * three foreign keys is declared ON DELETE CASCADE.
     */
    private static final String SQL_CREATE_EXPENSES_HISTORY_TABLE = "CREATE TABLE ExpensesHistoryTable ("
            + "history_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "fk_type_id INTEGER, "
            + "fk_main_table INTEGER, "
            + "exp_hist_fk_car_id INTEGER, "
            + "last_cost REAL, "
            + "odometer TEXT, "
            + "date_service INTEGER, "
            + "exp_hist_description TEXT, "
            + "exp_hist_currency TEXT, "
            + "FOREIGN KEY(fk_main_table) REFERENCES MaintenanceTable(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(exp_hist_fk_car_id) REFERENCES CarTable(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(fk_type_id) REFERENCES ExpensesTypeTable(type_id) ON DELETE CASCADE "
            + ")";

    private static final String SQL_DELETE_EXPENSES_HISTORY_TABLE = "DROP TABLE IF EXISTS ExpensesHistoryTable";

    /**
     * Holds a distance reminder (current, diff, postpone, periodic flag) and a time reminder with
     * the same four settings, plus notification, firing and state columns. It is tied to a car and
     * an expense type.
     */
    private static final String SQL_CREATE_REMINDER_TABLE = "CREATE TABLE ReminderTable ("
            + "reminder_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "rem_fk_type_id INTEGER, "
            + "rem_category TEXT, "
            + "rem_fk_car_id INTEGER, "
            + "rem_date_create INTEGER, "
            + "rem_is_dist_rem INTEGER, "
            + "col_dist_current REAL, "
            + "col_dist_diff REAL, "
            + "col_dist_postpone REAL, "
            + "col_is_dist_periodic INTEGER, "
            + "col_is_time_reminder INTEGER, "
            + "col_time_current INTEGER, "
            + "col_time_diff INTEGER, "
            + "col_time_postpone INTEGER, "
            + "col_is_time_periodic INTEGER, "
            + "col_notification_id INTEGER, "
            + "col_fired_by INTEGER, "
            + "col_fired_date INTEGER, "
            + "col_time_confirmed INTEGER, "
            + "col_state TEXT, "
            + "FOREIGN KEY(rem_fk_car_id) REFERENCES CarTable(_id) ON DELETE CASCADE, "
            + "FOREIGN KEY(rem_fk_type_id) REFERENCES ExpensesTypeTable(type_id) ON DELETE CASCADE "
            + ")";

    private static final String SQL_DELETE_REMINDER_TABLE = "DROP TABLE IF EXISTS ReminderTable";

    /**
     * One row per user_id. migrateUser fills it from shared preferences on create and upgrade.
     */
    private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE UserTable ("
            + "user_id TEXT PRIMARY KEY,"
            + "session_guid TEXT,"
            + "credentials TEXT"
            + ")";

    private static final String SQL_DELETE_USER_TABLE = "DROP TABLE IF EXISTS UserTable";

    /**
     * poiCatKey is the primary key. insertDefaultPoiCategories stores resource entry names here,
     * not numeric resource ids.
     */
    private static final String SQL_CREATE_POI_CATEGORY_TABLE = "CREATE TABLE PoiCategoryTable (" +
            "poiCatKey TEXT PRIMARY KEY," +
            "poiCatNameRes TEXT, " +
            "poiCatNameDefault TEXT, " +
            "poiCatColorRes TEXT, " +
            "poiCatDrawableRes TEXT, " +
            "poiPlaceDate INTEGER" +
            ")";

    private static final String SQL_DELETE_POI_CATEGORY_TABLE =
            "DROP TABLE IF EXISTS PoiCategoryTable";

    /**
     * Takes over from ExpensesPlaceTable. Each place names its category through
     * poiPlaceCategoryKey.
     */
    private static final String SQL_CREATE_POI_TABLE = "CREATE TABLE PoiTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
            "poiPlaceCategoryKey TEXT, " +
            "poiPlaceName TEXT, " +
            "poiPlaceAddress TEXT, " +
            "poiPlaceDate INTEGER, " +
            "poiPlaceLatitude REAL, " +
            "poiPlaceLongitude REAL, " +
            "poiPlaceFrequency INTEGER," +
            "poiLastActive INTEGER," +
            "FOREIGN KEY(poiPlaceCategoryKey) REFERENCES PoiCategoryTable(poiCatKey) ON DELETE CASCADE " +
            ")";

    private static final String SQL_DELETE_POI_TABLE = "DROP TABLE IF EXISTS PoiTable";

    /**
     * Keeps the application context rather than the one passed in, so the helper does not hold on
     * to whatever component created it.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the schema on a new database. Lookup tables are created and seeded before the tables
     * that name them, and UserTable is created just before migrateUser inserts into it. This also
     * reruns after deleteAllTables whenever an upgrade throws or meets an unlabelled version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(context, TAG, "onCreate: with version " + DATABASE_VERSION);
        db.execSQL(SQL_CREATE_SCREEN_TABLE);

        db.execSQL(SQL_CREATE_FILE_TYPE_TABLE);
        // Stores one row per Journal.FileType, which CommonTable.file_type refers to.
        insertFileTypes(db);

        db.execSQL(SQL_CREATE_CON_TYPE_STATE_TABLE);
        insertConnTypeState(db);

        db.execSQL(SQL_CREATE_SESSION_TABLE);
        // Seeds a single session stamped with the current time in milliseconds.
        insertDefaultSession(db);

        db.execSQL(SQL_CREATE_CAR_TABLE);
        // Inserts a blank car and possibly one restored from preferences, then records the default
        // and current car ids through CarUtils.
        insertDefaultCar(db, context);

        db.execSQL(SQL_CREATE_FAV_COMM_TABLE_V2);

        db.execSQL(SQL_CREATE_COMMON_TABLE_NEW);
        db.execSQL(SQL_CREATE_ACCELERATION_TABLE);
        db.execSQL(SQL_CREATE_ECONOMY_TABLE);
        db.execSQL(SQL_CREATE_MAINTENANCE_TABLE);
        db.execSQL(SQL_CREATE_FUELING_TABLE);

        db.execSQL(SQL_CREATE_TCODE_TABLE);
        db.execSQL(SQL_CREATE_DCODE_TABLE);
        db.execSQL(SQL_CREATE_WAY_TABLE);
        db.execSQL(SQL_CREATE_WAY_COMMANDS_TABLE);

        // Creates ExpensesTypeTable and seeds it from ExpensesPayments. The history and reminder
        // tables created next refer to its type_id.
        createExpensesTypeTable(db);
        db.execSQL(SQL_CREATE_EXPENSES_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_REMINDER_TABLE);
        // Creates both POI tables and seeds their categories. No ExpensesPlaceTable exists on a
        // new install, so nothing is migrated here.
        createSetupPoiTables(db);

        db.execSQL(SQL_CREATE_USER_TABLE);
        // Copies a stored sign-in into UserTable, and returns without inserting when the session
        // id or user id preference is empty.
        migrateUser(db, context);
    }

    /**
     * The cases have no break, so a stored version runs its own step and every later one. For
     * example, old version 9 rebuilds ExpensesHistoryTable. Case 10 then rebuilds MaintenanceTable
     * and history, 11 adds user_id, 12 adds the POI and user tables and extends FileTypeTable and
     * CommonTable, 14 breaks, and isElectro is added. Versions without a label, such as 6, 13 or
     * anything above 14 coming from onDowngrade, reach default instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(context, TAG, "onUpgrade: old version [" + oldVersion + "] new version [" + newVersion + "]");
        try {
            switch (oldVersion) {
                // Version 5 first moves favourites into FavouriteCommandTableV2, then continues
                // into the full rebuild under case 7.
                case 5:
                    migrateFavCommands(db);
                case 7:
                    // Drops the old-schema tables so the block below can recreate them from the
                    // current strings. Their rows are lost; FavouriteCommandTableV2 is not in this
                    // list, so favourites copied by case 5 survive.
                    db.execSQL(SQL_DELETE_ECONOMY_TABLE);
                    db.execSQL(SQL_DELETE_ACCELERATION_TABLE);
                    db.execSQL(SQL_DELETE_SCREEN_TABLE);
                    db.execSQL(SQL_DELETE_FAV_COMM_TABLE);
                    db.execSQL(SQL_DELETE_FILE_TYPE_TABLE);
                    db.execSQL(SQL_DELETE_SESSION_TABLE);
                    db.execSQL(SQL_DELETE_CON_TYPE_STATE_TABLE);
                    db.execSQL(SQL_DELETE_MAINTENANCE_TABLE);
                    db.execSQL(SQL_DELETE_FUELING_TABLE);
                    db.execSQL(SQL_DELETE_DCODE_TABLE);
                    db.execSQL(SQL_DELETE_TCODE_TABLE);
                    db.execSQL(SQL_DELETE_WAY_COMMANDS_TABLE);
                    db.execSQL(SQL_DELETE_WAY_TABLE);
                    db.execSQL(SQL_DELETE_EXPENSES_PLACE_TABLE);
                    db.execSQL(SQL_DELETE_EXPENSES_HISTORY_TABLE);
                    db.execSQL(SQL_DELETE_REMINDER_TABLE);
                    db.execSQL(SQL_DELETE_EXPENSES_TYPE_TABLE);
                    db.execSQL(SQL_DELETE_CAR_TABLE);
                    db.execSQL(SQL_DELETE_COMMON_TABLE);

                    db.execSQL(SQL_CREATE_SCREEN_TABLE);
                    db.execSQL(SQL_CREATE_FILE_TYPE_TABLE);
                    insertFileTypes(db);
                    db.execSQL(SQL_CREATE_CON_TYPE_STATE_TABLE);
                    insertConnTypeState(db);
                    db.execSQL(SQL_CREATE_SESSION_TABLE);
                    insertDefaultSession(db);
                    db.execSQL(SQL_CREATE_CAR_TABLE);
                    insertDefaultCar(db, context);
                    db.execSQL(SQL_CREATE_COMMON_TABLE_NEW);
                    db.execSQL(SQL_CREATE_ACCELERATION_TABLE);
                    db.execSQL(SQL_CREATE_ECONOMY_TABLE);
                    db.execSQL(SQL_CREATE_MAINTENANCE_TABLE);
                    db.execSQL(SQL_CREATE_FUELING_TABLE);
                    db.execSQL(SQL_CREATE_TCODE_TABLE);
                    db.execSQL(SQL_CREATE_DCODE_TABLE);
                    db.execSQL(SQL_CREATE_WAY_TABLE);
                    db.execSQL(SQL_CREATE_WAY_COMMANDS_TABLE);
                    // Recreated here so the case 12 step below has a table to migrate from and
                    // drop.
                    db.execSQL(SQL_CREATE_EXPENSES_PLACES_TABLE);
                    createExpensesTypeTable(db);
                    db.execSQL(SQL_CREATE_EXPENSES_HISTORY_TABLE);
                    db.execSQL(SQL_CREATE_REMINDER_TABLE);
                case 8:
                    // Version 8 rebuilds ReminderTable empty.
                    db.execSQL(SQL_DELETE_REMINDER_TABLE);
                    db.execSQL(SQL_CREATE_REMINDER_TABLE);
                case 9:
                    // Version 9 rebuilds ExpensesHistoryTable empty, and case 10 then rebuilds it
                    // once more.
                    db.execSQL(SQL_DELETE_EXPENSES_HISTORY_TABLE);
                    db.execSQL(SQL_CREATE_EXPENSES_HISTORY_TABLE);
                case 10:
                    // History is dropped before, and recreated after, MaintenanceTable, the table
                    // its fk_main_table column references.
                    db.execSQL(SQL_DELETE_EXPENSES_HISTORY_TABLE);
                    db.execSQL(SQL_DELETE_MAINTENANCE_TABLE);
                    db.execSQL(SQL_CREATE_MAINTENANCE_TABLE);
                    db.execSQL(SQL_CREATE_EXPENSES_HISTORY_TABLE);
                case 11:
                    // Paths that began at 5 or 7 rebuilt CarTable from SQL_CREATE_CAR_TABLE, which
                    // already has user_id. A second ADD COLUMN would raise a duplicate-column
                    // error.
                    if (oldVersion > 7) {
                        db.execSQL(SQL_UPDATE_CAR_TABLE_ADD_USER_ID_COLUMN);
                    }
                case VERSION_6_3_15190:
                    createSetupPoiTables(db); // create new table
                    migrateOldExpensesPlacesToPoi(db); // migrate user data from old table to new table
                    // Created here for databases older than this step, just before migrateUser
                    // inserts into it.
                    db.execSQL(SQL_CREATE_USER_TABLE);
                    migrateUser(db, context);
                    // On paths from 5 or 7, insertFileTypes already stored every Journal.FileType
                    // and CommonTable came from the NEW string. Repeating this insert or these
                    // ALTERs there would hit a primary-key or duplicate-column error.
                    if (oldVersion > 7) {
                        addNewFileType(db, Journal.FileType.CUST_ECONOMY);
                        db.execSQL(SQL_UPDATE_ADD_FILE_SOURCE_TO_COMMON);
                        db.execSQL(SQL_UPDATE_ADD_FILE_VERSION_TO_COMMON);
                    }
                // Version 14 only needs the isElectro ALTER that follows the switch.
                case VERSION_6_4_15191:
                    break;
                default:
                    // Any unlabelled version wipes and rebuilds. The return skips the ALTER below,
                    // since onCreate already gives EconomyTable an isElectro column.
                    deleteAllTables(db);
                    onCreate(db);
                    return;
            }
            // Runs after every labelled path. A failure here, like any failure inside the switch,
            // lands in the catch below.
            db.execSQL(SQL_ADD_IS_ELECTRO);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
            deleteAllTables(db);
            onCreate(db);
        }
    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, so this routes to onUpgrade instead. A stored
     * version above 15, for example 16, matches no case label there and leads to a full drop and
     * onCreate.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(context, TAG, "onDowngrade: old version [" + oldVersion + "] new version [" + newVersion + "]");
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Drops every table this class defines, including both favourites tables, the deprecated
     * places table, the POI tables and UserTable. Each statement uses IF EXISTS, so tables absent
     * at an older version are skipped without error, and the tables that point at CommonTable go
     * before it.
     */
    private void deleteAllTables(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ECONOMY_TABLE);
        db.execSQL(SQL_DELETE_ACCELERATION_TABLE);

        db.execSQL(SQL_DELETE_SCREEN_TABLE);
        db.execSQL(SQL_DELETE_FAV_COMM_TABLE);
        db.execSQL(SQL_DELETE_FAV_COMM_TABLE_V2);

        db.execSQL(SQL_DELETE_FILE_TYPE_TABLE);
        db.execSQL(SQL_DELETE_SESSION_TABLE);
        db.execSQL(SQL_DELETE_CON_TYPE_STATE_TABLE);
        db.execSQL(SQL_DELETE_MAINTENANCE_TABLE);
        db.execSQL(SQL_DELETE_FUELING_TABLE);

        db.execSQL(SQL_DELETE_DCODE_TABLE);
        db.execSQL(SQL_DELETE_TCODE_TABLE);
        db.execSQL(SQL_DELETE_WAY_COMMANDS_TABLE);
        db.execSQL(SQL_DELETE_WAY_TABLE);

        db.execSQL(SQL_DELETE_EXPENSES_PLACE_TABLE); // deprecated
        db.execSQL(SQL_DELETE_EXPENSES_HISTORY_TABLE);
        db.execSQL(SQL_DELETE_REMINDER_TABLE);
        db.execSQL(SQL_DELETE_EXPENSES_TYPE_TABLE);

        db.execSQL(SQL_DELETE_CAR_TABLE);

        db.execSQL(SQL_DELETE_COMMON_TABLE);

        deletePoiTables(db);
        db.execSQL(SQL_DELETE_USER_TABLE);
    }

    /**
     * Calls addNewFileType once per enum value, so a value already present makes execSQL throw.
     */
    private void insertFileTypes(SQLiteDatabase db) {
        for (Journal.FileType fileType : Journal.FileType.values()) {
            addNewFileType(db, fileType);
        }
    }

    /**
     * Stores one row per ConnectionContext.TypeState with getId as type_id. A repeated id would
     * raise a primary-key error.
     */
    private void insertConnTypeState(SQLiteDatabase db) {
        for (ConnectionContext.TypeState type : ConnectionContext.TypeState.values()) {
            db.execSQL("INSERT INTO ConTypeStateTable VALUES( " + type.getId()
                    + " , '" + type.getStateName() + "' )");
        }
    }

    /**
     * Sets only start_time; every other session column stays NULL.
     */
    private void insertDefaultSession(SQLiteDatabase db) {
        db.execSQL("INSERT INTO SessionTable( start_time ) VALUES("
                + System.currentTimeMillis() + ")");
    }

    /**
     * Inserts a blank Car with the protocol from CarSyncService and records its id as both default
     * and current. If preferences hold a car, that one is inserted with the same protocol and
     * becomes current instead. On a newly created table the ids come out as 1 and 2, leaving
     * default 1 and current 2.
     */
    public void insertDefaultCar(SQLiteDatabase db, Context context) {
        Car car = new Car();
        Protocol protocol = CarSyncService.restoreProtocol(context);
        car.setProtocol(protocol);
        long defaultCarId = insertCar(db, car);
        CarUtils.setDefaultCarId(context, defaultCarId);
        CarUtils.setCurrentCarId(context, defaultCarId);
        Car preferenceCar = CarSyncService.fetchCarFromPrefs(context);
        if (preferenceCar != null) {
            preferenceCar.setProtocol(protocol);
            long preferenceCarId = insertCar(db, preferenceCar);
            CarUtils.setCurrentCarId(context, preferenceCarId);
        }
    }

    /**
     * Copies each part of the car into its column and returns the row id from
     * SQLiteDatabase.insert, which is -1 if the row was not inserted. Brand, model, year, engine,
     * protocol and VIN code are dereferenced directly, so each must be non-null. Sync columns
     * start at remote_id 0, is_synced 0, an empty user_id and edit_time now.
     */
    private long insertCar(SQLiteDatabase db, Car car) {
        ContentValues contentValues = new ContentValues();
        Brand brand = car.getBrand();
        contentValues.put("brand_name", brand.getName());
        contentValues.put("brand_id", brand.getId());
        Model model = car.getModel();
        contentValues.put("model_name", model.getName());
        contentValues.put("model_id", model.getId());
        Year year = car.getYear();
        contentValues.put("year", year.getYear());
        contentValues.put("year_id", year.getId());
        contentValues.put("efficiency", car.getEfficiency());
        Engine engine = car.getEngine();
        contentValues.put("engine_id", engine.getId());
        contentValues.put("engine_volume", engine.getDisplacement());
        contentValues.put("fuel_type", engine.getFuelType());
        contentValues.put("engine_name", engine.getName());
        contentValues.put("comments", car.getComments());
        contentValues.put("pids", car.getPids());
        Protocol protocol = car.getProtocol();
        contentValues.put("protocol_type", protocol.getType());
        contentValues.put("protocol_init", protocol.getInit());
        contentValues.put("protocol_init_mod", protocol.getInitMode());
        contentValues.put("protocol_init_str", protocol.getInitString());
        contentValues.put("protocol_default", protocol.getDefaultProtocol());
        contentValues.put("remote_id", 0);
        contentValues.put("is_synced", 0);
        contentValues.put("edit_time", System.currentTimeMillis());
        contentValues.put("is_deleted", Car.STATE_DEFAULT);
        contentValues.put("user_id", "");
        VinCode vinCode = car.getVinCode();
        contentValues.put("vin_code", vinCode.getCode());
        contentValues.put("vin_code_is_editable", vinCode.isEditable() ? 1 : 0);
        return db.insert("CarTable", null, contentValues);
    }

    /**
     * Table creation and seeding go together, so the table is never left empty by this path.
     */
    private void createExpensesTypeTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_EXPENSES_TYPE_TABLE);
        insertDefaultExpensesServices(db);
    }

    /**
     * Inserts one row per ExpensesPayments value with its category and key and a create_date of 0.
     */
    private void insertDefaultExpensesServices(SQLiteDatabase db) {
        for (ExpensesPayments cat : ExpensesPayments.values()) {
            db.execSQL("INSERT INTO ExpensesTypeTable" + "( " + "category" + ", " + "name_key" + ", " + "create_date" + " )"
                    + " VALUES ('" + cat.getCategory() + "', '" + cat.getKey() + "', 0 )");
        }
    }

    /**
     * Creates FavouriteCommandTableV2 and reads each old name and count into an ordered map. It
     * writes them in one transaction and then drops the old table. Read errors are only printed,
     * so a failed read migrates nothing but still drops the old table.
     */
    private void migrateFavCommands(SQLiteDatabase db) {
        Map<String, Integer> result = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            db.execSQL(SQL_CREATE_FAV_COMM_TABLE_V2);
            cursor = db.query("FavouriteCommandTable", null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // couldn't read
            } else {
                do { // read
                    // The LinkedHashMap keeps rows in cursor order. A repeated name would keep
                    // only its last count.
                    result.put(cursor.getString(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Logger.debug(context, TAG, "migrateFavCommands " + result.toString());
        // load into db
        db.beginTransaction();
        try {
            // One ContentValues is reused: car id 1, type 1 and last 0 stay fixed, while command
            // id and count are overwritten for each key.
            ContentValues cv = new ContentValues();
            cv.put("fav_comm_fk_car_id", 1);
            cv.put("fav_comm_type", 1);
            cv.put("fav_comm_last", 0);
            for (String key : result.keySet()) {
                cv.put("fav_comm_cmd_id", key);
                cv.put("fav_comm_count", result.get(key));
                Log.d(TAG, "migrateFavCommands: " + cv.toString());
                db.insert("FavouriteCommandTableV2", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // delete old table
        db.execSQL(SQL_DELETE_FAV_COMM_TABLE);
    }

    /**
     * Creates the category table, then the places that reference it, then seeds default
     * categories.
     */
    private void createSetupPoiTables(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_POI_CATEGORY_TABLE);
        db.execSQL(SQL_CREATE_POI_TABLE);
        insertDefaultPoiCategories(db);
        Log.d(TAG, "createSetupPoiTables: done");
    }

    /**
     * Drops places before categories, the reverse of creation order.
     */
    private void deletePoiTables(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_POI_TABLE);
        db.execSQL(SQL_DELETE_POI_CATEGORY_TABLE);
        Log.d(TAG, "deletePoiTables: done");
    }

    /**
     * Adds one category per ExpensesCategory, keyed by PoiHelper.getPoiCategoryFrom, with name,
     * color and drawable stored as resource entry names. getResourceEntryName throws
     * Resources.NotFoundException for an id it cannot resolve.
     */
    private void insertDefaultPoiCategories(SQLiteDatabase db) {
        Resources res = context.getResources();
        // insert categories from ExpensesCategory
        for (ExpensesCategory category : ExpensesCategory.values()) {
            insertPoiCategoryCV(db,
                    PoiHelper.getPoiCategoryFrom(category),
                    res.getResourceEntryName(category.getResourceId()),
                    "",
                    res.getResourceEntryName(category.getColor()),
                    res.getResourceEntryName(category.getResourceImgId()));
        }
        // A fixed fallback category with its own key, added after the enum-based ones.
        insertPoiCategoryCV(db, "poi_unknown",
                "poi_category_unknown",
                "",
                "blue_a2",
                "ic_marker_white_36dp");
        Log.d(TAG, "insertDefaultPoiCategories: done");
    }

    /**
     * SQLiteDatabase.insert returns -1 on a conflict instead of throwing, so if two categories map
     * to one key only the first row is kept. nameDef is empty for every caller shown, and
     * poiPlaceDate is always 0.
     */
    private void insertPoiCategoryCV(SQLiteDatabase db,
                                     String poiCategory,
                                     String nameRes,
                                     String nameDef,
                                     String colorRes,
                                     String drawableRes) {

        ContentValues cv = new ContentValues();
        cv.put("poiCatKey", poiCategory);
        cv.put("poiCatNameRes", nameRes);
        cv.put("poiCatNameDefault", nameDef);
        cv.put("poiCatColorRes", colorRes);
        cv.put("poiCatDrawableRes", drawableRes);
        cv.put("poiPlaceDate", 0);
        db.insert("PoiCategoryTable", null, cv);
    }

    /**
     * Copies each ExpensesPlaceTable row into PoiTable, mapping its category through PoiHelper and
     * setting poiLastActive to 0, then drops the old table.
     */
    private void migrateOldExpensesPlacesToPoi(SQLiteDatabase db) {
        // load from cursor
        Cursor cursor = db.query("ExpensesPlaceTable", null, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                // couldn't read
            } else {
                do { // read
                    // getColumnIndexOrThrow throws IllegalArgumentException for an absent column.
                    // That row is skipped and the loop continues with the next.
                    try {
                        String poiCategory = PoiHelper.getPoiCategoryFrom(
                                cursor.getString(cursor.getColumnIndexOrThrow("category")));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                        long createdTime = cursor.getLong(cursor.getColumnIndexOrThrow("created_date"));
                        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        long frequency = cursor.getLong(cursor.getColumnIndexOrThrow("frequency"));
                        // cv is shared across rows, but all eight keys are set before each insert,
                        // so no value carries over from the previous place.
                        cv.put("poiPlaceCategoryKey", poiCategory);
                        cv.put("poiPlaceName", name);
                        cv.put("poiPlaceAddress", address);
                        cv.put("poiPlaceDate", createdTime);
                        cv.put("poiPlaceLatitude", latitude);
                        cv.put("poiPlaceLongitude", longitude);
                        cv.put("poiPlaceFrequency", frequency);
                        cv.put("poiLastActive", 0);
                        db.insert("PoiTable", null, cv);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(TAG, "migrateOldExpensesPlacesToPoi: ", e);
                        // move next;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Dropped after the loop whether or not every row was copied.
        db.execSQL(SQL_DELETE_EXPENSES_PLACE_TABLE);
        Log.d(TAG, "migrateOldExpensesPlacesToPoi: done");
    }

    /**
     * Writes the enum's string form as type_name, followed by header, base directory and file
     * extension.
     */
    private void addNewFileType(SQLiteDatabase db, Journal.FileType type) {
        db.execSQL("INSERT INTO FileTypeTable VALUES( '" + type
                + "' , '" + type.getHeader()
                + "' , '" + type.getBaseDir()
                + "' , '" + type.getFileExtension() + "' )");
    }

    /**
     * Reads the session id, user id and credentials from default shared preferences. When both ids
     * are non-empty it inserts a UserTable row and marks that user as current.
     */
    private void migrateUser(SQLiteDatabase db, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String guid = pref.getString("key_sign_in_session_id", "");
        final String userId = pref.getString("key_sign_in_user_id", "");
        final String credentialsStr = pref.getString("key_sign_in_credentials", null);
        // Without a stored credentials string, credentials built with 0 are used. Parsing happens
        // before the empty-id check below.
        SignInCredentials credentials = credentialsStr != null
                ? Account.parseCredentials(credentialsStr)
                : new SignInCredentials(0);
        // Either id being empty ends the migration: no row is written and key_sign_in_cur_user is
        // left as it was.
        if (guid.equals("") || userId.equals("")) return;
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("session_guid", guid);
        cv.put("credentials", Account.stringifyCredentials(credentials));
        // The current-user preference is written only when insert returned a row id; apply saves
        // it asynchronously.
        if (db.insert("UserTable", "", cv) != -1) {
            pref.edit()
                    .putString("key_sign_in_cur_user", userId)
                    .apply();
        }
    }
}
