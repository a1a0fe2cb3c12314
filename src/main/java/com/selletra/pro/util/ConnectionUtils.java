/*
 * Starts and stops the vehicle connection through one shared instance that holds the application
 * context and a main-thread Handler. To connect, tryConnect stops the command scheduler if it is
 * running and waits for it on a background thread. Then, on the main thread, it resets shared
 * protocol state, checks permissions and opens the transport through a connector from
 * ConnectionFactory. Both connect and disconnect write static fields in OBDCardoctorApplication,
 * OBDProtocolHelper and ConnectionContext, so the rest of the app sees their effects. A custom
 * protocol first has its data read on a worker thread, and only then does the main thread connect.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.command.external.ExternalVirtualCommand;
import com.selletra.pro.gui.activity.main_screen.PreferenceReader;
import com.selletra.pro.gui.activity.main_screen.connection.ConnectionFactory;
import com.selletra.pro.gui.activity.main_screen.connection.IDoConnect;
import com.selletra.pro.gui.activity.main_screen.connection.LifeObserver;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionUtils {

    /**
     * Created lazily on the first getInstance call. Every later call ignores its context argument
     * and returns this same instance.
     */
    private static ConnectionUtils instance;

    private final Context appContext;
    private final Handler uiHandler;

    public static ConnectionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionUtils(context);
        }
        return instance;
    }

    private ConnectionUtils(Context context) {
        // Keeping the application context rather than the passed one stops this long-lived
        // instance from referring to an Activity.
        appContext = context.getApplicationContext();
        // Anything posted here runs on the main thread. This is where permission checks, connector
        // calls and callbacks happen.
        uiHandler = new Handler(context.getMainLooper());
    }

    /**
     * Records the current protocol type in OBDProtocolHelper.name and lowers both activity flags.
     * It then stops the scheduler before clearing the shared connection context.
     */
    public void disconnect() {
        Protocol prot = CarUtils.getProtocol();
        OBDCardoctorApplication.isActiveMainList = false;
        OBDCardoctorApplication.isActiveConsol = false;
        OBDProtocolHelper.name = prot.getType();
        CmdScheduler.stopCMDScheduler(appContext);
        ConnectionContext.getConnectionContext().clearConnectionContext(appContext);
    }

    /**
     * Passes null for everything: no activity for a permission request, no error runnable and no
     * callback to report the outcome.
     */
    public void tryConnect() {
        tryConnect(null, null, null, null, null);
    }

    /**
     * The fragment must be non-null because its activity is read here, and it is read before any
     * other work starts.
     */
    public void tryConnect(@NonNull Fragment fragment, @Nullable LifeObserver lifeObserver) {
        tryConnect(fragment.getActivity(), fragment, lifeObserver);
    }

    public void tryConnect(@Nullable FragmentActivity activity, @Nullable LifeObserver lifeObserver) {
        tryConnect(activity, null, lifeObserver);
    }

    public void tryConnect(@Nullable FragmentActivity activity, @Nullable Fragment fragment, @Nullable LifeObserver lifeObserver) {
        tryConnect(activity, fragment, lifeObserver, null, null);
    }

    /**
     * The GPS state is only logged; the connection never depends on it. commandCounter is reset
     * before each attempt, so counting starts from zero.
     */
    public void tryConnect(@Nullable final FragmentActivity activity, @Nullable final Fragment fragment, @Nullable final LifeObserver lifeObserver,
                           @Nullable final Runnable externalErrorRunnable, @Nullable final TryConnectCallback tryConnectCallback) {
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        ExternalVirtualCommand.commandCounter = 0;
        ConnectionContext.getConnectionContext().appendCommandLog("connect isGps = " + isGps, 0);
        Logger.rawData(appContext, "connect", "isGps = " + isGps);

        // A stop is requested only when the scheduler is running. The waiting thread below then
        // tolerates either case.
        if (CmdScheduler.isStarted)
            CmdScheduler.stopCMDScheduler(appContext);

        new Thread(new Runnable() {
            public void run() {
                // wait up to 5 seconds for the scheduler to stop
                long time = System.currentTimeMillis() + (100 * 50);
                // Polls every 100 ms until the scheduler reports stopped or the deadline passes,
                // which is at most about 50 checks. An interrupt is printed and polling carries
                // on.
                while (CmdScheduler.isStarted && time > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the scheduler is still running after the wait, this exception is
                        // thrown on the main thread and is not caught here. No second connection
                        // is started alongside it.
                        if (CmdScheduler.isStarted) {
                            throw new RuntimeException(CarDoctorUncaughtExceptionHandler.RESTART);
                        }
                        // Has to run before the permission check and the connect step. The context
                        // is cleared here and refilled inside connectTransportLevel.
                        resetContext();
                        // When the check fails, the callback gets error() and no connector is
                        // created.
                        if (checkImportantPermissionsBeforeConnect(activity, fragment)) {
                            IDoConnect helperConnector = connectTransportLevel(lifeObserver, externalErrorRunnable);
                            if (tryConnectCallback != null) {
                                tryConnectCallback.success(helperConnector);
                            }
                        } else {
                            if (tryConnectCallback != null) {
                                tryConnectCallback.error();
                            }
                        }
                    }
                });
            }
        }, "ConnectionU tryConnect").start();
    }

    /**
     * fillConnectionContextAndPrepareForConnect runs before the branch, so both flags reflect the
     * protocol selected now. "BT" gives BT_ONLY, "OBD II" gives OBDII, and any other type goes
     * through preInitCustomProtocol and gives OTHER. On that last path, the returned connector has
     * not started connecting yet; that happens later when the reader succeeds.
     */
    private IDoConnect connectTransportLevel(@Nullable LifeObserver lifeObserver, @Nullable Runnable externalErrorRunnable) {
        IDoConnect helperConnector = ConnectionFactory.getHelperConnector(appContext, lifeObserver);
        fillConnectionContextAndPrepareForConnect();
        if (OBDCardoctorApplication.externalProtocol && !OBDCardoctorApplication.consoleModeConnect) {
            preInitCustomProtocol(helperConnector, externalErrorRunnable);
            ConnectionContext.getConnectionContext().setProtocolType("OTHER");
        } else {
            ConnectionContext.getConnectionContext().setProtocolType(OBDCardoctorApplication.consoleModeConnect ? "BT_ONLY" : "OBDII");
            helperConnector.connectTransportLevel();
        }
        return helperConnector;
    }

    private void resetContext() {
        OBDProtocolHelper.ecuDirName = null;
        OBDProtocolHelper.hasExternalPids = false;
        ConnectionContext.getConnectionContext().clearConnectionContext(appContext);
        if ("BT".equals(CarUtils.getProtocol().getType())) {
            // The ping command is chosen from the currently selected protocol, because this runs
            // before fillConnectionContextAndPrepareForConnect sets the mode flag again.
            OBDProtocolHelper.ping = "ATRV";
        } else {
            OBDProtocolHelper.ping = "0100";
        }
    }

    /**
     * Prefixing "" turns the mode into a String whatever type the getter returns. Only mode 4
     * needs location permission, and then the request's result decides.
     */
    private boolean checkImportantPermissionsBeforeConnect(@Nullable FragmentActivity activity, @Nullable Fragment fragment) {
        String connectionMode = "" + ConnectionContext.getConnectionContext().getConnectionMode();
        if ("4".equals(connectionMode)) {
            return RuntimePermissionUtils.requestLocationPermissions(activity);
        }
        return true;
    }

    private void fillConnectionContextAndPrepareForConnect() {
        // Stored command data is cleared before the new protocol settings are written.
        StorageCommand.clearData();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Protocol prot = CarUtils.getProtocol();
        OBDProtocolHelper.name = prot.getType();
        ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        if ("OBD II".equals(OBDProtocolHelper.name)) {
            connectionContext.setEcuConnType(EcuConnectionType.ODB_II);
        } else if ("BT".equals(OBDProtocolHelper.name)) {
            connectionContext.setEcuConnType(EcuConnectionType.BT);
        } else {
            connectionContext.setEcuConnType(EcuConnectionType.EXTERNAL);
        }

        // When the preference has never been saved, economy mode defaults to on.
        boolean economyEnabled = prefs.getBoolean(OBDCardoctorApplication.ECONOMY_PREF_KEY, true);
        connectionContext.setIsEconomy(economyEnabled);
        // These two flags choose the branch in connectTransportLevel. For example, "BT" sets
        // consoleModeConnect true and externalProtocol false, while "OBD II" sets both false.
        OBDCardoctorApplication.consoleModeConnect = prot.getType().equals("BT");
        OBDCardoctorApplication.externalProtocol = !OBDCardoctorApplication.consoleModeConnect && !prot.getType().equals("OBD II");
    }

    private void preInitCustomProtocol(IDoConnect helperConnector, @Nullable final Runnable error) {
        // A new single-thread executor is created on every call and shut down once its task is queued.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The reader gets the protocol name plus two callbacks. Success posts
        // connectTransportLevel to the main thread, and failure posts the error runnable only when
        // one was given.
        executor.execute(new PreferenceReader(OBDProtocolHelper.name, appContext,
                () -> uiHandler.post(() -> helperConnector.connectTransportLevel()),
                () -> {
                    if (error != null) uiHandler.post(error);
                }));
        executor.shutdown();
    }
}
