/*
 * Runs the app's one-time startup: Firebase, self-diagnosis storage, restoring the economy writer
 * from preferences, server sync for cars and files, reminder checks, a gentle sync and a car dump
 * to the log. It is guarded by a static flag.
 */
package com.selletra.pro.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selletra.pro.addrecord.reminder.NotifyService;
import com.selletra.pro.addrecord.reminder.ReminderRecord;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.FireBaseHelper;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.users_self_diag.USDStorage;
import com.selletra.pro.io.inner.LiteEconomyWriter;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.FileSyncService;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.syncing.Synchronizers;

public class StoreHelperServices {
    /**
     * Set before any startup step runs, so later calls return at once, even if an earlier startup
     * step threw.
     */
    public static boolean isInit = false;

    public static void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;

        FireBaseHelper.getInstance().initFirebase(context);
        USDStorage.initialize(context);

        // restore last economy writer state
        LiteEconomyWriter.restoreLast(PreferenceManager.getDefaultSharedPreferences(context));

        // start server synchronization
        CarSyncService.startServerSynchronization(context);
        FileSyncService.startServerSynchronization(context);

        // start reminder checks if any are pending
        checkReminders(context);

        Synchronizers.GENTLE.synchronize(context, null);

        DBInterface.printAllCars(context);
    }

    /**
     * Starts the reminder alarm and the notification check only when the current user has pending
     * reminders for active cars; otherwise nothing is started.
     */
    public static void checkReminders(Context context) {

        String UID = Account.getInstance(context).getUserId();

        if (DBInterface.isExistsPendingReminders(context, UID, DbPojoFetcher.CAR_STATE_ACTIVE)) {
            ReminderRecord.startAlarm(context);
            NotifyService.startRemindersCheck(context);
        }
    }
}
