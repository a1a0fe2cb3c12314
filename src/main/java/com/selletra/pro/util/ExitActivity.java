/*
 * Closes the app: it stops the app's background services, then starts this activity in a new
 * cleared task that is kept out of recents. When created, the activity finishes itself and kills
 * its own process.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selletra.pro.helper.CacheService;
import com.selletra.pro.io.connector.ConnectionManagerService;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.Journal;
import com.selletra.pro.service.LayoutManagerService;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAndRemoveTask also removes the task from recents but exists only from Lollipop on;
        // older versions fall back to finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
        // The process is killed right after finishing, so onCreate never returns to normal
        // lifecycle handling and no later callbacks run.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }



    /**
     * Each stop is wrapped on its own, so a failure stopping one service does not keep the
     * remaining ones from being stopped.
     */
    public static void stopServices(Context mContext){
        try {
            mContext.stopService(new Intent(mContext, CmdScheduler.class));
        } catch (Exception ignored){}
        try {
            mContext.stopService(new Intent(mContext, CacheService.class));
        } catch (Exception ignored){}
        try {
            mContext.stopService(new Intent(mContext, ConnectionManagerService.class));
        } catch (Exception ignored){}
        try {
            mContext.stopService(new Intent(mContext, Journal.class));
        } catch (Exception ignored){}
        try {
            mContext.stopService(new Intent(mContext, LayoutManagerService.class));
        } catch (Exception ignored){}
        try {
            mContext.stopService(new Intent(mContext, CarSyncService.class));
        } catch (Exception ignored){}
    }

    /**
     * Services are stopped before the activity is started, so they are already asked to stop by
     * the time the process is killed.
     */
    public static void exitApplicationAnRemoveFromRecent(Context mContext) {
        stopServices(mContext);
        final Intent intent = new Intent(mContext, ExitActivity.class);
        // NEW_TASK is needed when starting from a non-activity context; CLEAR_TASK drops the
        // existing task's activities; EXCLUDE_FROM_RECENTS keeps the exit task out of the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }
}
