/*
 * When its task holds fewer than two activities, it starts SplashActivity, and it always finishes
 * itself at once.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class pendingClass extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        // getRunningTasks(1) returns only the front task, so this counts the activities in that
        // task.
        if(taskList.get(0).numActivities <2){
            Intent baseActivity = new Intent(this , SplashActivity.class);
            startActivity(baseActivity);
        }
        finish();
    }
}
