package com.galtania.chartbuilder.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * IntentService runs each request on one worker thread in arrival order, so log lines reach the
 * file in the order the static helpers were called.
 */
public class Logger extends IntentService {
	private final static String LOG_TAG = "ChartBuilder";
	private final static String ACTION_WRITE_LOG = "com.galtania.chartbuilder.util.Logger.WRITE_LOG";
	private final static int TYPE_DEBUG = 0;
	private final static int TYPE_INFO = 1;
	private final static int TYPE_ERROR = 2;
	public final static String mSimpleDateFormat = "yyyy-MM-dd_HH-mm-ss";

	FileOutputStream fos = null;

	public Logger() {
		super(LOG_TAG);
	}

	/**
	 * Method for log text info level message tag: <code>TAG</code>
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */

	public static void info(Context context, String tag, String msg) {
		Logger.writeLog(context, tag, msg, TYPE_INFO);
	}

	/**
	 * Method for log text debug level message tag: <code>TAG</code>
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */
	public static void debug(Context context, String tag, String msg) {
		Logger.writeLog(context, tag, msg, TYPE_DEBUG);
	}

	/**
	 * Method for log text error level message tag: <code>TAG</code>
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */
	public static void error(Context context, String tag, String msg) {
		Logger.writeLog(context, tag, msg, TYPE_ERROR);
	}

	/**
	 * Method for log text info level message tag: <code>TAG</code> and full
	 * stack trace throwable parameter
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */
	public static void info(Context context, String tag, String msg,
			Throwable tr) {
		Logger.writeLog(context, tag, msg, tr, TYPE_INFO);
	}

	/**
	 * Method for log text debug level message tag: <code>TAG</code> and full
	 * stack trace throwable parameter
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */
	public static void debug(Context context, String tag, String msg,
			Throwable tr) {
		Logger.writeLog(context, tag, msg, tr, TYPE_DEBUG);
	}

	/**
	 * Method for log text error level message tag: <code>TAG</code> and full
	 * stack trace throwable parameter
	 * 
	 * @param <code>context</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param <code>msg</code> - log text message
	 */
	public static void error(Context context, String tag, String msg,
			Throwable tr) {
		Logger.writeLog(context, tag, msg, tr, TYPE_ERROR);
	}

	/**
	 * Method for use in all log-functions start log service for write log msg
	 * 
	 * @param <code>ctx</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param msg - message body
	 * @param logType - message type
	 */
	private static void writeLog(Context ctx, String tag, String msg,
			int logType) {
		// The application context is used so the started service does not hold on to an activity
		// passed in by the caller.
		Intent intent = new Intent(ctx.getApplicationContext(), Logger.class);
		intent.setAction(ACTION_WRITE_LOG);
		intent.putExtra("type", logType);
		intent.putExtra("tag", tag);
		intent.putExtra("msg", msg);
		ctx.startService(intent);
	}

	/**
	 * Method for use in all log-functions start log service for write log msg
	 * with full description of exception
	 * 
	 * @param <code>ctx</code> - creates logger service
	 * @param <code>tag</code> - message tag
	 * @param msg - message body
	 * @param <code>tr</code> - exception with clarifying information
	 * @param logType - message type
	 */
	private static void writeLog(Context ctx, String tag, String msg,
			Throwable tr, int logType) {
		Intent intent = new Intent(ctx.getApplicationContext(), Logger.class);
		intent.setAction(ACTION_WRITE_LOG);
		intent.putExtra("type", logType);
		intent.putExtra("tag", tag);
		intent.putExtra("msg", msg);
		// The throwable travels as a Serializable extra, and its presence is what switches the
		// handler to the stack-trace branch.
		intent.putExtra("err", tr);
		ctx.startService(intent);
	}

