/*
 * Exposes the app's SQLite database as a ContentProvider. Each content URI under PROVIDER_NAME is
 * mapped by the static UriMatcher to an integer code, and query, getType, insert, delete and
 * update switch on that code to pick a table, a by-key filter taken from a path segment, or a
 * hand-built SQL statement. Plain table URIs go through SQLiteQueryBuilder with the caller's
 * projection, selection and sort. Statistic, chart and reminder URIs carry their parameters (car
 * id, dates, user id, car state) as path segments and are answered with raw SQL joining
 * CommonTable, the per-kind tables and CarTable. All calls share the one connection opened in
 * onCreate; returned cursors watch the request URI, and writes notify the URI they were given.
 */
package com.selletra.pro.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.car.Car;

import java.util.HashMap;
import java.util.List;

/**
 * Every method works on the db field, so onCreate must have run first. The get(index) calls below
 * depend on the segment positions of the patterns registered in the static block, so changing a
 * pattern means changing the matching index reads.
 */
public class DatabaseProvider extends ContentProvider {
	/**
	 * getType builds each MIME subtype from this value.
	 */
	public static String APP_ID = "com.selletra.pro";

	// fields for my content provider
	public static final String PROVIDER_NAME = "com.selletra.pro.db.TripProviderOBDCarDoctor";

	// for users that are not logged in
	public static final String ARG_NO_USER = "no_user";

	/**
	 * Segments of the AccelerationTable statistic URIs: statistic, then all, month or week.
	 */
	public static final String SUFIX_FOR_STATISTIC_PER_ALL = "all";
	public static final String SUFIX_FOR_STATISTIC_PER_MONTH = "month";
	public static final String SUFIX_FOR_STATISTIC_PER_WEEK = "week";
	public static final String SUFIX_FOR_STATISTIC = "statistic";
	/**
	 * Literal segments in reminder URIs: user_id comes before the user text and car_states before
	 * the numeric car state.
	 */
	public static final String SUFFIX_FOR_USER_ID = "user_id";
	public static final String SUFFIX_FOR_CAR_STATES = "car_states";

	// constants for query joining expenses types and history
	public static final String SUFFIX_FOR_JOIN_EXPENSES_TABLE = "join_expenses";
	/**
	 * Literal segments that come before numbers; in
	 * ExpensesTypeTable/join_expenses/date/<ms>/car_id/<id> the two numbers sit at segment indexes
	 * 3 and 5.
	 */
	public static final String SUFFIX_FOR_INNER_CAR_ID = "car_id";
	public static final String SUFFIX_FOR_INNER_DATE = "date";

	/**
	 * Followed by one segment naming the CommonTable column to group by.
	 */
	public static final String SUFFIX_FOR_GROUP_BY = "group_by";
	public static final String SUFFIX_FOR_JOIN_REMINDER_DATA = "join_reminder_data";

	/**
	 * Second segment of the CommonTable statistic and chart URIs. The three stat_ totals take
	 * car_id, date_start and date_end numbers; the chart and per-day URIs take none and rely on
	 * the caller's selection instead.
	 */
	public static final String SUFFIX_FOR_STATISTIC_MAINTENANCE = "stat_maintenance";
	public static final String SUFFIX_FOR_STATISTIC_FUELING = "stat_fueling";
	public static final String SUFFIX_FOR_STATISTIC_ECONOMY = "stat_economy";
	public static final String SUFFIX_FOR_CHART_ECONOMY = "chart_economy";
	public static final String SUFFIX_FOR_STATISTIC_FUELING_PER_DAY = "stat_fueling_per_day";
	public static final String SUFFIX_FOR_STATISTIC_MAINT_PER_DAY = "stat_maint_per_day";
	public static final String SUFFIX_FOR_STATISTIC_ECO_INTERVAL = "stat_eco_interval";

	/**
	 * In the statistic URIs the numbers after these words sit at segment indexes 5 and 7.
	 */
	public static final String SUFFIX_FOR_DATE_START = "date_start";
	public static final String SUFFIX_FOR_DATE_END = "date_end";

	// common functions
	public static final String AG_FUNC_COUNT = "COUNT(*)";

	 //uri for table statistics
	public static final Uri CONTENT_URI_ECONOMY_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/EconomyTable");
	public static final Uri CONTENT_URI_ACCELERATION = Uri
			.parse("content://" + PROVIDER_NAME + "/AccelerationTable");

	// uri for table that stores openings of each type of screen
	public static final Uri CONTENT_URI_SCREEN_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/OpenScreenTable");
	// uri for table that contains data about popular commands, entered by user
	public static final Uri CONTENT_URI_FAV_COM_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/FavouriteCommandTable");
	// uri for table that contains data about popular commands, entered by user
	public static final Uri CONTENT_URI_FAV_COMM_V2_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/FavouriteCommandTableV2");
	// uri for table that contains file types
	public static final Uri CONTENT_URI_FILE_TYPE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/FileTypeTable");
	// uri for table of sessions
	public static final Uri CONTENT_URI_SESSION_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/SessionTable");
	// uri for table of connection type states
	public static final Uri CONTENT_URI_CON_TYPE_STATE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/ConTypeStateTable");
	// Uri for table that stores all common information for each kind of file
	public static final Uri CONTENT_URI_COMMON_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/CommonTable");
	/**
	 * Whole-table URIs; insert hands back one of these with the new row id appended, and several
	 * also have by-id or statistic paths beneath them.
	 */
	public static final Uri CONTENT_URI_MAINTENANCE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/MaintenanceTable");
	public static final Uri CONTENT_URI_FUELING_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/FuelingTable");
	public static final Uri CONTENT_URI_TCODE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/TroubleCodesTable");
	public static final Uri CONTENT_URI_DCODE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/TroubleCodesDetailsTable");
	public static final Uri CONTENT_URI_WAY_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/WayTable");
	public static final Uri CONTENT_URI_EXPENSES_TYPE_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/ExpensesTypeTable");
	public static final Uri CONTENT_URI_EXPENSES_HISTORY_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/ExpensesHistoryTable");
	public static final Uri CONTENT_URI_WAY_COMMANDS_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/WayCommandsTable");
	public static final Uri CONTENT_URI_CAR_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/CarTable");
	public static final Uri CONTENT_URI_REMINDER_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/ReminderTable");
	public static final Uri CONTENT_URI_POI_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/PoiTable");
	public static final Uri CONTENT_URI_POI_CATEGORY_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/PoiCategoryTable");
	public static final Uri CONTENT_URI_USER_TABLE = Uri
			.parse("content://" + PROVIDER_NAME + "/UserTable");

	// int constants for switch construction for tables uri
	private static final int ALL_ECONOMY = 1;
	/**
	 * Match codes need not be consecutive, but each must be distinct, because the switches in
	 * query, getType, insert, delete and update dispatch on them. SINGLE_ codes come from patterns
	 * ending in a numeric segment.
	 */
	private static final int SINGLE_ECONOMY = 2;
	private static final int STATISTIC_ECONOMY_PER_MONTH = 3;

	private static final int ALL_ACCELERATION = 4;
	private static final int SINGLE_ACCELERATION = 5;
	private static final int STATISTIC_ACCELERATION_PER_WEEK = 6;
	private static final int STATISTIC_ACCELERATION_PER_MONTH = 7;
	private static final int STATISTIC_ACCELERATION_PER_ALL = 8;

	private static final int ALL_SCREENS = 9;
	private static final int ALL_FAV_COMMANDS = 10;
	private static final int ALL_FAV_COMMAND_V2 = 35;
	private static final int ALL_FILE_TYPES = 11;

	private static final int ALL_SESSIONS = 12;
	private static final int SINGLE_SESSION = 13;

	private static final int ALL_CON_TYPE_STATE = 14;

	private static final int ALL_COMMON_ROWS = 15;
	private static final int SINGLE_COMMON_ROW = 16;

	private static final int ALL_MAINTENANCE = 17;
	private static final int ALL_FUELING = 18;
	private static final int ALL_TCODES = 19;
	private static final int ALL_DCODES = 20;

	private static final int ALL_WAYS = 21;
	private static final int ALL_WAY_COMMANDS = 22;
	private static final int ALL_CARS = 30;
	private static final int SINGLE_CAR_ROW = 31;

	private static final int ALL_EXPENSES_TYPES = 25;
	private static final int SINGLE_EXPENSES_TYPE = 26;
	private static final int ALL_EXPENSES_HISTORY = 27;
	private static final int SINGLE_EXPENSES_HISTORY = 28;
	private static final int JOINED_EXPENSES_HISTORY = 29;
	/**
	 * In query, JOIN_REMINDER_USER builds a car filter and then falls through into the
	 * JOIN_REMINDER_INFO case, which builds the joined table.
	 */
	private static final int JOIN_REMINDER_INFO = 36;
	private static final int JOIN_REMINDER_USER = 50;


