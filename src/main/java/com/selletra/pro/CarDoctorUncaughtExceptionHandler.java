/*
 * Handles a thread's uncaught exception by reporting it to FirebaseCrash and then shutting down or
 * relaunching the app. A DeadSystemException is only reported before the process exits. Any other
 * throwable first gets the names of all live threads and the connection context logged as
 * breadcrumbs. The scheduler service is then stopped, the crash time is recorded and a text report
 * of the exception and its cause is saved in preferences. Last, it calls restartApplication, or
 * simply exits when the previous crash was under ten seconds earlier.
 */
package com.selletra.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.DeadSystemException;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Set;

public class CarDoctorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    public static String RESTART = "restartApp";
    private final String TAG="Uncaught exception";

    public CarDoctorUncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    /**
     * With isNeedForceStop, an RTC alarm fires the package's launch intent 100 ms later, and the
     * process kills itself so the launch starts a fresh process. Without it, the launch activity
     * starts in the running process with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void restartApplication(Context context, boolean isNeedForceStop){
        if( isNeedForceStop) {
            Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            int mPendingIntentId = 123456;
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code,
            // so only this launch stays scheduled.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm must be set before killProcess, because no line after the kill runs.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(0);
        }else {
                Intent i = context.getPackageManager() .getLaunchIntentForPackage( context.getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        e.printStackTrace();

        // The system process is gone, so only the Firebase report is attempted before exit status
        // 2. The report text, preference writes and restart are all skipped.
        if(e instanceof DeadSystemException){
            FirebaseCrash.log("DeadSystemException processed");
            FirebaseCrash.report(e);
            System.exit(2);
        } else {
            // Every live thread's name goes into the Firebase log before report() is called, so
            // the names travel with this crash.
            Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
            for (Thread thr : threadSet) {
                if (thr != null) {
                    if (thr.getName() != null) {
                        FirebaseCrash.log(thr.getName());
                    }
                }
            }

            FirebaseCrash.log(ConnectionContext.getConnectionContext().formattedString(context, BaseContext.LINE_FIREBASE_CRASH));
            FirebaseCrash.report(e);

            // Both application-wide fields are set before the process ends: this flag here and the
            // report string further down.
            OBDCardoctorApplication.isUncaughtException = true;
            StackTraceElement[] arr = e.getStackTrace();
            final String nameThread = t.toString();
            StringBuffer report = new StringBuffer();

            // Stopping the scheduler is wrapped so that a failure here cannot prevent saving the
            // report and restarting.
            try {
                context.stopService(new Intent(context, CmdScheduler.class));
            } catch (Exception ee) {
            }

            // The previous crash time is read before it is overwritten with now. With no earlier
            // crash the default 0 is read, so the first crash always counts as old. commit()
            // writes synchronously, so the new time is stored before the process is killed.
            long lastErrorTime = 0;
            if (context != null) {
                lastErrorTime = context.getSharedPreferences("1", Context.MODE_PRIVATE).getLong("errorTime", 0);
                context.getSharedPreferences("1", Context.MODE_PRIVATE).edit().putLong("errorTime", System.currentTimeMillis()).commit();
            }


            // The report holds the exception text, then the thread name and stack frames, then the
            // cause's text and frames between dashed separators.
            report.append(e.toString()).append("\n\n");
            report.append("--------- Stack trace ---------\n\n").append(nameThread);
            for (StackTraceElement el : arr) {
                report.append("\t").append(el.toString()).append("\n");
            }
            report.append("-------------------------------\n\n");

            // If the exception was thrown in a background thread inside
            // AsyncTask, then the actual exception can be found with getCause
            report.append("--------- Cause ---------\n\n");
            Throwable cause = e.getCause();
            if (cause != null) {
                report.append(cause.toString()).append("\n\n");
                arr = cause.getStackTrace();
                for (StackTraceElement el : arr) {
                    report.append("\t").append(el.toString()).append("\n");
                }
            }
            report.append("-------------------------------\n\n");

            OBDCardoctorApplication.uncaughtExceptionString = report.toString();
            String message = e.getMessage();
            // A throwable whose message equals RESTART ("restartApp") only sets a boolean flag and
            // leaves the previously saved report in place. Any other throwable overwrites the
            // "report" entry.
            if (!RESTART.equals(message)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("report", report.toString()).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RESTART, true).commit();
            }

            try {
                Logger.error(context, "Uncaught exception", report.toString());
            } catch (Exception ee) {
            }
            try {
                // This guards against a crash-restart loop. Example: last crash at 1,000,000 ms
                // and now 1,007,000 ms gives 1,000,000 < 997,000, which is false, so the process
                // exits without relaunching. At 1,015,000 ms the test is true and the app is
                // relaunched.
                if (lastErrorTime < System.currentTimeMillis() - 10000) {
                    CarDoctorUncaughtExceptionHandler.restartApplication(context, true);
                } else
                    System.exit(2);
            } catch (Exception exc) {
                // A failure while restarting is only logged, and that logging is itself guarded.
                try {
                    Logger.error(context, "Uncaught exception", "crash showErrorDialog", exc);
                } catch (Exception ee) {
                }
            }

        }

    }
}