	/**
	 * Method substitutions the current date in yyyy-MM-dd_HH-mm-ss format
	 * 
	 * @return <code>String</code> - message in string format
	 */
	public static String getFormatedDate() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		Timestamp stamp = new Timestamp(date.getTime());
		return getFormatedDate(stamp);
	}

	/**
	 * Method substitutions the date in yyyy-MM-dd_HH-mm-ss format
	 * @param <code>date</code> - date to format
	 * @return <code>String</code> - message in string format
	 */
	public static String getFormatedDate(Date date) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return mSimpleDateFormat.format(date);
	}

	/**
	 * Method for getting URI for log file 
	 * @param <code>logFile</code> - log file
	 * @return <code>Uri</code> - file URI of the log file
	 */
	public static Uri getLogUri(File logFile) {
		return Uri.fromFile(logFile);
	}

	/**
	 * Method for getting the log file in the specified folder  
	 * @param <code>context</code> - not used
	 * @return <code>File</code> - log file
	 */
	public static File getLogFile(Context context) {
		// The context argument is ignored; every caller shares this one fixed path on external
		// storage, and rotation in writeLog builds its renamed files in the same folder.
		File logFile = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/files/chartBuilder/" + "/obd_car_doctor_log.txt");
		logFile.getParentFile().mkdirs();
		return logFile;
	}

	/**
	 * Defines Log Service Creating
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		flushLog();
		super.onDestroy();
	}

	/**
	 * log service handle intent for write log to file and out it to LogCat
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing "type" extra reads as 0, which is TYPE_DEBUG; any value outside 0 to 2 matches
		// no case and the request is silently dropped.
		int logType = intent.getIntExtra("type", 0);
		if (intent.getAction().equals(ACTION_WRITE_LOG)) {
			// Only the presence of the "err" key matters here, so an entry put with a null
			// throwable still takes the stack-trace branch.
			if (!intent.getExtras().containsKey("err")) {
				switch (logType) {
				case TYPE_INFO:
					android.util.Log.i(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"),
							intent.getStringExtra("msg"), TYPE_INFO);
					break;
				case TYPE_DEBUG:
					android.util.Log.d(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"),
							intent.getStringExtra("msg"), TYPE_DEBUG);
					break;
				case TYPE_ERROR:
					android.util.Log.e(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"),
							intent.getStringExtra("msg"), TYPE_ERROR);
					break;
				}
			} else {
				switch (logType) {
				case TYPE_INFO:
					android.util.Log.i(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					writeLog(
							intent.getStringExtra("tag"),
							intent.getStringExtra("msg") + "\n\r"
									+ getStackTrace((Throwable) intent
											.getExtras().get("err")),
							TYPE_INFO);
					break;
				case TYPE_DEBUG:
					android.util.Log.d(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					writeLog(
							intent.getStringExtra("tag"),
							intent.getStringExtra("msg") + "\n\r"
									+ getStackTrace((Throwable) intent
											.getExtras().get("err")),
							TYPE_DEBUG);
					break;
				case TYPE_ERROR:
					android.util.Log.e(LOG_TAG, intent.getStringExtra("tag")
							+ ">> " + intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					writeLog(
							intent.getStringExtra("tag"),
							intent.getStringExtra("msg") + "\n\r"
									+ getStackTrace((Throwable) intent
											.getExtras().get("err")),
							TYPE_ERROR);

					break;
				}
			}
		}
	}

	/**
	 * Open log file
	 */
	private void openLog() {
		try {
			// Opened in append mode so entries from earlier service runs are kept rather than
			// overwritten.
			fos = new FileOutputStream(getLogFile(Logger.this), true);
		} catch (Exception e) {
			// A failed open leaves fos null; the following write then throws and is caught in
			// writeLog, so the message reaches only LogCat.
			fos = null;
			android.util.Log.e(LOG_TAG, "FAILED TO OPEN LOG", e);
		}
	}

	/**
	 * Close log file
	 */
	private synchronized void flushLog() {
		try {
			// Nulling fos after close is what makes writeLog reopen a fresh stream on the next
			// call.
			if (null != fos) {
				fos.flush();
				fos.close();
				fos = null;
			}
		} catch (Exception e) {
			android.util.Log.e(LOG_TAG, "FAILED TO FLUSH LOG", e);
		}
	}

	/**
	 * Writes a message with its tag and level to the log file; once the file
	 * exceeds 500 KB it is renamed and a new one is started
	 * @param tag
	 *            - <code>String</code> message tag
	 * @param msg
	 *            - <code>String</code> message body
	 * @param logtype
	 *            - message type
	 */
	private synchronized void writeLog(String tag, String msg, int logtype) {
		try {
			File f = getLogFile(getApplicationContext());
			// Rotation happens once the file passes 500 KB, for example 512001 bytes gives 500 by
			// integer division and does not rotate, while 513024 gives 501 and does.
			if (f.length() / 1024 > 500) {
				// The stream is closed before renaming so nothing buffered is lost and the next
				// write opens a new file at the original path.
				flushLog();
				boolean isRen = f
						.renameTo(new File(
								Environment.getExternalStorageDirectory()
										+ "/Android/data/files/chartBuilder/"
										+ "old_"
										+ System.currentTimeMillis()
										+ ".txt"));
				android.util.Log.d(LOG_TAG, tag + ">> RENAME FILE : " + isRen);
			}
			if (null == fos)
				openLog();
			switch (logtype) {
			case TYPE_INFO:
				// Each entry looks like "[2000-01-31_13-05-09]info: <tag>: message" followed by
				// "\n\r", written with the platform default charset.
				fos.write(("[" + getFormatedDate() + "]" + "info: " + "<" + tag
						+ ">: " + msg + "\n\r").getBytes());
				break;
			case TYPE_DEBUG:
				fos.write(("[" + getFormatedDate() + "]" + "debug: " + "<" + tag
						+ ">: " + msg + "\n\r").getBytes());
				break;
			case TYPE_ERROR:
				fos.write(("[" + getFormatedDate() + "]" + "error: " + "<" + tag
						+ ">: " + msg + "\n\r").getBytes());
				break;
			}
		} catch (Exception e) {
			android.util.Log.e(LOG_TAG, tag + ">> FAILED TO WRITE MSG:\n" + msg,
					e);
		}
	}

	/**
	 * Method for retrieve ERROR stack trace to string
	 * 
	 * @param e - throwable to print
	 * @return <code>String</code> - error message with stack trace
	 */
	private String getStackTrace(Throwable e) {
		String msg = "";
		try {
			// Each byte is appended as a char, so only single-byte characters survive; multi-byte
			// text in a stack trace comes out garbled.
			OutputStream o = new OutputStream() {
				StringBuffer msg = new StringBuffer();

				@Override
				public void write(int oneByte) throws IOException {
					msg.append((char) oneByte);
				}

				@Override
				public String toString() {
					return msg.toString();
				}
			};

			PrintStream ps = new PrintStream(o);
			e.printStackTrace(ps);
			msg = o.toString();
			ps.close();
			o.flush();
			o.close();
		} catch (Exception ex) {

		}
		// Returns an empty string if printing the trace fails.
		return msg;
	}
}
