/*
 * Tracks one background sync run and lets a single progress listener attach or be swapped while it
 * runs. When idle, synchronize starts a task built by instantiate; when busy, it only rebinds the
 * listener. The task calls back onStarted, onProgress and onFinished here, which update isSyncing
 * and forward to the listener. A completed task stays referenced, so isFinished holds until reset.
 */
package com.selletra.pro.util.syncing;

import android.content.Context;
import android.support.annotation.Nullable;

public abstract class Synchronizer implements SyncingAsyncTask.SynchronizerListener {
    public final static String TAG = "Synchronizer";

    private boolean isSyncing;
    @Nullable
    private ProgressListener progressListener;
    private SyncingAsyncTask task;

    public void synchronize(Context context, @Nullable ProgressListener progressListener) {
        if (isSyncing()) {
            // While running, passing a different listener swaps it in and immediately sends it
            // onBind plus the task's current progress, so a listener that binds late starts from
            // the current position.
            if (this.progressListener != progressListener) {
                setListener(progressListener);
                if (this.progressListener != null) {
                    this.progressListener.onBind();
                    if (task != null) this.progressListener.onProgress(task.getProgress(), task.getMax());
                }
            }
        } else {
            // The task receives the application context, not the caller's context.
            startSync(context.getApplicationContext(), progressListener);
        }
    }

    private void setListener(@Nullable ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void unbind() {
        if (progressListener != null) {
            progressListener.onUnbind();
            progressListener = null;
        }
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * There are three states: syncing, finished (idle with a task kept), and reset (idle with no
     * task).
     */
    public boolean isFinished() {
        return !isSyncing && task != null;
    }

    public boolean isReset() {
        return !isSyncing && task == null;
    }

    @Override
    public void onStarted() {
        isSyncing = true;
        if (progressListener != null) {
            progressListener.onBind();
            if (task != null) progressListener.onProgress(task.getProgress(), task.getMax());
        }
    }

    @Override
    public void onFinished() {
        isSyncing = false;
        if (progressListener != null) {
            progressListener.onUnbind();
        }
    }

    private void startSync(Context context, ProgressListener progressListener) {
        setListener(progressListener);
        task = instantiate(this);
        task.execute(context);
    }

    protected abstract SyncingAsyncTask instantiate(SyncingAsyncTask.SynchronizerListener listener);

    public void reset() {
        // cancel(false) does not interrupt the worker thread, so the background work ends only
        // where it checks isCancelled.
        if (isSyncing() && !isFinished() && task != null && !task.isCancelled()) {
            task.cancel(false);
        }
        // With the task cleared, the next synchronize call starts a new run. The dropped listener
        // receives no onUnbind.
        task = null;
        isSyncing = false;
        progressListener = null;
    }

    @Override
    public void onProgress(int progress, int max) {
        if (progressListener != null) {
            progressListener.onProgress(progress, max);
        }
    }

    public interface ProgressListener {
        void onBind();

        void onProgress(int progress, int max);

        void onUnbind();
    }
}
