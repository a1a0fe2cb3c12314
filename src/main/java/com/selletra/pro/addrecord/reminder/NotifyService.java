package com.selletra.pro.addrecord.reminder;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.addrecord.utils.ReminderState;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ReminderDisplayPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.notification.NotificationChannelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the reminders that are due: by date (every car of the user, started by the daily alarm
 * and the reminder screens) or by distance (one car, after a trip or record changed its odometer).
 * Each due reminder is marked as fired, a notification opens it in ReminderRecord, and the FIRED
 * broadcast lets the reminder list refresh.
 */
public class NotifyService extends IntentService {

    public static final String EXTRA_CAR_ID = "car_id";
    private static final int FIRED_BY_TIME = 1;
    private static final int FIRED_BY_DIST = 2;

    public NotifyService() {
        super("NotifyService");
    }

    public static void startRemindersCheck(Context context) {
        context.startService(new Intent(context, NotifyService.class));
    }

    public static void startReminderDistCheck(Context context, Long carId) {
        context.startService(new Intent(context, NotifyService.class).putExtra(EXTRA_CAR_ID, carId));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int fired = 0;
        long now = System.currentTimeMillis();
        if (intent != null && intent.hasExtra(EXTRA_CAR_ID)) {
            long carId = intent.getLongExtra(EXTRA_CAR_ID, -1);
            fired += fire(DbPojoFetcher.getPassedDetailRemindersForCarId(this, carId, now,
                    DBInterface.getCurrentOdometerValue(this, carId), FIRED_BY_DIST), FIRED_BY_DIST, now);
        } else {
            HashMap<Long, Double> dists = DBInterface.getCurrentDistForAllCars(this, Account.getInstance(this).getUserId(), DbPojoFetcher.CAR_STATE_ACTIVE);
            for (Map.Entry<Long, Double> car : dists.entrySet()) {
                fired += fire(DbPojoFetcher.getPassedDetailRemindersForCarId(this, car.getKey(), now, car.getValue(), FIRED_BY_TIME), FIRED_BY_TIME, now);
                fired += fire(DbPojoFetcher.getPassedDetailRemindersForCarId(this, car.getKey(), now, car.getValue(), FIRED_BY_DIST), FIRED_BY_DIST, now);
            }
        }
        if (fired > 0) {
            sendBroadcast(new Intent(RemindersActivity.ReminderFiredReceiver.ACTION));
        }
    }

    private int fire(ArrayList<ReminderDisplayPojo> reminders, int firedBy, long now) {
        for (ReminderDisplayPojo reminder : reminders) {
            boolean periodic = firedBy == FIRED_BY_TIME ? reminder.isTimePeriodic() : reminder.isDistPeriodic();
            DBInterface.fireReminder(this, reminder.getReminderId(),
                    periodic ? ReminderState.PASSED_REPEATABLE : ReminderState.PASSED_NOT_CONFIRMED, firedBy, now);
            notify(reminder, firedBy);
        }
        return reminders.size();
    }

    /**
     * The text names the reminder's type and what came due, as the reminder list does: the end
     * date for a time reminder, the end odometer for a distance one.
     */
    private void notify(ReminderDisplayPojo reminder, int firedBy) {
        NotificationChannelProvider.createForegroundNotificationChannel(this);
        Intent open = new Intent(this, ReminderRecord.class)
                .putExtra(ReminderRecord.KEY_REMINDER_ID, reminder.getReminderId());
        PendingIntent pending = PendingIntent.getActivity(this, (int) reminder.getReminderId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelProvider.FOREGROUND_CHANNEL_ID)
                .setSmallIcon(ReminderState.PASSED_NOT_CONFIRMED.getDrawable())
                .setContentTitle(getString(reminder.getCategory().getResourceId()))
                .setContentText(reminder.getTypeName() + ": " + (firedBy == FIRED_BY_TIME ? reminder.getEndDate()
                        : reminder.getEndDist() + " " + BaseContext.getCurrentDistUnit(this)))
                .setContentIntent(pending)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(reminder.getNotificationId(), builder.build());
    }
}
