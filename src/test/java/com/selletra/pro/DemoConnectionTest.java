package com.selletra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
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
import com.selletra.pro.util.ConnectionUtils;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Connects from the main screen with the demo adapter (connection mode "5"), then opens the current
 * data list and its first command, whose shown value must change; and connects in GPS-only mode
 * (connection mode "4").
 */
@RunWith(RobolectricTestRunner.class)
// The app keeps its connection state in statics: the demo test runs first, as it did alone.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The running services by class name, held as the system holds them. */
    private final Map<String, Service> services = new HashMap<>();
    /** The screens shown, to be closed at the end. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Test
    public void demoAdapterConnectsAndShowsChangingValues() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(OBDCardoctorApplication.CONNECTION_MODE_PREFERENCE, ConnectionContext.DEMO_MODE).commit();
        start(new Intent(app, ConnectionManagerService.class));
        start(new Intent(app, Journal.class));
        OBDCardoctorActivity main = show(Robolectric.buildActivity(OBDCardoctorActivity.class));

        main.findViewById(R.id.main_connect).performClick();
        runUntil(() -> ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED, 20000);
        assertEquals(ConnectionContext.TypeState.CONNECTED, ConnectionContext.getConnectionContext().getTypeState());

        // The main screen enables its rows when the connected broadcast reaches it.
        runUntil(() -> OBDCardoctorApplication.isActiveMainList, 5000);
        ListView menu = main.findViewById(R.id.main_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (main.getString(R.string.current_data).equals(((TextView) row.findViewById(R.id.main_text)).getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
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
    }

    @Test
    public void gpsOnlyModeConnects() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(OBDCardoctorApplication.CONNECTION_MODE_PREFERENCE, ConnectionContext.GPS_MODE).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(new Intent(app, ConnectionManagerService.class));
        start(new Intent(app, Journal.class));
        OBDCardoctorActivity main = show(Robolectric.buildActivity(OBDCardoctorActivity.class));

        main.findViewById(R.id.main_connect).performClick();
        runUntil(() -> ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED, 20000);
        assertEquals(ConnectionContext.TypeState.CONNECTED, ConnectionContext.getConnectionContext().getTypeState());
    }

    /**
     * Leaves the app disconnected for the next test: the screens close, disconnecting stops the
     * scheduler, and the services that stopped themselves are destroyed, as the system would.
     */
    @After
    public void disconnect() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ConnectionUtils.getInstance(app).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        for (Service service : services.values()) {
            if (shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
            }
        }
    }

    /** The screen the given one started last, shown. */
    private Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return show(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    private <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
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
