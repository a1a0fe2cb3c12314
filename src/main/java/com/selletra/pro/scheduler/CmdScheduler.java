/*
 * Runs as a bound Android service that drives an OBD adapter one request at a time. In onCreate it
 * binds ConnectionManagerService and Journal, and the messages they send back reach CallHandler on
 * a background HandlerThread through serviceSchedulerMessenger. Connection state reports go
 * through handleConnectorStateChanged: on DONE it opens a database session and asks the connector
 * to listen, and on LISTEN it sends the first command. Each RAW_RESULT response is routed by its
 * tag in updateValue and is followed at once by getNextMessage, whose getNextCmd picks the next
 * request by a fixed priority over the iterators in commandsToSchedule, the subscribed commands
 * and pings. On failure, disconnect, an empty queue or a TERMINATE broadcast, stopCurrentService
 * tells subscribers to close, closeAll unbinds everything and the service stops itself.
 */
package com.selletra.pro.scheduler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.EconomyActivity;
import com.selletra.pro.gui.activity.ExpandableListMODE01Activity;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.pendingClass;
import com.selletra.pro.gui.preferences.IgnoreCMDListActivity;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.helper.GPSLocationHelper;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.io.connector.BluetoothConnector;
import com.selletra.pro.io.connector.ConnectionManagerService;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.scheduler.active.storage.ActiveStorage;
import com.selletra.pro.scheduler.mode06.Helper06;
import com.selletra.pro.scheduler.protocol.init.NewProtocolInit;
import com.selletra.pro.service.AnonymousRequester;
import com.selletra.pro.service.Journal;
import com.selletra.pro.service.LayoutManagerService;
import com.selletra.pro.service.MyService;
import com.selletra.pro.share.pojo.StatisticConnection;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.ExitActivity;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.adapters.adapter_entities.Device;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central class for management ICommands.
 * Provide scheduling for ICommands. Responsible for binding handler of command and his execution.
 */
public class CmdScheduler extends MyService {

    /**
     * Intent actions for the buttons of the service notification; updateNotification attaches them
     * to the buttons and mReceiver, registered in onCreate with exactly these four, reacts to
     * them.
     */
    public static final String ACTION_CHANGE_LAYER_STATE = "action_change_layer_state";
    public static final String ACTION_OPEN_ECO = "action_open_eco";
    public static final String ACTION_OPEN_CMD_LIST = "action_open_cmd_list";
    public static final String ACTION_OPEN_TROUBLE_CODES = "action_open_trouble_codes";
    /**
     * Action that proceedAfterCarChosen starts this service with; onStartCommand turns it into a
     * Journal RESTORE and a general info refresh.
     */
    public static final String ACTION_RESTORE = "action.restore";


    /**
     * Values of Message.what handled by CallHandler.handleMessage. The numbers repeat values from
     * the tag and event groups below, so compare each group only within its own channel.
     */
    public static final int BIND_LISTENER = 1;
    public static final int UNBIND_LISTENER = 2;
    public static final int LEARN_TROUBLE_CODES = 4;
    public static final int END_TROUBLE_CODES = 5;
    public static final int CTRL_CLEAR_CODES = 6;

    /**
     * Tags that serve both as keys of commandsToSchedule and as OBDResponse.TAG_RESPONSE_TO
     * values; updateValue switches on them to route each response back to the iterator that
     * produced the request.
     */
    public static final int PROTOCOL_INIT_TAG = 1;
    public static final int GENERAL_INFO_TAG = 2;
    public static final int DYNAMIC_CMD_TAG = 3;
    public static final int DIAGNOSTIC_COMMAND_TAG = 4;
    public static final int TROUBLE_CODES_TAG = 5;
    public static final int CONSOLE_TAG = 7;
    public static final int TEST_SYSTEM_TAG = 8;

    /**
     * Event codes put in the "state" extra of the connection broadcast by sendConnectionBroadcast,
     * or handed to ConnectionContext.setTypeState together with the new state.
     */
    public static final int EVENT_DONE_CONNECTION = 3;
    public static final int EVENT_DONE_INIT_PROTOCOL = 4;
    public static final int EVENT_DISCONNECT = 5;
    public static final int EVENT_DONE_CLEAR_CODES = 10;
    public static final int EVENT_DONE_03 = 11;
    public static final int EVENT_DONE_07 = 12;
    public static final int EVENT_DONE_FF = 13;
    public static final int EVENT_GENERAL_INFO_UPDATE = 14;
    public static final int EVENT_DONE_0A = 16;

    /**
     * Progress and failure events for the same broadcast: EVENT_TRY_INIT_PROTOCOL carries the
     * protocol initialiser's message, and EVENT_INIT_PROTOCOL_FAIL and EVENT_TIMEOUT are sent from
     * getNextCmd and the DISCONNECTED branch.
     */
    public static final int EVENT_TRY_CONNECTION = 0;
    public static final int EVENT_TRY_INIT_PROTOCOL = 1;
    public static final int EVENT_CONNECTING_FAIL = 7;
    public static final int EVENT_INIT_PROTOCOL_FAIL = 8;
    public static final int EVENT_TIMEOUT = 15;
    public static final int READY_FOR_RECONNECT = 6;

    /**
     * Bundle key for a subscriber's description; BIND_LISTENER reads it and onCommandAdd writes it
     * into the tag manager event.
     */
    public static final String SUBSCRIBER_DESCRIPTION = "description";

    /**
     * Boolean key in the DISCONNECTED state message; when it is true an EVENT_TIMEOUT broadcast is
     * sent before the service stops.
     */
    public static final String IS_TIMEOUT = "is_timeout";

    public static final int EVENT_DONE = 9;
    public static final int LEARN_06_CODES = 17;
    public static final int END_06_CODES = 18;
    public static final int START_RECORDING = 100;
    public static final int STOP_RECORDING = 101;
    public static final int CREATE_LOG = 102;
    /**
     * This value travels in the "message" extra of a BROADCAST_KEY_ACTION broadcast, while
     * STOP_RECORDING with the same number is a Message.what for CallHandler, so the two do not
     * meet.
     */
    public static final int UPDATE_SERVICE_NOTIFICATION = 101;
    public static final int STOP_SERVICE = 16;


