/*
 * Provides Synchronizer instances that differ only in the task instantiate builds. ULTIMATE and
 * GENTLE are single static objects, so their run state and listener are shared app-wide.
 */
package com.selletra.pro.util.syncing;

import com.selletra.pro.service.Journal;

public class Synchronizers {
    public static final Synchronizer ULTIMATE = new Synchronizer() {
        @Override
        protected SyncingAsyncTask instantiate(SyncingAsyncTask.SynchronizerListener listener) {
            return new UltimateSyncingTask(listener, null, UltimateSyncingTask.Mode.REWRITE);
        }
    };
    public static final Synchronizer GENTLE = new Synchronizer() {
        @Override
        protected SyncingAsyncTask instantiate(SyncingAsyncTask.SynchronizerListener listener) {
            return new GentleSyncingTask(listener);
        }
    };

    /**
     * Each call returns a new Synchronizer with its own state, capturing fileType and mode for
     * every task it creates.
     */
    public static Synchronizer generateFileTypedSynchronizer(Journal.FileType fileType, UltimateSyncingTask.Mode mode) {
        return new Synchronizer() {
            @Override
            protected SyncingAsyncTask instantiate(SyncingAsyncTask.SynchronizerListener listener) {
                return new UltimateSyncingTask(listener, fileType, mode);
            }
        };
    }
}
