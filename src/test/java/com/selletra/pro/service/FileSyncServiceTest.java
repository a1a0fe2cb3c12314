/*
 * Registers an account against a loopback AppServer and writes a car, a fueling record file and
 * its common-table row. It then runs StoreHelperServices.init and passes each queued
 * FileSyncService intent to Robolectric. The app's server URL is set both in preferences and in
 * OBDCardoctorApplication.incardocUrl. runUntil is the only wait, and it never fails by itself, so
 * a timeout shows up as a failed assertion after it.
 */
package com.selletra.pro.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.helper.StoreHelperServices;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.stubs.server.AppServer;
import com.selletra.pro.util.RxUtils;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.SimpleSubscriber;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A signed-in user's record file is uploaded to the server stand-in by the file sync that the app
 * starts at start-up; the record is then marked as synced.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordFileReachesServer() throws Exception {
        AppServer server = new AppServer(0, null);
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // The URL also goes into the static field on the next line, which the application read
            // at its creation, before this preference existed.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_custom_url", true)
                    .putString("key_custom_url", "http://127.0.0.1:" + server.getPort()).commit();
            OBDCardoctorApplication.incardocUrl = "http://127.0.0.1:" + server.getPort();
            boolean[] signedIn = new boolean[1];
            // Only onCompleted sets the flag, so if registration fails, runUntil waits out its 30
            // s and the test goes on without a signed-in user.
            RxUtils.subscribe(SupportSendHTTPMess.registerEmail("files@example.com", SupportSendHTTPMess.md5("secret1"), "files", app),
                    new SimpleSubscriber<Account>() {
                        @Override
                        public void onCompleted() {
                            signedIn[0] = true;
                        }
                    }, "FileSyncServiceTest");
            runUntil(() -> signedIn[0]);

            long carId = DBInterface.insertRecordCar(app, new Car(new Brand(7, "Brand"), new Model(8, 7, "Model"),
                    new Year(9, 2015), "note", 75, new Engine(3, "1.6", 1600, 1)));
            // A fueling record: its file in the app's records folder and its row.
            long time = System.currentTimeMillis();
            // For time 1234 the file is <log dir>/<fueling base dir>/1234.txt; the same time also
            // picks the row's session id below.
            File file = new File(FileManager.getLogDirNames(app) + "/" + Journal.FileType.FUELING.getBaseDir(), time + ".txt");
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(Journal.getHead(app, "fueling", Journal.FileType.FUELING, null, "test"));
            }
            // The row points at the file by path and at the car by carId; its sync state is what
            // the final wait watches move off 0.
            long commonId = DBInterface.insertRecordCommonTable(app, DBInterface.getSessionIDForTime(app, time),
                    Journal.FileType.FUELING.name(), time, null, file.getPath(), "test", carId, "custom", 6);

            // The app starts, with no adapter connected (an earlier test may have left the demo
            // adapter connected); the services it starts are run as the system would.
            ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DISCONNECT, null, null);
            StoreHelperServices.isInit = false;
            StoreHelperServices.init(app);
            Intent started;
            // Robolectric records started services instead of running them. This loop drains that
            // queue, runs only FileSyncService intents through create and startCommand, and drops
            // the rest.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (FileSyncService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(FileSyncService.class, started).create().startCommand(0, 1);
                }
            }
            runUntil(() -> DbPojoFetcher.getCommonDataById(app, commonId).getSyncState() != 0);

            // 1 is the synced state; a 0 left after the 30 s wait, or any other value, fails here.
            assertEquals(1, DbPojoFetcher.getCommonDataById(app, commonId).getSyncState());
        } finally {
            server.stop();
        }
    }

    /**
     * Checks the condition before each pass, so it returns at once if it already holds. The idle
     * runs tasks queued on the main looper, and the sleep gives background threads time.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
