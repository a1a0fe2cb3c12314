/*
 * Turns cursors returned by DBInterface queries into the app's record, car, reminder, expense,
 * POI, statistic and user objects. Most fetch methods share one pattern: get a Cursor from
 * DBInterface, walk it from the first row, map each row, log and skip any row whose mapping throws
 * a RuntimeException, close the cursor through DBInterface.closeCursor, and return a possibly
 * empty list, or null for single-row lookups. For the journal history, the common records are
 * loaded first and then joined in memory, by id, to each typed record through getCommonPojo.
 * distributeByDays then groups the merged records into days. The int flag groups at the end of the
 * class restrict the state and default-car arguments.
 */
package com.selletra.pro.db.pojo.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.addrecord.FuelingRecordItem;
import com.selletra.pro.addrecord.MaintenanceRecordItem;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.DayRecord;
import com.selletra.pro.db.pojo.EconomyPojo;
import com.selletra.pro.db.pojo.ExpensesHistoryPOJO;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.db.pojo.FavCommandPojo;
import com.selletra.pro.db.pojo.IRecordPojo;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.db.pojo.ReminderDisplayPojo;
import com.selletra.pro.db.pojo.ReminderPojo;
import com.selletra.pro.db.pojo.SRSPojo;
import com.selletra.pro.db.pojo.TroubleCodeItem;
import com.selletra.pro.db.pojo.WayPojo;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.gui.statistics.models.EconomyStatisticRow;
import com.selletra.pro.gui.statistics.models.FuelingStatisticRow;
import com.selletra.pro.gui.statistics.models.MaintenanceStatisticRow;
import com.selletra.pro.gui.statistics.models.StatisticEconomyDayInfo;
import com.selletra.pro.gui.statistics.models.StatisticEconomyTotal;
import com.selletra.pro.gui.statistics.models.StatisticExpenseDayInfo;
import com.selletra.pro.gui.statistics.models.StatisticFileTypeInfo;
import com.selletra.pro.gui.statistics.models.StatisticItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.User;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Protocol;
import com.selletra.pro.util.car.VinCode;
import com.selletra.pro.util.car.Year;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and constants, with no shared state. Each public method takes a
 * Context and opens and closes its own cursor, so the calls can be made in any order.
 */
public class DbPojoFetcher {
    public static final String TAG = "DbPojoFetcher";
    /**
     * These strings are passed unchanged as the sortMode argument to DBInterface query methods;
     * getHistory always asks for SORT_DESC.
     */
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    @Nullable
    public static CommonPojo getCommonDataById(@NonNull Context context, long id) {
        CommonPojo commonPojo = null;
        Cursor c = DBInterface.getCommonDataById(context, id);

        if (c != null && c.moveToFirst()) {
            try {
                commonPojo = mapCursorToCommonPojo(c);
            } catch (RuntimeException e) {
                String message = "fetchCommonDataById " + e.getMessage();
                Log.e(TAG, message);
                Logger.error(context, TAG, message);
            }
        }
        // Reached on every path, because the mapping exception is caught inside the if block. The
        // cursor is therefore closed whether mapping succeeded, failed, or found no row.
        DBInterface.closeCursor(c);
        return commonPojo;
    }

    /**
     * Builds the day-grouped history. It loads common records of every file type for the given
     * user and state, loads each typed table in descending time order, then groups everything by
     * calendar day. The count is applied per table, not to the total.
     */
    public static List<DayRecord> getHistory(@NonNull Context context, @Nullable Integer count, @Nullable String userId, @IncludeDeleted int state) {
        ArrayList<IRecordPojo> dbEntities = new ArrayList<>();

        // Passing a null fileType asks for common records of all types. The result is the lookup
        // pool that every typed fetch below uses to attach its CommonPojo by id.
        List<CommonPojo> commonDatas = fetchCommonData(context, null, userId, state);
        // The offset is null and count is the limit, so each of the six typed fetches returns at
        // most count rows. With count 10 the merged list can hold up to 60 records. Every typed
        // table is sorted by "time" except SRS, which is sorted by its "date" column.
        dbEntities.addAll(fetchEconomyData(context, commonDatas, "time", SORT_DESC, null, count));
        dbEntities.addAll(DbPojoFetcher.fetchWayData(context, "time", commonDatas, SORT_DESC, null, count));
        dbEntities.addAll(DbPojoFetcher.fetchTroubleCodeData(context, commonDatas, "time", SORT_DESC, null, count));
        dbEntities.addAll(fetchMaintenanceData(context, commonDatas, "time", SORT_DESC, null, count));
        dbEntities.addAll(fetchFuelingData(context, commonDatas, "time", SORT_DESC, null, count));
        dbEntities.addAll(DbPojoFetcher.fetchSRSData(context, commonDatas, "date", SORT_DESC, null, count));

        // The typed lists are appended in a fixed order: economy, way, trouble code, maintenance,
        // fueling, SRS. That order is the order records keep inside each day.
        return distributeByDays(dbEntities);
    }