    /**
     * RAW_RESULT is also reused as the "state" of a connection broadcast that forwards a plain
     * connector message in handleConnectorStateChanged.
     */
    public static final int RAW_RESULT = 0;
    public static final int STATE_CHANGED = 8;
    public static final int UPDATE_GENERAL_INFO = 9;
    public static final int CONSOLE_REQUEST = 13;
    public static final int CONSOLE_TERMINATE_REQUEST = 15;
    public static final int CALLBACK_HANDLE_SHEDULED_COMMAND = 9;
    public static final int CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT = 10;
    public static final int CALLBACK_CLOSE_SELF = 11;
    public static final int CALLBACK_DONE = 12;
    public static final int CALLBACK_CONSOLE_RESPONSE = 14;
    /**
     * Fallback session ID used when the database insert on DONE returns an id not greater than
     * this value.
     */
    public static final long SESSION_ID_DEFAULT = 1;
    private static final String STATE_TAG_FOR_BROADCAST = "STATE_BROADCAST";
    private static final String tag = "Scheduler";
    /**
     * Tag for ping responses; updateValue looks up the pinged command by id and passes it the
     * result.
     */
    private static final int PING_TAG = 6;
    /**
     * The hitman thread checks at most this many times, sleeping intervalAttempt (60,000 ms) after
     * each check, so it lives for up to about five minutes.
     */
    private static final int countAttemptHitmanThread = 5;
    private static final int intervalAttempt = 1000 * 60;
    public static final String BROADCAST_KEY_ACTION = "com.selletra.pro.action";
    /**
     * Counts bound clients: onBind increments it and onUnbind decrements it.
     */
    private static int numberConnection = 0;
    /**
     * Static flag, set on DISCONNECTED, on an empty command queue and in onDestroy, and cleared in
     * onCreate; the LISTEN branch sends the first command only while it is false.
     */
    private static boolean isStop = false;
    /**
     * Set first in onCreate and cleared in onDestroy; sendConnectionBroadcast sends nothing while
     * it is false.
     */
    public static volatile boolean isStarted = false;
    public static final int TERMINATE = 100;
    /**
     * Static ID of the current database session: onCreate sets the last stored one, DONE replaces
     * it with a newly inserted row, and onDestroy closes that row.
     */
    private static long mSessionID = SESSION_ID_DEFAULT;
    /**
     * For convey life cycles of internal scheduled commands AND for process results of they execution.
     */
    private final Map<Integer, ICommandIterator> commandsToSchedule = new HashMap<>();
    /**
     * Has the same value as CONSOLE_TAG, so the SINGLE_REQUEST branch of getNextCmd drives the
     * Console iterator stored by CONSOLE_REQUEST, and ATMA-mode ping responses tagged with it are
     * routed to Console by updateValue.
     */
    private static final int SINGLE_REQUEST = 7;
    /**
     * Background thread whose looper runs CallHandler, so response handling and command selection
     * run one after another on it; onDestroy quits it.
     */
    HandlerThread thread;
    /**
     * Messenger over CallHandler; onBind returns its binder to clients, and it is the replyTo of
     * every message sent to the connector, the layout manager and the Journal.
     */
    private Messenger serviceSchedulerMessenger;
    /**
     * Holds the subscribers bound through BIND_LISTENER and the dynamic commands they asked for;
     * it gets DYNAMIC_CMD_TAG responses and supplies commands to doProgressWithDynamicParams.
     */
    private ActiveStorage subscribersForCMD;
    private ServiceConnection mServiceConnection;
    /**
     * Null until ConnectionManagerService connects, and reset to null when it disconnects or in
     * onDestroy; closeAll checks it before sending.
     */
    private Messenger mServiceConnectionMessenger;
    /**
     * Static and volatile so the running thread can clear it from its own thread; null means no
     * hitman thread is running, which checkAndStartHitmanThread relies on.
     */
    private static volatile Thread hitmanThread = null;
    private BroadcastReceiver connectionReceiver;
    /**
     * Time of the previous getNextCmd call; zero until the first call, so no interval is measured
     * then.
     */
    private long lastTime;
    /**
     * Smoothed interval in milliseconds between getNextCmd calls, updated at the start of that
     * method.
     */
    private int aproxDelay;
    private long startConnectionTime;
    private ServiceConnection mServiceLayoutManager;
    private Messenger layoutManagerMessenger;
    /**
     * Null until the Journal service connects; onStartCommand needs it to be non-null before
     * sending RESTORE.
     */
    private Messenger journalMessenger = null;

    /**
     * Bind to {@link Journal}
     */
    private final ServiceConnection journalConn = new ServiceConnection() {

        // Keeps a messenger to the Journal so recording and restore instructions can be forwarded
        // to it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            journalMessenger = new Messenger(service);
        }

