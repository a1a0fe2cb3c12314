/*
 * Tracks usage statistics across app runs in one shared instance: connection counts and timings,
 * problem counts, rating and trouble-code flags, and forum posts. Callers reach it through
 * getInstance; initLifeContext replaces that instance with one restored from JSON in the default
 * SharedPreferences, and saveContext writes the current one back, so changes are only durable once
 * saveContext runs. Gson stores every non-static field, so renaming or retyping a field changes
 * what older saved JSON restores into.
 */
package com.selletra.pro.OBDContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.share.forum.PostPojo;
import com.selletra.pro.util.Logger;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LiveContext {

    private static final String TAG = LiveContext.class.getSimpleName();

    private int successConnections;
    private int failConnections;


    public static final String PREF_LIVE_CONTEXT = "pref_live_context";
    /**
     * Starts as an empty instance so getInstance returns a usable object even before
     * initLifeContext runs.
     */
    private static LiveContext liveContextInstance = new LiveContext();

    private long nextReminderTime;


    private int numberOfProblem;

    private LiveContext() {
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public long getLastUpdateForumTime() {
        return lastUpdateForumTime;
    }

    public void setLastUpdateForumTime(long lastUpdateForumTime) {
        this.lastUpdateForumTime = lastUpdateForumTime;
    }

    private long lastFailTime;
    private long lastUpdateForumTime;

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    /**
     * True only when all hold: a non-negative reminder time that has passed, at least three
     * successful connections, the adapter currently disconnected, network available, and a
     * successful last connection. Setting nextReminderTime to -1 therefore suppresses the prompt.
     */
    public boolean isShowRateUs() {

        return nextReminderTime >= 0 && (System.currentTimeMillis() >= nextReminderTime) && successConnections >= 3 && ConnectionContext.getConnectionContext().isDisconnected()
        && OBDCardoctorApplication.CONNECTIVITY.isConnected() && isLastConnectionWasSuccessfull();
    }

    public boolean isClearedTC() {
        return isClearedTC;
    }

    public void setClearedTC(boolean clearedTC) {
        isClearedTC = clearedTC;
    }

    private boolean isClearedTC;

    public boolean isAlreadyRated() {
        return isAlreadyRated;
    }

    public void setAlreadyRated(boolean alreadyRated) {
        isAlreadyRated = alreadyRated;
    }

    private boolean isAlreadyRated;

    public int getSuccessConnections() {
        return successConnections;
    }

    public void setSuccessConnections(int successConnections) {
        this.successConnections = successConnections;
    }

    public int getFailConnections() {
        return failConnections;
    }

    public void setFailConnections(int failConnections) {
        this.failConnections = failConnections;
    }

    public long getConnectionTime() {
        return connectionTime;
    }

    private long connectionTime;
    private long lastConnectionStart;
    private long successTime;

    private boolean showForum;

    public void setConnectionStart(long connectionStart) {
        lastConnectionStart = connectionStart;
    }

    /**
     * Relies on setConnectionStart having run first: with a start of 10000 and success at 12500,
     * connectionTime becomes 2500. Each call also counts one more successful connection.
     */
    public void setSuccessTime(long successTime) {
        this.successTime = successTime;
        connectionTime = successTime - lastConnectionStart;
        successConnections++;
    }

    public int getNumberOfProblem() {
        return numberOfProblem;
    }

    /**
     * Also stamps lastFailTime with the current wall-clock time.
     */
    public void incProblemsNumber() {
        this.numberOfProblem++;
        lastFailTime = System.currentTimeMillis();
    }


    public void setNumberOfProblem(int numberOfProblem) {
        this.numberOfProblem = numberOfProblem;
    }


    public static LiveContext getInstance() {
        return liveContextInstance;
    }

    /**
     * Needs a recorded start and a success later than it; a new setConnectionStart after a success
     * makes this false until the next setSuccessTime.
     */
    public boolean isLastConnectionWasSuccessfull() {
        return successTime - lastConnectionStart > 0 && lastConnectionStart > 0;
    }


    /**
     * Serializes the shared instance rather than this, and stores it with apply, so the write
     * finishes asynchronously.
     */
    public void saveContext(Context context) {

        FirebaseCrash.log("toJson LiveContext");


        Gson gson = new Gson();
        String json = gson.toJson(liveContextInstance);


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sp.edit().putString(PREF_LIVE_CONTEXT, json).apply();
        Logger.debug(context, TAG, json);
    }

    /**
     * Empty or missing JSON yields null from Gson and a fresh instance is used; on a parse
     * exception the instance already held is kept.
     */
    public static void initLifeContext(Context context) {

        String str = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PREF_LIVE_CONTEXT, "");
        Gson g = new Gson();
        try {
            liveContextInstance = g.fromJson(str, LiveContext.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (liveContextInstance == null) {
            liveContextInstance = new LiveContext();
        }
    }

    public void setNextReminderTime(long nextReminderTime) {
        this.nextReminderTime = nextReminderTime;
    }

    public boolean isShowForum() {
        return showForum;
    }

    public List<PostPojo> getPostsList() {
        return postsList;
    }

    /**
     * Copies the given list, so later changes to it are not seen here, and a null list throws;
     * storing posts also turns showForum on.
     */
    public void setPosts(List<PostPojo> posts) {
        postsList = new ArrayList<>(posts);
        showForum = true;
    }

    private List<PostPojo> postsList = new ArrayList<>();


}