    /**
     * Groups records under the midnight timestamp of the local day of their common start time. It
     * returns one DayRecord per distinct day, newest day first.
     */
    private static List<DayRecord> distributeByDays(ArrayList<IRecordPojo> dbEntities) {
        List<DayRecord> distributes = new ArrayList<>();
        Map<Long, List<IRecordPojo>> distributeMap = new HashMap<>();
        // A single Calendar in the default time zone is reused for every record. Day boundaries
        // therefore follow the device's local zone, not UTC.
        Calendar c = Calendar.getInstance();

        for (IRecordPojo e : dbEntities) {
            long time = e.getCommonPojo().getStartTimeStamp();
            c.setTimeInMillis(time);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The time is truncated to midnight. For example, 14:30:15.250 on a given day becomes
            // 00:00:00.000 on the same day. The six-argument set does not touch milliseconds, so
            // the next line clears them; without it, two records from the same day could get
            // different keys.
            c.set(year, month, day, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            long date = c.getTimeInMillis();
            // Records from the same local day produce the same midnight key. They are appended to
            // one list in the order they arrived, so inside a day they stay grouped by type rather
            // than sorted by time.
            List<IRecordPojo> entitiesByDay = distributeMap.get(date);
            if (entitiesByDay == null) {
                entitiesByDay = new ArrayList<>();
                distributeMap.put(date, entitiesByDay);
            }
            entitiesByDay.add(e);
        }

        // HashMap iteration order is unspecified, so the DayRecords are built in arbitrary order
        // and only ordered by the sort below.
        for (Map.Entry<Long, List<IRecordPojo>> entry : distributeMap.entrySet()) {
            distributes.add(new DayRecord(entry.getKey(), entry.getValue()));
        }

        // newest day first
        Collections.sort(distributes, (o1, o2) -> {
            // Only the sign of the difference is used. If o1 is an earlier day, i is negative and
            // 1 is returned, which places o1 after o2. This gives descending order by day.
            long i = o1.getTime() - o2.getTime();
            if(i < 0) {
                return 1;
            } else if(i == 0) {
                return 0;
            }
            return -1;
        });


        return distributes;
    }

    /**
     * Loads common records filtered by file type and car id; a null fileType is passed through to
     * the query as is. Mapping and closing are delegated to mapCursorToCommonPojoList.
     */
    public static List<CommonPojo> fetchCommonData(@NonNull Context context, @Nullable Journal.FileType fileType, long carId) {
        Cursor c = DBInterface.getCommonData(context, fileType, carId);
        return mapCursorToCommonPojoList(context, c);
    }

    /**
     * Same as the car-based overload, but filtered by user id and an IncludeDeleted state flag,
     * which DBInterface applies in its query.
     */
    public static List<CommonPojo> fetchCommonData(@NonNull Context context, @Nullable Journal.FileType fileType,
                                                   @Nullable String userId, @IncludeDeleted int state) {
        Cursor c = DBInterface.getCommonData(context, fileType, userId, state);
        return mapCursorToCommonPojoList(context, c);
    }

    /**
     * Maps every row with mapCursorToCommonPojo. A null or empty cursor yields an empty list, and
     * rows that throw are logged and left out. The cursor is closed here, so callers must not
     * reuse it.
     */
    private static ArrayList<CommonPojo> mapCursorToCommonPojoList(@NonNull Context context, Cursor c) {
        CommonPojo pojo;
        ArrayList<CommonPojo> commonPojos = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    pojo = mapCursorToCommonPojo(c);
                    commonPojos.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchCommonData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return commonPojos;
    }

    @NonNull
    private static CommonPojo mapCursorToCommonPojo(Cursor c) {
        long idCommon = c.getLong(0);
        long sId = c.getLong(1);
        // Enum valueOf throws for a name with no matching constant, and for null. Both exceptions
        // are RuntimeExceptions, so callers log them and drop the row.
        Journal.FileType fileType = Journal.FileType.valueOf(c.getString(2));
        long startTimeStamp = c.getLong(3);
        LatLng startLatLng = getLatLng(c, 4, 5);
        long endTimeStamp = c.getLong(6);
        LatLng endLatLng = getLatLng(c, 7, 8);
        String filePath = c.getString(9);
        String desc = c.getString(10);
        int syncState = c.getInt(11);
        long carId = c.getLong(12);
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. As with
        // the enum parse, this makes the row fail and be skipped by the calling loop.
        String fileSource = Journal.getFileSource(c.getString(c.getColumnIndexOrThrow("com_file_source")));
        int fileVersion = c.getInt(c.getColumnIndexOrThrow("com_file_version"));
        // Unlike the two lookups above, getColumnIndex does not throw when the column is missing;
        // it returns -1.
        long lastRead = c.getLong(c.getColumnIndex("com_last_read"));

        return new CommonPojo(idCommon, sId, fileType, startTimeStamp, startLatLng, endTimeStamp,
                endLatLng, filePath, desc, carId, syncState, lastRead, fileSource, fileVersion);
    }

    /**
     * Loads acceleration-test rows with the given paging and sort passed straight to DBInterface.
     * Column 5 holds the common record id, which is resolved against the supplied commonPojos
     * list.
     */
    private static List<SRSPojo> fetchSRSData(Context context, List<CommonPojo> commonPojos, @Nullable String sortBy, @Nullable String sortMode, @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<SRSPojo> records = new ArrayList<>();
        SRSPojo pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getAccelerationData(context, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commonId = c.getLong(5);
                    // getCommonPojo returns null when no common record in the list has this id.
                    // The SRSPojo is then still built and added, with a null common record.
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    pojo = new SRSPojo(c.getLong(0), commonPojo);
                    pojo.setTime(c.getFloat(1));
                    pojo.setTestType(c.getString(2));
                    pojo.setStartValue(c.getInt(3));
                    pojo.setTargetValue(c.getInt(4));
                    records.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchSRSData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * Same pattern as the SRS fetch. Here the common id is in column 12 and the columns before it
     * fill the fueling fields in order.
     */
    private static List<FuelingRecordItem> fetchFuelingData(Context context, List<CommonPojo> commonPojos, @Nullable String sortBy, @Nullable String sortMode, @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<FuelingRecordItem> records = new ArrayList<>();
        FuelingRecordItem pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getFuelingData(context, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commonId = c.getLong(12);
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    pojo = new FuelingRecordItem(c.getLong(0), commonPojo);
                    pojo.setName(c.getString(1));
                    pojo.setAddress(c.getString(2));
                    pojo.setLatitude(c.getDouble(3));
                    pojo.setLongitude(c.getDouble(4));
                    pojo.setFuelType(c.getString(5));
                    pojo.setLiterCount(c.getString(6));
                    pojo.setLiterPrice(c.getString(7));
                    pojo.setCurrency(c.getString(8));
                    // The full-tank flag is stored as an integer, and only the value 1 maps to
                    // true.
                    pojo.setFullTank(c.getInt(9) == 1);
                    pojo.setMileage(c.getString(10));
                    pojo.setDate(c.getLong(11));
                    records.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchFuelingData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * Convenience overload that passes null sort, order, offset and limit, leaving ordering and
     * row count to DBInterface's defaults.
     */
    private static List<MaintenanceRecordItem> fetchMaintenanceData(Context context, List<CommonPojo> commonPojos) {
        return fetchMaintenanceData(context, commonPojos, null, null, null, null);
    }

    private static List<MaintenanceRecordItem> fetchMaintenanceData(Context context, List<CommonPojo> commonPojos,
                                                                    @Nullable String sortBy, @Nullable String sortMode,
                                                                    @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<MaintenanceRecordItem> records = new ArrayList<>();
        MaintenanceRecordItem pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getMaintenanceData(context, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    // The common id is at column 9 for maintenance rows. The positions of the
                    // other fields follow from the maintenance query's column order.
                    commonId = c.getLong(9);
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    pojo = new MaintenanceRecordItem(c.getLong(0), commonPojo);
                    pojo.setName(c.getString(1));
                    pojo.setAddress(c.getString(2));
                    pojo.setLatitude(c.getDouble(3));
                    pojo.setLongitude(c.getDouble(4));
                    pojo.setPrice(c.getDouble(5));
                    pojo.setServiceCount(c.getInt(6));
                    pojo.setMileage(c.getString(7));
                    pojo.setMaintenanceDate(c.getLong(8));
                    records.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchMaintenanceData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * Loads trouble-code rows and, for each one, the detailed error list. Column 4 holds the
     * common id.
     */
    private static List<TroubleCodeItem> fetchTroubleCodeData(Context context, List<CommonPojo> commonPojos,
                                                              @Nullable String sortBy, @Nullable String sortMode,
                                                              @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<TroubleCodeItem> records = new ArrayList<>();
        TroubleCodeItem pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getTroubleCodesData(context, offset, limit, sortBy, sortMode);
        DBInterface.printAllTables(context);

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commonId = c.getLong(4);
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    pojo = new TroubleCodeItem(c.getLong(0), commonPojo);
                    pojo.setTime(c.getLong(1));
                    pojo.setRaw03(c.getString(2));
                    pojo.setRaw07(c.getString(3));
                    // Runs a separate query per trouble-code row while the outer cursor is still
                    // open. N rows therefore cost N + 1 queries. It uses the id just read from
                    // column 0.
                    pojo.setErrors(fetchTroubleCodeErrors(context, pojo.getId()));
                    records.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchTroubleCodeData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;

    }

    /**
     * Loads the detail rows linked to one trouble-code id. Each Error is built from column 2 as
     * its first argument and column 1 as its second, in that order. A null or empty cursor gives
     * an empty list.
     */
    private static List<TroubleCodeItem.Error> fetchTroubleCodeErrors(Context context, long pojoId) {
        Cursor c = DBInterface.getDetailCodesByTroubleCodeId(context, pojoId);
        List<TroubleCodeItem.Error> errors = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    errors.add(new TroubleCodeItem.Error(c.getString(2), c.getString(1)));
                } catch (RuntimeException e) {
                    String message = "fetchDetailsTroubleCodeData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return errors;
    }

    /**
     * Unlike the other typed fetches, this one reads every field by column name, so it does not
     * depend on the column order of the economy query.
     */
    private static List<EconomyPojo> fetchEconomyData(Context context, List<CommonPojo> commonPojos,
                                                      @Nullable String sortBy, @Nullable String sortMode, @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<EconomyPojo> records = new ArrayList<>();
        EconomyPojo pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getEconomyData(context, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commonId = c.getLong(c.getColumnIndex("comm_table_id"));
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    // An economy row whose common id is not found in commonPojos is skipped
                    // entirely. Only economy rows with a matching common record appear in the
                    // result.
                    if(commonPojo != null) {
                        // The pojo is created with id 0, not with a value read from the row.
                        pojo = new EconomyPojo(0, commonPojo);
                        pojo.setStartTimeStamp(c.getLong(c.getColumnIndex("time")));
                        pojo.setDuration(c.getLong(c.getColumnIndex("duration")));
                        pojo.setMaf(c.getDouble(c.getColumnIndex("maf")));
                        pojo.setDistance(c.getDouble(c.getColumnIndex("distance")));
                        pojo.setSyncState(c.getInt(c.getColumnIndex("lite_sync")));
                        // Boolean.parseBoolean returns true only for the text "true", ignoring
                        // case. Any other value, including null, gives false.
                        pojo.setElectro(Boolean.parseBoolean(c.getString(c.getColumnIndex("isElectro"))));

                        records.add(pojo);
                    }
                } catch (RuntimeException e) {
                    String message = "fetchEconomyData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * Public entry point for way records. It first loads only WAY-type common records for the user
     * and state, then delegates to the private overload so each way can be linked to its common
     * record.
     */
    public static List<WayPojo> fetchWayData(@NonNull Context context, @Nullable String sortBy, @Nullable String sortMode,
                                             @Nullable Integer offset, @Nullable Integer limit, @Nullable String userId, @DbPojoFetcher.IncludeDeleted int state) {
        List<CommonPojo> commonPojos = fetchCommonData(context, Journal.FileType.WAY, userId, state);
        // The private overload takes sortBy before the commonPojos list and sortMode after it, a
        // different argument order from the other typed fetches.
        return fetchWayData(context, sortBy, commonPojos, sortMode, offset, limit);
    }

    /**
     * Column 4 holds the common id. Each way row also triggers a commands query for its id, the
     * same nested-query pattern as trouble codes.
     */
    private static List<WayPojo> fetchWayData(Context context, @Nullable String sortBy, List<CommonPojo> commonPojos,
                                              @Nullable String sortMode, @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<WayPojo> wayPojos = new ArrayList<>();
        WayPojo pojo;
        CommonPojo commonPojo;
        long commonId;

        c = DBInterface.getWayData(context, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commonId = c.getLong(4);
                    commonPojo = getCommonPojo(commonPojos, commonId);
                    pojo = new WayPojo(c.getLong(0), commonPojo);
                    pojo.setTime(c.getLong(1));
                    pojo.setDuration(c.getLong(2));
                    pojo.setName(c.getString(3));

                    // Runs one extra query per way row, so N ways cost N + 1 queries. It uses the
                    // id read from column 0.
                    pojo.setCommands(fetchWayCommands(context, pojo.getId()));
                    wayPojos.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchWayData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return wayPojos;
    }

    @Nullable
    public static Car fetchCar(Context context, long carId) {
        Car car = null;

        Cursor c = DBInterface.getCarById(context, carId);
        if (c != null && c.moveToFirst()) {
            try {
                car = mapCarFromCursor(c);
            } catch (RuntimeException e) {
                String message = "fetchCarData " + e.getMessage();
                Log.e(TAG, message);
                Logger.error(context, TAG, message);
            }
        }

        DBInterface.closeCursor(c);
        return car;
    }

    /**
     * Loads cars for a user and state, then applies the includeDefault rule. The default car's id
     * comes from CarUtils after the cursor is closed.
     */
    public static List<Car> fetchAllCars(@NonNull Context context, @IncludeDeleted int state, @IncludeDefault int includeDefault, @Nullable String userId) {
        List<Car> cars = new ArrayList<>();
        Cursor c = DBInterface.getAllCars(context, userId, state);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    Car car = mapCarFromCursor(c);
                    cars.add(car);
                } catch (RuntimeException e) {
                    String message = "fetchCarData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        // This value is compared against every car id in the switch below.
        long defaultCarId = CarUtils.getDefaultCarId(context);
        switch (includeDefault) {
            // Removes the first car whose id equals the default id. The loop breaks right after
            // the removal, so at most one car is removed and the index shift caused by the removal
            // cannot skip an element.
            case EXCLUDE_DEFAULT: {
                for(int i = 0; i < cars.size(); i++) {
                    if(cars.get(i).getId() == defaultCarId) {
                        cars.remove(i);
                        break;
                    }
                }
                break;
            }
            case INCLUDE_DEFAULT_IF_EMPTY: {
                // The default car is kept only when it is the sole car. For example, [default, A]
                // becomes [A], while [default] stays [default]. An empty list is left as it is.
                if(cars.size() != 1) {
                    for(int i = 0; i < cars.size(); i++) {
                        if(cars.get(i).getId() == defaultCarId) {
                            cars.remove(i);
                            break;
                        }
                    }
                }
                break;
            }
            // INCLUDE_DEFAULT, and any value not in the flag set, leaves the list unchanged.
            default: {
            }
        }
        return cars;
    }

    @NonNull
    private static Car mapCarFromCursor(Cursor c) {
        long idCar = c.getLong(0);
        long idBrand = c.getLong(1);
        String brand = c.getString(2);
        long idModel = c.getLong(3);
        String model = c.getString(4);
        long idYear = c.getLong(5);
        int year = c.getInt(6);
        long idEngine = c.getLong(7);
        String engine = c.getString(8);
        int engineCapacity = c.getInt(9);
        int fuelType = c.getInt(10);
        int carEffciency = c.getInt(11);
        String comments = c.getString(12);

        String selectedPIDs = c.getString(13);
        String protocolType = c.getString(14);
        int protId = c.getInt(15);
        int protocolInitMode = c.getInt(16);
        String initCommand = c.getString(17);
        int defProtocolCode = c.getInt(18);
        long remoteId = c.getLong(19);
        // Integer flags: only 1 means true, both here and for the VIN preference flag below.
        boolean isSynced = c.getInt(20) == 1;
        long last_edit = c.getLong(21);
        int state = c.getInt(22);
        String vinCode = c.getString(23);
        boolean vinPref = c.getInt(24) == 1;
        String userId = c.getString(25);

        Brand brandObj = new Brand(idBrand, brand);
        // The Model is given idBrand so that it stays tied to the brand read from the same row.
        Model modelObj = new Model(idModel, idBrand, model);
        Year yearObj = new Year(idYear, year);
        Engine engineObj = new Engine(idEngine, engine, engineCapacity, fuelType);
        Protocol protocol = new Protocol(protocolType, defProtocolCode, protId, protocolInitMode, initCommand);
        VinCode vinCodeObj = new VinCode(vinCode, vinPref);

        return new Car(idCar, brandObj, modelObj, yearObj, comments, carEffciency, engineObj, selectedPIDs, protocol, isSynced, remoteId, last_edit, state, vinCodeObj, userId);
    }

    /**
     * Collects column 1 of every command row linked to the way id, in cursor order. A null or
     * empty cursor gives an empty list.
     */
    private static List<String> fetchWayCommands(Context context, long pojoId) {
        Cursor c = DBInterface.getCommandsByWayId(context, pojoId);
        List<String> commands = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    commands.add(c.getString(1));
                } catch (RuntimeException e) {
                    String message = "fetchWayCommandsData " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return commands;
    }

    @Nullable
    private static LatLng getLatLng(Cursor c, int latIndex, int lngIndex) {
        LatLng latLng;
        if(c.isNull(latIndex) || c.isNull(lngIndex)) {
            latLng = null;
        } else {
            double lat = c.getDouble(latIndex);
            double lng = c.getDouble(lngIndex);
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    @Nullable
    private static CommonPojo getCommonPojo(List<CommonPojo> commonPojos, long commonId) {
        CommonPojo pojo = null;

        for(CommonPojo c : commonPojos) {
            if(c.getId() == commonId) {
                pojo = c;
                break;
            }
        }

        return pojo;
    }

    /**
     * Loads up to limit POIs of the given category.
     */
    public static ArrayList<PoiPojo> fetchPoiData(Context context, @NonNull String category, int limit) {
        ArrayList<PoiPojo> pois;

        Cursor c = DBInterface.getPoi(context, category, limit);
        // getPoiFromCursor does not close its cursor, so the caller closes it here.
        pois = getPoiFromCursor(c, context);
        DBInterface.closeCursor(c);
        return pois;
    }

    /**
     * Asks DBInterface for POIs of a category near lat and lon within locationRange, capped at
     * limit. Mapping and closing follow the same steps as fetchPoiData.
     */
    public static ArrayList<PoiPojo> fetchPoiNear(Context context, @NonNull String category, double lat, double lon, double locationRange, int limit) {
        ArrayList<PoiPojo> pois;

        Cursor c = DBInterface.getBestPoiNear(context, category, lat, lon, locationRange, limit);
        pois = getPoiFromCursor(c, context);
        DBInterface.closeCursor(c);
        return pois;
    }

    /**
     * Maps every expense type of one category. The helper closes the cursor.
     */
    public static ArrayList<ExpensesTypePOJO> getExpensesTypesByCategory(@NonNull Context context, ExpensesCategory category) {
        Cursor c = DBInterface.getExpensesTypesByCategory(context, category);
        return getExpensesTypesFromCursor(context, c);
    }

    /**
     * The selection of types offered for editing is made entirely by DBInterface's query; this
     * method only maps the rows.
     */
    public static ArrayList<ExpensesTypePOJO> getExpensesTypesForEditing(@NonNull Context context) {
        Cursor c = DBInterface.getExpensesTypesForEditing(context);
        return getExpensesTypesFromCursor(context, c);
    }

    /**
     * Each ExpensesTypePOJO reads its own fields from the current row; rows that throw are logged
     * and skipped. This helper closes the cursor itself, unlike getPoiFromCursor.
     */
    private static ArrayList<ExpensesTypePOJO> getExpensesTypesFromCursor(@NonNull Context context, Cursor c) {
        ArrayList<ExpensesTypePOJO> expensesTypePOJOS = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    ExpensesTypePOJO pojo = new ExpensesTypePOJO(context, c);
                    expensesTypePOJOS.add(pojo);
                } catch (RuntimeException e) {
                    String message = "getExpensesTypesFromCursor " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return expensesTypePOJOS;
    }

    /**
     * Maps rows only and leaves the cursor open; its callers are responsible for closing it.
     */
    private static ArrayList<PoiPojo> getPoiFromCursor(Cursor c, Context context) {
        PoiPojo poiPojo;
        ArrayList<PoiPojo> pois = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    poiPojo = new PoiPojo(c);
                    pois.add(poiPojo);
                } catch (RuntimeException e) {
                    String message = "getPoiFromCursor " + e.getMessage();
                    Log.e("DbPojoFetcher", message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        return pois;
    }

    /**
     * Maps the joined expense history rows for one category, date and car. Rows that fail to map
     * are logged and left out, and the cursor is closed before returning.
     */
    public static ArrayList<ExpensesHistoryPOJO> getExpensesHistory(@NonNull Context context, ExpensesCategory category, long date, long carId) {
        Cursor c = DBInterface.getExpensesJoinedHistoryByCategory(context, category, date, carId);
        ArrayList<ExpensesHistoryPOJO> expensesHistoryPOJOs = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    ExpensesHistoryPOJO pojo = new ExpensesHistoryPOJO(context, c);
                    expensesHistoryPOJOs.add(pojo);
                } catch (RuntimeException e) {
                    String message = "getExpensesHistory " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return expensesHistoryPOJOs;
    }

    /**
     * The carId, time, distance and type criteria are passed straight to DBInterface, which
     * decides which reminders count as passed. This method only maps the rows to ReminderPojo.
     */
    public static ArrayList<ReminderPojo> getPassedRemindersForCarId(Context context, long carId, long time, double distance, int type) {
        Cursor c = DBInterface.getPassedReminders(context, carId, time, distance, type);
        ArrayList<ReminderPojo> reminders = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    ReminderPojo pojo = new ReminderPojo(c);
                    reminders.add(pojo);
                } catch (RuntimeException e) {
                    String message = "getPassedRemindersForCarId " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return reminders;
    }

    public static ReminderPojo getReminderById(Context context, long id) {
        Cursor c = DBInterface.getReminderById(context, id);
        ReminderPojo reminder = null;

        if (c != null && c.moveToFirst()) {
            try {
                reminder = new ReminderPojo(c);
            } catch (RuntimeException e) {
                String message = "getReminderById " + e.getMessage();
                Log.e(TAG, message);
                Logger.error(context, TAG, message);
            }
        }
        DBInterface.closeCursor(c);
        return reminder;
    }

    /**
     * Same criteria as getPassedRemindersForCarId, but it returns display objects built by
     * getDetailRemindersFromCursor.
     */
    public static ArrayList<ReminderDisplayPojo> getPassedDetailRemindersForCarId(Context context, long carId, long time, double distance, int type) {
        Cursor c = DBInterface.getPassedDetailReminders(context, carId, time, distance, type);
        return getDetailRemindersFromCursor(context, c);
    }

    /**
     * Covers all of a user's reminders under the state filter; the filtering happens in the
     * DBInterface query.
     */
    public static ArrayList<ReminderDisplayPojo> getAllDetailReminders(Context context, String userId, @IncludeDeleted int state) {
        Cursor c = DBInterface.getRemindersDetailForUser(context, userId, state);
        return getDetailRemindersFromCursor(context, c);
    }

    public static ArrayList<ReminderDisplayPojo> getAllDetailUnreadReminders(Context context, String userId, @IncludeDeleted int state) {
        Cursor c = DBInterface.getUnreadRemindersDetail(context, userId, state);
        return getDetailRemindersFromCursor(context, c);
    }

    /**
     * The time argument is an offset from now, not an absolute time. For example, time 86_400_000
     * with the clock at T asks for reminders due up to T plus one day. No distance is passed.
     */
    public static ArrayList<ReminderDisplayPojo> getDetailFutureRemindersByTime(Context context, long carId, long time) {
        long finalTime = System.currentTimeMillis() + time;
        // 1: time based reminder
        Cursor c = DBInterface.getFutureReminder(context,carId, finalTime, null, 1);
        return getDetailRemindersFromCursor(context, c);
    }

    public static ArrayList<ReminderDisplayPojo> getDetailFutureRemindersByDist(Context context, long carId, double distance) {
        // The distance argument is added to the car's current odometer reading. For example, an
        // odometer of 12000 and a distance of 500 gives 12500. No time is passed.
        double finalDist = DBInterface.getCurrentOdometerValue(context, carId) + distance;
        // 2: distance based reminder
        Cursor c = DBInterface.getFutureReminder(context,carId, null, finalDist, 2);
        return getDetailRemindersFromCursor(context, c);
    }

    /**
     * Shared mapper for every detailed reminder query. It skips rows that throw and closes the
     * cursor.
     */
    private static ArrayList<ReminderDisplayPojo> getDetailRemindersFromCursor(Context context, Cursor c) {
        ArrayList<ReminderDisplayPojo> reminders = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                try {
                    ReminderDisplayPojo pojo = new ReminderDisplayPojo(context, c);
                    reminders.add(pojo);
                } catch (RuntimeException e) {
                    String message = "getDetailRemindersFromCursor " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return reminders;
    }

    /**
     * Passes the device source, car id, paging and sort arguments straight to DBInterface. Each
     * FavCommandPojo reads its own fields from the row.
     */
    public static List<FavCommandPojo> fetchFavCommands(@NonNull Context context,
            @Nullable Integer deviceSource, long carId, @Nullable String sortBy, @Nullable String sortMode,
            @Nullable Integer offset, @Nullable Integer limit) {
        Cursor c;
        ArrayList<FavCommandPojo> records = new ArrayList<>();
        FavCommandPojo pojo;

        c = DBInterface.getFavCommands(context, deviceSource, carId, offset, limit, sortBy, sortMode);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    pojo = new FavCommandPojo(c);
                    records.add(pojo);
                } catch (RuntimeException e) {
                    String message = "fetchFavCommands " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * Each statistic row also carries car columns. The row is wrapped with a slim Car built from
     * them and tagged MAINTENANCE.
     */
    public static List<StatisticItem> getMaintenanceStatistics(@NonNull Context context, long carId, long startTime, long endTime) {
        ArrayList<StatisticItem> records = new ArrayList<>();
        MaintenanceStatisticRow row;
        Car car;

        Cursor c = DBInterface.getMaintenanceStatistics(context, carId, startTime, endTime);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    row = new MaintenanceStatisticRow(c);
                    // If any of the named car columns is missing, getColumnIndexOrThrow throws.
                    // The row is then logged and skipped like any other mapping failure.
                    car = getCarForStatistic(c);
                    StatisticItem record = new StatisticItem(car, row, Journal.FileType.MAINTENANCE);
                    records.add(record);
                } catch (RuntimeException e) {
                    String message = "getMaintenanceStatistics " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    public static List<StatisticItem> getFuelingStatistics(@NonNull Context context, long carId, long startTime, long endTime) {
        ArrayList<StatisticItem> records = new ArrayList<>();
        FuelingStatisticRow row;
        Car car;
        String currVolumeUnit;

        Cursor c = DBInterface.getFuelingStatistics(context, carId, startTime, endTime);
        if (c != null && c.moveToFirst()) {
            // The volume unit is read once, and only when the cursor has at least one row. Every
            // row is then converted with that same unit.
            currVolumeUnit = BaseContext.getCurrentVolumeUnit(context);
            do {
                try {
                    row = new FuelingStatisticRow(c, currVolumeUnit);
                    car = getCarForStatistic(c);
                    StatisticItem record = new StatisticItem(car, row, Journal.FileType.FUELING);
                    records.add(record);
                } catch (RuntimeException e) {
                    String message = "getFuelingStatistics " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    public static List<StatisticItem> getEconomyStatistics(@NonNull Context context, long carId, long startTime, long endTime) {
        ArrayList<StatisticItem> records = new ArrayList<>();
        EconomyStatisticRow row;
        Car car;
        String currVolumeUnit;
        String currDistUnit;

        Cursor c = DBInterface.getEconomyStatistics(context, carId, startTime, endTime);
        if (c != null && c.moveToFirst()) {
            // The volume and distance units are both read once, before the loop, and shared by all
            // rows.
            currVolumeUnit = BaseContext.getCurrentVolumeUnit(context);
            currDistUnit = BaseContext.getCurrentDistUnit(context);
            do {
                try {
                    row = new EconomyStatisticRow(c, currVolumeUnit, currDistUnit);
                    car = getCarForStatistic(c);
                    StatisticItem record = new StatisticItem(car, row, Journal.FileType.ECONOMY);
                    records.add(record);
                } catch (RuntimeException e) {
                    String message = "getEconomyStatistics " + e.getMessage();
                    Log.e(TAG, message);
                    Logger.error(context, TAG, message);
                }
            } while (c.moveToNext());
        }
        DBInterface.closeCursor(c);
        return records;
    }

    /**
     * A null fileType returns maintenance, fueling and economy items, concatenated in that order.
     * Any other file type gives an empty list.
     */
    public static List<StatisticItem> getStatistic(@NonNull Context context, long carId, Journal.FileType fileType, long startTime, long endTime) {
        ArrayList<StatisticItem> records = new ArrayList<>();
        if (fileType == null) {
            records.addAll(getMaintenanceStatistics(context, carId, startTime, endTime));
            records.addAll(getFuelingStatistics(context, carId, startTime, endTime));
            records.addAll(getEconomyStatistics(context, carId, startTime, endTime));
        } else if (fileType == Journal.FileType.ECONOMY) {
            records.addAll(getEconomyStatistics(context, carId, startTime, endTime));
        } else if (fileType == Journal.FileType.MAINTENANCE) {
            records.addAll(getMaintenanceStatistics(context, carId, startTime, endTime));
        } else if (fileType == Journal.FileType.FUELING) {
            records.addAll(getFuelingStatistics(context, carId, startTime, endTime));
        }
        return records;
    }

    /**
     * Builds a partial Car from five named columns; "_id" here is the car id in the statistics
     * query. Brand, model and year are constructed without their own ids.
     */
    private static Car getCarForStatistic(Cursor c) {
        long idCar = c.getLong(c.getColumnIndexOrThrow("_id"));
        String brand = c.getString(c.getColumnIndexOrThrow("brand_name"));
        String model = c.getString(c.getColumnIndexOrThrow("model_name"));
        int year = c.getInt(c.getColumnIndexOrThrow("year"));
        int state = c.getInt(c.getColumnIndexOrThrow("is_deleted"));

        Brand brandObj = new Brand(brand);
        Model modelObj = new Model(model);
        Year yearObj = new Year(year);
        return new Car(idCar, brandObj, modelObj, yearObj, state);
    }

    /**
     * Unlike most loops in this class, constructor exceptions are not caught here and reach the
     * caller. The finally block still closes the cursor.
     */
    public static ArrayList<StatisticEconomyDayInfo> getStatisticEconomyPerDay(Context context, long carId, long start, long end) {
        Log.d(TAG, "getStatisticEconomyPerDay: start " + new Date(start) + " end " + new Date(end));
        ArrayList<StatisticEconomyDayInfo> ecoPerDay = new ArrayList<>();
        Cursor c = DBInterface.getEconomyStatPerDay(context, carId, start, end);

        try {
            if (c != null && c.moveToFirst()) {
                int col = c.getColumnCount();
                do {
                    ecoPerDay.add(new StatisticEconomyDayInfo(c));
                    // Builds a comma-joined dump of every column in the row, used only for the
                    // debug log below.
                    String row = "";
                    for (int i = 0; i < col; i++) {
                        row += (c.getString(i) + ",");
                    }
                    Log.d("TAG_TAG", "getStatisticEconomyPerDay: " + row);

                } while (c.moveToNext());
            }
        } finally {
            DBInterface.closeCursor(c);
        }
        return ecoPerDay;
    }

    /**
     * Counts common files per type for the given file types, car and interval. As in the per-day
     * method, mapping errors propagate while the finally block still closes the cursor.
     */
    public static List<StatisticFileTypeInfo> getCommonFilesCountPerType(Context context, Journal.FileType fileType[], long carId, long start, long end) {
        ArrayList<StatisticFileTypeInfo> files = new ArrayList<>();
        Cursor c = DBInterface.getCommonFilesCountPerType(context, fileType, carId, start, end);

        try {
            if (c != null && c.moveToFirst()) {
                int col = c.getColumnCount();
                do {
                    files.add(new StatisticFileTypeInfo(c));
                    String row = "";
                    for (int i = 0; i < col; i++) {
                        row += (c.getString(i) + ",");
                    }
                    Log.d("TAG_TAG", "getCommonFilesCountPerType: " + row);
                } while (c.moveToNext());
            }
        } finally {
            DBInterface.closeCursor(c);
        }
        return files;
    }

    public static List<StatisticExpenseDayInfo> getStatisticExpensePerDay(Context context, Journal.FileType fileType, long carId, long start, long end) {
        Log.d(TAG, "getStatisticExpensePerDay: start " + new Date(start) + " end " + new Date(end));
        ArrayList<StatisticExpenseDayInfo> expenses = new ArrayList<>();
        String sumColName = null;
        Cursor c = DBInterface.getExpStatisticPerDay(context, fileType, carId, start, end);
        // Selects which sum column the day info reads: fueling or maintenance. For any other type
        // sumColName stays null and is passed as is. The cursor is requested before this choice,
        // which does not change the result.
        if (fileType == Journal.FileType.FUELING) {
            sumColName = "fueling_sum_price";
        } else if (fileType == Journal.FileType.MAINTENANCE) {
            sumColName = "maint_sum_price";
        }
        try {
            if (c != null && c.moveToFirst()) {
                int col = c.getColumnCount();
                do {
                    expenses.add(new StatisticExpenseDayInfo(c, sumColName));
                    String row = "";
                    for (int i = 0; i < col; i++) {
                        row += (c.getString(i) + ",");
                    }
                    Log.d("TAG_TAG", "getStatisticExpensePerDay: " + row);

                } while (c.moveToNext());
            }
        } finally {
            DBInterface.closeCursor(c);
        }
        return expenses;
    }

    /**
     * Reads only the first row into the totals and passes start along to the constructor. Returns
     * null when the cursor is null or empty.
     */
    public static StatisticEconomyTotal getStatisticEconomyInterval(Context context, long carId, long start, long end) {
        StatisticEconomyTotal totals = null;
        Cursor c = DBInterface.getStatisticEconomyInterval(context, carId, start, end);

        try {
            if (c != null && c.moveToFirst()) {
                int col = c.getColumnCount();
                totals = new StatisticEconomyTotal(c, start);
                String row = "";
                for (int i = 0; i < col; i++) {
                    row += (c.getString(i) + ",");
                }
                Log.d("TAG_TAG", "getStatisticEconomyInterval: " + row);

            }
        } finally {
            DBInterface.closeCursor(c);
        }
        return totals;
    }

    @Nullable
    public static User fetchUser(@NonNull Context context, @NonNull String userId) {
        User user = null;

        Cursor c = DBInterface.getUserByUid(context, userId);
        try {
            if (c != null && c.moveToFirst()) {
                String uid = c.getString(c.getColumnIndex("user_id"));
                String sessionGuid = c.getString(c.getColumnIndex("session_guid"));
                // The credentials are stored as a string, and Account.parseCredentials turns that
                // string into a SignInCredentials before the User is built.
                SignInCredentials credentials = Account.parseCredentials(c.getString(c.getColumnIndex("credentials")));

                user = new User(credentials, uid, sessionGuid);
            }
        } finally {
            DBInterface.closeCursor(c);
        }

        return user;
    }

    /**
     * Source-retention IntDef: lint checks the values at compile time, and the annotation is not
     * present at runtime.
     */
    @IntDef({INCLUDE_DEFAULT, EXCLUDE_DEFAULT, INCLUDE_DEFAULT_IF_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IncludeDefault {}
    /**
     * Used by fetchAllCars. Any value outside these three falls into the switch's default case and
     * changes nothing.
     */
    public static final int EXCLUDE_DEFAULT = 1;
    public static final int INCLUDE_DEFAULT = 2;
    public static final int INCLUDE_DEFAULT_IF_EMPTY = 3;
    
    /**
     * Also source-only. Despite the car-state names, this flag is passed as the state filter for
     * common records and reminders as well as for cars.
     */
    @IntDef({CAR_STATE_ACTIVE, CAR_STATE_NOT_DELETED, CAR_STATE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IncludeDeleted {}
    /**
     * The meaning of each value is applied inside DBInterface's queries; this class only passes
     * the value through.
     */
    public static final int CAR_STATE_ACTIVE = 1;
    public static final int CAR_STATE_NOT_DELETED = 2;
    public static final int CAR_STATE_ALL = 3;
}
