/*
 * Wraps every database read and write the app makes in static methods. They build ContentValues,
 * selections and sort orders and hand them to the ContentResolver under DatabaseProvider's URIs.
 * Each journal file has a row in the common table, and type rows (fueling, maintenance, trouble
 * codes, ways, economy, acceleration) point back to it by its id. So a file's common row is
 * inserted first, through onConnected or insertRecordCommonTable, and its type row after. Grouped
 * counts, statistics and joins are requested by appending DatabaseProvider's suffix segments to a
 * URI. Counters for favourites, screens and places read the current row and then either update it
 * or insert a new one.
 */
package com.selletra.pro.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.addrecord.MaintenanceRecordItem;
import com.selletra.pro.addrecord.MaintenanceServiceItem;
import com.selletra.pro.addrecord.utils.ReminderState;
import com.selletra.pro.db.contacts.PoiContact;
import com.selletra.pro.db.contracts.AccelerationContract.AccelerationEntry;
import com.selletra.pro.db.contracts.CarContract.CarEntry;
import com.selletra.pro.db.contracts.CommonTableContract.CommonTableEntry;
import com.selletra.pro.db.contracts.EconomyContract.EconomyEntry;
import com.selletra.pro.db.contracts.ExpensesHistoryContract;
import com.selletra.pro.db.contracts.ExpensesTypeContract;
import com.selletra.pro.db.contracts.FavouriteCommandContractV2;
import com.selletra.pro.db.contracts.FuelingContract.FuelingEntry;
import com.selletra.pro.db.contracts.MaintenanceContract.MaintenanceEntry;
import com.selletra.pro.db.contracts.OpenScreenContract.OpenScreenEntry;
import com.selletra.pro.db.contracts.ReminderContract;
import com.selletra.pro.db.contracts.SessionContract.SessionEntry;
import com.selletra.pro.db.contracts.TroubleCodesContract.DetailCodesEntry;
import com.selletra.pro.db.contracts.TroubleCodesContract.TroubleCodesEntry;
import com.selletra.pro.db.contracts.UserContract;
import com.selletra.pro.db.contracts.WayContract.WayCommandsEntry;
import com.selletra.pro.db.contracts.WayContract.WayEntry;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.db.pojo.ReminderPojo;
import com.selletra.pro.db.pojo.TroubleCodeItem;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;
import com.selletra.pro.util.car.VinCode;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static access to the app database through DatabaseProvider. Getters return cursors that the
 * caller closes (DbPojoFetcher turns them into POJOs); every value goes in as a parameter.
 */
public class DBInterface {
    /**
     * Log tag for the debug table dumps and for the odometer parse error.
     */
    public static final String TAG = DBInterface.class.getSimpleName();

    /**
     * Favourite commands inserted for a car that has none: engine RPM, vehicle speed, coolant
     * temperature and engine load.
     */
    private static final String[] DEFAULT_FAV_COMMANDS = {"010C", "010D", "0105", "0104"};

    /**
     * Common rows whose car belongs to the user (or to nobody) and matches the car state filter
     * of DatabaseProvider.getCarStateSelection.
     */
    private static final String USER_CARS_SELECTION = "(" + CarEntry.COLUMN_NAME_USER_ID + " IS NULL OR "
            + CarEntry.COLUMN_NAME_USER_ID + " = '' OR " + CarEntry.COLUMN_NAME_USER_ID + " = ?)";