	private static final int ALL_REMINDERS = 32;
	private static final int SINGLE_REMINDER_ROW = 33;

	private static final int ALL_POI = 44;
	private static final int SINGLE_POI = 45;
	private static final int ALL_POI_CATEGORY = 46;
	private static final int ALL_USERS = 48;

	/**
	 * REM_USER_ID_CAR_STATE reads a car state and falls through into REM_FOR_USER_ID, which reads
	 * the user and runs the query.
	 */
	private static final int REM_FOR_USER_ID = 49;
	private static final int REM_USER_ID_CAR_STATE = 51;

	/**
	 * The three All_STAT_ codes rebuild a temporary view before aggregating; CHART_ECONOMY and the
	 * two PER_DAY codes group joined rows by day with raw SQL.
	 */
	private static final int GROUP_BY_COMMON_TABLE = 34;
	private static final int All_STAT_MAINTENANCE = 37;
	private static final int All_STAT_FUELING = 38;
	private static final int All_STAT_ECONOMY = 39;
	private static final int CHART_ECONOMY = 40;
	private static final int STAT_FUELING_PER_DAY = 41;

	private static final int STAT_MAINT_PER_DAY = 42;
	private static final int STAT_ECONOMY_INTERVAL = 43;
	private static final int SUM_ECONOMY = 47;

	private static HashMap<String, String> EMPTY_PROJECTION_MAP;
	/**
	 * Aggregates with no grouping of their own, so a query using only these columns returns a
	 * single row of totals.
	 */
	public static final String[] projArrForSumEconomy = {
		"SUM(duration)",
		"SUM(maf)",
		"SUM(distance)"
	};

	// this array is needed to get information, that is connected with time bounds
	private static String[] projectionArrayForStatisticPerMounthFromTrips = {
			"SUM(duration)",
			"SUM(maf)",
			"SUM(distance)",
			"strftime(\"%m-%Y\", datetime(time/1000, 'unixepoch'))"
	};

	// this array is needed to get information, that is connected with time bounds
	private static final String ACCELERATION_PROJECTION_ALIAS_DATE = "groupDate" ;
	private static final String ACCELERATION_PROJECTION_ALIAS_MIN = "min" ;
	/**
	 * Its only element is MIN(time) AS min. The week and month cases copy it and add a grouping
	 * expression under the groupDate alias, so each result row holds the earliest time of one
	 * period.
	 */
	private static String[] projectionArrayForStatisticAcceleration = {
			"MIN(time) AS " + ACCELERATION_PROJECTION_ALIAS_MIN
	};

	/**
	 * Group keys: month-year of EconomyTable.time and AccelerationTable.date, and year plus week
	 * number (%W, weeks starting Monday) for acceleration. Both columns hold milliseconds, hence
	 * the division by 1000 before 'unixepoch'.
	 */
	private static String groupByForStatisticPerMounthFromEconomy = "strftime(\"%m-%Y\", datetime(time/1000, 'unixepoch'))";
	private static String groupByForStatisticPerMounthFromAcceleration = "strftime(\"%m-%Y\", datetime(date/1000, 'unixepoch'))";
	private static String groupByForStatisticPerWeekFromAcceleration = "strftime(\"%Y-%W\", datetime(date/1000, 'unixepoch'))";

	/**
	 * Padded with spaces so it can be appended straight after a column name or alias.
	 */
	private static final String DESC = " DESC ";

	// urimatcher class for matching of content providers
	static final UriMatcher uriMatcher;
	static {
		// With NO_MATCH at the root, match returns UriMatcher.NO_MATCH (-1) for any unregistered
		// path. A # segment matches digits only and a * segment matches any text.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "EconomyTable", ALL_ECONOMY);
		uriMatcher.addURI(PROVIDER_NAME, "AccelerationTable",
				ALL_ACCELERATION);

		uriMatcher.addURI(PROVIDER_NAME, "OpenScreenTable",
				ALL_SCREENS);
		uriMatcher.addURI(PROVIDER_NAME, "FavouriteCommandTable",
				ALL_FAV_COMMANDS);
		uriMatcher.addURI(PROVIDER_NAME, "FileTypeTable",
				ALL_FILE_TYPES);
		uriMatcher
				.addURI(PROVIDER_NAME, "SessionTable", ALL_SESSIONS);
		uriMatcher.addURI(PROVIDER_NAME, "ConTypeStateTable",
				ALL_CON_TYPE_STATE);
		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable", ALL_COMMON_ROWS);

		// maintenances and fuelings and codes
		uriMatcher.addURI(PROVIDER_NAME, "MaintenanceTable",
				ALL_MAINTENANCE);
		uriMatcher.addURI(PROVIDER_NAME, "FuelingTable", ALL_FUELING);
		uriMatcher.addURI(PROVIDER_NAME, "TroubleCodesTable", ALL_TCODES);
		uriMatcher.addURI(PROVIDER_NAME, "TroubleCodesDetailsTable",
				ALL_DCODES);


		// ways
		uriMatcher.addURI(PROVIDER_NAME, "WayTable",
				ALL_WAYS);
		uriMatcher.addURI(PROVIDER_NAME, "WayCommandsTable",
				ALL_WAY_COMMANDS);

		uriMatcher.addURI(PROVIDER_NAME, "CarTable", ALL_CARS);
		uriMatcher.addURI(PROVIDER_NAME, "ExpensesTypeTable",
				ALL_EXPENSES_TYPES);
		uriMatcher.addURI(PROVIDER_NAME, "ExpensesHistoryTable",
				ALL_EXPENSES_HISTORY);

		uriMatcher.addURI(PROVIDER_NAME, "ReminderTable",
				ALL_REMINDERS);
		uriMatcher.addURI(PROVIDER_NAME, "FavouriteCommandTableV2",
				ALL_FAV_COMMAND_V2);

		uriMatcher.addURI(PROVIDER_NAME, "PoiTable", ALL_POI);
		uriMatcher.addURI(PROVIDER_NAME, "PoiCategoryTable", ALL_POI_CATEGORY);
		uriMatcher.addURI(PROVIDER_NAME, "UserTable", ALL_USERS);

		// By-id patterns: the number lands at path segment 1, and query, delete and update put it
		// straight into a key = value condition.
		uriMatcher.addURI(PROVIDER_NAME, "EconomyTable/#",
				SINGLE_ECONOMY);
		uriMatcher.addURI(PROVIDER_NAME, "AccelerationTable/#",
				SINGLE_ACCELERATION);
		uriMatcher.addURI(PROVIDER_NAME, "SessionTable/#",
				SINGLE_SESSION);
		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/#", SINGLE_COMMON_ROW);
		uriMatcher.addURI(PROVIDER_NAME, "CarTable/#",
				SINGLE_CAR_ROW);
		uriMatcher.addURI(PROVIDER_NAME,
				"ExpensesTypeTable/#", SINGLE_EXPENSES_TYPE);
		uriMatcher.addURI(PROVIDER_NAME,
				"ExpensesHistoryTable/#", SINGLE_EXPENSES_HISTORY);
		uriMatcher.addURI(PROVIDER_NAME, "ReminderTable/#",
				SINGLE_REMINDER_ROW);
		uriMatcher.addURI(PROVIDER_NAME, "PoiTable/#",
				SINGLE_POI);



		// statistic and joined queries
		uriMatcher.addURI(PROVIDER_NAME,
				"EconomyTable/" + SUFIX_FOR_STATISTIC,
				STATISTIC_ECONOMY_PER_MONTH);
		// Each of these adds a literal third segment after statistic, so the three periods map to
		// three separate codes.
		uriMatcher.addURI(PROVIDER_NAME,
				"AccelerationTable/" + SUFIX_FOR_STATISTIC + "/"
						+ SUFIX_FOR_STATISTIC_PER_WEEK,
				STATISTIC_ACCELERATION_PER_WEEK);
		uriMatcher.addURI(PROVIDER_NAME,
				"AccelerationTable/" + SUFIX_FOR_STATISTIC + "/"
						+ SUFIX_FOR_STATISTIC_PER_MONTH,
				STATISTIC_ACCELERATION_PER_MONTH);
		uriMatcher.addURI(PROVIDER_NAME,
				"AccelerationTable/" + SUFIX_FOR_STATISTIC + "/"
						+ SUFIX_FOR_STATISTIC_PER_ALL,
				STATISTIC_ACCELERATION_PER_ALL);

		// Both numbers here match only digits, so the Long.valueOf calls in query fail only on
		// values too large for a long, in which case the defaults stay.
		uriMatcher.addURI(PROVIDER_NAME,
				"ExpensesTypeTable/" + SUFFIX_FOR_JOIN_EXPENSES_TABLE + "/" + SUFFIX_FOR_INNER_DATE + "/#" + "/" + SUFFIX_FOR_INNER_CAR_ID + "/#",
				JOINED_EXPENSES_HISTORY);

		// The * segment carries the column name that query groups CommonTable by.
		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/"  + SUFFIX_FOR_GROUP_BY + "/*",
				GROUP_BY_COMMON_TABLE);

		// Without further segments this gives reminders joined with type and car data for every
		// car.
		uriMatcher.addURI(PROVIDER_NAME,
				"ReminderTable/"  + SUFFIX_FOR_JOIN_REMINDER_DATA
		,
				JOIN_REMINDER_INFO);

		// constant for users reminders
		uriMatcher.addURI(PROVIDER_NAME,
				"ReminderTable/"  + SUFFIX_FOR_JOIN_REMINDER_DATA + "/" + SUFFIX_FOR_USER_ID + "/*/" + SUFFIX_FOR_CAR_STATES + "/#",
				JOIN_REMINDER_USER);

