/*
 * Checks that choosing a built-in service on the maintenance screen and saving ends up as a stored
 * expense. The test wires a real Journal into service binding, then drives the screen's
 * add-service dialog and its save button. Because the Journal stores on another thread, it
 * finishes by polling the database with a time limit.
 */
package com.selletra.pro.addrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.ExpensesHistoryPOJO;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.service.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceRecordTest {

    /**
     * JUnit creates a new test instance for each test method, so this field holds the application
     * of the run in progress.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void maintenanceWithABuiltInServiceIsSaved() throws Exception {
        // The Journal writes the record's file to external storage, which a phone has mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screen saves through the Journal service, reached by binding as the system would.
        Intent journal = new Intent(app, Journal.class);
        // Robolectric does not create services on bindService by itself; registering the binder
        // from an already created Journal makes the screen's bind connect to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(journal, new ComponentName(app, Journal.class),
                Robolectric.buildService(Journal.class, journal).create().get().onBind(journal));
        MaintenanceRecord screen = Robolectric.buildActivity(MaintenanceRecord.class).setup().get();

        // Opening the dialog needs the looper drained before getLatestDialog can return it.
        screen.findViewById(R.id.rl_add_new_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner types = dialog.findViewById(R.id.dialog_add_service_spinner);
        // Position 0 is skipped, and if several items are named Battery the last one stays
        // selected.
        for (int i = 1; i < types.getCount(); i++) {
            if ("Battery".equals(((ExpensesHistoryPOJO) types.getItemAtPosition(i)).getName())) {
                types.setSelection(i);
            }
        }
        // Runs the work posted by the selection before the cost is typed, so the dialog acts on
        // the Battery type.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.dialog_add_service_cost)).setText("50");
        // The dialog is confirmed before the screen is saved, so the service is part of the record
        // being sent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.expenses_base_button_save).performClick();

        // The Journal saves on its own thread; the service is kept as the car's last Battery expense.
        double price = 0;
        // Polls every 50 ms for up to 5 s and stops at the first positive price; if none shows up,
        // price stays 0 and the assert reports 0 against 50.
        for (long end = System.currentTimeMillis() + 5000; price <= 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (ExpensesHistoryPOJO service : DbPojoFetcher.getExpensesHistory(app, ExpensesCategory.SERVICE, Long.MAX_VALUE, 1)) {
                if ("Battery".equals(service.getName())) {
                    price = service.getPrice();
                }
            }
        }
        // The 0.001 delta allows for rounding in the stored double.
        assertEquals(50, price, 0.001);
    }
}
