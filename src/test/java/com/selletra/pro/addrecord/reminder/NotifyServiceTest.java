/*
 * Tests the daily reminder check in NotifyService against reminders stored in the database.
 * saveReminder stores a time reminder with its own new car, runDailyCheck runs one pass of the
 * service on the test thread, and the tests then read the reminder's state, the posted
 * notifications and the sent broadcasts. One reminder is already due and one is not.
 */
package com.selletra.pro.addrecord.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selletra.pro.addrecord.utils.ReminderState;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ReminderPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /**
     * Set in setUp before each test.
     */
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves a time reminder the way ReminderRecord does, starting at start and due after days. */
    private long saveReminder(long start, int days) {
        // Every call inserts a new car, so each reminder belongs to a car of its own.
        long carId = DBInterface.insertRecordCar(context, new Car(new Brand(7, "Brand"), new Model(8, 7, "Model"),
                new Year(9, 2015), "", 75, new Engine(3, "1.6", 1600, 1)));
        long typeId = DBInterface.checkAndInsertNewExpType(context, ExpensesCategory.SERVICE, "Oil", start);
        ReminderPojo reminder = new ReminderPojo(typeId, ExpensesCategory.SERVICE, carId, start);
        reminder.setTimeReminder(true);
        reminder.setTimeStart(start);
        // The span is given in milliseconds; with 7 days this is 604,800,000.
        reminder.setTimeDiff(TimeUnit.DAYS.toMillis(days));
        reminder.setState(ReminderState.NEW);
        return DBInterface.insertReminder(context, reminder);
    }

    private void runDailyCheck() {
        // onHandleIntent is called directly on the test thread, so by the time it returns the
        // database and notification changes are in place and nothing needs to be awaited.
        Robolectric.buildService(NotifyService.class).create().get().onHandleIntent(new Intent(context, NotifyService.class));
    }

    @Test
    public void passedReminderIsFiredNotifiedAndBroadcast() {
        // Starting 8 days ago with a 7-day span puts the due moment one day in the past.
        long id = saveReminder(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8), 7);

        runDailyCheck();

        assertEquals(ReminderState.PASSED_NOT_CONFIRMED, DbPojoFetcher.getReminderById(context, id).getState());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one reminder was stored in this test, so exactly one notification is expected.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification text starts with the expense type's name followed by a colon and a
        // space.
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString().startsWith("Oil: "));
        // getBroadcastIntents records every sent broadcast; anyMatch lets other broadcasts be sent
        // as well.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(sent -> RemindersActivity.ReminderFiredReceiver.ACTION.equals(sent.getAction())));
    }

    @Test
    public void reminderNotYetDueStaysNew() {
        // Starting now with a 7-day span puts the due moment 7 days ahead, so the check leaves the
        // reminder untouched.
        long id = saveReminder(System.currentTimeMillis(), 7);

        runDailyCheck();

        assertEquals(ReminderState.NEW, DbPojoFetcher.getReminderById(context, id).getState());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