		// Example: CommonTable/stat_maintenance/car_id/0/date_start/1000/date_end/2000 asks for
		// maintenance totals of all cars with start_timestamp strictly between 1000 and 2000;
		// createStatView reads the numbers at segments 3, 5 and 7.
		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_MAINTENANCE + "/" + SUFFIX_FOR_INNER_CAR_ID + "/#"  + "/" + SUFFIX_FOR_DATE_START + "/#"  + "/" + SUFFIX_FOR_DATE_END + "/#",
				All_STAT_MAINTENANCE);

		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_FUELING + "/" + SUFFIX_FOR_INNER_CAR_ID + "/#"  + "/" + SUFFIX_FOR_DATE_START + "/#"  + "/" + SUFFIX_FOR_DATE_END + "/#",
				All_STAT_FUELING);

		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_ECONOMY + "/" + SUFFIX_FOR_INNER_CAR_ID + "/#"  + "/" + SUFFIX_FOR_DATE_START + "/#"  + "/" + SUFFIX_FOR_DATE_END + "/#",
				All_STAT_ECONOMY);

		// No numbers in these paths; the day grouping is filtered only by the caller's selection
		// and its arguments.
		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_CHART_ECONOMY,
				CHART_ECONOMY);	// for chart view

		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_FUELING_PER_DAY,
				STAT_FUELING_PER_DAY);	// for chart view

		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_MAINT_PER_DAY,
				STAT_MAINT_PER_DAY);	// for chart view

		uriMatcher.addURI(PROVIDER_NAME,
				"CommonTable/" + SUFFIX_FOR_STATISTIC_ECO_INTERVAL,
				STAT_ECONOMY_INTERVAL);


		// Only a start time here: EconomyTable/stat_economy/car_id/<id>/date_start/<ms>, read from
		// segments 3 and 5. The root differs from the CommonTable statistic URI, so the two do not
		// collide.
		uriMatcher.addURI(PROVIDER_NAME,
				"EconomyTable/" + SUFFIX_FOR_STATISTIC_ECONOMY + "/" + SUFFIX_FOR_INNER_CAR_ID + "/#"  + "/" + SUFFIX_FOR_DATE_START + "/#",
				SUM_ECONOMY  );

		// constant for users reminders
		uriMatcher.addURI(PROVIDER_NAME,
				"ReminderTable/"  + SUFFIX_FOR_USER_ID + "/*",
				REM_FOR_USER_ID);

		// constant for users reminders
		uriMatcher.addURI(PROVIDER_NAME,
				"ReminderTable/"  + SUFFIX_FOR_USER_ID + "/*/" + SUFFIX_FOR_CAR_STATES + "/#",
				REM_USER_ID_CAR_STATE);
	}

	/**
	 * The single connection shared by every method; it is assigned in onCreate. Temporary views
	 * made by createStatView exist only on this connection.
	 */
	private SQLiteDatabase db;

	/**
	 * This method is called only once when the provider is created
	 * 
	 */
	@Override
	public boolean onCreate() {

		// get context, which is needed for the helper
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		db = dbHelper.getWritableDatabase();
		// SQLite leaves foreign-key enforcement off by default and sets it per connection, so it
		// is switched on here for the shared connection; every later statement is then checked
		// against any foreign keys the schema declares.
		db.execSQL("PRAGMA foreign_keys = ON;");
		// if nobody created database for us, database will be null.
		return (db == null) ? false : true;
	}

	/**
	 * Here we actually get query and return selected data projection - field
	 * that we want to get, selection - exact column selectionArgs - we can
	 * provide array selected args and they will be transformd to question marks
	 * in where sortorder - in which order
	 */
	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

		// sqllite builder helps to build sql query
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Shared by the switch. Cases that run their own statement return early; the rest break to
		// the generic builder query at the end.
		Cursor cursor;
		String sqlString;
		// Declared before the switch because the reminder cases fall through and read values set
		// by the case above them.
		String userChecker = null;
		String reminderCarState = null;
		switch (uriMatcher.match(uri)) {
		// Whole-table cases only pick the table and a default order, then break so the builder
		// query at the end applies the caller's projection, selection and arguments.
		case ALL_ECONOMY:
			qb.setTables("EconomyTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "time";
			}
			break;
		// EconomyTable rows are addressed by their time value, not an _id. Segment 1 is digits
		// only, so the filter reads e.g. time=1500, and the builder ANDs the caller's selection
		// onto it.
		case SINGLE_ECONOMY:
			qb.setTables("EconomyTable");
			qb.appendWhere("time="
					+ uri.getPathSegments().get(1));
			break;
		// Monthly totals: rows are grouped by the month-year of time, and each group sums
		// duration, maf and distance. The caller's projection is ignored, but selection, arguments
		// and sort still apply.
		case STATISTIC_ECONOMY_PER_MONTH:
			qb.setTables("EconomyTable");
			cursor = qb.query(db, projectionArrayForStatisticPerMounthFromTrips,
					selection, selectionArgs, groupByForStatisticPerMounthFromEconomy, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		case ALL_ACCELERATION:
			qb.setTables("AccelerationTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "date";
			}
			break;
		case SINGLE_ACCELERATION:
			qb.setTables("AccelerationTable");
			qb.appendWhere("date="
					+ uri.getPathSegments().get(1));
			break;
		// Groups by the groupDate alias, which holds year and week number, and gives the earliest
		// time of each week; when no sort is given, rows are ordered descending on that alias.
		case STATISTIC_ACCELERATION_PER_WEEK:
			qb.setTables("AccelerationTable");
			String[] projectionForWeekGroup = {
					projectionArrayForStatisticAcceleration[0],
					groupByForStatisticPerWeekFromAcceleration + " AS " + ACCELERATION_PROJECTION_ALIAS_DATE
			};
			if (sortOrder == null || sortOrder.isEmpty()) {

				sortOrder = ACCELERATION_PROJECTION_ALIAS_DATE + DESC;
			}
			cursor = qb.query(db, projectionForWeekGroup, selection,
					selectionArgs, ACCELERATION_PROJECTION_ALIAS_DATE, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		// Same as the weekly case, except that the group key is month-year.
		case STATISTIC_ACCELERATION_PER_MONTH:
			qb.setTables("AccelerationTable");
			String[] projectionForGroup = {
					projectionArrayForStatisticAcceleration[0],
					groupByForStatisticPerMounthFromAcceleration + " AS " + ACCELERATION_PROJECTION_ALIAS_DATE
			};

			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = ACCELERATION_PROJECTION_ALIAS_DATE + DESC;
			}
			cursor = qb.query(db, projectionForGroup, selection,
					selectionArgs, ACCELERATION_PROJECTION_ALIAS_DATE, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		// No GROUP BY, so the aggregate yields exactly one row: the earliest time among rows
		// matching the selection, or null when none match.
		case STATISTIC_ACCELERATION_PER_ALL:
			qb.setTables("AccelerationTable");

			Cursor cursorPerAll = qb.query(db,
					projectionArrayForStatisticAcceleration, selection,
					selectionArgs, null, null, sortOrder);
			cursorPerAll.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursorPerAll;
		case ALL_SCREENS:
			qb.setTables("OpenScreenTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "timestamp";
			}
			break;
		// Default order puts the most counted commands first.
		case ALL_FAV_COMMANDS:
			qb.setTables("FavouriteCommandTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "count" + DESC;
			}
			break;
		case ALL_FILE_TYPES:
			qb.setTables("FileTypeTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "type_name";
			}
			break;
		case ALL_SESSIONS:
			qb.setTables("SessionTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "session_id";
			}
			break;
		case SINGLE_SESSION:
			qb.setTables("SessionTable");
			qb.appendWhere("session_id="
					+ uri.getPathSegments().get(1));
			break;
		case ALL_CON_TYPE_STATE:
			qb.setTables("ConTypeStateTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "type_id";
			}
			break;
		case ALL_COMMON_ROWS:
			qb.setTables("CommonTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "_id";
			}
			break;
		case SINGLE_COMMON_ROW:
			qb.setTables("CommonTable");
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		// No default sort for these tables: unless the caller passes an order, rows come back in
		// whatever order SQLite returns them.
		case ALL_MAINTENANCE:
			qb.setTables("MaintenanceTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_FUELING:
			qb.setTables("FuelingTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_TCODES:
			qb.setTables("TroubleCodesTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_DCODES:
			qb.setTables("TroubleCodesDetailsTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_WAYS:
			qb.setTables("WayTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_WAY_COMMANDS:
			qb.setTables("WayCommandsTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_CARS:
			qb.setTables("CarTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_EXPENSES_TYPES:
			qb.setTables("ExpensesTypeTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "type_id";
			}
			break;
		case SINGLE_EXPENSES_TYPE:
			qb.setTables("ExpensesTypeTable");
			qb.appendWhere("type_id="
					+ uri.getPathSegments().get(1));
			break;
		case ALL_EXPENSES_HISTORY:
			qb.setTables("ExpensesHistoryTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "history_id";
			}
			break;
		case SINGLE_EXPENSES_HISTORY:
			qb.setTables("ExpensesHistoryTable");
			qb.appendWhere("history_id="
					+ uri.getPathSegments().get(1));
			break;
		case JOINED_EXPENSES_HISTORY:
			// expense types joined with the last service of each type before the date
			String dateOffset = "";
			// Fallbacks if a number cannot be parsed: car 1 and date 0. Date 0 means no filter at
			// all, so the subquery then spans every car's history.
			long carId = 1;
			long date = 0;
			try {
				date = Long.valueOf(uri.getPathSegments().get(3));

			} catch( NumberFormatException ex) {
				ex.printStackTrace();
			}
			try {
				carId = Long.valueOf(uri.getPathSegments().get(5));
			} catch( NumberFormatException ex) {
				ex.printStackTrace();
			}
			// Example: date 1700 and car 4 give " WHERE date_service < 1700 AND exp_hist_fk_car_id
			// = 4 ". The car filter exists only together with the date filter.
			if (date == 0 ) {
				dateOffset = "";
			} else {
				dateOffset = " WHERE date_service < " + date + " AND exp_hist_fk_car_id = " + carId + " ";
			}
			String alias = "LAST_SERVICES";
			// Because of max() with GROUP BY fk_type_id, SQLite fills the other bare columns from
			// the row holding the greatest date_service, so each type gets the fields of its
			// latest service before the date.
			String selectAllProjection = " history_id, fk_type_id, last_cost, exp_hist_currency, odometer, exp_hist_description, max(date_service), exp_hist_fk_car_id";
			String joined_expences = "( SELECT " + selectAllProjection + " FROM ExpensesHistoryTable " + dateOffset
					+ " GROUP BY fk_type_id ) AS " + alias;
			// LEFT OUTER JOIN keeps every expense type; a type with no matching service comes back
			// with null history columns.
			qb.setTables("ExpensesTypeTable LEFT OUTER JOIN " + joined_expences +
							" ON ExpensesTypeTable.type_id = " + alias + ".fk_type_id");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "name_default";
			}
			break;
		// Default order is by reminder creation time.
		case ALL_REMINDERS:
			qb.setTables("ReminderTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "rem_date_create";
			}
			break;
		case ALL_FAV_COMMAND_V2:
			qb.setTables("FavouriteCommandTableV2");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "fav_comm_count" + DESC;
			}
			break;
		case SINGLE_REMINDER_ROW:
			qb.setTables("ReminderTable");
			qb.appendWhere("reminder_id="
					+ uri.getPathSegments().get(1));
			break;
		case GROUP_BY_COMMON_TABLE:
			// The * segment; quoteColumnName turns it into a double-quoted identifier with any
			// embedded quotes doubled.
			String groupByColumn = uri.getPathSegments().get(2);
			qb.setTables("CommonTable");

			// An empty name skips grouping and falls to the generic query on CommonTable below.
			if (groupByColumn == null || groupByColumn.isEmpty() ) {
				break;
			}

			Cursor cursorGroupByTripsInfo = qb.query(db,
					projection, selection,
					selectionArgs, quoteColumnName(groupByColumn), null, sortOrder);
			cursorGroupByTripsInfo.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursorGroupByTripsInfo;
		// reminders of the user's cars, optionally filtered by car state
		case REM_USER_ID_CAR_STATE:
			// Segment 4 holds the car state. An unknown or unparsable value leaves
			// reminderCarState null, so no state filter is added. There is no break: execution
			// continues into REM_FOR_USER_ID, which uses this value.
			if (uri.getPathSegments().size() >= 5) {
				reminderCarState = getCarStateSelection(uri.getPathSegments().get(4));
			}
		// Reached directly for ReminderTable/user_id/<user>, with reminderCarState still null, or
		// by fall-through with a state filter set.
		case REM_FOR_USER_ID:
			// append caller's selection
			String selectionUser = null;
			if (selection != null) {
				selectionUser = String.format(" AND (%s)", selection);
			}
			List<String> pathSegments = uri.getPathSegments();
			String userIdSelectedFromUri = "";
			// Segment 2 is the user text; no_user becomes empty, which matches only cars whose
			// user_id is null or empty.
			if (pathSegments.size() >= 3) {
				userIdSelectedFromUri = pathSegments.get(2);
				userIdSelectedFromUri = parseUserId(userIdSelectedFromUri);
			}

			// Example for user u1 with no state: select * from ReminderTable WHERE rem_fk_car_id
			// IN (select _id from CarTable where ( user_id is null or user_id = '' or user_id =
			// 'u1')  ). Cars with no owner are included for every user. A null projection becomes
			// *; otherwise the names are joined with commas.
			String selectCarsForRem = getSelectForCarIdsSubQuery(userIdSelectedFromUri, reminderCarState);
			String projectionQueryString = (projection == null ? " * " : TextUtils.join (" , ", projection));
			sqlString = String.format("select %s from %s WHERE %s IN %s %s",
					projectionQueryString,
					"ReminderTable",
					"rem_fk_car_id",
					selectCarsForRem,
					selectionUser == null ? "" : selectionUser
			);
			// Arguments are bound only when a selection was given, because without one the
			// statement has no placeholders. The caller's sortOrder is not applied here.
			Cursor cursorForUserIds = db.rawQuery(sqlString, selection == null ? null : selectionArgs);
			Context contxt1 = getContext();
			if (contxt1 != null ) {
				cursorForUserIds.setNotificationUri(contxt1.getContentResolver(), uri);
			}

			return cursorForUserIds;
		case JOIN_REMINDER_USER:
			String joinUserId;
			String carStateSelected = null;

			// Pattern ReminderTable/join_reminder_data/user_id/<user>/car_states/<n>: the user
			// sits at segment 3 and the state at segment 5.
			List<String> segments = uri.getPathSegments();
			if (segments.size() >= 4) {
				joinUserId = segments.get(3);
				joinUserId = parseUserId(joinUserId);
				if(segments.size() >= 6) {
					carStateSelected = segments.get(5);
					carStateSelected = getCarStateSelection(carStateSelected);
				}
			} else {
				joinUserId = "";
			}

			// The template has four %s slots: three take the column name and the last takes the
			// user id, with single quotes doubled so it stays one SQL string literal.
			String constCarString = " where" + " (%s is null or %s = '' or %s = '%s')";

			// The state condition is ANDed inside the car subquery's WHERE, so reminders of cars
			// it excludes drop out of the inner join built below.
			if (carStateSelected != null) {
				constCarString += String.format(" and (%s)", carStateSelected);
			}
			userChecker = String.format(constCarString, "user_id", "user_id", "user_id", joinUserId.replace("'", "''"));
			Log.e("DatabaseProvider", userChecker);
		// Reached directly with userChecker still null, which keeps every car, or by fall-through
		// with the user and state filter.
		case JOIN_REMINDER_INFO:
			{
				String aliasCars = "car_table";
				String aliasType = "type_table";
				String[] partsCar = { "brand_name", "model_name", "_id" };
				String[] partsType = { "name_default", "name_key", "type_id", "category" };

				String projectionCarString = String.format(" %s, %s, %s ", (Object[]) partsCar);
				String projectionTypeString = String.format(" %s, %s, %s, %s ", (Object[]) partsType);

				projectionCarString = String.format(" ( select %s from %s %s) as %s ", projectionCarString, "CarTable", userChecker == null ? "" : userChecker,  aliasCars);
				projectionTypeString = String.format(" ( select %s from %s ) as %s ", projectionTypeString, "ExpensesTypeTable",  aliasType);
				// Example with no filter: ReminderTable INNER JOIN ( select name_default,
				// name_key, type_id, category from ExpensesTypeTable ) as type_table ON
				// ReminderTable.rem_fk_type_id = type_table.type_id JOIN ( select brand_name,
				// model_name, _id from CarTable ) as car_table ON ReminderTable.rem_fk_car_id =
				// car_table._id. Both joins are inner, so a reminder without a matching type or
				// car is left out.
				String join = String.format("%s INNER JOIN %s ON %s.%s = %s.%s JOIN %s ON %s.%s = %s.%s",
						"ReminderTable",
						projectionTypeString, "ReminderTable", "rem_fk_type_id", aliasType , "type_id",
						projectionCarString, "ReminderTable", "rem_fk_car_id", aliasCars, "_id");
				qb.setTables(join);
				qb.setProjectionMap(EMPTY_PROJECTION_MAP);
				if (sortOrder == null || sortOrder.isEmpty()) {
					sortOrder = "rem_date_create";
				}
			}
			break;
		case All_STAT_MAINTENANCE:
				Log.d("TAG_TAG", " uri " + uri);
				String viewMaintName = "viewMaintName";
				String[] additionalProjMaint = {"car_id", "price", "service_count"};
				// Each view name is fixed per statistic kind, and the view is dropped and rebuilt
				// on every request. The lock keeps building the view and querying it together, and
				// it runs requests of all three statistic kinds one at a time.
				synchronized (this) {
				createStatView(uri,  additionalProjMaint, viewMaintName, "MaintenanceTable", "comm_table_id");

				// Per car: total price, total service_count, and the number of maintenance
				// records, read from the car_id, price and service_count columns the view exposes.
				String projMaintFin = String.format("%s, %s, %s, %s ",
						"car_id",
						String.format(" SUM( %s ) AS %s ", "price", "maint_sum_price"),
						String.format(" SUM( %s ) AS %s ", "service_count", "maint_sum_ser_count"),
						AG_FUNC_COUNT);
				String groupedViewAlias = "group_alias";

				String groupedViewString = String.format(" ( SELECT %s FROM %s GROUP BY %s ) AS %s", projMaintFin, viewMaintName, "car_id", groupedViewAlias);
				// Adds CarTable details to each per-car row; see getJoinTableWithCars.
				sqlString = getJoinTableWithCars(groupedViewString, groupedViewAlias, "car_id");
				cursor = db.rawQuery( sqlString, null);
				// run the query while the view still holds this request's rows
				cursor.getCount();
				cursor.setNotificationUri(getContext().getContentResolver(),
						uri);
				return cursor;
				}
		case All_STAT_FUELING:
			Log.d("TAG_TAG", " uri " + uri);
			String viewFuelName = "viewFuelName";
			String[] additionalFuel = {"car_id", "volume", "liter_price"};
			synchronized (this) {
			createStatView(uri, additionalFuel, viewFuelName, "FuelingTable", "comm_table_id");

			// fueling_sum_price multiplies each record's volume by its liter_price before summing.
			// For example, 40 at 1.5 plus 20 at 2 gives 100, with fueling_sum_liters 60.
			String projFuelingFin = String.format("%s, %s, %s, %s ",
					"car_id",
					String.format(" SUM( %s ) AS %s ", "volume", "fueling_sum_liters"),
					String.format(" SUM( %s * %s ) AS %s ", "volume", "liter_price", "fueling_sum_price"),
					AG_FUNC_COUNT);
			String sumFuelingGroup = "group_fueling_alias";
			String groupFuelingString = String.format(" ( SELECT %s FROM %s GROUP BY %s ) AS %s", projFuelingFin, viewFuelName, "car_id", sumFuelingGroup );
			sqlString = getJoinTableWithCars(groupFuelingString, sumFuelingGroup, "car_id");
			Cursor fuelingCursor = db.rawQuery( sqlString, null);
			// run the query while the view still holds this request's rows
			fuelingCursor.getCount();

			fuelingCursor.setNotificationUri(getContext().getContentResolver(),
					uri);
			return fuelingCursor;
			}
		case All_STAT_ECONOMY:
			Log.d("TAG_TAG", " uri " + uri);
			String viewEconomyName = "viewEconomyName";
			String[] additionalEconomy = {"car_id", "distance", "maf"};
			synchronized (this) {
			createStatView(uri,  additionalEconomy, viewEconomyName, "EconomyTable", "comm_table_id");

			// Per-car distance and maf totals and the record count, taken from the economy view.
			String projEcoFin = String.format("%s, %s, %s, %s ",
					"car_id",
					String.format(" SUM( %s ) AS %s ", "distance", "col_sum_distance"),
					String.format(" SUM( %s ) AS %s ", "maf", "col_sum_maf"),
					AG_FUNC_COUNT);
			String groupEcoAlias = "group_economy_alias";

			String groupEcoviewString = String.format(" ( SELECT %s FROM %s GROUP BY %s ) AS %s", projEcoFin, viewEconomyName, "car_id", groupEcoAlias );
			sqlString = getJoinTableWithCars(groupEcoviewString, groupEcoAlias, "car_id");
			Cursor econCursor = db.rawQuery( sqlString, null);
			// run the query while the view still holds this request's rows
			econCursor.getCount();

			econCursor.setNotificationUri(getContext().getContentResolver(), uri);
			return econCursor;
			}
		case CHART_ECONOMY:
			String whereString = null;
			// The caller's selection becomes a WHERE over the joined CommonTable and EconomyTable
			// rows; the caller's projection and sortOrder are ignored.
			if ( selection != null ) {
				whereString = String.format(" WHERE (%s)", selection);
			}
			String groupedTimeForCharts = "col_grouped_time";
			String timeColumnAsWeekGropuped = getDateGroupedColumn("start_timestamp");
			// Each result row is one day: col_grouped_time is that day's start in milliseconds,
			// and distance and maf are summed over the economy rows of records that started that
			// day.
			String forChartQuery = "select %s AS %s, sum(%s) as %s, sum(%s) as %s from %s join %s on %s.%s = %s.%s %s group by %s";
			sqlString = String.format(forChartQuery,
					timeColumnAsWeekGropuped, groupedTimeForCharts,
					"distance", "col_sum_distance",
					"maf", "col_sum_maf",
					"CommonTable",
					"EconomyTable",
					"CommonTable",
					"_id",
					"EconomyTable",
					"comm_table_id",
					whereString == null ? "" : whereString, groupedTimeForCharts);
			Cursor cursorForChartView = db.rawQuery( sqlString, selection == null ? null : selectionArgs);

			cursorForChartView.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursorForChartView;

		case STAT_FUELING_PER_DAY:
			String whereForFuelingPerDay = null;
			if ( selection != null ) {
				whereForFuelingPerDay = String.format(" WHERE (%s)", selection);
			}
			String columnTimeAsDay = getDateGroupedColumn("start_timestamp");

			// Daily fueling spend: volume times liter_price summed per day, under
			// fueling_sum_price.
			String fuelingPerDay = "select %s AS %s, sum( %s * %s ) as %s from %s join %s on %s.%s = %s.%s %s group by %s";
			sqlString = String.format(fuelingPerDay,
					columnTimeAsDay, "col_grouped_time",
					"volume", "liter_price", "fueling_sum_price",
					"CommonTable",
					"FuelingTable",
					"CommonTable",
					"_id",
					"FuelingTable",
					"comm_table_id",
					whereForFuelingPerDay == null ? "" : whereForFuelingPerDay, "col_grouped_time");
			Cursor cursorForFuelingPerDay = db.rawQuery( sqlString, selection == null ? null : selectionArgs);

			cursorForFuelingPerDay.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursorForFuelingPerDay;

			// query for maintenance statistics per day
		case STAT_MAINT_PER_DAY:
			String maintSum = "col_grouped_time";
			String whereForMaintPerDay = null;
			if ( selection != null ) {
				whereForMaintPerDay = String.format(" WHERE (%s)", selection);
			}
			String columnDayMaint = getDateGroupedColumn("start_timestamp");
			// Daily sum of maintenance price under maint_sum_price, grouped by day in the same way
			// as the chart case.
			String maintqueryPerDay = "select %s AS %s, sum(%s) as %s from %s join %s on %s.%s = %s.%s %s group by %s";

			sqlString = String.format(maintqueryPerDay,
					columnDayMaint, maintSum,
					"price", "maint_sum_price",
					"CommonTable",
					"MaintenanceTable",
					"CommonTable",
					"_id",
					"MaintenanceTable",
					"comm_table_id",
					whereForMaintPerDay == null ? "" : whereForMaintPerDay, maintSum);
			cursor = db.rawQuery( sqlString, selection == null ? null : selectionArgs);
			cursor.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursor;

		case SUM_ECONOMY:
			long sumEconomyCarId;
			long dateTimeFrom;
			// A number that cannot be parsed becomes -1; segment 3 is the car and segment 5 the
			// start time.
			sumEconomyCarId = getLongFromUri(uri, 3, -1L);
			dateTimeFrom = getLongFromUri(uri, 5, -1L);

			// Example with car 2 and start 500: start_timestamp > 500 AND car_id = 2 AND
			// (file_type LIKE 'ECONOMY' OR file_type LIKE 'CUST_ECONOMY'), using the enum constant
			// names as patterns.
			String econSelection = String.format("%s > %s AND %s = %s AND (%s LIKE '%s' OR %s LIKE '%s')",
					"start_timestamp", String.valueOf(dateTimeFrom),
					"car_id", String.valueOf(sumEconomyCarId),
					"file_type", Journal.FileType.ECONOMY.name(),
					"file_type", Journal.FileType.CUST_ECONOMY.name()
			);
			// Sums distance over economy rows whose record passes that filter. It is an aggregate
			// without GROUP BY, so the result is always one row, holding null when nothing
			// matches.
			sqlString = String.format("select %s from %s where %s IN ( select %s from %s where %s)",
					String.format(" SUM( %s ) AS %s ", "distance", "col_sum_distance"),
					"EconomyTable",
					"comm_table_id",
					"_id",
					"CommonTable",
					econSelection);
			cursor = db.rawQuery( sqlString, null);
			Context contxt = getContext();
			if (contxt != null ) {
				cursor.setNotificationUri(contxt.getContentResolver(), uri);
			}

			return cursor;

		// Inner join of records with their economy rows. The generic query below applies the
		// caller's projection, selection and sort to it, with no projection map set.
		case STAT_ECONOMY_INTERVAL:
			String joinEco = String.format("%s INNER JOIN %s ON %s.%s = %s.%s ",
					"CommonTable",
					"EconomyTable",
					"CommonTable",
					"_id",
					"EconomyTable", "comm_table_id");
			qb.setTables(joinEco);
			break;

		case ALL_USERS:
			qb.setTables("UserTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			break;
		case ALL_POI_CATEGORY:
			qb.setTables("PoiCategoryTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "poiPlaceDate";
			}
			break;
		case ALL_POI:
			qb.setTables("PoiTable");
			qb.setProjectionMap(EMPTY_PROJECTION_MAP);
			if (sortOrder == null || sortOrder.isEmpty()) {
				sortOrder = "_id";
			}
			break;
		case SINGLE_POI:
			qb.setTables("PoiTable");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		// CarTable row by _id, taken from segment 1.
		case SINGLE_CAR_ROW:
			qb.setTables("CarTable");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
		}
		// Generic path for every case that breaks: the builder combines the table, any appendWhere
		// filter and the caller's selection with AND, and uses no GROUP BY or HAVING.
		cursor = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Example: a"b becomes "a""b", the SQL form of an identifier containing a double quote.
	 */
	private static String quoteColumnName(String columnName) {
		return "\"" + columnName.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Maps the no_user marker to an empty string and returns any other value unchanged, null
	 * included.
	 */
	private String parseUserId(String userId) {
		if (ARG_NO_USER.equals(userId)) {
			userId = "";
		}
		return userId;
	}

	@Nullable
	public static String getCarStateSelection(String reminderCarState) {
		// Returns an SQL condition over CarTable.is_deleted for the two known states, and null for
		// any other number, a non-number or null input, since every exception is swallowed.
		// Callers wrap the result in parentheses before ANDing it.
		try {
			int parsedCarState = Integer.parseInt(reminderCarState);
			switch (parsedCarState) {
				case DbPojoFetcher.CAR_STATE_ACTIVE:
					return String.format("%s is null or %s = %s", "is_deleted", "is_deleted", Car.STATE_DEFAULT);
				case DbPojoFetcher.CAR_STATE_NOT_DELETED:
					return String.format("%s != %s", "is_deleted", Car.STATE_DELETED);
				default:
					break;
			}
		} catch ( Exception e) {
		}

		return null;
	}

	/**
	 * Builds a parenthesised subquery of the car ids visible to userId: cars with no owner plus
	 * cars owned by userId, optionally narrowed by the state condition. userId must not be null,
	 * since replace is called on it.
	 */
	private String getSelectForCarIdsSubQuery(String userId, @Nullable String carStateSelection) {
		return String.format("(select %s from %s where ( %s is null or %s = '' or %s = '%s') %s )",
				"_id",
				"CarTable",
				"user_id", "user_id", "user_id", userId.replace("'", "''"), carStateSelection == null ? "" : String.format(" AND (%s)", carStateSelection));
	}

	// column expression that groups a millisecond timestamp by day, in milliseconds
	private String getDateGroupedColumn(String columnName) {
		// The inner strftime cuts the time to a UTC calendar-day string. The outer one reads that
		// string back with the 'utc' modifier, which treats it as local time and converts it to
		// UTC, so the bucket start is shifted by the device's time-zone offset before being scaled
		// back to milliseconds.
		return "strftime('%s', strftime('%Y-%m-%d',"+ columnName + "/1000,'unixepoch'), 'utc') * 1000";
	}

	/**
	 * Rebuilds a temporary view named viewName that joins CommonTable with secondTableName,
	 * exposes only the listed columns, and is filtered by the car and date range in the URI;
	 * callers then aggregate over the view by name. Car 0, also the fallback when segment 3 cannot
	 * be parsed, means every car.
	 */
	private void createStatView(Uri uri, String[] additionalProjAsColumns, String viewName, String secondTableName, String secondTableCommonIdColumn) {
		String viewSqlString;
		long carIdStat = getLongFromUri(uri, 3, 0L);

		long dateStart = -1L;
		long dateEnd = -1L;
		dateStart = getLongFromUri(uri, 5, -1L);
		dateEnd = getLongFromUri(uri, 7, -1L);

		boolean isAllcars = carIdStat == 0;

		StringBuilder statConditions = new StringBuilder();

		// Example: car 5 with dates 1000 and 2000 gives " car_id = 5  AND start_timestamp > 1000
		// AND start_timestamp < 2000 ".
		if ( !isAllcars ) {
			statConditions.append(String.format(" %s = %s ", "car_id", String.valueOf(carIdStat)));
		}

		// The date range applies only when both ends were given, and both bounds are exclusive.
		if ( dateStart != -1L && dateEnd != -1L ) {
			statConditions.append(String.format(" %s %s > %s AND %s < %s ",
					// no AND needed when there is no car condition
					isAllcars ? "" : "AND",
					"start_timestamp", String.valueOf(dateStart),
					"start_timestamp", String.valueOf(dateEnd)));

		}
		String withStatFactors = null;
		if (statConditions.capacity() > 0) {
			withStatFactors = String.format(" WHERE %s ", statConditions.toString());
		}

		// Column list of the view, e.g. car_id,price,service_count; each name must resolve to
		// exactly one column of the two joined tables.
		String projection = TextUtils.join(",", additionalProjAsColumns);

		// Records are linked to their detail rows through secondTableCommonIdColumn, which holds
		// the CommonTable _id.
		String withJoinQuery = String.format(" %s INNER JOIN %s ON %s.%s=%s.%s ",
				"CommonTable",
				secondTableName,
				"CommonTable",
				"_id",
				secondTableName, secondTableCommonIdColumn);

		// Dropping first lets the CREATE below succeed even when a previous request left the view
		// in place.
		String dropView = String.format("DROP VIEW IF EXISTS %s ;", viewName);

		db.execSQL(dropView);

		// TEMP places the view in the connection's temp schema, so every query on it must go
		// through the same db connection.
		viewSqlString = String.format(" CREATE TEMP VIEW %s AS SELECT %s FROM %s %s", viewName, projection, withJoinQuery, withStatFactors == null ? "" : withStatFactors);
		db.execSQL(viewSqlString);
		// Reads the whole view back only to log each row as comma-separated text; the finally
		// block closes this cursor on every path.
		Cursor cursorForViewTest = db.query(viewName, null, null, null, null, null, null);

		try {
			// log every row of the view
			if(cursorForViewTest != null && cursorForViewTest.moveToFirst()) {
				int collumnCount = cursorForViewTest.getColumnCount();
				do {
					String concatTest = "";
					for (int i = 0; i < collumnCount; i++) {
						concatTest += cursorForViewTest.getString(i) + ",";
					}
					Log.d("TAG_TAG", "setupStatView: " + concatTest);
				} while (cursorForViewTest.moveToNext());
			}
		} finally {
			if (cursorForViewTest != null && !cursorForViewTest.isClosed()) {
				cursorForViewTest.close();
			}
		}
	}

	/**
	 * Wraps the grouped subquery in a join with selected CarTable columns under the alias A_CAR,
	 * so SELECT * returns the group columns followed by _id, brand_name, model_name, year and
	 * is_deleted. The join is inner, so a group whose car_id has no CarTable row is dropped.
	 */
	private String getJoinTableWithCars(String groupedViewString, String groupedViewAlias, String carId) {
		String aliasCar = "A_CAR";
		String[] parts = {"_id", "brand_name", "model_name", "year", "is_deleted"};
		String projectionCarIds = String.format(" %s, %s, %s, %s, %s ", (Object[]) parts);
		String queryForCars = String.format(" ( SELECT %s FROM %s ) AS %s ", projectionCarIds, "CarTable", aliasCar);
		return String.format(" SELECT * FROM %s JOIN %s ON %s.%s=%s.%s ", groupedViewString, queryForCars, groupedViewAlias, carId, aliasCar, "_id");
	}


	// MIME type for each uri
	@Nullable
	@Override
	public String getType(Uri uri) {
		// Statistic, chart and join URIs report the MIME type of the table they are built on. For
		// example, ALL_ECONOMY gives
		// vnd.android.cursor.dir/vnd.<APP_ID>.db.DatabaseProvider.EconomyTable.
		String type = "";
		switch (uriMatcher.match(uri)) {
		case ALL_ECONOMY:
		case STATISTIC_ECONOMY_PER_MONTH:
		case SUM_ECONOMY:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "EconomyTable";
			break;
		case SINGLE_ECONOMY:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "EconomyTable";
			break;
		case ALL_ACCELERATION:
		case STATISTIC_ACCELERATION_PER_WEEK:
		case STATISTIC_ACCELERATION_PER_MONTH:
		case STATISTIC_ACCELERATION_PER_ALL:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "AccelerationTable";
			break;
		case SINGLE_ACCELERATION:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "AccelerationTable";
			break;
		case ALL_SCREENS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "OpenScreenTable";
			break;
		case ALL_FAV_COMMANDS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "FavouriteCommandTable";
			break;
		case ALL_FAV_COMMAND_V2:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "FavouriteCommandTableV2";
			break;
		case ALL_FILE_TYPES:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "FileTypeTable";
			break;
		case ALL_SESSIONS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "SessionTable";
			break;
		case SINGLE_SESSION:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "SessionTable";
			break;
		case ALL_CON_TYPE_STATE:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "ConTypeStateTable";
			break;
		case ALL_COMMON_ROWS:
		case GROUP_BY_COMMON_TABLE:
		case All_STAT_MAINTENANCE:
		case All_STAT_FUELING:
		case All_STAT_ECONOMY:
		case CHART_ECONOMY:
		case STAT_FUELING_PER_DAY:
		case STAT_MAINT_PER_DAY:
		case STAT_ECONOMY_INTERVAL:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "CommonTable";
			break;
		case SINGLE_COMMON_ROW:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "CommonTable";
			break;
		case ALL_MAINTENANCE:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "MaintenanceTable";
			break;
		case ALL_FUELING:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "FuelingTable";
			break;
		case ALL_TCODES:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "TroubleCodesTable";
			break;
		case ALL_DCODES:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "TroubleCodesDetailsTable";
			break;
		case ALL_WAYS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "WayTable";
			break;
		case ALL_WAY_COMMANDS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider."
					+ "WayCommandsTable";
			break;
		case ALL_CARS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "CarTable";
			break;
		case SINGLE_CAR_ROW:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "CarTable";
			break;
		case ALL_EXPENSES_TYPES:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ExpensesTypeTable";
			break;
		case SINGLE_EXPENSES_TYPE:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ExpensesTypeTable";
			break;
		case ALL_EXPENSES_HISTORY:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ExpensesHistoryTable";
			break;
		case SINGLE_EXPENSES_HISTORY:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ExpensesHistoryTable";
			break;
		case JOINED_EXPENSES_HISTORY:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ExpensesTypeTable";
			break;
		case ALL_REMINDERS:
		case JOIN_REMINDER_INFO:
		case REM_FOR_USER_ID:
		case JOIN_REMINDER_USER:
		case REM_USER_ID_CAR_STATE:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ReminderTable";
			break;
		case SINGLE_REMINDER_ROW:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "ReminderTable";
			break;
		case ALL_POI:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "PoiTable";
			break;
		case SINGLE_POI:
			type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "PoiTable";
			break;
		case ALL_POI_CATEGORY:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "PoiCategoryTable";
			break;
		case ALL_USERS:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + APP_ID + ".db"
					+ ".DatabaseProvider." + "UserTable";
			break;
		// Unlike query and insert, an unmatched URI throws here.
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;

	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// row stays -1 for an unmatched URI, and SQLiteDatabase.insert also returns -1 when the
		// insert fails, so both cases return null with no notification.
		long row = -1L;
		Uri resultUri = null;
		switch (uriMatcher.match(uri)) {
		// Only whole-table URIs accept inserts; by-id, statistic and join paths fall to the
		// default.
		case ALL_ECONOMY:
			row = db.insert("EconomyTable", "", contentValues);
			resultUri = CONTENT_URI_ECONOMY_TABLE;
			break;

		case ALL_ACCELERATION:
			row = db.insert("AccelerationTable", "", contentValues);
			resultUri = CONTENT_URI_ACCELERATION;
			break;
		case ALL_SCREENS:
			row = db.insert("OpenScreenTable", "", contentValues);
			resultUri = CONTENT_URI_SCREEN_TABLE;
			break;
		case ALL_FAV_COMMANDS:
			row = db.insert("FavouriteCommandTable", "", contentValues);
			resultUri = CONTENT_URI_FAV_COM_TABLE;
			break;
		case ALL_FILE_TYPES:
			row = db.insert("FileTypeTable", "", contentValues);
			resultUri = CONTENT_URI_FILE_TYPE_TABLE;
			break;
		case ALL_SESSIONS:
			row = db.insert("SessionTable", "", contentValues);
			resultUri = CONTENT_URI_SESSION_TABLE;
			break;
		case ALL_CON_TYPE_STATE:
			row = db.insert("ConTypeStateTable", "", contentValues);
			resultUri = CONTENT_URI_CON_TYPE_STATE_TABLE;
			break;
		case ALL_COMMON_ROWS:
			row = db.insert("CommonTable", "", contentValues);
			resultUri = CONTENT_URI_COMMON_TABLE;
			break;
		case ALL_MAINTENANCE:
			row = db.insert("MaintenanceTable", "", contentValues);
			resultUri = CONTENT_URI_MAINTENANCE_TABLE;
			break;
		case ALL_FUELING:
			row = db.insert("FuelingTable", "", contentValues);
			resultUri = CONTENT_URI_FUELING_TABLE;
			break;
		case ALL_TCODES:
			row = db.insert("TroubleCodesTable", "", contentValues);
			resultUri = CONTENT_URI_TCODE_TABLE;
			break;
		case ALL_DCODES:
			row = db.insert("TroubleCodesDetailsTable", "", contentValues);
			resultUri = CONTENT_URI_DCODE_TABLE;
			break;
		case ALL_WAYS:
			row = db.insert("WayTable", "", contentValues);
			resultUri = CONTENT_URI_WAY_TABLE;
			break;
		case ALL_WAY_COMMANDS:
			row = db.insert("WayCommandsTable", "", contentValues);
			resultUri = CONTENT_URI_WAY_COMMANDS_TABLE;
			break;
		case ALL_EXPENSES_TYPES:
			row = db.insert("ExpensesTypeTable", "", contentValues);
			resultUri = CONTENT_URI_EXPENSES_TYPE_TABLE;
			break;
		case ALL_EXPENSES_HISTORY:
			row = db.insert("ExpensesHistoryTable", "", contentValues);
			resultUri = CONTENT_URI_EXPENSES_HISTORY_TABLE;
			break;
		case ALL_CARS:
			row = db.insert("CarTable", "", contentValues);
			resultUri = CONTENT_URI_CAR_TABLE;
			break;
		case ALL_REMINDERS:
			row = db.insert("ReminderTable", "", contentValues);
			resultUri = CONTENT_URI_REMINDER_TABLE;
			break;
		case ALL_POI:
			row = db.insert("PoiTable", "", contentValues);
			resultUri = CONTENT_URI_POI_TABLE;
			break;
		case ALL_USERS:
			row = db.insert("UserTable", "", contentValues);
			resultUri = CONTENT_URI_USER_TABLE;
			break;
		case ALL_POI_CATEGORY:
			row = db.insert("PoiCategoryTable", "", contentValues);
			resultUri = CONTENT_URI_POI_CATEGORY_TABLE;
			break;
		case ALL_FAV_COMMAND_V2:
			row = db.insert("FavouriteCommandTableV2", "", contentValues);
			resultUri = CONTENT_URI_FAV_COMM_V2_TABLE;
			break;
		default:
		}
		// If record added successfully
		if (row > 0) {
			// Example: a new CarTable row 7 yields .../CarTable/7, which is both notified and
			// returned.
			resultUri = ContentUris.withAppendedId(resultUri, row);
			getContext().getContentResolver().notifyChange(resultUri, null);
			return resultUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed.
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case ALL_ECONOMY:
			count = db.delete("EconomyTable", selection,
					selectionArgs);
			break;
		// By-id deletes combine the key from segment 1 with the caller's selection. For example,
		// CommonTable/12 with selection file_type = ? gives _id = 12 AND (file_type = ?), and
		// selectionArgs bind only to the caller's placeholders.
		case SINGLE_ECONOMY:
			String id = uri.getPathSegments().get(1);
			count = db.delete(
					"EconomyTable",
					"time"
							+ " = "
							+ id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_ACCELERATION:
			count = db.delete("AccelerationTable", selection, selectionArgs);
			break;
		case SINGLE_ACCELERATION:
			String idAcceleration = uri.getPathSegments().get(1);
			count = db.delete(
					"AccelerationTable",
					"date" + " = " + idAcceleration
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_SCREENS:
			count = db.delete("OpenScreenTable", selection, selectionArgs);
			break;
		case ALL_FAV_COMMANDS:
			count = db.delete("FavouriteCommandTable", selection, selectionArgs);
			break;
		case ALL_FAV_COMMAND_V2:
			count = db.delete("FavouriteCommandTableV2", selection, selectionArgs);
			break;
		case ALL_FILE_TYPES:
			count = db.delete("FileTypeTable", selection, selectionArgs);
			break;
		case ALL_SESSIONS:
			count = db.delete("SessionTable", selection, selectionArgs);
			break;
		case SINGLE_SESSION:
			String idSession = uri.getPathSegments().get(1);
			count = db.delete(
					"SessionTable",
					"session_id" + " = " + idSession
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_CON_TYPE_STATE:
			count = db.delete("ConTypeStateTable", selection, selectionArgs);
			break;
		case ALL_COMMON_ROWS:
			count = db.delete("CommonTable", selection,
					selectionArgs);
			break;

		case SINGLE_COMMON_ROW:
			String idRow = uri.getPathSegments().get(1);
			count = db.delete(
					"CommonTable",
					"_id" + " = " + idRow
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_MAINTENANCE:
			count = db.delete("MaintenanceTable", selection, selectionArgs);
			break;
		case ALL_FUELING:
			count = db.delete("FuelingTable", selection, selectionArgs);
			break;
		case ALL_TCODES:
			count = db.delete("TroubleCodesTable", selection, selectionArgs);
			break;
		case ALL_DCODES:
			count = db
					.delete("TroubleCodesDetailsTable", selection, selectionArgs);
			break;
		case ALL_WAYS:
			count = db.delete("WayTable", selection, selectionArgs);
			break;
		case ALL_WAY_COMMANDS:
			count = db.delete("WayCommandsTable", selection, selectionArgs);
			break;
		case ALL_CARS:
			count = db.delete("CarTable", selection, selectionArgs);
			break;
		case ALL_EXPENSES_TYPES:
			count = db.delete("ExpensesTypeTable", selection, selectionArgs);
			break;
		case SINGLE_EXPENSES_TYPE:
			String idExpensesType = uri.getPathSegments().get(1);
			count = db.delete(
					"ExpensesTypeTable",
					"type_id" + " = " + idExpensesType
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_EXPENSES_HISTORY:
			count = db.delete("ExpensesHistoryTable", selection, selectionArgs);
			break;
		case SINGLE_EXPENSES_HISTORY:
			String idExpensesHistory = uri.getPathSegments().get(1);
			count = db.delete(
					"ExpensesHistoryTable",
					"history_id" + " = "
							+ idExpensesHistory
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_REMINDERS:
			count = db.delete("ReminderTable", selection, selectionArgs);
			break;
		case ALL_POI_CATEGORY:
			count = db.delete("PoiCategoryTable", selection, selectionArgs);
			break;
		case SINGLE_REMINDER_ROW:
			String idReminder = uri.getPathSegments().get(1);
			count = db.delete(
					"ReminderTable",
					"reminder_id" + " = "
							+ idReminder
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_POI:
			count = db.delete("PoiTable", selection, selectionArgs);
			break;

		case SINGLE_POI:
			String idPoi = uri.getPathSegments().get(1);
			count = db.delete(
					"PoiTable",
					"_id" + " = " + idPoi
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		case ALL_USERS:
			count = db.delete("UserTable", selection,
					selectionArgs);
			break;
		// Statistic, join and CarTable by-id URIs are not handled here and throw.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The request URI is notified even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Same shape as delete: whole-table URIs update rows matching the caller's selection, and
		// by-id URIs put key = id in front of it. Here CarTable by id is included.
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case ALL_ECONOMY:
			count = db.update("EconomyTable", values, selection,
					selectionArgs);
			break;
		case SINGLE_ECONOMY:
			count = db.update(
					"EconomyTable",
					values,
					"time"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_ACCELERATION:
			count = db.update("AccelerationTable", values, selection,
					selectionArgs);
			break;
		case SINGLE_ACCELERATION:
			count = db.update(
					"AccelerationTable",
					values,
					"date"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_SCREENS:
			count = db.update("OpenScreenTable", values, selection, selectionArgs);
			break;
		case ALL_FAV_COMMANDS:
			count = db.update("FavouriteCommandTable", values, selection, selectionArgs);
			break;
		case ALL_FAV_COMMAND_V2:
			count = db.update("FavouriteCommandTableV2", values, selection, selectionArgs);
			break;

		case ALL_FILE_TYPES:
			count = db.update("FileTypeTable", values, selection, selectionArgs);
			break;
		case ALL_SESSIONS:
			count = db.update("SessionTable", values, selection, selectionArgs);
			break;
		case SINGLE_SESSION:
			count = db.update(
					"SessionTable",
					values,
					"session_id"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_CON_TYPE_STATE:
			count = db.update("ConTypeStateTable", values, selection, selectionArgs);
			break;
		case ALL_COMMON_ROWS:
			count = db.update("CommonTable", values,
					selection, selectionArgs);
			break;

		case SINGLE_COMMON_ROW:
			count = db.update(
					"CommonTable",
					values,
					"_id"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_MAINTENANCE:
			count = db.update("MaintenanceTable", values, selection, selectionArgs);
			break;
		case ALL_FUELING:
			count = db.update("FuelingTable", values, selection, selectionArgs);
			break;
		case ALL_TCODES:
			count = db.update("TroubleCodesTable", values, selection, selectionArgs);
			break;
		case ALL_DCODES:
			count = db.update("TroubleCodesDetailsTable", values, selection,
					selectionArgs);
			break;
		case ALL_WAYS:
			count = db.update("WayTable", values, selection, selectionArgs);
			break;
		case ALL_WAY_COMMANDS:
			count = db.update("WayCommandsTable", values, selection, selectionArgs);
			break;
		case ALL_CARS:
			count = db.update("CarTable", values, selection, selectionArgs);
			break;

		case SINGLE_CAR_ROW:
			count = db.update(
					"CarTable",
					values,
					"_id"
							+ " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_EXPENSES_TYPES:
			count = db.update("ExpensesTypeTable", values, selection, selectionArgs);
			break;
		case SINGLE_EXPENSES_TYPE:
			count = db.update(
					"ExpensesTypeTable",
					values,
					"type_id" + " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_EXPENSES_HISTORY:
			count = db.update("ExpensesHistoryTable", values, selection, selectionArgs);
			break;
		case SINGLE_EXPENSES_HISTORY:
			count = db.update(
					"ExpensesHistoryTable",
					values,
					"history_id" + " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_REMINDERS:
			count = db.update("ReminderTable", values, selection, selectionArgs);
			break;
		case SINGLE_REMINDER_ROW:
			count = db.update(
					"ReminderTable",
					values,
					"reminder_id" + " = "
							+ uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_POI:
			count = db.update("PoiTable", values, selection, selectionArgs);
			break;
		case ALL_POI_CATEGORY:
			count = db.update("PoiCategoryTable", values, selection, selectionArgs);
			break;
		case SINGLE_POI:
			count = db.update(
					"PoiTable",
					values,
					"_id" + " = " + uri.getPathSegments().get(1)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case ALL_USERS:
			count = db.update("UserTable", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies the request URI even when count is 0, so its observers re-query.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Parses the segment at idx and returns defaultValue when it is not a valid long. An idx past
	 * the last segment throws IndexOutOfBoundsException, which is not caught. Matched # segments
	 * are digits only, so only values too large for a long fall back.
	 */
	private long getLongFromUri(Uri uri, int idx, long defaultValue) {
		long val = defaultValue;
		try {
			val = Long.valueOf(uri.getPathSegments().get(idx));
		} catch( NumberFormatException ex) {
			ex.printStackTrace();
		}
		return val;
	}
}