    /**
     * Every method reaches the provider through this one call.
     */
    private static ContentResolver resolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * Accepts null and already closed cursors, so callers can close on every path without their
     * own checks.
     */
    public static void closeCursor(@Nullable Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Both 0 and the app's all-cars id -1 (the blank car that heads the car spinners) mean all cars.
     */
    private static boolean isAllCars(long carId) {
        // This decides whether the car filter is dropped in the per-type counts, the statistic
        // URIs and the interval selections. Elsewhere the car id is matched as given.
        return carId == 0 || carId == -1;
    }

    /**
     * A failed insert gives a null URI and so -1. Otherwise the last path segment is the id, so
     * ".../42" gives 42.
     */
    private static long idOf(@Nullable Uri uri) {
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Splits a comma-separated column list as it is, so any spaces around the commas stay part of
     * the names.
     */
    private static String[] columns(String names) {
        return names.split(",");
    }

    /**
     * Turns each value into its String.valueOf text for selectionArgs; for example args(42L,
     * "FUELING") gives {"42", "FUELING"}. A null becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * ORDER BY with an optional LIMIT/OFFSET, which SQLiteQueryBuilder appends after the sort
     * order. sortBy falls back to defaultSort.
     */
    private static String sortOrder(@Nullable String sortBy, @Nullable String sortMode, String defaultSort,
                                    @Nullable Integer offset, @Nullable Integer limit) {
        // Example: sortOrder(null, "DESC", "date", 20, 10) gives "date DESC LIMIT 10 OFFSET 20".
        // An offset without a limit is dropped.
        StringBuilder sb = new StringBuilder(sortBy != null ? sortBy : defaultSort);
        if (sortMode != null) {
            sb.append(" ").append(sortMode);
        }
        if (limit != null) {
            sb.append(" LIMIT ").append(limit.intValue());
            if (offset != null) {
                sb.append(" OFFSET ").append(offset.intValue());
            }
        }
        return sb.toString();
    }

    /**
     * A null or empty user maps to DatabaseProvider.ARG_NO_USER, so the user segment of a reminder
     * URI always has text.
     */
    private static String userIdSegment(@Nullable String userId) {
        return userId == null || userId.isEmpty() ? DatabaseProvider.ARG_NO_USER : userId;
    }

    /**
     * A null filter from the provider means no state condition, so nothing is appended. Otherwise
     * the filter is added in parentheses after AND.
     */
    private static String carStateSelection(int state) {
        String selection = DatabaseProvider.getCarStateSelection(String.valueOf(state));
        return selection == null ? "" : " AND (" + selection + ")";
    }

    /**
     * The subquery carries the single ? of USER_CARS_SELECTION, so the user id must be the first
     * selection argument of any query that uses it.
     */
    private static String userCarsSubQuery(int state) {
        return "(SELECT " + CarEntry._ID + " FROM " + CarEntry.CAR_TABLE_NAME + " WHERE "
                + USER_CARS_SELECTION + carStateSelection(state) + ")";
    }

    /**
     * A null location leaves both columns out. An update then keeps the stored values, and an
     * insert leaves them to the table's defaults.
     */
    private static void putLatLng(ContentValues cv, String latColumn, String lonColumn, @Nullable LatLng latLng) {
        if (latLng != null) {
            cv.put(latColumn, latLng.latitude);
            cv.put(lonColumn, latLng.longitude);
        }
    }

    /**
     * Reads the first column of the first row. No cursor, no row, or an SQL NULL all give
     * defaultValue. Callers pass -1 to mean "no row"; for example MAX over an empty table yields
     * NULL and so -1.
     */
    private static long queryLong(Context context, Uri uri, String column, String selection, String[] selectionArgs,
                                  String sortOrder, long defaultValue) {
        long result = defaultValue;
        Cursor c = resolver(context).query(uri, new String[]{column}, selection, selectionArgs, sortOrder);
        if (c != null && c.moveToFirst() && !c.isNull(0)) {
            result = c.getLong(0);
        }
        closeCursor(c);
        return result;
    }

    private static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The projection is the provider's COUNT aggregate. With no cursor the count is 0.
        return (int) queryLong(context, uri, DatabaseProvider.AG_FUNC_COUNT, selection, selectionArgs, null, 0);
    }

    private static void print(Context context, Uri uri, String name) {
        // Dumps every column of every row to the debug log, then closes the cursor.
        Cursor c = resolver(context).query(uri, null, null, null, null);
        Logger.debug(context, TAG, name + " " + DatabaseUtils.dumpCursorToString(c));
        closeCursor(c);
    }

    // ---------------------------------------------------------------- cars

    private static ContentValues carValues(Car car) {
        // Holds only the car's own description. Remote id, sync flag, edit time, state and user
        // are added by the callers, so insert and update can share this without touching those
        // columns. Brand, model, year, engine, protocol and VIN must all be set on the car,
        // because each is read directly.
        ContentValues cv = new ContentValues();
        cv.put(CarEntry.COLUMN_NAME_BRAND, car.getBrand().getName());
        cv.put(CarEntry.COLUMN_NAME_BRAND_ID, car.getBrand().getId());
        cv.put(CarEntry.COLUMN_NAME_MODEL, car.getModel().getName());
        cv.put(CarEntry.COLUMN_NAME_MODEL_ID, car.getModel().getId());
        cv.put(CarEntry.COLUMN_NAME_YEAR, car.getYear().getYear());
        cv.put(CarEntry.COLUMN_NAME_YEAR_ID, car.getYear().getId());
        cv.put(CarEntry.COLUMN_NAME_EFFICIENCY, car.getEfficiency());
        cv.put(CarEntry.COLUMN_NAME_ENGINE_ID, car.getEngine().getId());
        cv.put(CarEntry.COLUMN_NAME_ENGINE_VOLUME, car.getEngine().getDisplacement());
        cv.put(CarEntry.COLUMN_NAME_ENGINE_FUEL_TYPE, car.getEngine().getFuelType());
        cv.put(CarEntry.COLUMN_NAME_ENGINE_NAME, car.getEngine().getName());
        cv.put(CarEntry.COLUMN_NAME_COMMENTS, car.getComments());
        cv.put(CarEntry.COLUMN_NAME_PIDS, car.getPids());
        putProtocol(cv, car.getProtocol());
        putVinCode(cv, car.getVinCode());
        return cv;
    }

    private static void putProtocol(ContentValues cv, Protocol protocol) {
        // All protocol columns are written together, so updateCarProtocol and carValues store the
        // same set.
        cv.put(CarEntry.COLUMN_NAME_PROTOCOL_TYPE, protocol.getType());
        cv.put(CarEntry.COLUMN_NAME_PROTOCOL_INIT, protocol.getInit());
        cv.put(CarEntry.COLUMN_NAME_PROTOCOL_INIT_MODE, protocol.getInitMode());
        cv.put(CarEntry.COLUMN_NAME_PROTOCOL_INIT_STRING, protocol.getInitString());
        cv.put(CarEntry.COLUMN_NAME_PROTOCOL_DEFAULT, protocol.getDefaultProtocol());
    }

    private static void putVinCode(ContentValues cv, VinCode vinCode) {
        cv.put(CarEntry.COLUMN_NAME_VIN_CODE, vinCode.getCode());
        // The editable flag is stored as 1 or 0.
        cv.put(CarEntry.COLUMN_NAME_VIN_CODE_IS_EDITABLE, vinCode.isEditable() ? 1 : 0);
    }

    private static int updateCar(Context context, long carId, ContentValues cv) {
        // Returns the number of rows changed, which is 0 when no car has the id. Every car setter
        // below updates the Car object only when this is above 0, so the object and the row stay
        // alike.
        return resolver(context).update(DatabaseProvider.CONTENT_URI_CAR_TABLE, cv,
                CarEntry._ID + " = ?", args(carId));
    }

    /**
     * Like DatabaseHelper's insertCar, a new car starts unsynced, not deleted and without a user.
     * The car gets the new row id (-1 when the insert fails).
     */
    public static long insertRecordCar(Context context, Car car) {
        ContentValues cv = carValues(car);
        long now = System.currentTimeMillis();
        // Remote id and sync flag both start at 0; setCarUser fills in the remote id and user
        // later.
        cv.put(CarEntry.COLUMN_NAME_REMOTE_ID, 0);
        cv.put(CarEntry.COLUMN_NAME_IS_REMOTE_SYNC, 0);
        cv.put(CarEntry.COLUMN_NAME_EDIT_TIME, now);
        cv.put(CarEntry.COLUMN_NAME_STATE, Car.STATE_DEFAULT);
        cv.put(CarEntry.COLUMN_NAME_USER_ID, "");
        // The Car object takes the id even when it is -1, so a caller can see a failed insert on
        // the car itself.
        long id = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_CAR_TABLE, cv));
        car.setId(id);
        car.setUpdateTime(now);
        return id;
    }

    /**
     * Writes the car's own data and marks it as changed locally (not synced); the remote id, user
     * and state are left to setCarUser and setCarState. Returns the number of updated rows.
     */
    public static long updateRecordCar(Context context, Car car) {
        ContentValues cv = carValues(car);
        long now = System.currentTimeMillis();
        cv.put(CarEntry.COLUMN_NAME_IS_REMOTE_SYNC, 0);
        cv.put(CarEntry.COLUMN_NAME_EDIT_TIME, now);
        // The Car object records the local edit only when a row changed; otherwise it stays as it
        // was.
        int count = updateCar(context, car.getId(), cv);
        if (count > 0) {
            car.setSynced(false);
            car.setUpdateTime(now);
        }
        return count;
    }

    public static boolean setCarState(Context context, Car car, int state, boolean isSynced) {
        ContentValues cv = new ContentValues();
        long now = System.currentTimeMillis();
        cv.put(CarEntry.COLUMN_NAME_STATE, state);
        cv.put(CarEntry.COLUMN_NAME_IS_REMOTE_SYNC, isSynced ? 1 : 0);
        cv.put(CarEntry.COLUMN_NAME_EDIT_TIME, now);
        // State, sync flag and edit time change together, both in the row and in the Car.
        boolean updated = updateCar(context, car.getId(), cv) > 0;
        if (updated) {
            car.setState(state);
            car.setSynced(isSynced);
            car.setUpdateTime(now);
        }
        return updated;
    }

    /**
     * Unlike setCarState, this writes no edit time. Only remote id, user and sync flag change.
     */
    public static void setCarUser(Context context, Car car, long remoteCarId, String userId, boolean isSynced) {
        ContentValues cv = new ContentValues();
        cv.put(CarEntry.COLUMN_NAME_REMOTE_ID, remoteCarId);
        cv.put(CarEntry.COLUMN_NAME_USER_ID, userId);
        cv.put(CarEntry.COLUMN_NAME_IS_REMOTE_SYNC, isSynced ? 1 : 0);
        if (updateCar(context, car.getId(), cv) > 0) {
            car.setRemoteId(remoteCarId);
            car.setUserId(userId);
            car.setSynced(isSynced);
        }
    }

    /**
     * The protocol, PID and VIN updates below change only their own columns. They set neither the
     * sync flag nor the edit time, and the Car follows only when the row existed.
     */
    public static void updateCarProtocol(Context context, Car car, Protocol protocol) {
        ContentValues cv = new ContentValues();
        putProtocol(cv, protocol);
        if (updateCar(context, car.getId(), cv) > 0) {
            car.setProtocol(protocol);
        }
    }

    public static void updateCarPids(Context context, Car car, String pids) {
        ContentValues cv = new ContentValues();
        cv.put(CarEntry.COLUMN_NAME_PIDS, pids);
        if (updateCar(context, car.getId(), cv) > 0) {
            car.setPids(pids);
        }
    }

    public static void updateCarVinCode(Context context, Car car, VinCode vinCode) {
        ContentValues cv = new ContentValues();
        putVinCode(cv, vinCode);
        if (updateCar(context, car.getId(), cv) > 0) {
            car.setVinCode(vinCode);
        }
    }

    /**
     * Columns in CarEntry.getColumnNames() order, which DbPojoFetcher reads by position.
     */
    public static Cursor getCarById(Context context, long carId) {
        return resolver(context).query(DatabaseProvider.CONTENT_URI_CAR_TABLE, columns(CarEntry.getColumnNames()),
                CarEntry._ID + " = ?", args(carId), null);
    }

    /**
     * Cars of the user plus cars of nobody (with a null user: the cars of every account), filtered
     * by the DbPojoFetcher.CAR_STATE_* value.
     */
    public static Cursor getAllCars(Context context, @Nullable String userId, int state) {
        // With a null user the selection is "1", which matches every row, and no argument is
        // bound. With a user, the one ? of USER_CARS_SELECTION takes the user id. In both cases
        // the state filter is appended and rows come ordered by id.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_CAR_TABLE, columns(CarEntry.getColumnNames()),
                (userId == null ? "1" : USER_CARS_SELECTION) + carStateSelection(state),
                userId == null ? null : new String[]{userId}, CarEntry._ID);
    }

    public static void printAllCars(Context context) {
        print(context, DatabaseProvider.CONTENT_URI_CAR_TABLE, "cars");
    }

    // ---------------------------------------------------------------- users

    public static Cursor getUserByUid(Context context, String userId) {
        // Returns all columns of the user rows with that id.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_USER_TABLE, null,
                UserContract.Entry.COL_USER_ID + " = ?", new String[]{userId}, null);
    }

    public static void printAllUsers(Context context) {
        print(context, DatabaseProvider.CONTENT_URI_USER_TABLE, "users");
    }

    // ---------------------------------------------------------------- sessions

    public static long getLastSessionID(Context context) {
        // Gives -1 when there is no session yet, since MAX over no rows is NULL.
        return queryLong(context, DatabaseProvider.CONTENT_URI_SESSION_TABLE, "MAX(" + SessionEntry.COL_ID + ")",
                null, null, null, -1);
    }

    /**
     * The last session started at or before the time; for older times the first session, so the
     * id always references an existing row.
     */
    public static long getSessionIDForTime(Context context, long time) {
        // Example: sessions 1 and 2 started at 100 and 200. Time 150 gives 1 and time 250 gives 2.
        // Time 50 finds nothing at or before it and falls back to MIN(id), which is again 1. With
        // no sessions at all, both lookups give -1.
        long id = queryLong(context, DatabaseProvider.CONTENT_URI_SESSION_TABLE, SessionEntry.COL_ID,
                SessionEntry.COL_START_TIME + " <= ?", args(time),
                SessionEntry.COL_START_TIME + " DESC LIMIT 1", -1);
        if (id == -1) {
            id = queryLong(context, DatabaseProvider.CONTENT_URI_SESSION_TABLE, "MIN(" + SessionEntry.COL_ID + ")",
                    null, null, null, -1);
        }
        return id;
    }

    /**
     * Only the start is written here; updateSessionRecord adds the stop values later. Returns the
     * new id, or -1 when the insert fails.
     */
    public static long insertNewSessionRow(Context context, long startTime, @Nullable LatLng startLoc) {
        ContentValues cv = new ContentValues();
        cv.put(SessionEntry.COL_START_TIME, startTime);
        putLatLng(cv, SessionEntry.COL_START_LATITUDE, SessionEntry.COL_START_LONGITUDE, startLoc);
        return idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_SESSION_TABLE, cv));
    }

    public static void updateSessionRecord(Context context, long sessionId, long stopTime, String cause,
                                           int lastStatus, @Nullable LatLng stopLoc) {
        ContentValues cv = new ContentValues();
        cv.put(SessionEntry.COL_STOP_TIME, stopTime);
        cv.put(SessionEntry.COL_CAUSE, cause);
        cv.put(SessionEntry.COL_LAST_STATUS, lastStatus);
        putLatLng(cv, SessionEntry.COL_STOP_LATITUDE, SessionEntry.COL_STOP_LONGITUDE, stopLoc);
        // The row is found by its id. A null stop location keeps the stored coordinates.
        resolver(context).update(DatabaseProvider.CONTENT_URI_SESSION_TABLE, cv,
                SessionEntry.COL_ID + " = ?", args(sessionId));
    }

    // ---------------------------------------------------------------- common table

    /**
     * A new journal file: the row is opened at the given time in the session of that time. With
     * no car the default car is used, as in the file header.
     */
    public static long onConnected(Context context, long time, @Nullable LatLng startLoc, String fileType,
                                   String filePath, String description, @Nullable Long carId,
                                   String fileSource, int fileVersion) {
        // The row starts and stops at the same time with no stop location, until onDisconnected
        // sets the stop values. The session is the one that was running at that time.
        return insertRecordCommonTable(context, getSessionIDForTime(context, time), fileType, time, startLoc,
                time, null, filePath, description,
                carId != null ? carId : CarUtils.getDefaultCarId(context), fileSource, fileVersion);
    }

    /**
     * Stores the type as its enum name, the same text every query here filters on. The string
     * given to onConnected should therefore be such a name too.
     */
    public static void onDisconnected(Context context, long commonId, long stopTime, @Nullable LatLng stopLoc,
                                      Journal.FileType fileType, String filePath, String description) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_STOP_TIMESTAMP, stopTime);
        putLatLng(cv, CommonTableEntry.COL_STOP_LATITUDE, CommonTableEntry.COL_STOP_LONGITUDE, stopLoc);
        cv.put(CommonTableEntry.COL_FILE_TYPE, fileType.name());
        cv.put(CommonTableEntry.COL_FILE_PATH, filePath);
        cv.put(CommonTableEntry.COL_DESCRIPTION, description);
        updateCommonRow(context, commonId, cv);
    }

    public static long insertRecordCommonTable(Context context, long sessionId, String fileType, long startTime,
                                               @Nullable LatLng startLoc, String filePath, String description,
                                               long carId, String fileSource, int fileVersion) {
        // Start and stop are the same moment, with no stop location.
        return insertRecordCommonTable(context, sessionId, fileType, startTime, startLoc, startTime, null,
                filePath, description, carId, fileSource, fileVersion);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public static long insertRecordCommonTable(Context context, long sessionId, String fileType, long startTime,
                                               @Nullable LatLng startLoc, long stopTime, @Nullable LatLng stopLoc,
                                               String filePath, String description, long carId,
                                               String fileSource, int fileVersion) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_SESSION_ID, sessionId);
        cv.put(CommonTableEntry.COL_FILE_TYPE, fileType);
        cv.put(CommonTableEntry.COL_START_TIMESTAMP, startTime);
        putLatLng(cv, CommonTableEntry.COL_START_LATITUDE, CommonTableEntry.COL_START_LONGITUDE, startLoc);
        cv.put(CommonTableEntry.COL_STOP_TIMESTAMP, stopTime);
        putLatLng(cv, CommonTableEntry.COL_STOP_LATITUDE, CommonTableEntry.COL_STOP_LONGITUDE, stopLoc);
        cv.put(CommonTableEntry.COL_FILE_PATH, filePath);
        cv.put(CommonTableEntry.COL_DESCRIPTION, description);
        // A new row starts with sync state CommonPojo.STATE_DEFAULT and last read 0, whatever the
        // caller has.
        cv.put(CommonTableEntry.COL_PROFILE_SYNC, CommonPojo.STATE_DEFAULT);
        cv.put(CommonTableEntry.COL_CAR_ID, carId);
        cv.put(CommonTableEntry.COL_LAST_READ, 0);
        cv.put(CommonTableEntry.COL_FILE_SOURCE, fileSource);
        cv.put(CommonTableEntry.COL_FILE_VERSION, fileVersion);
        return idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_COMMON_TABLE, cv));
    }

    /**
     * Returns the number of rows changed; syncFile uses it to decide whether to update the POJO.
     */
    private static int updateCommonRow(Context context, long commonId, ContentValues cv) {
        return resolver(context).update(DatabaseProvider.CONTENT_URI_COMMON_TABLE, cv,
                CommonTableEntry._ID + " = ?", args(commonId));
    }

    /**
     * Moves the row to the time (and place) of the record written into its file.
     */
    public static void updateCommonTable(Context context, long commonId, long sessionId, long time,
                                         @Nullable LatLng position, String description) {
        // Stop time, car and file path stay as they were; only session, start and description
        // move.
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_SESSION_ID, sessionId);
        cv.put(CommonTableEntry.COL_START_TIMESTAMP, time);
        putLatLng(cv, CommonTableEntry.COL_START_LATITUDE, CommonTableEntry.COL_START_LONGITUDE, position);
        cv.put(CommonTableEntry.COL_DESCRIPTION, description);
        updateCommonRow(context, commonId, cv);
    }

    /**
     * Custom economy: the trip from place A to place B of the given car.
     */
    public static void updateCommonTable(Context context, long commonId, long sessionId, long startTime,
                                         @Nullable LatLng startLoc, long stopTime, @Nullable LatLng stopLoc,
                                         long carId) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_SESSION_ID, sessionId);
        cv.put(CommonTableEntry.COL_START_TIMESTAMP, startTime);
        putLatLng(cv, CommonTableEntry.COL_START_LATITUDE, CommonTableEntry.COL_START_LONGITUDE, startLoc);
        cv.put(CommonTableEntry.COL_STOP_TIMESTAMP, stopTime);
        putLatLng(cv, CommonTableEntry.COL_STOP_LATITUDE, CommonTableEntry.COL_STOP_LONGITUDE, stopLoc);
        // Here the car changes too, while description and file path are kept.
        cv.put(CommonTableEntry.COL_CAR_ID, carId);
        updateCommonRow(context, commonId, cv);
    }

    public static void updateLastReadValueCommonTable(Context context, long commonId, long time) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_LAST_READ, time);
        updateCommonRow(context, commonId, cv);
    }

    /**
     * Every row with this file path gets the car, not just the first one.
     */
    public static void updateRecordCommonTableCarId(Context context, String filePath, long carId) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_CAR_ID, carId);
        resolver(context).update(DatabaseProvider.CONTENT_URI_COMMON_TABLE, cv,
                CommonTableEntry.COL_FILE_PATH + " = ?", new String[]{filePath});
    }

    public static void syncFile(Context context, CommonPojo commonPojo, int syncState) {
        ContentValues cv = new ContentValues();
        cv.put(CommonTableEntry.COL_PROFILE_SYNC, syncState);
        // The POJO's sync state follows the row only when the row existed.
        if (updateCommonRow(context, commonPojo.getId(), cv) > 0) {
            commonPojo.setSyncState(syncState);
        }
    }

    /**
     * The type tables reference the common row with ON DELETE CASCADE, so their rows go too.
     */
    public static void deleteRecordCommonTable(Context context, String filePath) {
        resolver(context).delete(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                CommonTableEntry.COL_FILE_PATH + " = ?", new String[]{filePath});
    }

    /**
     * A null type deletes every row.
     */
    public static void deleteAllCommonTable(Context context, @Nullable Journal.FileType fileType) {
        if (fileType == null) {
            // Passing no selection deletes every common row.
            resolver(context).delete(DatabaseProvider.CONTENT_URI_COMMON_TABLE, null, null);
        } else {
            resolver(context).delete(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                    CommonTableEntry.COL_FILE_TYPE + " = ?", new String[]{fileType.name()});
        }
    }

    /**
     * Columns in CommonTableEntry.getColumnNames() order, which DbPojoFetcher reads by position.
     */
    private static Cursor queryCommon(Context context, String selection, String[] selectionArgs) {
        // Newest first by start time, for every query built on this helper.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                columns(CommonTableEntry.getColumnNames()), selection, selectionArgs,
                CommonTableEntry.COL_START_TIMESTAMP + " DESC");
    }

    public static Cursor getCommonDataById(Context context, long id) {
        return queryCommon(context, CommonTableEntry._ID + " = ?", args(id));
    }

    /**
     * Rows of the car, of one type or (null) of every type.
     */
    public static Cursor getCommonData(Context context, @Nullable Journal.FileType fileType, long carId) {
        if (fileType == null) {
            // The car id is matched literally here. 0 and -1 select only rows stored with that id,
            // unlike the statistic and count queries.
            return queryCommon(context, CommonTableEntry.COL_CAR_ID + " = ?", args(carId));
        }
        return queryCommon(context, CommonTableEntry.COL_CAR_ID + " = ? AND " + CommonTableEntry.COL_FILE_TYPE + " = ?",
                args(carId, fileType.name()));
    }

    /**
     * Rows of the user's cars (and cars of nobody) in the given car state.
     */
    public static Cursor getCommonData(Context context, @Nullable Journal.FileType fileType, @Nullable String userId, int state) {
        String selection = CommonTableEntry.COL_CAR_ID + " IN " + userCarsSubQuery(state);
        // A null user binds "". USER_CARS_SELECTION matches that through its NULL and empty
        // checks, so only cars without a user are included. This differs from getAllCars, where a
        // null user means every car.
        String user = userId == null ? "" : userId;
        if (fileType == null) {
            return queryCommon(context, selection, new String[]{user});
        }
        return queryCommon(context, selection + " AND " + CommonTableEntry.COL_FILE_TYPE + " = ?",
                new String[]{user, fileType.name()});
    }

    public static int getCommonDataCount(Context context, long carId) {
        return count(context, DatabaseProvider.CONTENT_URI_COMMON_TABLE, CommonTableEntry.COL_CAR_ID + " = ?", args(carId));
    }

    /**
     * Id of the newest row of the type for the car that started before the time, -1 if none.
     */
    public static long getIdOfNewestFileFromCommon(Context context, Journal.FileType fileType, long carId, long time) {
        // Start times must be strictly before the time. The sort order carries LIMIT 1, so only
        // the newest id is read.
        return queryLong(context, DatabaseProvider.CONTENT_URI_COMMON_TABLE, CommonTableEntry._ID,
                CommonTableEntry.COL_FILE_TYPE + " = ? AND " + CommonTableEntry.COL_CAR_ID + " = ? AND "
                        + CommonTableEntry.COL_START_TIMESTAMP + " < ?",
                args(fileType.name(), carId, time), CommonTableEntry.COL_START_TIMESTAMP + " DESC LIMIT 1", -1);
    }

    /**
     * Counts per file type for the car (0 or -1 = all cars) in the time range, as columns file_type and
     * COUNT(*).
     */
    public static Cursor getCommonFilesCountPerType(Context context, @Nullable Journal.FileType[] fileTypes, long carId,
                                                    long start, long end) {
        // Example: types {A, B} for car 5 give "start > ? AND start < ? AND car = ? AND type IN
        // (?,?)" with args {start, end, "5", "A", "B"}. Arguments are added in the same order as
        // their placeholders. Both time bounds are exclusive.
        List<String> selectionArgs = new ArrayList<>();
        StringBuilder selection = new StringBuilder(CommonTableEntry.COL_START_TIMESTAMP + " > ? AND "
                + CommonTableEntry.COL_START_TIMESTAMP + " < ?");
        selectionArgs.add(String.valueOf(start));
        selectionArgs.add(String.valueOf(end));
        if (!isAllCars(carId)) {
            selection.append(" AND " + CommonTableEntry.COL_CAR_ID + " = ?");
            selectionArgs.add(String.valueOf(carId));
        }
        // A null or empty type array leaves out the type filter, so every type is counted.
        if (fileTypes != null && fileTypes.length > 0) {
            String[] marks = new String[fileTypes.length];
            for (int i = 0; i < fileTypes.length; i++) {
                marks[i] = "?";
                selectionArgs.add(fileTypes[i].name());
            }
            selection.append(" AND " + CommonTableEntry.COL_FILE_TYPE + " IN (").append(TextUtils.join(",", marks)).append(")");
        }
        // The group-by column is passed as a path segment after SUFFIX_FOR_GROUP_BY. The
        // projection asks for the type and the provider's COUNT aggregate, one row per type.
        Uri uri = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                DatabaseProvider.SUFFIX_FOR_GROUP_BY + "/" + CommonTableEntry.COL_FILE_TYPE);
        return resolver(context).query(uri, new String[]{CommonTableEntry.COL_FILE_TYPE, DatabaseProvider.AG_FUNC_COUNT},
                selection.toString(), selectionArgs.toArray(new String[0]), null);
    }

    // ---------------------------------------------------------------- records

    private static Cursor queryRecords(Context context, Uri uri, String columnNames, String defaultSort,
                                       @Nullable Integer offset, @Nullable Integer limit,
                                       @Nullable String sortBy, @Nullable String sortMode) {
        // There is no selection, so these lists hold rows of every car, shaped only by sort, limit
        // and offset.
        return resolver(context).query(uri, columns(columnNames), null, null,
                sortOrder(sortBy, sortMode, defaultSort, offset, limit));
    }

    public static Cursor getAccelerationData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                             @Nullable String sortBy, @Nullable String sortMode) {
        return queryRecords(context, DatabaseProvider.CONTENT_URI_ACCELERATION, AccelerationEntry.getColumnNames(),
                AccelerationEntry.COLUMN_NAME_DATE, offset, limit, sortBy, sortMode);
    }

    public static Cursor getFuelingData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                        @Nullable String sortBy, @Nullable String sortMode) {
        return queryRecords(context, DatabaseProvider.CONTENT_URI_FUELING_TABLE, FuelingEntry.getColumnNames(),
                FuelingEntry.COLUMN_NAME_DATE, offset, limit, sortBy, sortMode);
    }

    public static Cursor getMaintenanceData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                            @Nullable String sortBy, @Nullable String sortMode) {
        return queryRecords(context, DatabaseProvider.CONTENT_URI_MAINTENANCE_TABLE, MaintenanceEntry.getColumnNames(),
                MaintenanceEntry.COLUMN_NAME_DATE, offset, limit, sortBy, sortMode);
    }

    public static Cursor getTroubleCodesData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                             @Nullable String sortBy, @Nullable String sortMode) {
        return queryRecords(context, DatabaseProvider.CONTENT_URI_TCODE_TABLE, TroubleCodesEntry.getColumnNames(),
                TroubleCodesEntry.COL_TIME, offset, limit, sortBy, sortMode);
    }

    public static Cursor getEconomyData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                        @Nullable String sortBy, @Nullable String sortMode) {
        // Unlike the other record lists, economy rows are queried with every column, through a
        // null projection.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_ECONOMY_TABLE, null, null, null,
                sortOrder(sortBy, sortMode, EconomyEntry.COLUMN_NAME_DATE, offset, limit));
    }

    public static Cursor getWayData(Context context, @Nullable Integer offset, @Nullable Integer limit,
                                    @Nullable String sortBy, @Nullable String sortMode) {
        return queryRecords(context, DatabaseProvider.CONTENT_URI_WAY_TABLE, WayEntry.getColumnNames(),
                WayEntry.COL_TIME, offset, limit, sortBy, sortMode);
    }

    public static Cursor getDetailCodesByTroubleCodeId(Context context, long troubleCodeId) {
        return resolver(context).query(DatabaseProvider.CONTENT_URI_DCODE_TABLE, columns(DetailCodesEntry.getColumnNames()),
                DetailCodesEntry.COL_TROUBLE_CODE_TABLE_ID + " = ?", args(troubleCodeId), DetailCodesEntry._ID);
    }

    public static Cursor getCommandsByWayId(Context context, long wayId) {
        // Commands come back in id order; insertRecordWay inserts them in array order.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_WAY_COMMANDS_TABLE, columns(WayCommandsEntry.getColumnNames()),
                WayCommandsEntry.COL_WAY_TABLE_ID + " = ?", args(wayId), WayCommandsEntry._ID);
    }

    /**
     * Returns the fueling row id, or -1 when the insert fails.
     */
    public static long insertFueling(Context context, FuelingRecordItem item, long commonId) {
        ContentValues cv = new ContentValues();
        cv.put(FuelingEntry.COLUMN_NAME_NAME, item.getName());
        cv.put(FuelingEntry.COLUMN_NAME_ADDRESS, item.getAddress());
        cv.put(FuelingEntry.COLUMN_NAME_LATITUDE, item.getLatitude());
        cv.put(FuelingEntry.COLUMN_NAME_LONGITUDE, item.getLongitude());
        cv.put(FuelingEntry.COLUMN_NAME_FUEL_TYPE, item.getFuelType());
        cv.put(FuelingEntry.COLUMN_NAME_VOLUME, item.getLiterCount());
        cv.put(FuelingEntry.COLUMN_NAME_LITER_PRICE, item.getLiterPrice());
        cv.put(FuelingEntry.COLUMN_NAME_CURRENCY, item.getCurrency());
        // The full-tank flag is stored as 1 or 0, and commonId links the row to its journal file
        // row.
        cv.put(FuelingEntry.COLUMN_NAME_IS_FULL_TANK, item.isFullTank() ? 1 : 0);
        cv.put(FuelingEntry.COLUMN_NAME_MILEAGE, item.getMileage());
        cv.put(FuelingEntry.COLUMN_NAME_DATE, item.getDate());
        cv.put(FuelingEntry.COLUMN_NAME_COMM_TABLE_ID, commonId);
        return idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_FUELING_TABLE, cv));
    }

    @Nullable
    public static FuelingRecordItem getFuelingRecordByCommonId(Context context, long commonId) {
        FuelingRecordItem item = null;
        Cursor c = resolver(context).query(DatabaseProvider.CONTENT_URI_FUELING_TABLE, columns(FuelingEntry.getColumnNames()),
                FuelingEntry.COLUMN_NAME_COMM_TABLE_ID + " = ?", args(commonId), null);
        // Only the first matching row is read. FuelingRecordItem builds itself from the cursor,
        // whose columns are in FuelingEntry.getColumnNames() order.
        if (c != null && c.moveToFirst()) {
            item = new FuelingRecordItem(c);
        }
        closeCursor(c);
        return item;
    }

    /**
     * Saves the maintenance row (price and count summed from its services) and one expenses
     * history row per service, under the SERVICE type of that name (added if new). Returns the
     * maintenance row id, or -1 when the insert fails.
     */
    public static long insertMaintenanceAndHisServices(Context context, MaintenanceRecordItem item, long commonId) {
        List<MaintenanceServiceItem> services = item.getMaintenanceServiceList();
        double price = 0;
        // Example: services priced 30.5 and 12 give price 42.5 and count 2. A null list gives 0
        // and 0, and no history rows.
        if (services != null) {
            for (MaintenanceServiceItem service : services) {
                price += service.getPrice();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put(MaintenanceEntry.COLUMN_NAME_NAME, item.getName());
        cv.put(MaintenanceEntry.COLUMN_NAME_ADDRESS, item.getAddress());
        cv.put(MaintenanceEntry.COLUMN_NAME_LATITUDE, item.getLatitude());
        cv.put(MaintenanceEntry.COLUMN_NAME_LONGITUDE, item.getLongitude());
        cv.put(MaintenanceEntry.COLUMN_NAME_PRICE, price);
        cv.put(MaintenanceEntry.COLUMN_NAME_SERVICE_COUNT, services == null ? 0 : services.size());
        cv.put(MaintenanceEntry.COLUMN_NAME_MILEAGE, item.getMileage());
        cv.put(MaintenanceEntry.COLUMN_NAME_DATE, item.getMaintenanceDate());
        cv.put(MaintenanceEntry.COLUMN_NAME_COMM_TABLE_ID, commonId);
        cv.put(MaintenanceEntry.COL_CURRENCY, item.getCurrency());
        // History rows are written only when the maintenance row exists, because each one stores
        // its id. They are inserted one by one after it.
        long id = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_MAINTENANCE_TABLE, cv));
        if (id != -1 && services != null) {
            for (MaintenanceServiceItem service : services) {
                // The service name picks or creates its SERVICE type. The type is dated with the
                // record's date, and getExpensesTypesForEditing treats only date 0 as built-in.
                long typeId = checkAndInsertNewExpType(context, ExpensesCategory.SERVICE,
                        service.getServiceDescription(), item.getMaintenanceDate());
                ContentValues history = new ContentValues();
                history.put(ExpensesHistoryContract.Entry.COL_TYPE_ID, typeId);
                history.put(ExpensesHistoryContract.Entry.COL_MAINTENANCE_ID, id);
                // The car comes from the item's carId, a transient field, so it must be set before
                // saving. fromString and the value constructor both set it.
                history.put(ExpensesHistoryContract.Entry.COL_FK_CAR_ID, item.getCarId());
                history.put(ExpensesHistoryContract.Entry.COL_LAST_COST, service.getPrice());
                history.put(ExpensesHistoryContract.Entry.COL_ODOMETER, item.getMileage());
                history.put(ExpensesHistoryContract.Entry.COL_DATE, item.getMaintenanceDate());
                history.put(ExpensesHistoryContract.Entry.COL_DESCRIPTION, service.getServiceDescriptionNotName());
                history.put(ExpensesHistoryContract.Entry.COL_CURRENCY, item.getCurrency());
                resolver(context).insert(DatabaseProvider.CONTENT_URI_EXPENSES_HISTORY_TABLE, history);
            }
        }
        return id;
    }

    @Nullable
    public static String getMaintenanceOdometerByCommonId(Context context, long commonId) {
        String odometer = null;
        Cursor c = resolver(context).query(DatabaseProvider.CONTENT_URI_MAINTENANCE_TABLE,
                new String[]{MaintenanceEntry.COLUMN_NAME_MILEAGE},
                MaintenanceEntry.COLUMN_NAME_COMM_TABLE_ID + " = ?", args(commonId), null);
        if (c != null && c.moveToFirst()) {
            // Returns the mileage as stored text from the first matching row, or null when there
            // is none.
            odometer = c.getString(0);
        }
        closeCursor(c);
        return odometer;
    }

    /**
     * Returns the trouble codes row id, or -1 when the insert fails; each error becomes a detail
     * row.
     */
    public static long insertTroubleCodes(Context context, TroubleCodeItem item, long commonId) {
        ContentValues cv = new ContentValues();
        cv.put(TroubleCodesEntry.COL_TIME, item.getTime());
        cv.put(TroubleCodesEntry.COL_RAW03, item.getRaw03());
        cv.put(TroubleCodesEntry.COL_RAW07, item.getRaw07());
        cv.put(TroubleCodesEntry.COL_COMMON_TABLE_ID, commonId);
        long id = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_TCODE_TABLE, cv));
        // Detail rows need the new row id, so a failed insert writes none. A null error list also
        // writes none.
        if (id != -1 && item.getErrors() != null) {
            for (TroubleCodeItem.Error error : item.getErrors()) {
                ContentValues detail = new ContentValues();
                detail.put(DetailCodesEntry.COL_CODE, error.getCode());
                detail.put(DetailCodesEntry.COL_TYPE, error.getType());
                detail.put(DetailCodesEntry.COL_TROUBLE_CODE_TABLE_ID, id);
                resolver(context).insert(DatabaseProvider.CONTENT_URI_DCODE_TABLE, detail);
            }
        }
        return id;
    }

    /**
     * The economy values are read from the file name
     * ("time duration.MAF=..,Distance=..,Time=..,IsElectroCar=...csv").
     */
    public static void insertRecordEconomy(Context context, String fileName, long commonId) {
        ContentValues cv = new ContentValues();
        // Every value comes from parsing the file name with FileManager, and the sync column
        // starts at 0.
        cv.put(EconomyEntry.COLUMN_NAME_DATE, FileManager.getTripTime(fileName));
        cv.put(EconomyEntry.COLUMN_NAME_DURATION, FileManager.getTripDuration(fileName));
        cv.put(EconomyEntry.COLUMN_NAME_MAF, FileManager.getTripMAF(fileName));
        cv.put(EconomyEntry.COLUMN_NAME_DISTANCE, FileManager.getTripDistance(fileName));
        cv.put(EconomyEntry.COLUMN_NAME_IS_ELECTRO, FileManager.getIsElectro(fileName));
        cv.put(EconomyEntry.COLUMN_LITE_SYNC, 0);
        cv.put(EconomyEntry.COL_COMM_TABLE_ID, commonId);
        resolver(context).insert(DatabaseProvider.CONTENT_URI_ECONOMY_TABLE, cv);
    }

    /**
     * state is EconomyContract.SUCCESSFUL_SYNC or UNSUCCESSFUL_SYNC; the row is found by its time.
     */
    public static void updateEconomySyncState(Context context, long economyTime, int state) {
        ContentValues cv = new ContentValues();
        cv.put(EconomyEntry.COLUMN_LITE_SYNC, state);
        // Every economy row with exactly this date gets the state.
        resolver(context).update(DatabaseProvider.CONTENT_URI_ECONOMY_TABLE, cv,
                EconomyEntry.COLUMN_NAME_DATE + " = ?", args(economyTime));
    }

    public static void printAllEconomy(Context context) {
        print(context, DatabaseProvider.CONTENT_URI_ECONOMY_TABLE, "economy");
    }

    /**
     * Sums over every economy row: {duration, maf, distance}.
     */
    public static double[] getSumOfInfoFromEconomy(Context context) {
        // The array is as long as the provider's sum projection. It stays all zeros when no row
        // comes back.
        double[] result = new double[DatabaseProvider.projArrForSumEconomy.length];
        Cursor c = resolver(context).query(DatabaseProvider.CONTENT_URI_ECONOMY_TABLE,
                DatabaseProvider.projArrForSumEconomy, null, null, null);
        if (c != null && c.moveToFirst()) {
            for (int i = 0; i < result.length; i++) {
                result[i] = c.getDouble(i);
            }
        }
        closeCursor(c);
        return result;
    }

    public static void insertRecordWay(Context context, long time, long duration, String name, String[] commands, long commonId) {
        ContentValues cv = new ContentValues();
        cv.put(WayEntry.COL_TIME, time);
        cv.put(WayEntry.COL_DURATION, duration);
        cv.put(WayEntry.COL_NAME, name);
        cv.put(WayEntry.COL_COMMON_TABLE_ID, commonId);
        // Commands are inserted only after the way row has its id, one row per array element, in
        // array order.
        long wayId = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_WAY_TABLE, cv));
        if (wayId != -1) {
            for (String command : commands) {
                ContentValues commandValues = new ContentValues();
                commandValues.put(WayCommandsEntry.COL_CODE, command);
                commandValues.put(WayCommandsEntry.COL_WAY_TABLE_ID, wayId);
                resolver(context).insert(DatabaseProvider.CONTENT_URI_WAY_COMMANDS_TABLE, commandValues);
            }
        }
    }

    /**
     * Reads the acceleration result from the header of the SRS file (raceType, raceTime,
     * startValue, targetValue); the row is keyed by the header's time.
     */
    public static void insertToAccelerationTable(Context context, String filePath, long commonId) {
        String text = FileManager.readFile(filePath);
        // An unreadable file inserts nothing.
        if (text == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // The numeric tags fall back to 0 when missing. The row's date is the header's time tag.
        cv.put(AccelerationEntry.COLUMN_NAME_DATE, FileManager.getHeaderValueByTag(text, "time:", 0));
        cv.put(AccelerationEntry.COLUMN_NAME_TIME, FileManager.getHeaderValueByTag(text, "raceTime:", 0));
        cv.put(AccelerationEntry.COLUMN_NAME_TEST_ACC_TYPE, FileManager.getHeaderValueByTag(text, "raceType:"));
        cv.put(AccelerationEntry.COLUMN_NAME_START_VALUE, FileManager.getHeaderValueByTag(text, "startValue:", 0));
        cv.put(AccelerationEntry.COLUMN_NAME_TARGET_VALUE, FileManager.getHeaderValueByTag(text, "targetValue:", 0));
        cv.put(AccelerationEntry.COL_COMM_TABLE_ID, commonId);
        resolver(context).insert(DatabaseProvider.CONTENT_URI_ACCELERATION, cv);
    }

    /**
     * Best (smallest) times of the test for this week, this month and all time, 0 where there is
     * none.
     */
    public static long[] getAccelerationStatistic(Context context, String testType, int startValue, int targetValue) {
        Calendar week = Calendar.getInstance();
        // The week window starts on the locale's first day of this week at 00:00, and the month
        // window on the 1st at 00:00. The third window, 0, covers all time. For example, on a
        // Thursday with Monday weeks, the first window begins that Monday at midnight.
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        long[] from = {startOfDay(week), startOfDay(month), 0};
        long[] result = new long[from.length];
        Uri uri = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ACCELERATION,
                DatabaseProvider.SUFIX_FOR_STATISTIC + "/" + DatabaseProvider.SUFIX_FOR_STATISTIC_PER_ALL);
        // Runs one statistic query per window with the same test filters. The result is the first
        // column of the first row, left at 0 when there is no row.
        for (int i = 0; i < from.length; i++) {
            Cursor c = resolver(context).query(uri, null,
                    AccelerationEntry.COLUMN_NAME_TEST_ACC_TYPE + " = ? AND " + AccelerationEntry.COLUMN_NAME_START_VALUE
                            + " = ? AND " + AccelerationEntry.COLUMN_NAME_TARGET_VALUE + " = ? AND "
                            + AccelerationEntry.COLUMN_NAME_DATE + " >= ?",
                    args(testType, startValue, targetValue, from[i]), null);
            if (c != null && c.moveToFirst()) {
                result[i] = c.getLong(0);
            }
            closeCursor(c);
        }
        return result;
    }

    /**
     * Moves the given calendar to midnight of its day and returns that instant. The calendar
     * itself is changed.
     */
    private static long startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- statistics

    private static Uri statisticUri(String suffix, long carId, long start, long end) {
        // Example: carId -1 with start 100 and end 200 gives common/<suffix>/<car suffix>/0/<start
        // suffix>/100/<end suffix>/200. The provider reads the filters from these segments.
        return Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_COMMON_TABLE, suffix
                + "/" + DatabaseProvider.SUFFIX_FOR_INNER_CAR_ID + "/" + (isAllCars(carId) ? 0 : carId)
                + "/" + DatabaseProvider.SUFFIX_FOR_DATE_START + "/" + start
                + "/" + DatabaseProvider.SUFFIX_FOR_DATE_END + "/" + end);
    }

    public static Cursor getMaintenanceStatistics(Context context, long carId, long start, long end) {
        return resolver(context).query(statisticUri(DatabaseProvider.SUFFIX_FOR_STATISTIC_MAINTENANCE, carId, start, end),
                null, null, null, null);
    }

    public static Cursor getFuelingStatistics(Context context, long carId, long start, long end) {
        return resolver(context).query(statisticUri(DatabaseProvider.SUFFIX_FOR_STATISTIC_FUELING, carId, start, end),
                null, null, null, null);
    }

    public static Cursor getEconomyStatistics(Context context, long carId, long start, long end) {
        return resolver(context).query(statisticUri(DatabaseProvider.SUFFIX_FOR_STATISTIC_ECONOMY, carId, start, end),
                null, null, null, null);
    }

    /**
     * Common rows of the car (0 or -1 = all cars) started inside (start, end).
     */
    private static String intervalSelection(long carId) {
        // The placeholders are start, end and then the car, which is the order intervalArgs binds
        // them in. Both bounds are exclusive.
        String selection = CommonTableEntry.COL_START_TIMESTAMP + " > ? AND " + CommonTableEntry.COL_START_TIMESTAMP + " < ?";
        return isAllCars(carId) ? selection : selection + " AND " + CommonTableEntry.COL_CAR_ID + " = ?";
    }

    private static String[] intervalArgs(long carId, long start, long end) {
        // For all cars only the two time arguments are bound, matching the shorter selection.
        return isAllCars(carId) ? args(start, end) : args(start, end, carId);
    }

    public static Cursor getEconomyStatPerDay(Context context, long carId, long start, long end) {
        // Returns per-day economy chart data from the provider's chart suffix, filtered by the
        // interval selection.
        return resolver(context).query(Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                DatabaseProvider.SUFFIX_FOR_CHART_ECONOMY), null, intervalSelection(carId), intervalArgs(carId, start, end), null);
    }

    /**
     * Per-day sums for FUELING or MAINTENANCE; any other type has none and gives null.
     */
    @Nullable
    public static Cursor getExpStatisticPerDay(Context context, Journal.FileType fileType, long carId, long start, long end) {
        String suffix;
        if (fileType == Journal.FileType.FUELING) {
            suffix = DatabaseProvider.SUFFIX_FOR_STATISTIC_FUELING_PER_DAY;
        } else if (fileType == Journal.FileType.MAINTENANCE) {
            suffix = DatabaseProvider.SUFFIX_FOR_STATISTIC_MAINT_PER_DAY;
        } else {
            return null;
        }
        return resolver(context).query(Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_COMMON_TABLE, suffix),
                null, intervalSelection(carId), intervalArgs(carId, start, end), null);
    }

    public static Cursor getStatisticEconomyInterval(Context context, long carId, long start, long end) {
        // The aliases name the two sums COL_SUM_DISTANCE and COL_SUM_MAF, so callers read them by
        // name.
        return resolver(context).query(Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_COMMON_TABLE,
                DatabaseProvider.SUFFIX_FOR_STATISTIC_ECO_INTERVAL),
                new String[]{"SUM(" + EconomyEntry.COLUMN_NAME_DISTANCE + ") AS " + EconomyEntry.COL_SUM_DISTANCE,
                        "SUM(" + EconomyEntry.COLUMN_NAME_MAF + ") AS " + EconomyEntry.COL_SUM_MAF},
                intervalSelection(carId), intervalArgs(carId, start, end), null);
    }

    /**
     * The mileage of the car's newest fueling or maintenance record plus the economy distance
     * driven after it; 0 plus all economy distance when there is no such record.
     */
    public static double getCurrentOdometerValue(Context context, long carId) {
        double odometer = 0;
        long since = 0;
        // Each entry is {uri, mileage column, date column, common id column}. The subquery limits
        // rows to the car's journal files, and empty mileage is skipped.
        String[][] tables = {
                {DatabaseProvider.CONTENT_URI_FUELING_TABLE.toString(), FuelingEntry.COLUMN_NAME_MILEAGE,
                        FuelingEntry.COLUMN_NAME_DATE, FuelingEntry.COLUMN_NAME_COMM_TABLE_ID},
                {DatabaseProvider.CONTENT_URI_MAINTENANCE_TABLE.toString(), MaintenanceEntry.COLUMN_NAME_MILEAGE,
                        MaintenanceEntry.COLUMN_NAME_DATE, MaintenanceEntry.COLUMN_NAME_COMM_TABLE_ID}};
        for (String[] table : tables) {
            Cursor c = resolver(context).query(Uri.parse(table[0]), new String[]{table[1], table[2]},
                    table[1] + " IS NOT NULL AND " + table[1] + " != '' AND " + table[3] + " IN (SELECT "
                            + CommonTableEntry._ID + " FROM " + CommonTableEntry.COMMON_TABLE_NAME + " WHERE "
                            + CommonTableEntry.COL_CAR_ID + " = ?)",
                    args(carId), table[2] + " DESC LIMIT 1");
            // Example: the newest fueling says "12000" at date 100 and the newest maintenance says
            // "12050" at date 200. Maintenance is not older, so odometer becomes 12050 and since
            // becomes 200. A later table with an older date, or a mileage that does not parse,
            // leaves both values unchanged.
            if (c != null && c.moveToFirst() && c.getLong(1) >= since) {
                try {
                    odometer = Double.parseDouble(c.getString(0));
                    since = c.getLong(1);
                } catch (NumberFormatException e) {
                    Logger.error(context, TAG, "getCurrentOdometerValue " + e.getMessage());
                }
            }
            closeCursor(c);
        }
        // Adds the car's economy distance from since onwards. For example, 35.2 driven after date
        // 200 turns 12050 into 12085.2.
        Uri uri = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_ECONOMY_TABLE, DatabaseProvider.SUFFIX_FOR_STATISTIC_ECONOMY
                + "/" + DatabaseProvider.SUFFIX_FOR_INNER_CAR_ID + "/" + carId
                + "/" + DatabaseProvider.SUFFIX_FOR_DATE_START + "/" + since);
        Cursor c = resolver(context).query(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            odometer += c.getDouble(0);
        }
        closeCursor(c);
        return odometer;
    }

    public static HashMap<Long, Double> getCurrentDistForAllCars(Context context, @Nullable String userId, int state) {
        HashMap<Long, Double> dists = new HashMap<>();
        List<Long> carIds = new ArrayList<>();
        // Car ids are copied out first and the cursor is closed, so the odometer queries run with
        // no car cursor open. Column 0 of each car row is taken as the id.
        Cursor c = getAllCars(context, userId, state);
        if (c != null && c.moveToFirst()) {
            do {
                carIds.add(c.getLong(0));
            } while (c.moveToNext());
        }
        closeCursor(c);
        for (Long carId : carIds) {
            dists.put(carId, getCurrentOdometerValue(context, carId));
        }
        return dists;
    }

    // ---------------------------------------------------------------- reminders

    private static ContentValues reminderValues(ReminderPojo reminder) {
        // Writes every column except the id. Category and state go in as enum names. The start
        // distance and start time go into the CURRENT columns, which dueSelection adds diff and
        // postpone to.
        ContentValues cv = new ContentValues();
        cv.put(ReminderContract.Entry.COL_FK_TYPE_ID, reminder.getTypeId());
        cv.put(ReminderContract.Entry.COL_CATEGORY, reminder.getCategory().name());
        cv.put(ReminderContract.Entry.COL_FK_CAR_ID, reminder.getCarId());
        cv.put(ReminderContract.Entry.COL_DATE_CREATE, reminder.getCreateDate());
        cv.put(ReminderContract.Entry.COL_IS_DIST_REMINDER, reminder.isDistReminder() ? 1 : 0);
        cv.put(ReminderContract.Entry.COL_DIST_CURRENT, reminder.getDistStart());
        cv.put(ReminderContract.Entry.COL_DIST_DIFF, reminder.getDistDiff());
        cv.put(ReminderContract.Entry.COL_DIST_POSTPONE, reminder.getDistPostpone());
        cv.put(ReminderContract.Entry.COL_IS_DIST_PERIODIC, reminder.isDistPeriodic() ? 1 : 0);
        cv.put(ReminderContract.Entry.COL_IS_TIME_REMINDER, reminder.isTimeReminder() ? 1 : 0);
        cv.put(ReminderContract.Entry.COL_TIME_CURRENT, reminder.getTimeStart());
        cv.put(ReminderContract.Entry.COL_TIME_DIFF, reminder.getTimeDiff());
        cv.put(ReminderContract.Entry.COL_TIME_POSTPONE, reminder.getTimePostpone());
        cv.put(ReminderContract.Entry.COL_IS_TIME_PERIODIC, reminder.isTimePeriodic() ? 1 : 0);
        cv.put(ReminderContract.Entry.COL_NOTIFICATION_ID, reminder.getNotificationId());
        cv.put(ReminderContract.Entry.COL_FIRED_BY, reminder.getFiredBy());
        cv.put(ReminderContract.Entry.COL_FIRED_DATE, reminder.getFiredDate());
        cv.put(ReminderContract.Entry.COL_TIME_CONFIRMED, reminder.getConfirmedDate());
        cv.put(ReminderContract.Entry.COL_STATE, reminder.getState().name());
        return cv;
    }

    private static void updateReminder(Context context, ReminderPojo reminder) {
        // Rewrites every reminder column from the POJO, so delay and repeat save whatever the
        // caller changed.
        resolver(context).update(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, reminderValues(reminder),
                ReminderContract.Entry.COL_PK_REMINDER_ID + " = ?", args(reminder.getReminderId()));
    }

    /** Reminder notification ids start above the app's other ids (0, 2 and 100). */
    private static final int REMINDER_NOTIFICATION_BASE = 1000;

    /**
     * The new row id above REMINDER_NOTIFICATION_BASE becomes the reminder's notification id, so
     * each reminder has its own notification.
     */
    public static long insertReminder(Context context, ReminderPojo reminder) {
        // The row is inserted first to learn its id, then rewritten with the notification id; for
        // example id 7 gives notification id 1007.
        long id = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, reminderValues(reminder)));
        // The POJO takes the id even when it is -1. In that case no notification id is set and no
        // second write happens.
        reminder.setReminderId(id);
        if (id != -1) {
            reminder.setNotificationId(REMINDER_NOTIFICATION_BASE + (int) id);
            updateReminder(context, reminder);
        }
        return id;
    }

    /**
     * Marks the reminder as fired by time (1) or distance (2) at the date, in its passed state.
     */
    public static void fireReminder(Context context, long reminderId, ReminderState state, int firedBy, long firedDate) {
        ContentValues cv = new ContentValues();
        // Only state, fired-by and fired date change. The state is no longer NEW, so dueSelection
        // no longer matches the reminder.
        cv.put(ReminderContract.Entry.COL_STATE, state.name());
        cv.put(ReminderContract.Entry.COL_FIRED_BY, firedBy);
        cv.put(ReminderContract.Entry.COL_FIRED_DATE, firedDate);
        resolver(context).update(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, cv,
                ReminderContract.Entry.COL_PK_REMINDER_ID + " = ?", args(reminderId));
    }

    /**
     * Saves the reminder with its new postponement and state.
     */
    public static void delayReminder(Context context, ReminderPojo reminder) {
        // Does the same write as repeatReminder: the caller first sets the new postponement and
        // state on the POJO.
        updateReminder(context, reminder);
    }

    /**
     * Saves the reminder restarted from the point where it fired.
     */
    public static void repeatReminder(Context context, ReminderPojo reminder) {
        updateReminder(context, reminder);
    }

    public static void confirmReminder(Context context, long reminderId, long time) {
        // Sets state CONFIRMED and the time the confirmation happened.
        ContentValues cv = new ContentValues();
        cv.put(ReminderContract.Entry.COL_STATE, ReminderState.CONFIRMED.name());
        cv.put(ReminderContract.Entry.COL_TIME_CONFIRMED, time);
        resolver(context).update(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, cv,
                ReminderContract.Entry.COL_PK_REMINDER_ID + " = ?", args(reminderId));
    }

    public static void deleteReminder(Context context, long reminderId) {
        // Deletes the one reminder row with this id.
        resolver(context).delete(DatabaseProvider.CONTENT_URI_REMINDER_TABLE,
                ReminderContract.Entry.COL_PK_REMINDER_ID + " = ?", args(reminderId));
    }

    public static Cursor getReminderById(Context context, long reminderId) {
        // Returns all columns of the plain reminder table, without the join data.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, null,
                ReminderContract.Entry.COL_PK_REMINDER_ID + " = ?", args(reminderId), null);
    }

    /**
     * NEW reminders of the car whose time (type 1) or distance (type 2) point is reached by the
     * given time or distance.
     */
    private static String dueSelection(int type) {
        // Type 1 example: start 1000, diff 500, postpone 0 and now 1600 give 1500 <= 1600, so the
        // reminder is due. Any other type is distance: 10000 + 5000 + 1000 = 16000 <= 16020 is
        // due. The CAST turns the bound text into a number for the comparison.
        String selection = ReminderContract.Entry.COL_FK_CAR_ID + " = ? AND " + ReminderContract.Entry.COL_STATE + " = ? AND ";
        if (type == 1) {
            return selection + ReminderContract.Entry.COL_IS_TIME_REMINDER + " = 1 AND ("
                    + ReminderContract.Entry.COL_TIME_CURRENT + " + " + ReminderContract.Entry.COL_TIME_DIFF + " + "
                    + ReminderContract.Entry.COL_TIME_POSTPONE + ") <= CAST(? AS INTEGER)";
        }
        return selection + ReminderContract.Entry.COL_IS_DIST_REMINDER + " = 1 AND ("
                + ReminderContract.Entry.COL_DIST_CURRENT + " + " + ReminderContract.Entry.COL_DIST_DIFF + " + "
                + ReminderContract.Entry.COL_DIST_POSTPONE + ") <= CAST(? AS REAL)";
    }

    private static String[] dueArgs(long carId, int type, long time, double distance) {
        // Binds car, NEW, and either time or distance, in the order of the three placeholders. The
        // value the type does not use is ignored.
        return args(carId, ReminderState.NEW.name(), type == 1 ? String.valueOf(time) : String.valueOf(distance));
    }

    private static Uri reminderJoinUri() {
        // Returns reminder rows joined with their display data through the provider's join suffix.
        return Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, DatabaseProvider.SUFFIX_FOR_JOIN_REMINDER_DATA);
    }

    private static Uri reminderJoinUri(@Nullable String userId, int state) {
        // Adds the user and car-state filters as path segments; userIdSegment replaces a missing
        // user.
        return reminderJoinUri().buildUpon()
                .appendPath(DatabaseProvider.SUFFIX_FOR_USER_ID).appendPath(userIdSegment(userId))
                .appendPath(DatabaseProvider.SUFFIX_FOR_CAR_STATES).appendPath(String.valueOf(state)).build();
    }

    public static Cursor getPassedReminders(Context context, long carId, long time, double distance, int type) {
        // Finds the same due rows as getPassedDetailReminders, but from the plain table without
        // the join.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_REMINDER_TABLE, null, dueSelection(type),
                dueArgs(carId, type, time, distance), null);
    }

    public static Cursor getPassedDetailReminders(Context context, long carId, long time, double distance, int type) {
        return resolver(context).query(reminderJoinUri(), null, dueSelection(type),
                dueArgs(carId, type, time, distance), null);
    }

    /**
     * NEW reminders that come due by the time (mode 1) or distance (mode 2).
     */
    public static Cursor getFutureReminder(Context context, long carId, @Nullable Long time, @Nullable Double distance, int mode) {
        // A null time or distance binds 0, which only matches reminders whose summed point is 0 or
        // less.
        return resolver(context).query(reminderJoinUri(), null, dueSelection(mode),
                dueArgs(carId, mode, time == null ? 0 : time, distance == null ? 0 : distance), null);
    }

    public static Cursor getRemindersDetailForUser(Context context, @Nullable String userId, int state) {
        // Returns every reminder of the user's cars in the state filter, with no further
        // selection.
        return resolver(context).query(reminderJoinUri(userId, state), null, null, null, null);
    }

    /**
     * Reminders that fired and are not yet confirmed.
     */
    public static Cursor getUnreadRemindersDetail(Context context, @Nullable String userId, int state) {
        // Matches the two states NotifyService writes when a reminder fires.
        return resolver(context).query(reminderJoinUri(userId, state), null,
                ReminderContract.Entry.COL_STATE + " IN (?, ?)",
                new String[]{ReminderState.PASSED_NOT_CONFIRMED.name(), ReminderState.PASSED_REPEATABLE.name()}, null);
    }

    /**
     * Whether any reminder of the user's cars is still waiting to fire (state NEW).
     */
    public static boolean isExistsPendingReminders(Context context, @Nullable String userId, int state) {
        Uri uri = DatabaseProvider.CONTENT_URI_REMINDER_TABLE.buildUpon()
                .appendPath(DatabaseProvider.SUFFIX_FOR_USER_ID).appendPath(userIdSegment(userId))
                .appendPath(DatabaseProvider.SUFFIX_FOR_CAR_STATES).appendPath(String.valueOf(state)).build();
        Cursor c = resolver(context).query(uri, new String[]{ReminderContract.Entry.COL_PK_REMINDER_ID},
                ReminderContract.Entry.COL_STATE + " = ?", new String[]{ReminderState.NEW.name()}, null);
        // Only the row count matters, so no row is read.
        boolean exists = c != null && c.getCount() > 0;
        closeCursor(c);
        return exists;
    }

    // ---------------------------------------------------------------- expense types and places

    public static Cursor getExpensesTypesByCategory(Context context, ExpensesCategory category) {
        // The category is matched by its enum name.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE, null,
                ExpensesTypeContract.Entry.COL_CATEGORY + " = ?", new String[]{category.name()}, null);
    }

    /**
     * The types the user added; the built-in ones have create_date 0.
     */
    public static Cursor getExpensesTypesForEditing(Context context) {
        return resolver(context).query(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE, null,
                ExpensesTypeContract.Entry.COL_DATE + " != 0", null, null);
    }

    /**
     * Types of the category, each joined with its last service before the date for the car.
     */
    public static Cursor getExpensesJoinedHistoryByCategory(Context context, ExpensesCategory category, long date, long carId) {
        // Date and car go in as path segments after the join suffix, and the category is the
        // selection.
        Uri uri = Uri.withAppendedPath(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE, DatabaseProvider.SUFFIX_FOR_JOIN_EXPENSES_TABLE
                + "/" + DatabaseProvider.SUFFIX_FOR_INNER_DATE + "/" + date
                + "/" + DatabaseProvider.SUFFIX_FOR_INNER_CAR_ID + "/" + carId);
        return resolver(context).query(uri, null, ExpensesTypeContract.Entry.COL_CATEGORY + " = ?",
                new String[]{category.name()}, null);
    }

    /**
     * Id of the category's type shown under this name (built-in names come from resources); a
     * new type is added when there is none.
     */
    public static long checkAndInsertNewExpType(Context context, ExpensesCategory category, String name, long date) {
        Cursor c = getExpensesTypesByCategory(context, category);
        long typeId = -1;
        // Names are compared with ExpensesTypePOJO.getName(), which is built with the context, and
        // the first equal one wins. A null name never matches, so it always adds a type.
        if (c != null && c.moveToFirst()) {
            do {
                ExpensesTypePOJO type = new ExpensesTypePOJO(context, c);
                if (name != null && name.equals(type.getName())) {
                    typeId = type.getTypeId();
                    break;
                }
            } while (c.moveToNext());
        }
        closeCursor(c);
        if (typeId == -1) {
            ContentValues cv = new ContentValues();
            cv.put(ExpensesTypeContract.Entry.COL_CATEGORY, category.name());
            // A new type stores the name as its default name with an empty key. Its date must be
            // non-zero for getExpensesTypesForEditing to list it. The id is -1 when the insert
            // fails.
            cv.put(ExpensesTypeContract.Entry.COL_NAME_DEFAULT, name);
            cv.put(ExpensesTypeContract.Entry.COL_NAME_KEY, "");
            cv.put(ExpensesTypeContract.Entry.COL_DATE, date);
            typeId = idOf(resolver(context).insert(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE, cv));
        }
        return typeId;
    }

    public static int updateExpensesType(Context context, long typeId, String name, ExpensesCategory category) {
        ContentValues cv = new ContentValues();
        cv.put(ExpensesTypeContract.Entry.COL_NAME_DEFAULT, name);
        cv.put(ExpensesTypeContract.Entry.COL_CATEGORY, category.name());
        // Returns the number of changed types, which is 0 for an unknown id.
        return resolver(context).update(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE, cv,
                ExpensesTypeContract.Entry.COL_TYPE_ID + " = ?", args(typeId));
    }

    public static int deleteExpensesTypeWithId(Context context, long typeId) {
        return resolver(context).delete(DatabaseProvider.CONTENT_URI_EXPENSES_TYPE_TABLE,
                ExpensesTypeContract.Entry.COL_TYPE_ID + " = ?", args(typeId));
    }

    /**
     * Trims the text and turns every run of whitespace into one space.
     */
    public static String deleteUnnecessaryWhitespaces(String text) {
        // Example: "  oil   change\n filter " becomes "oil change filter", and null stays null.
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Most used places of the category first.
     */
    public static Cursor getPoi(Context context, String category, int limit) {
        // The limit is appended to the sort order text, as in sortOrder.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_POI_TABLE, null,
                PoiContact.Entry.COL_FK_CATEGORY_KEY + " = ?", new String[]{category},
                PoiContact.Entry.COL_FREQUENCY + " DESC LIMIT " + limit);
    }

    /**
     * Places of the category within range (in degrees) of the point, nearest first.
     */
    public static Cursor getBestPoiNear(Context context, String category, double lat, double lon, double range, int limit) {
        // This is the squared difference in degrees, used only for ordering; the bounding box in
        // the selection does the range cut. Example: point 50, 30 with range 0.01 keeps latitudes
        // 49.99–50.01 and longitudes 29.99–30.01.
        String distance = "((" + PoiContact.Entry.COL_LATITUDE + " - CAST(? AS REAL)) * (" + PoiContact.Entry.COL_LATITUDE
                + " - CAST(? AS REAL)) + (" + PoiContact.Entry.COL_LONGITUDE + " - CAST(? AS REAL)) * ("
                + PoiContact.Entry.COL_LONGITUDE + " - CAST(? AS REAL)))";
        // The sort order's parameters are bound after the selection's, in statement order.
        return resolver(context).query(DatabaseProvider.CONTENT_URI_POI_TABLE, null,
                PoiContact.Entry.COL_FK_CATEGORY_KEY + " = ? AND " + PoiContact.Entry.COL_LATITUDE + " BETWEEN ? AND ? AND "
                        + PoiContact.Entry.COL_LONGITUDE + " BETWEEN ? AND ?",
                args(category, lat - range, lat + range, lon - range, lon + range, lat, lat, lon, lon),
                distance + " LIMIT " + limit);
    }

    /**
     * A place already saved under the same category, name and address counts one more use;
     * otherwise it is added.
     */
    public static void checkAndInsertPoi(Context context, String category, String name, String address, long date,
                                         double lat, double lon) {
        // A null address is matched with IS NULL and drops its argument, because "= ?" never
        // matches NULL in SQL.
        String selection = PoiContact.Entry.COL_FK_CATEGORY_KEY + " = ? AND " + PoiContact.Entry.COL_NAME + " = ? AND "
                + PoiContact.Entry.COL_ADDRESS + (address == null ? " IS NULL" : " = ?");
        String[] selectionArgs = address == null ? new String[]{category, name} : new String[]{category, name, address};
        Cursor c = resolver(context).query(DatabaseProvider.CONTENT_URI_POI_TABLE,
                new String[]{PoiContact.Entry._ID, PoiContact.Entry.COL_FREQUENCY}, selection, selectionArgs, null);
        long id = -1;
        long frequency = 0;
        if (c != null && c.moveToFirst()) {
            id = c.getLong(0);
            frequency = c.getLong(1);
        }
        closeCursor(c);
        ContentValues cv = new ContentValues();
        cv.put(PoiContact.Entry.COL_LAST_ACTIVE, date);
        // Example: a stored frequency of 3 becomes 4 and last active becomes the date. An existing
        // place keeps its coordinates.
        if (id != -1) {
            cv.put(PoiContact.Entry.COL_FREQUENCY, frequency + 1);
            resolver(context).update(DatabaseProvider.CONTENT_URI_POI_TABLE, cv, PoiContact.Entry._ID + " = ?", args(id));
        } else {
            cv.put(PoiContact.Entry.COL_FK_CATEGORY_KEY, category);
            cv.put(PoiContact.Entry.COL_NAME, name);
            cv.put(PoiContact.Entry.COL_ADDRESS, address);
            cv.put(PoiContact.Entry.COL_CREATED_DATE, date);
            cv.put(PoiContact.Entry.COL_LATITUDE, lat);
            cv.put(PoiContact.Entry.COL_LONGITUDE, lon);
            cv.put(PoiContact.Entry.COL_FREQUENCY, 1);
            resolver(context).insert(DatabaseProvider.CONTENT_URI_POI_TABLE, cv);
        }
    }

    // ---------------------------------------------------------------- favourite commands

    private static final String FAV_OF_CAR = FavouriteCommandContractV2.Entry.COL_FK_CAR_ID + " = ?";

    public static void insertFavCommand(Context context, String cmdId, @Nullable String displayName, int type,
                                        long carId, long lastInvoked, int count) {
        ContentValues cv = new ContentValues();
        // count and lastInvoked are written as given; updateFavCommandInfo passes 1 and the time
        // for a first use.
        cv.put(FavouriteCommandContractV2.Entry.COL_FK_CAR_ID, carId);
        cv.put(FavouriteCommandContractV2.Entry.COL_CMD_ID, cmdId);
        cv.put(FavouriteCommandContractV2.Entry.COL_DISPLAY_NAME, displayName);
        cv.put(FavouriteCommandContractV2.Entry.COL_COUNT, count);
        cv.put(FavouriteCommandContractV2.Entry.COL_COMM_TYPE, type);
        cv.put(FavouriteCommandContractV2.Entry.COL_LAST_INVOKED, lastInvoked);
        resolver(context).insert(DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE, cv);
    }

    public static void fillFavCommandDefValuesV2(Context context, long carId) {
        for (String cmdId : DEFAULT_FAV_COMMANDS) {
            // Default favourites are type 1 with count 0 and last invoked 0, so any used command
            // ranks above them.
            insertFavCommand(context, cmdId, null, 1, carId, 0, 0);
        }
    }

    /**
     * One more use of the command for the car, added with count 1 the first time.
     */
    public static void updateFavCommandInfo(Context context, String cmdId, String displayName, int type, long carId, long time) {
        String selection = FAV_OF_CAR + " AND " + FavouriteCommandContractV2.Entry.COL_CMD_ID + " = ?";
        String[] selectionArgs = args(carId, cmdId);
        // -1 means there is no row for this car and command. Example: a stored count of 4 becomes
        // 5, with the new name, type and time.
        long count = queryLong(context, DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE,
                FavouriteCommandContractV2.Entry.COL_COUNT, selection, selectionArgs, null, -1);
        if (count == -1) {
            insertFavCommand(context, cmdId, displayName, type, carId, time, 1);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(FavouriteCommandContractV2.Entry.COL_DISPLAY_NAME, displayName);
            cv.put(FavouriteCommandContractV2.Entry.COL_COUNT, count + 1);
            cv.put(FavouriteCommandContractV2.Entry.COL_COMM_TYPE, type);
            cv.put(FavouriteCommandContractV2.Entry.COL_LAST_INVOKED, time);
            resolver(context).update(DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE, cv, selection, selectionArgs);
        }
    }

    public static void deleteFavCommand(Context context, String cmdId) {
        // Deletes the command from the favourites of every car, not just one.
        resolver(context).delete(DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE,
                FavouriteCommandContractV2.Entry.COL_CMD_ID + " = ?", new String[]{cmdId});
    }

    public static int getCountOfFavCommands(Context context, long carId) {
        return count(context, DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE, FAV_OF_CAR, args(carId));
    }

    /**
     * Command id to count, most used first.
     */
    public static Map<String, Integer> getMapOfFavCommands(Context context, long carId) {
        // LinkedHashMap keeps the cursor's most-used-first order for callers and for
        // getListOfFavCommands.
        Map<String, Integer> result = new LinkedHashMap<>();
        Cursor c = resolver(context).query(DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE,
                new String[]{FavouriteCommandContractV2.Entry.COL_CMD_ID, FavouriteCommandContractV2.Entry.COL_COUNT},
                FAV_OF_CAR, args(carId), FavouriteCommandContractV2.Entry.COL_COUNT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                result.put(c.getString(0), c.getInt(1));
            } while (c.moveToNext());
        }
        closeCursor(c);
        return result;
    }

    public static List<String> getListOfFavCommands(Context context, long carId) {
        // Returns the command ids in the same most-used-first order.
        return new ArrayList<>(getMapOfFavCommands(context, carId).keySet());
    }

    /**
     * Favourites of the car, of one command type (deviceSource) or of all when null.
     */
    public static Cursor getFavCommands(Context context, @Nullable Integer deviceSource, long carId,
                                        @Nullable Integer offset, @Nullable Integer limit,
                                        @Nullable String sortBy, @Nullable String sortMode) {
        String selection = FAV_OF_CAR;
        String[] selectionArgs = args(carId);
        if (deviceSource != null) {
            selection += " AND " + FavouriteCommandContractV2.Entry.COL_COMM_TYPE + " = ?";
            // With a type, both placeholders are bound, car first, replacing the single argument.
            selectionArgs = args(carId, deviceSource);
        }
        return resolver(context).query(DatabaseProvider.CONTENT_URI_FAV_COMM_V2_TABLE, null, selection, selectionArgs,
                sortOrder(sortBy, sortMode, FavouriteCommandContractV2.Entry.COL_COUNT, offset, limit));
    }

    // ---------------------------------------------------------------- screens

    public static void increaseByOneRecordScreen(Context context, String screenName) {
        String selection = OpenScreenEntry.COLUMN_NAME_SCREEN_NAME + " = ?";
        String[] selectionArgs = {screenName};
        // -1 means the screen has no row yet. The timestamp is written in both branches.
        long count = queryLong(context, DatabaseProvider.CONTENT_URI_SCREEN_TABLE, OpenScreenEntry.COLUMN_NAME_COUNT,
                selection, selectionArgs, null, -1);
        ContentValues cv = new ContentValues();
        cv.put(OpenScreenEntry.COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
        if (count == -1) {
            cv.put(OpenScreenEntry.COLUMN_NAME_SCREEN_NAME, screenName);
            cv.put(OpenScreenEntry.COLUMN_NAME_COUNT, 1);
            resolver(context).insert(DatabaseProvider.CONTENT_URI_SCREEN_TABLE, cv);
        } else {
            // Example: a count of 9 becomes 10.
            cv.put(OpenScreenEntry.COLUMN_NAME_COUNT, count + 1);
            resolver(context).update(DatabaseProvider.CONTENT_URI_SCREEN_TABLE, cv, selection, selectionArgs);
        }
    }

    public static void printAllTables(Context context) {
        // Dumps the common table and the type tables, then economy. Cars and users have their own
        // dumps.
        print(context, DatabaseProvider.CONTENT_URI_COMMON_TABLE, "common");
        print(context, DatabaseProvider.CONTENT_URI_FUELING_TABLE, "fueling");
        print(context, DatabaseProvider.CONTENT_URI_MAINTENANCE_TABLE, "maintenance");
        print(context, DatabaseProvider.CONTENT_URI_TCODE_TABLE, "trouble codes");
        print(context, DatabaseProvider.CONTENT_URI_WAY_TABLE, "ways");
        print(context, DatabaseProvider.CONTENT_URI_ACCELERATION, "acceleration");
        printAllEconomy(context);
    }
}
