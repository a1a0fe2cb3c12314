package com.selletra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.gui.activity.ExpandableListMODE01Activity;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.io.connector.ConnectionManagerService;
import com.selletra.pro.service.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Connects from the main screen with the demo adapter (connection mode "5"), then opens the current
 * data list and its first command, whose shown value must change.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The running services by class name, held as the system holds them. */
    private final Map<String, Service> services = new HashMap<>();

    @Test
    public void demoAdapterConnectsAndShowsChangingValues() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(OBDCardoctorApplication.CONNECTION_MODE_PREFERENCE, ConnectionContext.DEMO_MODE).commit();
        start(new Intent(app, ConnectionManagerService.class));
        start(new Intent(app, Journal.class));
        OBDCardoctorActivity main = Robolectric.buildActivity(OBDCardoctorActivity.class).setup().get();

        main.findViewById(R.id.main_connect).performClick();
        runUntil(() -> ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED, 20000);
        assertEquals(ConnectionContext.TypeState.CONNECTED, ConnectionContext.getConnectionContext().getTypeState());

        // The main screen enables its rows when the connected broadcast reaches it.
        runUntil(() -> OBDCardoctorApplication.isActiveMainList, 5000);
        clickRow(main, R.string.current_data);
        Activity list = next(main);
        assertEquals(ExpandableListMODE01Activity.class, list.getClass());
        ExpandableListView commands = list.findViewById(R.id.expand_list_mode01);
        for (int g = 0; g < commands.getExpandableListAdapter().getGroupCount(); g++) {
            TextView group = commands.getExpandableListAdapter().getGroupView(g, true, null, commands).findViewById(R.id.main_text);
            if (list.getString(R.string.popular).equals(group.getText().toString())) {
                commands.getExpandableListAdapter().getChildView(g, 0, false, null, commands).performClick();
            }
        }
        Activity data = next(list);

        TextView value = data.findViewById(R.id.cmdresponce);
        runUntil(() -> value.getText().length() > 0, 5000);
        String first = value.getText().toString();
        runUntil(() -> !value.getText().toString().equals(first), 5000);
        assertNotEquals(first, value.getText().toString());
        // The chart tab: the chart has room below the page indicator.
        assertTrue(data.findViewById(R.id.drawer).getHeight() > 0);
    }

    /** Clicks the main screen's row with the given name. */
    private void clickRow(Activity main, int name) {
        ListView menu = main.findViewById(R.id.main_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (main.getString(name).equals(((TextView) row.findViewById(R.id.main_text)).getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
    }

    /** The screen the given one started last, shown. */
    private Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Creates the service once and lets bindService reach it with its binder, as the system would. */
    private Service start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.put(name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(intent));
        }
        return services.get(name);
    }

    /** Runs the main looper and the services the app starts until done holds or time runs out. */
    private void runUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                start(started).onStartCommand(started, 0, 1);
            }
            Thread.sleep(50);
        }
    }
}
