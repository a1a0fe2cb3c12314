/*
 * Base for services that must stay alive. On creation each one goes into the foreground with a
 * silent notification on the connected channel and takes a partial wake lock, which is released on
 * destruction. Subclasses must call super.onCreate and super.onDestroy to keep the lock paired.
 */
package com.selletra.pro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.selletra.pro.R;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

public abstract class MyService extends Service {
    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    protected final int notifyID = 2;
    protected final String channelId = "connected";

    /**
     * Builds a broadcast PendingIntent carrying the given action; request code 0 with
     * FLAG_UPDATE_CURRENT means calls with the same action share one PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent("notification");
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_connect).setOnlyAlertOnce(true)
                        .setSound(null).build();
        // Uses the fixed notifyID; the scheduler then updates that same notification.
        startForeground(notifyID, notification);
        CmdScheduler.updateServiceNotification(this);
        Logger.debug(this, getClass().getName(), "onCreate");
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OBD service wakelock");
        // Acquired without a timeout, so the CPU stays awake until onDestroy releases the lock.
        mWakeLock.acquire();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(this, getClass().getName(), "onTrimMemory "+level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug(this, getClass().getName(), "onLowMemory");
    }

    @Override
    public void onDestroy() {
        Logger.debug(this, getClass().getName(), "onDestroy");
        try {
            // Releases only if held; any exception is swallowed so super.onDestroy still runs.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception e) {
        }
        mWakeLock = null;
        mPowerManager = null;
        System.runFinalization();
        super.onDestroy();
    }
}
