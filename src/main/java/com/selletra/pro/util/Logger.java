/*
 * Queues log entries from static entry points onto one background HandlerThread, which appends
 * each entry to a file chosen by its type. Every entry also goes to logcat. Raw and db entries
 * always reach a file, while debug, warning and error entries do so only when the application's
 * debug flag is set. Each write opens the file for appending, writes and closes it again. Past 500
 * KB the file is renamed with a timestamp, and only the three newest files in its folder are kept.
 * A new file starts with general connection info. getAll zips every log folder plus a dump of
 * shared preferences and returns a shareable Uri for the archive.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.share.Compress;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Logger
{
	/**
	 * Passed with every queued entry; handle writes nothing for any other action value.
	 */
	public static final String ACTION_WRITE_LOG = "com.selletra.pro.util.Logger.WRITE_LOG";
	private static final String LOG_TAG = "OBDCarDoctor";
	/**
	 * Live file name for the raw and dev folders; rotated copies use OLD_LOG_FILE_NAME plus a
	 * millisecond timestamp instead.
	 */
	private static final String LOG_FILE_NAME = "/obd_car_doctor_log.txt";

	private static final String DEV_LOG_DIR = "/log/obd_car_doctor_log/dev";
	private static final String RAW_LOG_DIR = "/log/obd_car_doctor_log/raw";
	private static final String DB_LOG_DIR = "/log/obd_car_doctor_log/db";
	private static final String PREF_LOG_DIR = "/log/obd_car_doctor_log/pref";

	private static final String DB_LOG_FILE_NAME = "/obd_car_doctor_log.csv";
	private static final String OLD_LOG_FILE_NAME = "/obd_car_doctor_log_old_";
	/**
	 * Contains no spaces or colons, so it serves both for entry timestamps and as part of the zip
	 * file name.
	 */
	public static final String mSimpleDateFormat = "yyyy-MM-dd_HH-mm-ss";
	private static volatile Logger instance;

	/**
	 * Touched only by runnables running on logThread, so entries never interleave; it is null
	 * between entries because flushLog closes it after each write.
	 */
	private FileOutputStream fos = null;
	private volatile HandlerThread logThread;
	private volatile Handler handler;



	public enum LogTypes
	{
		TYPE_DEBUG("debug"),
		TYPE_ERROR("error"),
		TYPE_RAW("raw"),
		TYPE_WARNING("warning"),
		TYPE_DB("dbInfo");

		private final String typeName;

		LogTypes(String typeName)
		{
			this.typeName = typeName;
		}

		public String getValue()
		{
			return this.typeName;
		}
	}

	private Logger()
	{
		// The thread is started before its looper is requested; getLooper needs a started thread.
		logThread = new HandlerThread("Logger");
		logThread.start();
		handler = new Handler(logThread.getLooper());
	}

	/**
	 * Lazy creation under the class lock ensures that only one logger thread and handler are ever
	 * created.
	 */
	private static synchronized Logger getInstance()
	{
		if (Logger.instance == null) {
			return (Logger.instance = new Logger());
		}

		return Logger.instance;
	}

	/**
	 * Raw and db output is always persisted; the remaining types follow the application-wide debug
	 * flag.
	 */
	private static boolean isLogEnabled(LogTypes logType)
	{
		switch (logType)
		{
			case TYPE_RAW :
			case TYPE_DB :
				return true;
			default:
				return OBDCardoctorApplication.is_log_debug;
		}
	}

	public static void debug(Context c, String tag, String msg)
	{
		writeLog(c, tag, msg, LogTypes.TYPE_DEBUG);
	}

	public static void warning(Context c, String tag, String msg)
	{
		writeLog(c, tag, msg, LogTypes.TYPE_WARNING);
	}

	/**
	 * Only the message text is sent to Firebase Crash, not the tag.
	 */
	public static void error(Context c, String tag, String msg)
	{
		writeLog(c, tag, msg, LogTypes.TYPE_ERROR);
		// send error in firebase
        FirebaseCrash.log(msg);
	}

	public static void error(Context c, String tag, String msg, Throwable err)
	{
		writeLog(c, tag, msg, err, LogTypes.TYPE_ERROR);
		// send error in firebase
        FirebaseCrash.log(msg);
	}

	public static void rawData(Context c, String tag, String msg)
	{
		// CR and LF become visible markers so a multi-line raw message stays on one log line; the
		// overload that takes a Throwable does no such replacement.
		writeLog(c, tag, msg.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>"), LogTypes.TYPE_RAW);
	}

	public static void rawData(Context c, String tag, String msg, Throwable err)
	{
		writeLog(c, tag, msg, err, LogTypes.TYPE_RAW);
	}

	public static void dbData(Context c, String tag, String msg)
	{
		writeLog(c, tag, msg, LogTypes.TYPE_DB);
	}

	public static void dbData(Context c, String tag, String msg, Throwable err)
	{
		writeLog(c, tag, msg, err, LogTypes.TYPE_DB);
	}

	private static void writeLog(Context c, String tag, String msg, LogTypes type)
	{
		writeLog(c, tag, msg, null, type);
	}

	private static void writeLog(Context c, String tag, String msg, Throwable err, LogTypes type)
	{
		Logger logger = getInstance();
		logger.handle(c, type, ACTION_WRITE_LOG, tag, msg, err);
	}

	public static String getFormatedDate()
	{
		Date nowDate = new Timestamp(Calendar.getInstance().getTime().getTime());
		return getFormatedDate(nowDate);
	}

	/**
	 * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, between
	 * callers and the logger thread.
	 */
	public static String getFormatedDate(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(mSimpleDateFormat);
		return sdf.format(date);
	}

	public static List<Uri> getAll(Context context) throws IOException
	{
		List<Uri>listUri = new ArrayList<>();
		List<String>list = new ArrayList<>();
		// A folder that list() cannot read is skipped; debug, warning and error entries all share
		// the dev folder, so three folders cover every type.
		File fD = getFolderFile(context, LogTypes.TYPE_DEBUG);
		if(fD != null && fD.list() != null)
			for(String str : fD.list())
				list.add(fD + "/" + str);
		fD = getFolderFile(context, LogTypes.TYPE_RAW);
		if(fD != null && fD.list() != null)
			for(String str : fD.list())
				list.add(fD + "/" + str);
		fD = getFolderFile(context, LogTypes.TYPE_DB);
		if(fD != null && fD.list() != null)
			for(String str : fD.list())
				list.add(fD + "/" + str);
		String name = "log-";
		// Null when the preference dump could not be written, in which case the archive holds only
		// log files.
		String pref = createPreferenceLog(context);
		if(pref != null)
		    list.add(pref);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Brand and model are read from default preferences and skipped when absent, e.g. brand
		// only gives "log-<brand>-yyyy-MM-dd_HH-mm-ss.zip".
		name += (sp.getString("brand", null) == null ?"":
				sp.getString("brand", null) + "-");
		name += (sp.getString("model", null) == null ?"":
				sp.getString("model", null) + "-");
		name += getFormatedDate() +".zip";
		Compress.zip(FileManager.getDirFullName(context) + "/log/obd_car_doctor_log/" + name, list);
		listUri.add(getUri(context, new File(FileManager.getDirFullName(context) + "/log/obd_car_doctor_log/" + name)));
		// The dump exists only to go into the zip, so it is removed once zipping is done.
		clearPreferenceLog(context);
		return listUri;
	}

	public static Uri getUri(Context context, File path)
	{
		Uri result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			result = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
					".provider", path);
		else
			result = Uri.fromFile(path);
		return result;
	}

	private static void clearPreferenceLog(Context context)
	{
		try {
			File dirPref = new File(FileManager.getDirFullName(context) + PREF_LOG_DIR);
			if (!dirPref.exists())
				dirPref.mkdir();
			File log = new File(dirPref, "/pref.txt");
			if(log.exists())
			    log.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites pref.txt with one "key -> value" line per preference and returns its absolute path,
	 * or null if any step throws.
	 */
	private static String createPreferenceLog(Context context)
	{
		String path = null;
		FileOutputStream fileOutputStream = null;
		try {
			File dirPref = new File(FileManager.getDirFullName(context) + PREF_LOG_DIR);
			if (!dirPref.exists())
				dirPref.mkdir();
			File log = new File(dirPref, "/pref.txt");
			if(log.exists())
				log.delete();
			fileOutputStream = new FileOutputStream(log);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Map<String,?> keys = sp.getAll();
			for(Map.Entry<String,?> entry : keys.entrySet()){
				fileOutputStream.write((entry.getKey()+" -> " + entry.getValue() + "\n\r"). getBytes());
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			path = log.getAbsolutePath();
		} catch (Exception e) {
			if(fileOutputStream != null)
			    try {
					fileOutputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Creates the directory FileManager reports for the type if it is missing, then picks the live
	 * file: .csv for db, .txt for raw, and the dev folder for every other type.
	 */
	public static File getLogFile(Context context, LogTypes logType) throws IOException
	{
		File logFileDir = FileManager.getOBDCarDoctorLogDirectory(context, logType);
		if (!logFileDir.exists())
			logFileDir.mkdirs();

		File file;
		switch (logType)
		{
			case TYPE_RAW :
				file = new File(FileManager.getDirFullName(context) + RAW_LOG_DIR + LOG_FILE_NAME);
				break;

			case TYPE_DB :
				file = new File(FileManager.getDirFullName(context) + DB_LOG_DIR + DB_LOG_FILE_NAME);
				break;

			default:
				file = new File(FileManager.getDirFullName(context) + DEV_LOG_DIR + LOG_FILE_NAME);
				break;
		}

		return file;
	}

	/**
	 * Same folder choice as getLogFile, without the file name; rotation and getAll list this
	 * folder.
	 */
	public static File getFolderFile(Context context, LogTypes logType) throws IOException
	{
		File logFileDir = FileManager.getOBDCarDoctorLogDirectory(context, logType);
		if (!logFileDir.exists())
			logFileDir.mkdirs();

		File file;
		switch (logType) {
			case TYPE_RAW:
				file = new File(FileManager.getDirFullName(context) + RAW_LOG_DIR);
				break;

			case TYPE_DB:
				file = new File(FileManager.getDirFullName(context) + DB_LOG_DIR);
				break;

			default:
				file = new File(FileManager.getDirFullName(context) + DEV_LOG_DIR);
				break;
		}

		return file;
	}

	/**
	 * Posting here returns to the caller at once; message order is kept because a single looper
	 * runs the runnables one at a time.
	 */
	private void handle(Context context, LogTypes logType, String action, String tag, String message, Throwable err)
	{
		handler.post(() -> {
		    String inMessage = message;
		    Context current = context;
				// A null caller context falls back to the application-wide holder; if that is null
				// too, writeInFile skips the file write.
				if (current == null && OBDCardoctorApplication.context != null)
						current = OBDCardoctorApplication.context.get();

		    if(ACTION_WRITE_LOG.equals(action))
				{
					// Logcat receives the original message and throwable before the type filter is
					// applied.
					Log.v(LOG_TAG, tag + ">> " + inMessage, err);
					if(isLogEnabled(logType))
					{
						// For file output, the stack trace is appended to the message text,
						// because the file has no separate slot for a throwable.
						if (err != null)
							inMessage += "\n\r" + getStackTrace(err);
						writeInFile(current, tag, inMessage, logType);
					}
				}
				});
	}

	private void openLog(LogTypes logType, Context context)
	{
		try
		{
			// Appends rather than truncates; on failure fos stays null, so a later write throws
			// and writeInFile's catch logs it.
			fos = new FileOutputStream(getLogFile(context, logType), true);
		}
		catch (Exception e)
		{
			fos = null;
			Log.e(LOG_TAG, "FAILED TO OPEN LOG", e);
		}
	}

	/**
	 * Closing as well as flushing releases the file so it can be renamed or zipped between
	 * entries.
	 */
	private void flushLog()
	{
		try
		{
			if (fos != null)
			{
				fos.flush();
				fos.close();
				fos = null;
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "FAILED TO FLUSH LOG", e);
		}
	}

	private void writeInFile(Context context, String tag, String msg, LogTypes logType)
	{
		try
		{
			if (context != null)
			{
				// Rotation uses integer kilobytes: 513023 bytes gives 500 and is kept, while
				// 513024 gives 501 and is rotated.
				File f = getLogFile(context, logType);
				// rotate the log once it grows past 500 KB
				if ( (f.length() / 1024) > 500L)
				{
					// The stream is closed before renaming so no handle points at the renamed
					// file.
					flushLog();
					String extension = ".txt";
					if(logType.getValue().equals(LogTypes.TYPE_DB.getValue()))
						extension = ".csv";
					// The rotated copy keeps the type's extension, e.g.
					// "obd_car_doctor_log_old_1700000000000.txt" in the same folder.
					boolean b = f.renameTo(new File(getFolderFile(context, logType) + OLD_LOG_FILE_NAME + System.currentTimeMillis() + extension));
					Log.d(LOG_TAG, tag + ">> RENAME FILE : " + b);
					// Runs after the rename, when the live name no longer exists, so the three
					// files kept are the newest rotated ones.
					deleteAllLogFilesExceptLastN(logType, 3, context);
					openLog(logType, context);
					// Each fresh file begins with the general connection info block.
					String message = ConnectionContext.getGenralInfo(context);
					fos.write(message.getBytes());
				}
				else if (f.length() < 30)
				{
					// A missing or nearly empty file (length under 30 bytes, 0 when absent) gets
					// the same header before its first entry.
					if (fos == null)
						openLog(logType, context);
					String message = ConnectionContext.getGenralInfo(context);
					fos.write(message.getBytes());
				}

				if (fos == null)
					openLog(logType, context);
				// Db lines are bracketed raw text for the .csv file; other types get
				// "[timestamp]type: <tag>: message".
				if(logType == LogTypes.TYPE_DB)
					fos.write(("[" + msg + "]" + "\n\r").getBytes());
				else
					fos.write(("[" + getFormatedDate() + "]" + logType.getValue() + ": " + "<" + tag + ">: " + msg + "\n\r").getBytes());
				flushLog();
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, tag + ">> FAILED TO WRITE MSG:\n" + msg, e);
		}
	}

	/**
	 * Sorting is by modification time only, so sorted lists of these files run from oldest to
	 * newest, whatever their names.
	 */
	private class MyLogFile extends File{

		public MyLogFile(String dirPath, String name) {
			super(dirPath, name);
		}

		public MyLogFile(String path) {
			super(path);
		}

		public MyLogFile(File dir, String name) {
			super(dir, name);
		}

		public MyLogFile(URI uri) {
			super(uri);
		}

		@Override
		public int compareTo(File another) {
			final int BEFORE = -1;
			final int EQUAL = 0;
			final int AFTER = 1;

			if (this.lastModified() == another.lastModified()) return EQUAL;

			if (this.lastModified() > another.lastModified()) return AFTER;

			if (this.lastModified() < another.lastModified()) return BEFORE;

			return EQUAL;
		}
	}

	/**
	 * With reverse order the newest file gets index 0; for nLastFiles 3, indexes 0 to 2 are kept
	 * and index 3 onward is deleted.
	 */
	private void deleteAllLogFilesExceptLastN(LogTypes logType, int nLastFiles, Context context){
		try {
			List<MyLogFile> files = new ArrayList<MyLogFile>();
			File logFolder = getFolderFile(context, logType);
			for (File f : logFolder.listFiles())
				files.add(new MyLogFile(f.getPath()));
			Collections.sort(files, Collections.reverseOrder());
			int currentFile = 0;
			for(MyLogFile f : files){
				Log.e(this.getClass().getSimpleName(), "File deleted" + f.getAbsolutePath());
				if(currentFile++ > nLastFiles-1){
					Log.e(this.getClass().getSimpleName(), "File deleted " );
					f.delete();
				}
			}
		} catch (Exception e) {
			Log.e("Cant delete file", "Cant delete file" + e.getMessage());
		}
	}

	/**
	 * Captures printStackTrace output into a string byte by byte; returns an empty string if
	 * anything throws.
	 */
	private String getStackTrace(Throwable e)
	{
		String result = "";
		try
		{
			OutputStream out = new OutputStream()
			{

				StringBuffer msg = new StringBuffer();

				@Override
				public void write(int oneByte) throws IOException
				{
					msg.append((char) oneByte);
				}

				@Override
				public String toString()
				{
					return msg.toString();
				}
			};
			PrintStream err = new PrintStream(out);

			e.printStackTrace(err);
			result = out.toString();

			err.close();
			out.flush();
			out.close();
		}
		catch (Exception err)
		{
		}
		return result;
	}
}
