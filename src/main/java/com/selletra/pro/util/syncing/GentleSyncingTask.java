/*
 * Reconciles the common database table with the history items on disk in a background task. It
 * first deletes table records whose file path matches no history item. It then converts every
 * history item that has no record into one. Items and records are matched only by exact path
 * equality. Progress is published once per unsynced item, and the loop stops when the task is
 * cancelled.
 */
package com.selletra.pro.util.syncing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.helper.history.HistoryListItem;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.car.CarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GentleSyncingTask extends SyncingAsyncTask {
    public GentleSyncingTask(@Nullable SynchronizerListener listener) {
        super(listener);
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        Log.i(Synchronizer.TAG, "___________________________________________before");
        List<HistoryListItem> historyListItems = prepareHistoryItems(context);
        // Pruning runs before adding, and getUnsyncedItems fetches the table again afterwards, so
        // the add step compares against the pruned rows.
        removeOldCommonTableRecords(context, historyListItems);
        addMissingRecords(context, historyListItems);
        return null;
    }

    private void addMissingRecords(Context context, List<HistoryListItem> historyListItems) {
        ArrayList<HistoryListItem> unsyncedItems = getUnsyncedItems(context, historyListItems);
        // The size is fixed before the loop, and progress is published before each item is
        // handled. With 3 items the listener sees 0/3, 1/3 and 2/3.
        int size = unsyncedItems.size();
        long defaultCarId = CarUtils.getDefaultCarId(context);
        for (int i = 0; i < size; i++) {
            publishProgress(i, size);
            HistoryListItem item = unsyncedItems.get(i);
            // Cancellation is checked after publishing, so the last progress update can name an
            // item that is never converted.
            if (isCancelled()) {
                break;
            }
            Journal.FileType fileType = getFileType(item);
            try {
                // For ECONOMY and WAY logs, any description file that FileManager finds for the
                // item's path is deleted before conversion.
                if (fileType == Journal.FileType.ECONOMY || fileType == Journal.FileType.WAY) {
                    File descFile = FileManager.getDescFileByNameLog(item.getPath(), context);
                    if (descFile != null && descFile.exists()) descFile.delete();
                }
                convertToRecord(context, item, defaultCarId);
            } catch (RuntimeException e) {
                Log.e("exception", e + " " + item);
            }
        }
    }

    @NonNull
    private ArrayList<HistoryListItem> getUnsyncedItems(Context context, List<HistoryListItem> historyListItems) {
        ArrayList<HistoryListItem> unsyncedItems = new ArrayList<>();
        // Each history item scans the whole fetched list, so 100 items against 100 records take up
        // to 10,000 path comparisons.
        List<CommonPojo> commonPojos = DbPojoFetcher.fetchCommonData(context, null, null, 3);
        for (HistoryListItem historyListItem : historyListItems) {
            if (getItem(historyListItem, commonPojos) == null)
                unsyncedItems.add(historyListItem);
        }
        return unsyncedItems;
    }

    private void removeOldCommonTableRecords(Context context, List<HistoryListItem> historyListItems) {
        List<CommonPojo> commonPojos = DbPojoFetcher.fetchCommonData(context, null, null, 3);
        for (CommonPojo commonPojo : commonPojos) {
            if (getItem(commonPojo, historyListItems) == null)
                DBInterface.deleteRecordCommonTable(context, commonPojo.getFilePath());
        }
    }

    /**
     * The two getItem overloads search in opposite directions and return the first path match, or
     * null.
     */
    @Nullable
    private HistoryListItem getItem(CommonPojo commonPojo, List<HistoryListItem> items) {
        for (HistoryListItem item : items) {
            if (item.getPath().equals(commonPojo.getFilePath()))
                return item;
        }
        return null;
    }

    @Nullable
    private CommonPojo getItem(HistoryListItem item, List<CommonPojo> items) {
        for (CommonPojo pojo : items) {
            if (pojo.getFilePath().equals(item.getPath()))
                return pojo;
        }
        return null;
    }
}