        // When the Journal connection drops, the Journal service is stopped rather than rebound.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            final Intent intent = new Intent(getApplicationContext(), Journal.class);
            stopService(intent);
        }
    };
    /**
     * Counter advanced on each checkBackground call to give trouble codes every third slot while
     * their screen is not open.
     */
    private int evenly = 0;
    private static final int GPS_DATA = 3;

    /**
     * Handles the buttons of the service notification.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onCreate with only these four actions.
            switch (intent.getAction()) {
                case ACTION_CHANGE_LAYER_STATE:
                    // Toggles the shared overlay flag and redraws the notification so the layer
                    // button shows the new state.
                    LayoutManagerService.isShow = !LayoutManagerService.isShow;
                    updateNotification(context);
                    break;
                case ACTION_OPEN_ECO:
                    startActivity(EconomyActivity.class);
                    break;
                case ACTION_OPEN_TROUBLE_CODES:
                    Bundle bundle = new Bundle();
                    // Tells TroubleCodesActivity which Journal base directory to read, here the
                    // one for trouble code files.
                    bundle.putString("type", Journal.FileType.TCODES.getBaseDir());
                    startActivity(TroubleCodesActivity.class, bundle);
                    break;
                case ACTION_OPEN_CMD_LIST:
                    startActivity(ExpandableListMODE01Activity.class);
                    break;
            }
        }
    };

    /**
     * Starts the overlay layout manager only when the economy layout is enabled; before Android M
     * no overlay permission is checked, from M on Settings.canDrawOverlays must allow it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void economy() {

        if (Economy.getInstance().isLayoutEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                initLayoutManager();
            }
        }
    }

    /**
     * Create receiver for stopService(...)
     */
    protected void createAndRegisterReceiver() {

        // Listens on BROADCAST_KEY_ACTION for the "message" extra; a missing extra defaults to -1,
        // which matches no case and does nothing.
        IntentFilter filter = new IntentFilter(BROADCAST_KEY_ACTION);
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("message", -1);
                switch (state) {
                    case TERMINATE:
                        stopCurrentService();
                        break;
                    case UPDATE_SERVICE_NOTIFICATION:
                        updateNotification(context);
                        break;
                }
            }
        };
        registerReceiver(connectionReceiver, filter);
    }

    /**
     * Lets any context stop the scheduler without a binding; nothing happens unless a running
     * instance has registered connectionReceiver.
     */
    public static void stopCMDScheduler(Context _context) {

        Intent intent = new Intent(BROADCAST_KEY_ACTION);
        intent.putExtra("message", TERMINATE);
        _context.sendBroadcast(intent);
    }


    /**
     * Asks a running scheduler to redraw its notification, through the same broadcast channel as
     * stopCMDScheduler.
     */
    public static void updateServiceNotification(Context _context) {

        Intent intent = new Intent(BROADCAST_KEY_ACTION);
        intent.putExtra("message", UPDATE_SERVICE_NOTIFICATION);
        _context.sendBroadcast(intent);
    }

    /**
     * Asks the connector to start listening for responses; its LISTEN state report then reaches
     * handleConnectorStateChanged. It needs mServiceConnectionMessenger to be set, which holds
     * once the connector has sent a DONE state.
     */
    private void startListenConnection() {

        Message messageListenBTConnection = Message.obtain();
        messageListenBTConnection.what = ConnectionManagerService.Instruction.LISTEN_CONNECTION.getValue();
        messageListenBTConnection.replyTo = serviceSchedulerMessenger;
        try {
            mServiceConnectionMessenger.send(messageListenBTConnection);
        } catch (RemoteException e) {
            Logger.error(this, tag, e.getMessage());
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * Provide communicate responses from ConnectionManagerService.
     *
     * @param msg object include result execution the connection process.
     */
    private void handleConnectorStateChanged(Message msg) {

        // The connector sends its state as msg.arg1; if getEnum returns null for it, the whole
        // method does nothing, not even the raw message broadcast at the end.
        final ConnectionManagerService.State state = ConnectionManagerService.State.getEnum(msg.arg1);
        Intent broadcastIntent = new Intent(String.valueOf(STATE_CHANGED));
        broadcastIntent.putExtra(STATE_TAG_FOR_BROADCAST, msg.arg1);
        if (state != null) {
            switch (state) {
                // CONNECTING_FAIL ends with break rather than return, so it also reaches the raw
                // message step after the switch.
                case CONNECTING_FAIL:
                    // Reports the transport failure to statistics and the tag manager before the
                    // snapshot is taken and the service stops.
                    updateAdapterGTM(ConnectionFinalStatus.FAIL_TRANSPORT, false);
                    Logger.debug(this, tag, "CONNECTING_FAIL ");
                    Gson gson = new Gson();
                    ConnectionContext.getConnectionContext().saveTime();
                    ConnectionContext.getConnectionContext().saveLog(this);
                    FirebaseCrash.log("toJson LAST_BAD_CONNECTION 2");
                    // commit writes synchronously, so the JSON snapshot of the connection context
                    // under "last_bad_connection" is stored before stopCurrentService runs;
                    // protocol init failure in getNextCmd writes the same key.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_bad_connection", gson.toJson(ConnectionContext.getConnectionContext())).commit();
                    ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DISCONNECT, this, EVENT_CONNECTING_FAIL);
                    stopCurrentService();
                    break;
                case LISTEN:
                    Logger.debug(this, tag, "LISTEN ");
                    // For helper names other than "BT" the protocol initialiser is queued here;
                    // getNextCmd also puts a fresh one whenever the state is DEVICE_CONNECTED and
                    // console mode is off.
                    if (!"BT".equalsIgnoreCase(OBDProtocolHelper.name)) {
                        commandsToSchedule.put(PROTOCOL_INIT_TAG, new NewProtocolInit(serviceSchedulerMessenger, this));
                    }
                    // Starts the request loop with the first command unless the scheduler has
                    // already been marked stopped.
                    if (!isStop) {
                        getNextMessage();
                    }
                    return;
                case DONE:
                    // Ignored commands are kept as one ";"-separated string; for example
                    // "0105;010C" gives the list ["0105", "010C"], and an empty preference gives a
                    // one-element list holding an empty string.
                    String str = PreferenceManager.getDefaultSharedPreferences(this).getString(IgnoreCMDListActivity.IGNORED_COMMAND_KEY, "");
                    ConnectionContext.getConnectionContext().setIgnoredCMD(str);
                    String[] ignStr = str.split(";");
                    ConnectionManagerService.setIgnoreList(ignStr);
                    SupportFuelEconomy.clearData(this);
                    Logger.debug(this, tag, "DONE ");
                    // If the context was already set to DISCONNECT, listening and the new session
                    // are skipped.
                    if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.DISCONNECT)
                        return;

                    // The state is set to DEVICE_CONNECTED before listening starts, so the
                    // getNextCmd call that follows LISTEN sees that state and begins protocol
                    // initialisation.
                    ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTED, this, EVENT_DONE_CONNECTION);
                    startListenConnection();
                    Journal.startConnection();
                    final LatLng startLoc = GPSLocationHelper.getInstance(this).getLastKnownLocation(false);
                    // Opens a session row with the start time and last known location; any
                    // returned id not above SESSION_ID_DEFAULT is replaced by that default.
                    long sessionID = DBInterface.insertNewSessionRow(getApplicationContext(), System.currentTimeMillis(), startLoc);
                    if (sessionID > SESSION_ID_DEFAULT) {
                        setSessionID(sessionID);
                    } else {
                        setSessionID(SESSION_ID_DEFAULT);
                    }

                    return;
                case DISCONNECTED:
                    Logger.debug(this, tag, "DISCONNECTED ");
                    ConnectionContext.getConnectionContext().saveTime();
                    ConnectionContext.getConnectionContext().saveLog(this);
                    // msg.getData never returns null, and a missing IS_TIMEOUT reads as false, so
                    // no timeout event is sent then.
                    final Bundle bundle = msg.getData();
                    boolean isTimeout = bundle.getBoolean(IS_TIMEOUT);
                    Log.e(tag, "isTimeout " + isTimeout);
                    ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DISCONNECT, this, EVENT_DISCONNECT);

                    if (isTimeout) {
                        sendConnectionBroadcast(this, null, EVENT_TIMEOUT);
                    }
                    ((OBDCardoctorApplication) getApplication()).updateGeofence();
                    // Marked stopped before teardown so that no later LISTEN report restarts the
                    // request loop.
                    isStop = true;
                    stopCurrentService();
                    return;
            }
            // States without their own return, and CONNECTING_FAIL, forward the connector's
            // "Message" text as a RAW_RESULT broadcast unless the context is already disconnected.
            String message = msg.getData().getString("Message");
            Logger.debug(this, tag, message);
                if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT)
                    sendConnectionBroadcast(this, message, RAW_RESULT);
        }
    }

    private void protocolUpdateGTM() {

        // Sends the readable supported PIDs to the tag manager under "protocol";
        // processCommandsToSchedule calls it once protocol initialisation has completed.
        Bundle protocolGTM = new Bundle();
        protocolGTM.putString("supportedPIDs", ConnectionContext.getConnectionContext().getReadableSupportedPIDs());
        ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("protocol", protocolGTM);
    }

    /**
     * Statistics are sent only when a current car exists, is fully filled in and sending is
     * allowed; the tag manager bundle is sent in every case. The connectionState text uses the
     * enum's name, for example "connection FAIL_TRANSPORT".
     */
    private void updateAdapterGTM(ConnectionFinalStatus description, boolean isProtocolFail) {

        Car car = CarUtils.getCurrentCar();
            if (car != null && CarUtils.isCarFullyFilled(car) && SharedPreferencesManager.isSendStatistics(getApplicationContext())) {
                StatisticConnection connection = new StatisticConnection(description.getStatus(),
                                                        ConnectionContext.getConnectionContext().getConnectionMode(),
                                            ConnectionContext.getConnectionContext().getRaw0100(),
                                            ConnectionContext.getConnectionContext().getAdapterAddress(),
                                            ConnectionContext.getConnectionContext().getAdapterName(),
                                            ConnectionContext.getConnectionContext().getChipName(),
                                                Build.MANUFACTURER,
                                                Build.MODEL,
                                                getProtocolInitString(),
                                                ConnectionContext.getConnectionContext().getReadableSupportedPIDs());
                AnonymousRequester.sendConnectionStatistic(this, car, connection);
            }
        Bundle adapterGTM = new Bundle();
        adapterGTM.putString("connectionState", "connection " + description);
        adapterGTM.putString("adapterName", ConnectionContext.getDeviceName(this));
        adapterGTM.putString("ecuCount", "" + ConnectionContext.getConnectionContext().getEcuNumber());
        ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("adapter", adapterGTM);
    }

    /**
     * Builds "<protocol>;<initMode>:<initString>". A default protocol of 6 gives "6;0:"; a default
     * of -1 with init 3, init mode 1 and string "X" gives "3;1:X"; if both are negative the result
     * is "-1;0:".
     */
    private String getProtocolInitString(){

        Protocol protocol = CarUtils.getProtocol();
        int defaultProtocol = protocol.getDefaultProtocol();
        String initString = "";
        int initMode = 0;
        if(defaultProtocol < 0){
            int init = protocol.getInit();
            if(init >= 0) {
                defaultProtocol = protocol.getInit();
                initMode = protocol.getInitMode();
                initString = protocol.getInitString();
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(defaultProtocol).append(";").append(initMode).append(":").append(initString);
        return sb.toString();
    }


    @Override
    public IBinder onBind(Intent arg0) {

        // Each bind shares the same messenger, so every client talks to the one CallHandler.
        numberConnection++;
        return serviceSchedulerMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Balances the count taken in onBind before the usual unbind handling.
        numberConnection--;
        return super.onUnbind(intent);
    }

    /**
     * Gracefully close connection. Provide proper termination of service.
     */
    private void closeAll() {

        // Sets the state to DISCONNECT, tells the connector to close, then unbinds the connector,
        // the layout manager and the Journal and stops the other services. It runs from
        // stopCurrentService and again from onDestroy; unbinding a connection that is no longer
        // bound throws IllegalArgumentException, which the catches absorb.
        Logger.debug(getApplicationContext(), tag, "closeAll");
        ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DISCONNECT, this, null);
        Message messageListenBTConnection = Message.obtain();
        messageListenBTConnection.what = ConnectionManagerService.Instruction.CLOSE_CONNECTION.getValue();
        messageListenBTConnection.replyTo = serviceSchedulerMessenger;
        try {
            if (mServiceConnectionMessenger != null)
                mServiceConnectionMessenger.send(messageListenBTConnection);
        } catch (RemoteException e) {
            Logger.error(this, tag, e.getMessage());
            Log.e(tag, e.getMessage());
        }
        if (mServiceConnection != null)
            try {
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        if (mServiceLayoutManager != null) {
            try {
                unbindService(mServiceLayoutManager);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // UNBIND_ALL is sent while the Journal binding is still alive, before unbindService drops
        // it.
        MessengerIO.sendMsg(this, journalMessenger, serviceSchedulerMessenger, Journal.Instruction.UNBIND_ALL.getValue());
        try {
            unbindService(journalConn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            final Intent intent = new Intent(getApplicationContext(), Journal.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExitActivity.stopServices(CmdScheduler.this);
    }

    @Override
    public void onDestroy() {

        // mReceiver is registered unconditionally in onCreate, so it is unregistered without a
        // guard; connectionReceiver gets a try below.
        unregisterReceiver(mReceiver);
        Economy.getInstance().setCustomEconomy(false);
        DiagnosticCommandVehicleSystem.clear();
        GPSTracker.getInstance(this).stopImmediately();
        closeAll();
        VirtualData.SPEED.setObdCustomKey(null);
        VirtualData.MAF.setObdCustomKey(null);
        VirtualData.HV_AMPS.setData(null);
        VirtualData.HV_AMPS.setData(null);
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isStop is set and the "Disconnected" broadcast sent while isStarted is still true,
        // because sendConnectionBroadcast sends nothing once isStarted is cleared.
        isStop = true;
        sendConnectionBroadcast(this, "Disconnected", PING_TAG);

        isStarted = false;

        LatLng endLoc = GPSLocationHelper.getInstance(this).getLastKnownLocation(false);
        // Closes the current session row with the end time, a reason text, the final connection
        // state id and the last known location.
        DBInterface.updateSessionRecord(getApplicationContext(), getSessionID(), System.currentTimeMillis(),
                "CmdScheduler onDestroy", ConnectionContext.getConnectionContext().getTypeState().getId(), endLoc);
        Journal.stopConnection();
        serviceSchedulerMessenger = null;
        mServiceConnectionMessenger = null;
        subscribersForCMD = null;
        // Quitting the looper stops CallHandler, so messages still queued for it are dropped.
        thread.quit();
        super.onDestroy();
    }

    private void initJournal() {

        // Binds the Journal; journalConn stores its messenger once connected.
        final Intent intent = new Intent(getApplicationContext(), Journal.class);
        bindService(intent, journalConn, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {

        // Set first so broadcasts sent while the service is being set up are not suppressed.
        isStarted = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_LAYER_STATE);
        filter.addAction(ACTION_OPEN_CMD_LIST);
        filter.addAction(ACTION_OPEN_ECO);
        filter.addAction(ACTION_OPEN_TROUBLE_CODES);
        registerReceiver(mReceiver, filter);
        Economy.getInstance().setCustomEconomy(false);
        startConnectionTime = System.currentTimeMillis();
        LiveContext.getInstance().setConnectionStart(startConnectionTime);
        LiveContext.getInstance().saveContext(this);
        // Until a DONE state inserts a new session row, the last stored session ID is current.
        setSessionID(DBInterface.getLastSessionID(getApplicationContext()));

        SupportFuelEconomy.clearData(this);

        // Every CallHandler message, and with it updateValue and getNextCmd, runs on this
        // background-priority looper.
        thread = new HandlerThread("Scheduler",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceSchedulerMessenger = new Messenger(new CallHandler(this,
                thread.getLooper()));
        // ActiveStorage is created before any client can bind, since onBind exposes
        // serviceSchedulerMessenger.
        subscribersForCMD = new ActiveStorage(this);

        Logger.debug(getApplicationContext(), tag, "onCreate");
        isStop = false;

        // The receiver is registered first, so it hears the notification update that
        // super.onCreate sends.
        createAndRegisterReceiver();
        super.onCreate();

        // The Journal and the connector are bound last, after the handler, storage and receivers
        // exist to handle their replies.
        initJournal();
        initServiceConnection();
    }

    private void initLayoutManager() {

        // On connection it sends the layout manager a message with what -1 and this scheduler's
        // messenger as replyTo; on disconnection it stops that service and drops the messenger.
        mServiceLayoutManager = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {

                Intent i = new Intent(CmdScheduler.this,
                        LayoutManagerService.class);
                stopService(i);
                layoutManagerMessenger = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {

                layoutManagerMessenger = new Messenger(service);
                Message messageStartConnection = Message.obtain();
                messageStartConnection.what = -1;
                messageStartConnection.replyTo = serviceSchedulerMessenger;
                try {
                    layoutManagerMessenger.send(messageStartConnection);
                } catch (RemoteException e) {
                    Log.e(tag, e.getMessage());
                }
            }
        };
        Intent i = new Intent(this, LayoutManagerService.class);
        bindService(i, mServiceLayoutManager, BIND_AUTO_CREATE);
    }

    private void initServiceConnection() {

        // When the connector binds, it gets GET_CONNECTION with the adapter address from
        // getMacAddress; its state reports come back to CallHandler as STATE_CHANGED.
        mServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {

                Intent i = new Intent(CmdScheduler.this,
                        ConnectionManagerService.class);
                stopService(i);
                mServiceConnectionMessenger = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {

                mServiceConnectionMessenger = new Messenger(service);
                Message messageStartConnection = Message.obtain();
                messageStartConnection.what = ConnectionManagerService.Instruction.GET_CONNECTION.getValue();
                messageStartConnection.replyTo = serviceSchedulerMessenger;
                messageStartConnection.getData().putString("Address", getMacAddress(getApplicationContext()));
                try {
                    mServiceConnectionMessenger.send(messageStartConnection);
                } catch (RemoteException e) {
                    Log.e(tag, e.getMessage());
                }

            }
        };
        Intent i = new Intent(this, ConnectionManagerService.class);
        bindService(i, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Receive response on a issued command
     *
     * @param response OBDResponse
     */
    private void updateValue(OBDResponse response) {

        // Routes one response by its tag, gives it to the vehicle system check, then asks for the
        // next command, so every response triggers exactly one new request. A missing iterator,
        // such as a trouble codes entry removed by END_TROUBLE_CODES, raises a
        // NullPointerException that is caught; the vehicle system step is then skipped, but
        // scheduling goes on.
        try {
            switch (response.TAG_RESPONSE_TO) {
                // Diagnostic responses need no routing here; they reach
                // DiagnosticCommandVehicleSystem after the switch like all others.
                case DIAGNOSTIC_COMMAND_TAG:
                    break;
                case PROTOCOL_INIT_TAG:
                    // Protocol init and general info go through processCommandsToSchedule, which
                    // also notices when their sequence has finished.
                    processCommandsToSchedule(response.TAG_RESPONSE_TO, response, false);
                    break;
                case GENERAL_INFO_TAG:
                    processCommandsToSchedule(response.TAG_RESPONSE_TO, response, true);
                    break;
                case DYNAMIC_CMD_TAG:
                    subscribersForCMD.putValue(response);
                    break;
                case PING_TAG:
                    // A ping response is matched to its command by id in the current session
                    // storage; an unknown id is ignored.
                    IBaseCMD cmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(response.getCmd());
                    if (cmd != null) {
                        cmd.getResult(response);
                    }
                    break;
                case CONSOLE_TAG:
                    Console.getInstance(this).putValue(response);
                    break;
                case TROUBLE_CODES_TAG:
                    commandsToSchedule.get(TROUBLE_CODES_TAG).putValue(response);
                    break;
                case TEST_SYSTEM_TAG:
                    commandsToSchedule.get(TEST_SYSTEM_TAG).putValue(response);
                    break;
            }
            DiagnosticCommandVehicleSystem.getInstance(this).putValue(response);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        getNextMessage();
    }

    /**
     * Feeds the response to the iterator stored under the tag, then calls next(); a null result is
     * taken as the end of that sequence. Completion work runs only if the context is CONNECTED:
     * after protocol init it refreshes command storage, starts the overlay, redraws the
     * notification and reports a DONE connection, and after either kind it saves the log.
     */
    private void processCommandsToSchedule(Integer tag, OBDResponse response, boolean isGeneralInfo) {

        ICommandIterator cmd = commandsToSchedule.get(tag);
        cmd.putValue(response);
        OBDResponse obdResponse = cmd.next();
        if (obdResponse == null) {
            if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                if (!isGeneralInfo) {
                    StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(this, OBDProtocolHelper.ecuDirName);
                    StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(this, OBDProtocolHelper.ecuDirName);
                    StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(this, OBDProtocolHelper.ecuDirName);
                    economy();
                    updateNotification(this);
                    protocolUpdateGTM();
                    updateAdapterGTM(ConnectionFinalStatus.DONE, false);
                }
                ConnectionContext.getConnectionContext().saveLog(this);
            }
        }
    }

    /**
     * Provide put messages into ConnectionManagerService.
     */
    private void getNextMessage() {

        // A null command ends the session: the service is marked stopped and torn down instead of
        // waiting, since requests are only sent in reply to responses.
        OBDResponse next = getNextCmd();
        if (next != null) {
            Message msg = Message.obtain();
            msg.what = ConnectionManagerService.Instruction.WRITE_MESSAGE.getValue();
            msg.replyTo = serviceSchedulerMessenger;
            // The chosen request travels as a serialized OBDResponse, and its TAG_RESPONSE_TO
            // comes back with the result so updateValue can route it.
            msg.getData().putSerializable("OBDResponse", next);
            try {
                mServiceConnectionMessenger.send(msg);
            } catch (Exception e) {
                Logger.error(this, tag, e.getMessage(), e);
            }
        } else {

            Logger.error(this, tag, "ERROR!!!! No commands found for resume Scheduler stopSelf");
            isStop = true;
            stopCurrentService();
        }
    }

    /**
     * Sends the message text as "value" and the event code as "state"; nothing is sent when no
     * scheduler is running.
     */
    public static void sendConnectionBroadcast(Context context, String message, Integer state) {

        if (isStarted) {
            Intent updated = new Intent("com.selletra.pro.connection");
            updated.putExtra("value", message);
            updated.putExtra("state", state);
            context.sendBroadcast(updated);
        }
    }

    /**
     * Scheduled trouble codes
     */
    public void subscribeTroubleCodes() {

        // Puts the trouble codes helper singleton in its slot; getNextCmd then interleaves its
        // commands with the subscribed ones.
        commandsToSchedule.put(TROUBLE_CODES_TAG,
                HelperTroubleCodes.getInstance(this));
    }

    /**
     * Does nothing unless connected. For a device whose type is neither TYPE_NONE nor TYPE_GPS it
     * updates the stored protocol, then restarts this service with ACTION_RESTORE so general info
     * is requested again.
     */
    public static void proceedAfterCarChosen(Context context){

        final ConnectionContext connectionContext = ConnectionContext.getConnectionContext();
        if (connectionContext.isConnected()) {
            Device device = ConnectionContext.getDevice(context);
            if (device != null && device.getType() != Device.TYPE_NONE && device.getType() != Device.TYPE_GPS) {
                CarUtils.updateProtocol(context);
            }
            Intent serviceIntent = new Intent(context, CmdScheduler.class);
            serviceIntent.setAction(ACTION_RESTORE);
            context.startService(serviceIntent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Restore runs only for ACTION_RESTORE while connected and with both messengers present;
        // otherwise the start is handled by the superclass alone.
        if (intent != null && ACTION_RESTORE.equals(intent.getAction())
                && ConnectionContext.getConnectionContext().isConnected()
                && journalMessenger != null && serviceSchedulerMessenger != null) {
            MessengerIO.sendMsg(this, journalMessenger, serviceSchedulerMessenger, Journal.Instruction.RESTORE.getValue());
            // The scheduler sends UPDATE_GENERAL_INFO to itself with itself as replyTo, so the new
            // GeneralInfo reports back to the scheduler.
            MessengerIO.sendMsg(this, serviceSchedulerMessenger, serviceSchedulerMessenger, UPDATE_GENERAL_INFO);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Chooses the next command to send: protocol initialisation, console requests,
     * mode 06 tests, general info, vehicle system checks, trouble codes,
     * subscribed commands or a ping.
     *
     * @return command for execution.
     */
    private OBDResponse getNextCmd() {

        // Priority: protocol init, console requests, mode 06 tests, general info, vehicle system
        // checks, then trouble codes or subscribed commands, then ping. For each queued iterator
        // the first next() only tests for null, and the command returned comes from a second
        // next() call.
        OBDResponse temp;
        // Exponential smoothing of the call interval: the first measured gap seeds the value and
        // the blend keeps it unchanged (250 gives 225 + 25 = 250); later, with 200 stored and a
        // gap of 300, it becomes 180 + 30 = 210.
        if (lastTime != 0) {
            if (aproxDelay == 0)
                aproxDelay = (int) (System.currentTimeMillis() - lastTime);
            aproxDelay = (int) (aproxDelay * 0.9 + (System.currentTimeMillis() - lastTime) * 0.1);
        }
        lastTime = System.currentTimeMillis();
        // While the adapter is DEVICE_CONNECTED and console mode is off, a fresh protocol
        // initialiser is stored and its first command returned, with the ignore list reloaded from
        // preferences.
        if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.DEVICE_CONNECTED && !OBDCardoctorApplication.consoleModeConnect) {
            String str = PreferenceManager.getDefaultSharedPreferences(this).getString(IgnoreCMDListActivity.IGNORED_COMMAND_KEY, "");
            ConnectionContext.getConnectionContext().setIgnoredCMD(str);
            String[] ignStr = str.split(";");
            ConnectionManagerService.setIgnoreList(ignStr);
            commandsToSchedule.put(PROTOCOL_INIT_TAG, new NewProtocolInit(serviceSchedulerMessenger, this));
            ICommandIterator	protocolInitiator = commandsToSchedule.get(PROTOCOL_INIT_TAG);
            Logger.debug(this, tag, "NewProtocolInit");
            temp = protocolInitiator.next();
        } else {
            if (commandsToSchedule.containsKey(PROTOCOL_INIT_TAG)) {
                ICommandIterator	protocolInitiator = commandsToSchedule.get(PROTOCOL_INIT_TAG);

                temp = protocolInitiator.next();

                // While initialisation still has commands, its progress message is broadcast as
                // EVENT_TRY_INIT_PROTOCOL unless the context is disconnected.
                if (temp != null) {
                    String mess = ((NewProtocolInit) protocolInitiator).getMessage();
                    if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT)
                        sendConnectionBroadcast(this, mess, EVENT_TRY_INIT_PROTOCOL);
                    return protocolInitiator.next();
                }
                Gson gson = new Gson();
                // Initialisation has ended; if it did not leave the context CONNECTED, the failure
                // is saved as a snapshot under "last_bad_connection", broadcast, reported as
                // FAIL_PROTOCOL, and the service is stopped.
                if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.CONNECTED) {
                    ConnectionContext.getConnectionContext().saveTime();
                    FirebaseCrash.log("toJson LAST_BAD_CONNECTION");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_bad_connection", gson.toJson(ConnectionContext.getConnectionContext())).commit();
                    sendConnectionBroadcast(this, "", EVENT_INIT_PROTOCOL_FAIL);

                    updateAdapterGTM(ConnectionFinalStatus.FAIL_PROTOCOL, true);

                    stopCurrentService();
                } else {

                    // On success the success time and a snapshot under "last_good_connection" are
                    // saved before the car selection step below.
                    LiveContext.getInstance().setSuccessTime(System.currentTimeMillis());
                    LiveContext.getInstance().saveContext(this);
                    ConnectionContext.getConnectionContext().saveTime();
                    FirebaseCrash.log("toJson LAST_GOOD_CONNECTION");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_good_connection", gson.toJson(ConnectionContext.getConnectionContext())).commit();
                    final Device device = ConnectionContext.getDevice(this);
                    final String pids = ConnectionContext.getConnectionContext().getReadableSupportedPIDs();
                    Car car = CarUtils.getCurrentCar();
                    // proceedAfterCarChosen runs at once in three cases: the device is missing,
                    // its type is TYPE_NONE or TYPE_GPS, or the current car is not OBD II. Otherwise it runs only
                    // when chooseCar returns true for the supported PIDs.
                    if(device == null || device.getType() == Device.TYPE_NONE || device.getType() == Device.TYPE_GPS || (car != null && !"OBD II".equals(car.getProtocol().getType())) || CarUtils.chooseCar(this, pids)) {
                        proceedAfterCarChosen(this);
                    }
                }
                // The spent initialiser is dropped so later calls move on to the lower priorities.
                commandsToSchedule.remove(PROTOCOL_INIT_TAG);
            }
            // This key equals CONSOLE_TAG, so console commands come next and the entry is removed
            // when exhausted; a new CONSOLE_REQUEST puts it back.
            if (commandsToSchedule.containsKey(SINGLE_REQUEST)) {
                ICommandIterator consoleRequest = commandsToSchedule.get(SINGLE_REQUEST);
                temp = consoleRequest.next();
                if (temp != null) {
                    return consoleRequest.next();
                }
                commandsToSchedule.remove(SINGLE_REQUEST);
            }
            // Mode 06 tests, like general info below, are sent only once the context is CONNECTED.
            if (commandsToSchedule.containsKey(TEST_SYSTEM_TAG) && ConnectionContext
                    .getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                ICommandIterator testSystemRequest = commandsToSchedule
                        .get(TEST_SYSTEM_TAG);
                temp = testSystemRequest.next();
                if (temp != null) {
                    return testSystemRequest.next();
                }
                commandsToSchedule.remove(TEST_SYSTEM_TAG);
            }
            if (commandsToSchedule.containsKey(GENERAL_INFO_TAG) && ConnectionContext
                    .getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                ICommandIterator generalInfo = commandsToSchedule.get(GENERAL_INFO_TAG);
                temp = generalInfo.next();
                if (temp != null) {
                    return generalInfo.next();
                }
                commandsToSchedule.remove(GENERAL_INFO_TAG);
            }
            // Vehicle system commands are only sent while the check reports it needs one; a null
            // result falls through to the next options.
            if (DiagnosticCommandVehicleSystem.getInstance(this).isNeedCheck()) {
                temp = checkVehicleSystem();
                if (temp != null) {
                    return temp;
                }
            }
            // The ping path is taken when there are no subscribers and no pending trouble code
            // commands, or when the context is not CONNECTED. Outside CONNECTED only a "BT" helper
            // in DEVICE_CONNECTED pings; any other state yields null, which makes getNextMessage
            // stop the service.
            if ((subscribersForCMD != null && subscribersForCMD.isEmpty() && (commandsToSchedule.get(TROUBLE_CODES_TAG) == null || commandsToSchedule.get(TROUBLE_CODES_TAG).next() == null))
                    || ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.CONNECTED) {
                if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
                    temp = ping();
                } else if ("BT".equals(OBDProtocolHelper.name)
                        && ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.DEVICE_CONNECTED) {
                    temp = ping();
                } else {
                    temp = null;
                }
            } else {
                // With pending trouble codes, they get every slot while their screen is alive and
                // every third slot otherwise; for example calls with the counter at 1 and 2 serve
                // subscribed commands and the call at 3 serves trouble codes.
                if (checkBackground() && commandsToSchedule.get(TROUBLE_CODES_TAG) != null
                        && commandsToSchedule.get(TROUBLE_CODES_TAG).next() != null) {
                    temp = doProgressWithTroubleCodes();
                } else {
                    temp = doProgressWithDynamicParams();
                }
            }
        }
        return temp;
    }

    /**
     * The counter advances on each call, including calls where the trouble codes screen is alive.
     */
    private boolean checkBackground() {
        evenly++;
        return TroubleCodesActivity.alive || evenly % 3 == 0;
    }

    private OBDResponse doProgressWithTroubleCodes() {
        return commandsToSchedule.get(TROUBLE_CODES_TAG).next();
    }

    private OBDResponse doProgressWithDynamicParams() {
        // Falls back to a ping when no subscribed command is due, so the request loop never
        // stalls.
        OBDResponse bcmd = subscribersForCMD.next();
        if (bcmd == null) {
            bcmd = ping();
        }
        return bcmd;
    }

    private OBDResponse checkVehicleSystem() {
        return DiagnosticCommandVehicleSystem.getInstance(this).next();
    }

    /**
     * Builds a ping with the helper's ping command tagged PING_TAG. Once
     * BluetoothConnector.isATMAMode has been seen true, atma stays true for this instance; the
     * counter then replaces the command, giving for counts 1 to 5: ping, ping, ping, "0100",
     * "ATMA". ATMA-mode results are tagged SINGLE_REQUEST, which updateValue hands to Console.
     */
    private OBDResponse ping() {
        OBDResponse result = new OBDResponse();
        result.setCmd(OBDProtocolHelper.ping);
        if (!atma)
            atma = BluetoothConnector.isATMAMode;
        if (atma) {
            atmaIterator++;
            switch (atmaIterator % 5) {
                case 0:
                    result.setCmd("ATMA");
                    break;
                case 4:
                    result.setCmd("0100");
                    break;
            }
            result.TAG_RESPONSE_TO = SINGLE_REQUEST;
        } else {
            result.TAG_RESPONSE_TO = PING_TAG;

        }
        return result;
    }

    /**
     * Counter for the five-step command cycle used in ping while atma is set.
     */
    int atmaIterator = 0;
    boolean atma = false;

    private String getMacAddress(Context context) {

        String str = "";
        // Connection mode "2" reads the "BLE_device" preference, and any other mode the "btdevice"
        // one; the stored string is also published as ConnectionContext.BT_ADDRESS.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", "1").equals("2"))
            str = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("BLE_device", "");
        else
            str = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("btdevice", "");
        String macaddress = "";
        ConnectionContext.BT_ADDRESS = str;
        if (str.length() > 0) {
            // The stored value has lines: name first, address second, and any later line longer
            // than 5 characters replaces the address. For example "Adapter\naa:bb:cc:dd:ee:ff"
            // gives name "Adapter" and address "AA:BB:CC:DD:EE:FF"; an empty or single-line value
            // returns "".
            String[] res = str.split("\n");
            if (res.length > 1) {
                String name = res[0];
                macaddress = res[1];
                for (int i = 2; i < res.length; i++) {
                    if (res[i] != null && res[i].length() > 5) {
                        macaddress = res[i];
                    }
                }
                macaddress = macaddress.toUpperCase();
                ConnectionContext.getConnectionContext().setAdapterAddress(macaddress);
                // The adapter name is recorded for every connection mode except "0".
                if (!"0".equals(PreferenceManager
                        .getDefaultSharedPreferences(context).getString(
                                "connection_mode", "1")))
                    ConnectionContext.getConnectionContext().setAdapterName(name);
            }
        }
        return macaddress;
    }

    private void stopCurrentService() {

        // Each bound subscriber is told CALLBACK_CLOSE_SELF before the connections are closed; a
        // failed send is logged and the loop goes on to the next one.
        if (subscribersForCMD != null) {
            if (subscribersForCMD.getMessengers() != null)
                for (Messenger m : subscribersForCMD.getMessengers()) {
                    try {
                        Message msg = new Message();
                        msg.what = CALLBACK_CLOSE_SELF;
                        m.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
        }
        closeAll();
        // stopSelf leads to onDestroy, which runs closeAll a second time.
        stopSelf();
    }

    /**
     * Starts the hitman thread only when none is running, so repeated calls do not start a second
     * one.
     */
    private synchronized void checkAndStartHitmanThread() {

        if (hitmanThread == null) {
            Logger.debug(getApplicationContext(), "HitmanThread",
                    "startHitmanThread");
            startHitmanThread();
        } else {
            Logger.debug(getApplicationContext(), "HitmanThread",
                    "hitmanThread is still running");
        }
    }

    private void startHitmanThread() {

        hitmanThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Each pass checks first: interrupted ends the thread, a disconnected app in the
                // background is exited, and any state other than DISCONNECT ends it. Only a
                // disconnect while in the foreground makes it sleep and check again. Every way out
                // clears hitmanThread, so a later call can start a new one.
                for (int i = 0; i < countAttemptHitmanThread; i++) {
                    Logger.debug(getApplicationContext(), "HitmanThread",
                            "step " + i);
                    if (Thread.currentThread().isInterrupted()) {
                        Logger.debug(getApplicationContext(), "HitmanThread",
                                "thread isInterrupted == true");
                        hitmanThread = null;
                        return;
                    } else if (ConnectionContext.getConnectionContext()
                            .getTypeState()
                            .equals(ConnectionContext.TypeState.DISCONNECT)
                            && LayoutManagerService.isAppIsInBackground(
                            getApplicationContext())) {
                        Logger.debug(getApplicationContext(), "HitmanThread",
                                "kill current process");
                        ExitActivity
                                .exitApplicationAnRemoveFromRecent(getApplicationContext());
                        hitmanThread = null;
                        return;
                    } else if (!ConnectionContext.getConnectionContext()
                            .getTypeState()
                            .equals(ConnectionContext.TypeState.DISCONNECT)) {
                        Logger.debug(getApplicationContext(), "HitmanThread",
                                "current state != DISCONNECT");
                        hitmanThread = null;
                        return;
                    }

                    try {
                        Logger.debug(getApplicationContext(), "HitmanThread",
                                "wait " + intervalAttempt);
                        // Sleeps intervalAttempt, 60,000 ms; an interrupt during the sleep ends
                        // the loop through the catch.
                        Thread.currentThread().sleep(intervalAttempt);
                    } catch (InterruptedException e) {
                        Logger.error(getApplicationContext(), "HitmanThread",
                                e.getMessage(), e);
                        hitmanThread = null;
                        break;
                    }
                }
                hitmanThread = null;
            }
        }, "Hitman");
        hitmanThread.start();
    }

    /**
     * Static, so other code can tag records with the current session without a binding.
     */
    public static long getSessionID() {

        return mSessionID;
    }

    public static void setSessionID(long sessionID) {

        mSessionID = sessionID;
    }

    private void startActivity(Class clazz) {

        startActivity(clazz, null);
    }

    /**
     * Closes system dialogs such as the notification shade before opening the screen;
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    @SuppressLint("NewApi")
    private void startActivity(Class clazz, Bundle bundle) {

        Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialogsIntent);
        Intent intent = new Intent(CmdScheduler.this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Final connection outcome: getStatus goes into the statistics record, and the constant's name
     * into the tag manager connectionState text.
     */
    enum ConnectionFinalStatus {

        DONE(1, "DONE"),
        FAIL_TRANSPORT(-1, "FAIL_TRANSPORT"),
        FAIL_PROTOCOL(-2, "FAIL_PROTOCOL");
        int status;
        String description;

        ConnectionFinalStatus(int status, String description) {

            this.status = status;
            this.description = description;
        }

        public int getStatus() {

            return status;
        }

        public String getDescription() {

            return description;
        }
    }

    ;

    /**
     * Connected state shows the four-button layout, with the layer icon showing
     * LayoutManagerService.isShow; otherwise the connecting layout has no buttons. Tapping the
     * body opens pendingClass as a launcher main intent, and only-alert-once with no sound keeps
     * repeated redraws silent.
     */
    private void updateNotification(Context context) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "connected")
                        .setSmallIcon(R.drawable.icon_connect);
        mBuilder.setOnlyAlertOnce(true);
        RemoteViews remoteViews;
        if (ConnectionContext.getConnectionContext().isConnected()) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_mini_notification);
            if (LayoutManagerService.isShow) {
                remoteViews.setImageViewResource(R.id.notification_layer, R.drawable.layers_grey_36x36);
            } else {
                remoteViews.setImageViewResource(R.id.notification_layer, R.drawable.layers_clear_grey_36x36);
            }
            remoteViews.setOnClickPendingIntent(R.id.notification_layer, getPendingSelfIntent(context, ACTION_CHANGE_LAYER_STATE));
            remoteViews.setOnClickPendingIntent(R.id.notification_economy, getPendingSelfIntent(context, ACTION_OPEN_ECO));
            remoteViews.setOnClickPendingIntent(R.id.notification_list, getPendingSelfIntent(context, ACTION_OPEN_CMD_LIST));
            remoteViews.setOnClickPendingIntent(R.id.notification_trouble, getPendingSelfIntent(context, ACTION_OPEN_TROUBLE_CODES));
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.custom_mini_notification_state_connecting);
        }

        mBuilder.setCustomContentView(remoteViews);
        Intent resultIntent = new Intent(context, pendingClass.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSound(null);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notifyID is fixed, so each update replaces the same notification.
        mNotificationManager.notify(notifyID, mBuilder.build());
    }

    /**
     * Holds the scheduler weakly so queued messages do not keep a destroyed service alive; once it
     * is gone, messages are ignored.
     */
    private static class CallHandler extends Handler {

        private WeakReference<CmdScheduler> schedulerWeakReference;

        private CallHandler(CmdScheduler scmd, Looper l) {

            super(l);
            schedulerWeakReference = new WeakReference<>(scmd);
        }

        /**
         * Reports one subscribed command to the tag manager under "command", turning a null
         * description into "".
         */
        void onCommandAdd(String id, String description) {

            CmdScheduler receiver = schedulerWeakReference.get();
            if (receiver != null) {
                if (description == null) {
                    description = "";
                }
                Bundle params = new Bundle();
                params.putString("commandID", id);
                params.putString(SUBSCRIBER_DESCRIPTION, description);
                ((OBDCardoctorApplication) receiver.getApplication()).addDataToTagManagerLayer("command", params);
            }
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            CmdScheduler scmd = schedulerWeakReference.get();
            if (scmd != null) {
                switch (msg.what) {
                    // A response from the connector; updateValue routes it and sends the next
                    // request.
                    case RAW_RESULT:
                        scmd.updateValue((OBDResponse) msg.getData().getSerializable(
                                "OBDResponse"));
                        break;
                    // msg.obj is a Bundle with "strListCommands" and a description; the subscriber
                    // is bound only if some commands match and replyTo is set. An "economy"
                    // subscriber is reported once as "economy" instead of once per command.
                    case BIND_LISTENER:
                        Log.v(CmdScheduler.class.getName(), "BIND_LISTENER " + msg);
                        Bundle bundle = (Bundle) msg.obj;
                        List<IDynamicBaseCMD> cmdsBundle = StorageCommand
                                .getInstance(StorageCommand.CURRENT_SESSION)
                                .getCmdByList(
                                        bundle.getStringArrayList("strListCommands"));

                        Messenger msRepy = msg.replyTo;
                        StringBuilder cmdString = new StringBuilder("Subscriber:"
                                + msRepy + "Bind for cmd:");
                        String desc = bundle.getString(SUBSCRIBER_DESCRIPTION);
                        boolean isEconomy = "economy".equals(desc);
                        if (!cmdsBundle.isEmpty()) {
                            if (msRepy != null) {
                                for (IDynamicBaseCMD cmd : cmdsBundle) {
                                    cmdString.append(cmd.getId()).append(";");
                                    if (!isEconomy) {
                                        onCommandAdd(cmd.getId(), desc);
                                    }
                                }
                                if (isEconomy) {
                                    onCommandAdd("economy", "economy");
                                }
                                scmd.subscribersForCMD.bind(cmdsBundle, msRepy);
                                Logger.debug(schedulerWeakReference.get(), tag,
                                        cmdString.toString());
                            }
                        }
                        break;
                    // Unbinds the reply messenger, optionally limited to the command list under
                    // Journal.REMOVE_SUBSCRIBER; without a replyTo nothing is removed.
                    case UNBIND_LISTENER:
                        Messenger msgReply = msg.replyTo;
                        Logger.debug(schedulerWeakReference.get(), tag, "UNBIND_LISTENER " + msgReply);
                        List<String> removedSubscriber = null;
                        if (msgReply != null) {
                            if (msg.obj instanceof Bundle) {
                                removedSubscriber = ((Bundle) msg.obj).getStringArrayList(Journal.REMOVE_SUBSCRIBER);
                            }
                            scmd.subscribersForCMD.unBind(msgReply, removedSubscriber);
                        }
                        break;
                    // Clears the stored codes, then puts the helper back in its slot so the next
                    // commands come from trouble codes.
                    case CTRL_CLEAR_CODES:
                        Logger.debug(schedulerWeakReference.get(), tag,
                                "CTRL_CLEAR_CODES ");
                        HelperTroubleCodes.getInstance(
                                schedulerWeakReference.get().getApplicationContext()).clearCodes();
                        scmd.commandsToSchedule.put(TROUBLE_CODES_TAG,
                                HelperTroubleCodes.getInstance(
                                        schedulerWeakReference.get().getApplicationContext()));
                        break;
                    case LEARN_TROUBLE_CODES:
                        Logger.debug(schedulerWeakReference.get(), tag,
                                "LEARN_TROUBLE_CODES ");
                        scmd.commandsToSchedule
                                .put(TROUBLE_CODES_TAG,
                                        HelperTroubleCodes.getInstance(
                                                schedulerWeakReference.get()
                                                        .getApplicationContext()));
                        break;
                    // Each request stores a new Helper06, replacing any test run already in
                    // progress.
                    case LEARN_06_CODES:
                        Logger.debug(schedulerWeakReference.get(), tag,
                                "LEARN_06_CODES ");
                        scmd.commandsToSchedule.put(TEST_SYSTEM_TAG, new Helper06(
                                scmd));
                        break;
                    // After removal, late responses tagged TROUBLE_CODES_TAG hit the
                    // NullPointerException caught in updateValue.
                    case END_TROUBLE_CODES:
                        Logger.debug(schedulerWeakReference.get(), tag,
                                "END_TROUBLE_CODES ");
                        scmd.commandsToSchedule.remove(TROUBLE_CODES_TAG);
                        break;
                    case STATE_CHANGED:
                        scmd.handleConnectorStateChanged(msg);
                        break;
                    // A new GeneralInfo replies to msg.replyTo; getNextCmd only runs it while the
                    // context is CONNECTED.
                    case UPDATE_GENERAL_INFO:

                        CmdScheduler cs = schedulerWeakReference.get();

                        if (cs != null) {
                            Context context = cs
                                    .getApplicationContext();

                            scmd.commandsToSchedule.put(GENERAL_INFO_TAG,
                                    new GeneralInfo(context, msg.replyTo));
                        }
                        break;

                    // The Console singleton is put in its slot only once; each request then queues
                    // msg.obj as the command text along with the messenger to answer.
                    case CONSOLE_REQUEST:
                        if (!scmd.commandsToSchedule.containsKey(CONSOLE_TAG)) {
                            scmd.commandsToSchedule.put(CONSOLE_TAG,
                                    Console.getInstance(schedulerWeakReference.get()));
                        }
                        Console.getInstance(schedulerWeakReference.get()).put(msg.replyTo, (String) msg.obj);
                        break;
                    case CONSOLE_TERMINATE_REQUEST:
                        if (scmd.commandsToSchedule.containsKey(CONSOLE_TAG)) {
                            scmd.commandsToSchedule.remove(CONSOLE_TAG);
                        }
                        break;
                    case STOP_SERVICE:
                        scmd.stopCurrentService();
                        break;
                    // Recording requests go to the Journal as BIND with the same bundle, with this
                    // scheduler as replyTo.
                    case START_RECORDING:
                        Bundle b = (Bundle) msg.obj;
                        MessengerIO.sendMsg(schedulerWeakReference.get(), schedulerWeakReference.get().journalMessenger, schedulerWeakReference.get().serviceSchedulerMessenger, Journal.Instruction.BIND.getValue(), msg.obj);
                        Logger.debug(schedulerWeakReference.get(), tag, "START_RECORDING " + msg.obj);
                        break;
                    case STOP_RECORDING:
                        Bundle bundleSTOP = (Bundle) msg.obj;
                        Logger.debug(schedulerWeakReference.get(), tag, "STOP_RECORDING " + msg.obj);
                        MessengerIO.sendMsg(schedulerWeakReference.get(), schedulerWeakReference.get().journalMessenger, schedulerWeakReference.get().serviceSchedulerMessenger, Journal.Instruction.UNBIND.getValue(), msg.obj);
                        break;
                    // Passes arg1, arg2 and the text in msg.obj to the Journal as WRITE_TEXT.
                    case CREATE_LOG:
                        Logger.debug(schedulerWeakReference.get(), tag, "CREATE_LOG " + msg.obj);
                        MessengerIO.sendMsg(schedulerWeakReference.get(), schedulerWeakReference.get().journalMessenger, schedulerWeakReference.get().serviceSchedulerMessenger, Journal.Instruction.WRITE_TEXT.getValue(), msg.arg1, msg.arg2, msg.obj);
                        break;
                }

            }
            super.handleMessage(msg);
        }
    }
}
