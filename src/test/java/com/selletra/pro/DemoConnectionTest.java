package com.selletra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.ExpandableListMODE01Activity;
import com.selletra.pro.gui.activity.OBDSwitcherActivity;
import com.selletra.pro.gui.activity.SplashActivity;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.gui.activity.users_self_diag.CommandPickerActivity;
import com.selletra.pro.gui.activity.users_self_diag.CreateUSDItemActivity;
import com.selletra.pro.gui.activity.users_self_diag.USDItemListActivity;
import com.selletra.pro.gui.activity.users_self_diag.actions.ActionPickerActivity;
import com.selletra.pro.gui.activity.users_self_diag.actions.SoundActivity;
import com.selletra.pro.gui.activity.users_self_diag.actions.USDActionSound;
import com.selletra.pro.io.connector.ConnectionManagerService;
import com.selletra.pro.scheduler.HelperTroubleCodes;
import com.selletra.pro.scheduler.protocol.init.NewProtocolInit;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.ConnectionUtils;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.SwitchItem;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Connects from the main screen with the demo adapter (connection mode "5"), then: opens the current
 * data list and its first command, whose shown value must change; saves the trouble-code report;
 * makes a self-diagnosis rule on its screens and waits for it to fire; with the ISO 15765-4 CAN
 * profile, presses a switcher button and waits for its answer. Connects in GPS-only mode
 * (connection mode "4"). Pre-init goes on to ATE0 when ATZ keeps failing; a switcher cell
 * without colors keeps the default ones.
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
        Activity list = next(openRow(connect(ConnectionContext.DEMO_MODE), R.string.current_data));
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

    @Test
    public void switcherButtonReachesTheDemoAdapter() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(OBDCardoctorApplication.CONNECTION_MODE_PREFERENCE, ConnectionContext.DEMO_MODE).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(new Intent(app, ConnectionManagerService.class));
        start(new Intent(app, Journal.class));
        // The splash screen copies the ECU profiles from the assets to storage.
        OBDCardoctorActivity main = (OBDCardoctorActivity) next(show(Robolectric.buildActivity(SplashActivity.class)));
        Car car = new Car(); // a saved car, current, with the profile chosen as in Settings, Protocol
        car.setId(DBInterface.insertRecordCar(app, car));
        DBInterface.updateCarProtocol(app, car, new Protocol("ISO 15765-4 CAN"));
        CarUtils.setCurrentCarId(app, car.getId());
        main.findViewById(R.id.main_connect).performClick();
        runUntil(() -> OBDCardoctorApplication.isActiveMainList, 20000);
        Activity switcher = next(openRow(main, R.string.tab_info));
        assertEquals(OBDSwitcherActivity.class, switcher.getClass());
        // The profile's first button sends ATRV; the answer renames it.
        TextView voltage = (TextView) ((ViewGroup) switcher.findViewById(R.id.root)).getChildAt(0);
        assertEquals("Voltage", voltage.getText().toString());
        voltage.performClick();
        runUntil(() -> "Voltage read".equals(voltage.getText().toString()), 5000);
        assertEquals("Voltage read", voltage.getText().toString());
    }

    @Test
    public void preInitSendsATE0WhenATZKeepsFailing() throws Exception {
        ConnectionContext.TypeState state = ConnectionContext.getConnectionContext().getTypeState();
        NewProtocolInit init = new NewProtocolInit(null, app);
        OBDResponse failed = new OBDResponse();
        failed.setCmd("ATZ");
        failed.setRawValueTransport("?");
        // ATZ is retried until the tries run out; then pre-init goes on with ATE0.
        for (int i = 0; i < 20 && "ATZ".equals(init.next().getCmd()); i++) {
            init.putValue(failed);
        }
        String next = init.next().getCmd();
        // The later tests connect from the state that was there before.
        ConnectionContext.getConnectionContext().setTypeState(state, null, null);
        assertEquals("ATE0", next);
    }

    @Test
    public void switcherCellWithoutColorsStaysVisible() {
        SwitchItem cell = new SwitchItem("1,Voltage,0,0,ATRV".split(","));
        cell.updateCMD("1,ATRV,V,ATRV,Voltage read,ATRV,No voltage".split(","));
        cell.setResult("ATRV", "12.5V");
        assertEquals("Voltage read", cell.getCurrentName());
        assertNotEquals(0, cell.getCurrentColor());
        assertNotEquals(0, cell.getCurrentColorText());
    }

    @Test
    public void gpsOnlyModeConnects() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        connect(ConnectionContext.GPS_MODE);
    }

    @Test
    public void troubleCodeReportIsSavedWithDescriptionsAndHeaderValues() throws Exception {
        Activity codes = next(openRow(connect(ConnectionContext.DEMO_MODE), R.string.diagnostic_trouble_codes));
        runUntil(() -> HelperTroubleCodes.getInstance(app).getPojosCodes().size() == 6
                && HelperTroubleCodes.getHeaderForLogFileCurrent(app, "").contains("\n0121:320\n"), 60000);
        shadowOf(codes).clickMenuItem(R.id.menu_save_trouble_codes);

        String report;
        try (Stream<Path> files = Files.walk(Paths.get(FileManager.getDirFullName(app)))) {
            report = files.filter(Files::isRegularFile).map(this::read).filter(t -> t.contains("meta-info header:Error Codes")).findFirst().orElse("");
        }
        assertTrue(report, report.contains("\n0121:320\n"));
        assertTrue(report, report.contains("O2 Sensor Circuit No Activity Detected (Bank 1 Sensor 2)"));
    }

    @Test
    public void selfDiagnosisRuleMadeOnItsScreenFiresOnTheDemoSpeed() throws Exception {
        connect(ConnectionContext.DEMO_MODE);
        CreateUSDItemActivity create = Robolectric.buildActivity(CreateUSDItemActivity.class).setup().get();
        ((TextView) create.findViewById(R.id.volumeEditText)).setText("fast");
        create.findViewById(R.id.usd_command).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), CreateUSDItemActivity.GET_CMD,
                new Intent().putExtra(CommandPickerActivity.COMMAND_KEY, "010D").putExtra(CommandPickerActivity.COMMAND_DESK, "Speed"));
        create.findViewById(R.id.usd_condition).performClick();
        AlertDialog condition = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) condition.findViewById(R.id.dialog_condition_value)).setText("50");
        condition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.usd_action_add).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        ListView actions = picker.findViewById(R.id.actionList);
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        Intent pickSound = shadowOf(picker).getNextStartedActivity();
        Activity sound = Robolectric.buildActivity(SoundActivity.class, pickSound).setup().get();
        sound.findViewById(R.id.action_type).performClick();
        AlertDialog tones = (AlertDialog) ShadowDialog.getLatestDialog();
        tones.getListView().performItemClick(tones.getListView().getAdapter().getView(2, null, tones.getListView()), 2, 2);
        int previews = ShadowToneGenerator.getPlayedTones().size();
        tones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(picker).receiveResult(pickSound, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        create.findViewById(R.id.usd_save).performClick();
        assertTrue(create.isFinishing());

        // The demo speed passes 50 km/h, and the rule's sound action plays the tone chosen.
        runUntil(() -> ShadowToneGenerator.getPlayedTones().size() > previews, 20000);
        assertEquals((int) USDActionSound.soundID[2], ShadowToneGenerator.getPlayedTones().get(previews).type());
        ListView rules = Robolectric.buildActivity(USDItemListActivity.class).setup().get().findViewById(R.id.command_list_view);
        assertEquals("fast", ((TextView) rules.getAdapter().getView(1, null, rules)).getText().toString());
    }

    @Test
    public void selfDiagnosisRuleWithoutACommandIsNotSaved() {
        CreateUSDItemActivity create = Robolectric.buildActivity(CreateUSDItemActivity.class).setup().get();
        ((TextView) create.findViewById(R.id.volumeEditText)).setText("fast");
        create.findViewById(R.id.usd_condition).performClick();
        AlertDialog condition = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) condition.findViewById(R.id.dialog_condition_value)).setText("50");
        condition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle action = new Bundle();
        action.putSerializable(ActionPickerActivity.COMMAND_KEY, new USDActionSound());
        create.addAction(action);
        create.findViewById(R.id.usd_save).performClick();
        assertFalse(create.isFinishing());
    }

    /** Connects from the main screen in the given connection mode. */
    private OBDCardoctorActivity connect(String mode) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(OBDCardoctorApplication.CONNECTION_MODE_PREFERENCE, mode).commit();
        start(new Intent(app, ConnectionManagerService.class));
        start(new Intent(app, Journal.class));
        OBDCardoctorActivity main = show(Robolectric.buildActivity(OBDCardoctorActivity.class));

        main.findViewById(R.id.main_connect).performClick();
        runUntil(() -> ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED, 60000);
        assertEquals(ConnectionContext.TypeState.CONNECTED, ConnectionContext.getConnectionContext().getTypeState());
        return main;
    }

    /** Clicks the main menu row with the given text, once the connected broadcast has enabled the rows. */
    private Activity openRow(OBDCardoctorActivity main, int text) throws Exception {
        runUntil(() -> OBDCardoctorApplication.isActiveMainList, 5000);
        ListView menu = main.findViewById(R.id.main_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (main.getString(text).equals(((TextView) row.findViewById(R.id.main_text)).getText().toString())) {
                menu.performItemClick(row, i, i);
            }
        }
        return main;
    }

    /**
     * Leaves the app disconnected for the next test: the screens close, disconnecting stops the
     * scheduler, and the services are destroyed, as the system would.
     */
    @After
    public void disconnect() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ConnectionUtils.getInstance(app).disconnect();
        // A new process starts with no ConnectionUtils, which holds the application it was made with.
        Field utils = ConnectionUtils.class.getDeclaredField("instance");
        utils.setAccessible(true);
        utils.set(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // The old process ends only once the threads that onDestroy quit have handled their last
        // message: the scheduler's may still be answering a response, and would broadcast into
        // the next test while it is being set up.
        for (Service service : services.values()) {
            for (Field field : service.getClass().getDeclaredFields()) {
                if (field.getType() == HandlerThread.class) {
                    field.setAccessible(true);
                    Thread thread = (Thread) field.get(service);
                    if (thread != null) {
                        thread.join(20000);
                    }
                }
            }
        }
    }

    private String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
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
