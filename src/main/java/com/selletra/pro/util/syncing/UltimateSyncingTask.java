/*
 * Clears journal records, either all of them or only one file type, and in REWRITE mode rebuilds
 * them from the history files. It first deletes the matching common-table rows and, when the
 * restriction is null, ECONOMY or WAY, the temp files directory. REWRITE then loads the history
 * items, keeps only the restricted type and converts them one by one while publishing progress and
 * stopping on cancellation. Every table is printed to the log before and after.
 */
package com.selletra.pro.util.syncing;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.db.DBInterface;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.car.CarUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UltimateSyncingTask extends SyncingAsyncTask {

    public enum Mode {
        CLEAN, REWRITE
    }

    /**
     * Null means every file type is cleared and rebuilt.
     */
    @Nullable
    private final Journal.FileType fileTypeRestriction;
    private Mode mode;

    public UltimateSyncingTask(@Nullable SynchronizerListener listener,
                               @Nullable Journal.FileType fileTypeRestriction,
                               Mode mode) {
        super(listener);
        this.fileTypeRestriction = fileTypeRestriction;
        this.mode = mode;
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        Log.i("Synchronizer", "___________________________________________before");
        DBInterface.printAllTables(context);
        // Records are deleted before any rebuild, so cancelling midway leaves only the records
        // converted so far.
        DBInterface.deleteAllCommonTable(context, fileTypeRestriction);

        if (fileTypeRestriction == null
                || fileTypeRestriction == Journal.FileType.ECONOMY
                || fileTypeRestriction == Journal.FileType.WAY) {
            try {
                String curTempDir = FileManager.getRootTempFilesDirFullName(context);
                FileManager.deleteDirectory(new File(curTempDir));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mode == Mode.REWRITE) {

            long defaultCarId = CarUtils.getDefaultCarId(context);
            List<HistoryListItem> list = prepareHistoryItems(context);
            filterByType(list, fileTypeRestriction);

            int size = list.size();
            for (int i = 0; i < size; ++i) {
                // Progress is published before the cancellation check, so for 10 items the last
                // value reported is 9 of 10.
                publishProgress(i, size);
                HistoryListItem item = list.get(i);

                if (isCancelled()) {
                    break;
                }

                convertToRecord(context, item, defaultCarId);
            }
        }
        Log.i("Synchronizer", "___________________________________________after");
        DBInterface.printAllTables(context);
        return null;
    }

    /**
     * Walks backwards so each removal shifts only elements already checked; with a restriction
     * set, items whose type matches no base directory are removed as well.
     */
    private void filterByType(List<HistoryListItem> list, @Nullable Journal.FileType fileTypeRestriction) {
        if (fileTypeRestriction != null)
            for (int i = list.size() - 1; i >= 0; --i) {
                Journal.FileType type = getFileType(list.get(i));
                if (fileTypeRestriction != type) {
                    list.remove(i);
                }
            }
    }
}
