/*
 * Holds one shared, process-wide record of the adapter connection: the connection mode, adapter
 * identity, protocol, ECU headers, supported-PID bitmaps, trouble-code lists and a command log.
 * Static helpers read and write the chosen device in default SharedPreferences under
 * "connection_mode" plus one key per transport, each storing "name\naddress". State changes go
 * through setTypeState, which tells the listener and can broadcast an Intent. A protocol id that
 * cannot be parsed starts a background crash report that replays the command log, and may switch
 * Bluetooth to a big buffer and restart the protocol. clearConnectionContext saves the log, drops
 * the singleton and rebuilds it from preferences, keeping only the protocol type.
 */
package com.selletra.pro.OBDContext;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.obdException.UnknownProtocolException;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.adapter_entities.Device;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends UserContext, whose formattedString output is appended after this class's own report
 * lines and which supplies fillContextFromPrefs used when the context is rebuilt.
 */
public class ConnectionContext extends UserContext {


   /**
    * Mode codes are stored as strings in the "connection_mode" preference; saveDevice parses them
    * with Integer.parseInt into the int connectionMode field.
    */
   public static final String WIFI_CONNECTION_MODE = "0";
    public static final String BT_CONNECTION_MODE = "1";
    public static final String BLE_CONNECTION_MODE = "2";

    public static final String VINLI_NET_MODE = "3";
    public static final String GPS_MODE = "4";
    public static final String DEMO_MODE = "5";


    /**
     * Default names returned by getDeviceName, getDisplayableDeviceName and fillConnectionModeName
     * for modes that have no stored device name.
     */
    public static final String WIFI_DEFAULT_DEVICE_NAME = "WIFI";
    private static final String BT_DEFAULT_DEVICE_NAME = "BT";

    public static final String BLE_DEFAULT_DEVICE_NAME = "BLE";
    private static final String GPS_DEFAULT_DEVICE_NAME = "GPS";
    private static final String DEMO_DEFAULT_DEVICE_NAME = "DEMONSTRATION";
    private static final String VINLI_DEFAULT_DEVICE_NAME = "VINLI";

    public static final String BLE_ADRESS_EMPTY = "BLE_ADRESS_EMPTY";
    public static final String BT_ADRESS_EMPTY = "BT_ADRESS_EMPTY";

    public static final String PROTOCOL_TYPE_BT_ONLY = "BT_ONLY";
    public static final String PROTOCOL_TYPE_NON_STANDARD = "OTHER";
    public static final String PROTOCOL_TYPE_OBD = "OBDII";


    public static final String LAST_BAD_CONNECTION = "last_bad_connection";
    public static final String LAST_GOOD_CONNECTION = "last_good_connection";
    /**
     * Preference key under which saveLog and clearConnectionContext store the command log,
     * overwriting the previous value each time.
     */
    public static final String PREF_INIT_LOG = "pref_init_log";


    /**
     * Created lazily by getConnectionContext(); clearConnectionContext sets it back to null so
     * that the next call builds a new instance.
     */
    @Expose(serialize = false)
    private volatile static ConnectionContext context = null;

    /**
     * Static, so it outlives clearConnectionContext; formattedString reports whether the current
     * adapterAddress is in this set.
     */
    private static final Set<String> macAddressAvailableDevices = new HashSet<>();
    public static String[] listReconnectionMods = {"BLE_CONNECTION_MODE"};


    private volatile EcuConnectionType ecuConnType;
    private volatile String raw0100;
    private static volatile boolean isIgnoreV21AdapterWarning = false;
    private volatile TypeState typeState = TypeState.DISCONNECT;
    private long savedTime = 0;
    private volatile String warningAdapter = "";
    /**
     * These trails are built by appending "->" plus a value, so they only grow until the instance
     * is replaced by clearConnectionContext.
     */
    private volatile String bluetoothConnectionAttempts = "";
    private volatile String protocolAttempts = "";
    private volatile String ignoredCMD = "";

    //error codes
    private final List<String> troubleCodesList = new CopyOnWriteArrayList<>();
    private final List<String> pendingCodesList = new CopyOnWriteArrayList<>();
    private final List<String> permanentCodesList = new CopyOnWriteArrayList<>();


    /**
     * Synchronized on the builder because createProtocolCrashReport copies it from its own thread;
     * each entry is "line | time" ending in a newline, which the crash report splits on.
     */
    public void appendCommandLog(String line, long time) {
        synchronized (connectionCommandLog) {
            connectionCommandLog.append(line).append(" | ").append(time).append("\n");
        }
    }



    /**
     * Private, so instances come only from getConnectionContext() or the Gson-based
     * getConnectionContext(String).
     */
    private ConnectionContext() {
        super();
    }

    public void setIgnoredCMD(String ignoredCMD) {
        this.ignoredCMD = ignoredCMD;
    }



    /**
     * Besides the Firebase crash breadcrumb, appends to the trail; modes "A" then "B" give
     * "->A->B", shown as ConnAtt in formattedString.
     */
    public void addBluetoothConnectionAttempt(String mode) {
        FirebaseCrash.log("bt connection " + mode);
        bluetoothConnectionAttempts += "->" + mode;
    }

    /**
     * The same trail pattern as above for protocol numbers, also logged to Logcat at error level;
     * shown as protAtt in formattedString.
     */
    public void addProtocolAttempts(int mode) {
        FirebaseCrash.log("protocol " + mode);
        Log.e("protocol", "protocol " + mode);
        protocolAttempts += "->" + mode;
    }


    /**
     * Adds the line to the warning trail shown as "warning" in formattedString.
     */
    public void warningAdapter(String line) {
        FirebaseCrash.log("Warning Adapter " + line);
        warningAdapter += "->" + line;
    }

    public String getProtocolType() {
        return protocolType;
    }

    /**
     * Compares ids rather than enum identity; each TypeState has its own id, so this is true only
     * for DISCONNECT.
     */
    public boolean isDisconnected() {
        return getTypeState().getId() == TypeState.DISCONNECT.getId();
    }


    @Nullable
    public String fetchAdapter() {
        return null;
    }

    @Nullable
    public String fetchObdStandard() {
        return null;
    }

    /**
     * Formats the bitmap stored under key "01", which getPIDsKey yields for any mode-01 support
     * command such as "0100".
     */
    public String getReadableSupportedPIDs() {
        return booleanArrayToString(PIDsMap.get("01"));
    }

    /**
     * Falls back to "00000000" when the array is missing or has 128 entries or fewer; otherwise
     * prints four 32-bit blocks as upper-case hex joined by colons. If only arr[1] is true the
     * result is "80000000:00000000:00000000:00000000".
     */
    private String booleanArrayToString(boolean[] arr) {
        String s = "00000000";
        if (arr != null && arr.length > 128) {
            s = "";
            long t = cutArray(arr, 0);
            s += String.format("%08x", t).toUpperCase() + ":";
            t = cutArray(arr, 1);
            s += String.format("%08x", t).toUpperCase() + ":";
            t = cutArray(arr, 2);
            s += String.format("%08x", t).toUpperCase() + ":";
            t = cutArray(arr, 3);
            s += String.format("%08x", t).toUpperCase();

        }
        return s;
    }

    /**
     * Block num covers indices num*32+1 through (num+1)*32, so index 0 is never read. The lowest
     * index becomes the most significant bit. The shift is skipped after the last bit so exactly
     * 32 bits fill the low half of the long; num=1 reads indices 33 to 64.
     */
    private long cutArray(boolean[] arr, int num) {
        long res = 0;
        int max = (num + 1) * 32;
        for (int i = (num * 32) + 1; i <= max; i++) {
            res |= toDigit(arr[i]);
            if (i < max)
                res <<= 1;
        }
        return res;
    }

    private int toDigit(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * type modul connection ("1"-bt, "2"-ble, "0"-wifi)
     */
    private volatile String mode;

    /**
     * bt address
     */
    private volatile String adapterAddress;
    /**
     * number of ecu
     */
    private volatile int ecuNumber;
    /**
     * used headers
     */
    private volatile List<String> headers = new ArrayList<>();
    /**
     * current protocol
     */
    private volatile int protocolNumber;

    /**
     * current protocol
     */
    private volatile String protocol;
    private volatile String obdStandard;
    private volatile String voltage;
    private volatile String adapterName;

    /**
     * chip type
     */
    private volatile String chipName;

    private volatile String dtc;

    private volatile String vin;

    /**
     * Returns the live list, not a copy; callers see later changes made by setTroubleCodesList.
     */
    @NonNull
    public List<String> getTroubleCodesList() {
        return troubleCodesList;
    }

    /**
     * Clears and then copies the given contents, so passing the list that getTroubleCodesList
     * returned leaves it empty.
     */
    public void setTroubleCodesList(@NonNull List<String> troubleCodesList) {
        this.troubleCodesList.clear();
        this.troubleCodesList.addAll(troubleCodesList);
    }

    @NonNull
    public List<String> getPendingCodesList() {
        return pendingCodesList;
    }

    public void setPendingCodesList(@NonNull List<String> pendingCodesList) {
        this.pendingCodesList.clear();
        this.pendingCodesList.addAll(pendingCodesList);
    }

    public void setPermanentCodesList(@NonNull List<String> permanentCodesList) {
        this.permanentCodesList.clear();
        this.permanentCodesList.addAll(permanentCodesList);
    }

    public boolean isBigBufferBluetooth() {
        return bigBufferBluetooth;
    }

    public void setBigBufferBluetooth(boolean bigBufferBluetooth) {
        this.bigBufferBluetooth = bigBufferBluetooth;
    }

    /**
     * Stored as given; read back by getRaw0100 only.
     */
    public void setRaw0100(String raw0100) {
        this.raw0100 = raw0100;
    }

    public String getRaw0100() {
        return raw0100;
    }

    private volatile boolean bigBufferBluetooth;

    /**
     * list of pids which used
     */
    private volatile Map<String, boolean[]> PIDsMap = new ConcurrentHashMap<>();


    private volatile boolean header;

    /**
     * mode of current obd protocol
     */
    private volatile String protocolType;

    /**
     * protocol ISO
     */
    private volatile String protocolISO;

    /**
     * Private; getGenralInfo is the only caller, and it reads the value through the singleton.
     */
    private String getProtocolISO() {
        return protocolISO;
    }

    public void setProtocolISO(String protocolISO) {
        this.protocolISO = protocolISO;
    }

    /**
     * protocol description
     */
    private volatile String description;
    private volatile boolean isEconomy;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    private volatile boolean isProtocolCallClose;

    public String getChipName() {
        return chipName;
    }

    public void setChipName(String chipName) {
        this.chipName = chipName;
    }

    public boolean isProtocolCallClose() {
        return isProtocolCallClose;
    }

    public void setIsProtocolCallClose(boolean isProtocolCallClose) {
        this.isProtocolCallClose = isProtocolCallClose;
    }


    private final StringBuilder connectionCommandLog = new StringBuilder();

    public volatile static String BT_ADDRESS = "";
    private final static String TAG = ConnectionContext.class.getName();
    private transient volatile OnConnectionContextChangeListener listener;
    private volatile boolean isAdapterVersion21 = false;
    private volatile boolean isAdapterTerrible = false;
    private volatile boolean requestFor21confirmation = false;
    private volatile String connectionModeName;
    private volatile int testBtMode = -1;

    private volatile String prefixStrangeHeader = null;
    private volatile boolean isStrangeHeader = false;
    private volatile int connectionMode;
    private volatile int connectionProtocolMode;
    private volatile int connectionProtocol;
    private volatile String connectionString;
    private volatile boolean isCustomHeader;
    private volatile int headerSize;


    /**
     * Plain HashMap from formula to header, filled only through setEconomyHeader.
     */
    private Map<String, String> economyHeaders = new HashMap<>();

    public String getEconomyHeader(String formula) {
        return economyHeaders.get(formula);
    }

    /**
     * Stores only headers containing "7E": "7E8" is kept, "7DF" is ignored. A null header throws
     * NullPointerException at contains.
     */
    public void setEconomyHeader(String formula, String header) {
        if (header.contains("7E"))
            economyHeaders.put(formula, header);
    }


    public String getPrefixStrangeHeader() {
        return prefixStrangeHeader;
    }

    /**
     * A null hook leaves any earlier hook in place; once set, isStrangeHeader stays true until the
     * instance is replaced.
     */
    public void setHeaderHook(String hookValue) {
        if (hookValue != null) {
            isStrangeHeader = true;
            prefixStrangeHeader = hookValue;
        }

    }

    public boolean isStrangeHeader() {
        return isStrangeHeader;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public boolean isEconomy() {
        return isEconomy;
    }

    public void setIsEconomy(boolean isEconomy) {
        this.isEconomy = isEconomy;
    }


    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized ConnectionContext getConnectionContext() {
        if (context == null) {
            context = new ConnectionContext();
        }

        return context;
    }

    /**
     * Builds a separate instance from JSON and does not replace the singleton. It returns null if
     * parsing throws, and Gson also yields null for null or empty input. The transient listener is
     * never restored.
     */
    public static synchronized ConnectionContext getConnectionContext(String jsondata) {
        Gson gson = new Gson();
        ConnectionContext c = null;
        try {
            c = gson.fromJson(jsondata, ConnectionContext.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }


    public boolean isAdapterVersion21() {
        return isAdapterVersion21;
    }

    public void setIsAdapterVersion21(boolean isAdapterVersion21) {
        this.isAdapterVersion21 = isAdapterVersion21;
    }

    public boolean isAdapterTerrible() {
        return isAdapterTerrible;
    }

    public void setIsAdapterTerrible(boolean isAdapterTerrible) {
        this.isAdapterTerrible = isAdapterTerrible;
    }


    /**
     * Reads a static flag, so the value is shared by every instance and survives
     * clearConnectionContext.
     */
    public boolean isIgnoreV21AdapterWarning() {
        return isIgnoreV21AdapterWarning;
    }

    public static void setIgnoreV21AdapterWarning(boolean isIgnoreV21AdapterWarning) {
        ConnectionContext.isIgnoreV21AdapterWarning = isIgnoreV21AdapterWarning;
    }

    /**
     * Writes a persistent flag with commit(), which blocks until the preference file is written.
     */
    public void setIgnorePermanentV21AdapterWarning(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("ignore_fault_adapter_warning", true).commit();
    }

    public EcuConnectionType getEcuConnType() {
        return ecuConnType;
    }

    public void setEcuConnType(EcuConnectionType ecuConnType) {
        this.ecuConnType = ecuConnType;
    }

    public int getHeaderSize() {
        return headerSize;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Stores the raw string, then trims it and drops the first character of a two-character id, so
     * "A6" gives 6. A single character is parsed as hex, so "A" gives 10. Any other length or
     * non-hex text counts as a failure and starts the crash report, whose result is returned. A
     * successful parse returns false, so true means the Bluetooth workaround was applied.
     */
    public boolean setProtocol(String protocol, Context context) {
        this.protocol = protocol;
        boolean fail = false;
        try {
            String p = protocol.trim();
            if (p.length() == 2)
                p = p.substring(1);///remove A/1 etc prefix
            if (p.length() == 1) {
                protocolNumber = Integer.parseInt(p, 16);
            } else {
                fail = true;
            }
        } catch (NumberFormatException e) {
            fail = true;
            e.printStackTrace();
        }
        if (fail) {
            return createProtocolCrashReport("protocol ID: " + protocol, context);

        }
        return fail;
    }

    /**
     * Runs on a thread named "CrashReport". It copies the command log under its lock, sends each
     * line as a breadcrumb with a 1 ms pause between lines, then reports an
     * UnknownProtocolException carrying s. The method does not wait for the thread and returns
     * tryBTWorkaround's result at once.
     */
    public boolean createProtocolCrashReport(final String s, final Context context) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String log;
                        synchronized (connectionCommandLog) {
                            log = connectionCommandLog.toString();
                        }
                        String[] split = log.split("\n");
                        for (String str : split
                                ) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            FirebaseCrash.log(str);
                        }

                        FirebaseCrash.report(new UnknownProtocolException(s));
                    }
                }, "CrashReport"
        ).start();
        return tryBTWorkaround(context);

    }

    /**
     * Acts only when the mode is Bluetooth (also the default when unset) and "bt_big_buffer" is
     * still false. It sets the flag and restarts the protocol on the singleton. A second failure
     * therefore returns false, because the flag is already true.
     */
    private boolean tryBTWorkaround(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String connectionMode = preferences.getString("connection_mode", BT_CONNECTION_MODE);
        boolean btBigBuffer = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bt_big_buffer", false);
        if (BT_CONNECTION_MODE.equals(connectionMode) && !btBigBuffer) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bt_big_buffer", true).commit();
            getConnectionContext().restartProtocol();
            return true;
        }
        return false;

    }


    public void setListener(OnConnectionContextChangeListener listener) {
        this.listener = listener;
    }

    public String getAdapterAddress() {
        return adapterAddress;
    }

    public void setAdapterAddress(String adapterAddress) {
        this.adapterAddress = adapterAddress;
    }

    public int getEcuNumber() {
        return ecuNumber;
    }

    public void setEcuNumber(int ecuNumber) {
        this.ecuNumber = ecuNumber;
    }

    /**
     * Returns the live list held in the field; setHeaders replaces the field rather than changing
     * that list.
     */
    public List<String> getHeaders() {
        return headers;
    }

    /**
     * Null is ignored and keeps the current list; otherwise the field becomes a sorted copy, so
     * ["7E9","7E8"] is stored as ["7E8","7E9"].
     */
    public void setHeaders(List<String> headers) {
        if (headers != null)
            Collections.sort(this.headers = new ArrayList<>(headers));
    }

    public int getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(int protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    /**
     * Reads protocolType before the singleton is dropped, because it is the only value carried
     * into the new instance. After context is nulled, getConnectionContext builds a new object,
     * and this object no longer backs the shared state. The application context must be an
     * OBDCardoctorApplication, or the cast throws ClassCastException.
     */
    public void clearConnectionContext(Context appContext) {
        String protocolType = getProtocolType();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (connectionCommandLog.length() > 0)
            preferences.edit().putString(PREF_INIT_LOG, "connection log \n " + connectionCommandLog.toString()).commit();
        StorageCommand.clearData();///Clear data

        context = null;

        getConnectionContext().setProtocolType(protocolType);
        fillContextFromPrefs(appContext, (OBDCardoctorApplication) appContext.getApplicationContext());


    }

    /**
     * Does nothing when the log is empty; otherwise it replaces any log stored earlier under
     * PREF_INIT_LOG.
     */
    public void saveLog(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (connectionCommandLog.length() > 0)
            preferences.edit().putString(PREF_INIT_LOG, "connection log \n " + connectionCommandLog.toString()).commit();
    }


    public void setPIDs(String cmd, boolean[] pids) {
        PIDsMap.put(getPIDsKey(cmd), pids);
    }

    public boolean[] getPIDsList(String cmd) {
        return PIDsMap.get(getPIDsKey(cmd));
    }

    /**
     * Keeps the first two characters and everything from index 4, so "0100" and "0120" both map to
     * "01". A command shorter than four characters throws StringIndexOutOfBoundsException.
     */
    private String getPIDsKey(String cmd) {
        return cmd.substring(0, 2) + cmd.substring(4, cmd.length());
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public TypeState getTypeState() {
        return typeState;
    }

    /**
     * The listener hears "OLD->NEW" before the field changes. A broadcast is sent only when
     * context is non-null, so restartProtocol and disconect, which pass null, notify the listener
     * alone.
     */
    public void setTypeState(TypeState typeState, Context context, Integer broadCastCode) {
        if (listener != null)
            listener.onConnectionContextChange(this.typeState.getStateName() + "->" + typeState.getStateName());
        this.typeState = typeState;
        if (context != null)
            sendBC(getBaseInfo(), typeState, context, broadCastCode);

    }

    /**
     * With no explicit code, the state picks one: DISCONNECT 5, DEVICE_CONNECTING 0,
     * DEVICE_CONNECTED 3, anything else -1. An explicit code is sent unchanged. The receiver gets
     * the info text under "value" and the code under "state".
     */
    private void sendBC(String info, TypeState typeState, Context context, Integer broadCastCode) {
        if (broadCastCode == null) {
            switch (typeState) {
                case DISCONNECT:
                    broadCastCode = 5;
                    break;
                case DEVICE_CONNECTING:
                    broadCastCode = 0;
                    break;
                case DEVICE_CONNECTED:
                    broadCastCode = 3;
                    break;
                default:
                    broadCastCode = -1;

            }
        }
        Intent intenet = new Intent("com.selletra.pro.connection");
        intenet.putExtra("value", info);
        intenet.putExtra("state", broadCastCode);
        context.sendBroadcast(intenet);
    }


    public String getBaseInfo() {
        return "" ;
    }

    public String getVoltage() {
        return  voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setObdStandard(String obdStandard) {
        this.obdStandard = obdStandard;
    }

    public void setDtc(String dtc) {
        this.dtc = dtc;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String formattedString(Context context, int lineType) {
        String res = "\t\tConnectionContext\n";
        res += line("Adapter", format(connectionModeName) + "|" + format(adapterName) + "|" + format(adapterAddress) + "|" + format(chipName) + "|" + macAddressAvailableDevices.contains(adapterAddress), lineType);
        res += line("ConnectionState", typeState, lineType);
        res += line("Protocol", protocolNumber + ":" + format(protocolType) + "|" + format(protocol) + "|" + format(protocolISO), lineType);
        res += line("ECUs", format(ecuNumber) + "|" + format(header), lineType);
        res += line("PIDs", getReadableSupportedPIDs(), lineType);
        res += line("OBD", obdStandard, lineType);
        res += line("VIN", vin, lineType);
        res += line("savedTime", OBDCardoctorApplication.sdfForLogging.format(savedTime), lineType);
        res += line("ConnAtt", bluetoothConnectionAttempts, lineType);
        res += line("protAtt", protocolAttempts, lineType);
        res += line("warning", warningAdapter, lineType);
        res += line("hardware acc", getHardwareAcc(context), lineType);
        res += line("ignoredCMD", ignoredCMD, lineType);
        res += super.formattedString(context, lineType);

        return res;
    }

    /**
     * Defaults to true when the "is_hardware_acc" preference has never been written.
     */
    private Boolean getHardwareAcc(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_hardware_acc", true);
    }


    /**
     * Appends label/value rows through appendToSpanStrBuilder. A null protocolISO is replaced by
     * "" + protocol, which is "null" when protocol is also null, and this change stays in the
     * field. VIN, DTC status and the PID rows go through addCombinedResult so that multi-part
     * values can span several rows.
     */
    public CharSequence getConnFormattedText(Resources res, TextPaint textPaint, int maxWidth) {
        SpannableStringBuilder spStrBuilder = new SpannableStringBuilder();
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.device) + ":", adapterName, textPaint, maxWidth);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.mac_address) + ":", adapterAddress, textPaint, maxWidth);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.adapter) + ":", chipName, textPaint, maxWidth);
        if (protocolISO == null)
            protocolISO = "" + protocol;

        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.protocol) + ":", protocol + " - " + protocolISO.trim(), textPaint, maxWidth);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.OBD_standard) + ":", obdStandard, textPaint, maxWidth);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.ATRV) + ":", voltage, textPaint, maxWidth);
        addCombinedResult(spStrBuilder, res.getString(R.string.VIN) + ":", vin, textPaint, maxWidth);
        addCombinedResult(spStrBuilder, res.getString(R.string.DTCStatus) + ":", dtc, textPaint, maxWidth);

        addCombinedResult(spStrBuilder, res.getString(R.string.supportedpids) + ":", "", textPaint, maxWidth);

        if (PIDsMap != null) {
            Set<Map.Entry<String, boolean[]>> entries = PIDsMap.entrySet();
            for (Map.Entry<String, boolean[]> pidEntry : entries) {
                StringBuilder str = new StringBuilder();
                boolean[] value = pidEntry.getValue();
                // Starts at index 1, matching cutArray, and emits a row after every 32 bits; bits
                // left over after the last full block are never shown. k is raised twice per
                // continued block, so Integer.toHexString(k) plus "0" labels the blocks 00, 20,
                // 40, giving "0100:", then "0120:" for key "01".
                for (int i = 1, k = 0, m = 0; i < value.length; i++) {
                    if (value[i]) {
                        str.append("1");
                    } else {
                        str.append("0");
                    }
                    if (++m > 31) {
                        m = 0;
                        addCombinedResult(spStrBuilder, pidEntry.getKey() + Integer.toHexString(k)
                                + "0:", str.toString(), textPaint, maxWidth);
                        str = new StringBuilder();
                        k++;
                        // the last bit of each block tells whether the next block is supported
                        if (!value[i]) {
                            break;
                        }
                        k++;
                    }
                }

            }
        }
        return spStrBuilder;
    }

    /**
     * Splits on newlines and semicolons. The first piece sits beside the label and each further
     * piece gets an empty label, so "P0101;P0300" gives two rows. An empty string still gives one
     * row with an empty value, and null gives the label alone.
     */
    private void addCombinedResult(SpannableStringBuilder spStrBuilder, String name, String result, TextPaint textPaint, int maxWidth) {
        if (result != null) {
            String[] split = result.replace("\n", ";").split(";");
            appendToSpanStrBuilder(spStrBuilder, name, split[0].trim(), textPaint, maxWidth);

            if (split.length > 1)
                for (int i = 1; i < split.length; i++) {
                    appendToSpanStrBuilder(spStrBuilder, "", split[i].trim(), textPaint, maxWidth);
                }

        } else {
            appendToSpanStrBuilder(spStrBuilder, name, "", textPaint, maxWidth);
        }
    }

    /**
     * Ids run from 1 to 5 in connection order; isDisconnected compares these ids, and the state
     * names form the listener's "OLD->NEW" messages.
     */
    public enum TypeState {
        DISCONNECT(1, "DISCONNECT"), DEVICE_CONNECTING(2, "DEVICE_CONNECTING"), DEVICE_CONNECTED(3, "DEVICE_CONNECTED"), INIT_PROTOCOL(4, "INIT_PROTOCOL"), CONNECTED(5, "CONNECTED");
        final int id;
        final String stateName;

        TypeState(final int id, String nameRes) {
            this.id = id;
            this.stateName = nameRes;
        }

        public int getId() {
            return id;
        }

        public String getStateName() {
            return stateName;
        }
    }

    public int getTestBtMode() {
        return testBtMode;
    }

    /**
     * Keeps the Bluetooth mode under test; the initial -1 means none, and onFirstDataReceived then
     * stores nothing.
     */
    public void testBTMode(int testBtMode) {
        this.testBtMode = testBtMode;

    }

    /**
     * Persists the tested mode once data arrives, using a separate key for each adapter address
     * ("bt_saved_mode_" plus the address), so each adapter keeps its own working mode.
     */
    public void onFirstDataReceived(Context context) {
        if (testBtMode >= 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putInt("bt_saved_mode_" + adapterAddress, testBtMode).commit();
        }

    }

    public void setProtocolType(final String protocolType) {
        this.protocolType = protocolType;
    }

    public String getConnectionModeName() {
        return connectionModeName;
    }

    public interface OnConnectionContextChangeListener {
        void onConnectionContextChange(String msg);
    }

    /**
     * Wall-clock stamp in milliseconds, printed as savedTime by formattedString.
     */
    public void saveTime() {
        savedTime = System.currentTimeMillis();
    }

    /**
     * Only the final CONNECTED state counts; DEVICE_CONNECTED and INIT_PROTOCOL return false.
     */
    public boolean isConnected() {
        return getTypeState() == TypeState.CONNECTED;
    }

    /**
     * Device types: TYPE_BT is Bluetooth, TYPE_BLE is BLE, TYPE_WIFI is Wi-Fi, TYPE_GPS is GPS,
     * and -1 or any other value changes nothing.
     */
    public static String saveDevice(Context context, Device device) {
        // Stores the pair as name + "\n" + address, the form getDevice and getMacAddress split on;
        // name "OBD" with address "X" gives "OBD\nX". GPS sets only the mode and keeps no device
        // entry. An unmatched type writes nothing, but the commit still runs and the string is
        // still returned. The mode is also written into the singleton's connectionMode.
        String prefName = null;
        String mode = null;
        switch (device.getType()) {
            case -1:
                break;
            case Device.TYPE_BT:
                prefName = "btdevice";
                mode = ConnectionContext.BT_CONNECTION_MODE;
                break;
            case Device.TYPE_BLE:
                prefName = "BLE_device";
                mode = ConnectionContext.BLE_CONNECTION_MODE;
                break;
            case Device.TYPE_WIFI:
                prefName = "WiFi_device";
                mode = ConnectionContext.WIFI_CONNECTION_MODE;
                break;
            case Device.TYPE_GPS:
                mode = ConnectionContext.GPS_MODE;
                break;

        }
        String deviceString = device.getName() + "\n" + device.getAddress();
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (mode != null) {
            try {
                ConnectionContext.getConnectionContext().connectionMode = Integer.parseInt(mode);
            } catch (Exception e) {
            }
            preferences.putString("connection_mode", mode);
        }
        if (prefName != null) {
            preferences.putString(prefName, deviceString);
        }
        preferences.commit();
        return deviceString;

    }

    /**
     * get actual user device name
     */
    public static String getDeviceName(Context context) {
        // Unknown modes fall into the default branch, which shares the Bluetooth case. Bluetooth
        // without a saved device gives "none", and BLE without one gives "BLE". Stored values
        // yield the name before the first newline.
        String devName;
        String connMode = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", ConnectionContext.BT_CONNECTION_MODE);
        switch (connMode) {
            //bluetooth classic
            default:
            case ConnectionContext.BT_CONNECTION_MODE: {
                devName = PreferenceManager.getDefaultSharedPreferences(context).getString("btdevice", "none").split("\n")[0];
                break;
            }
            //bluetooth le
            case ConnectionContext.BLE_CONNECTION_MODE: {
                devName = PreferenceManager.getDefaultSharedPreferences(context).getString("BLE_device", ConnectionContext.BLE_DEFAULT_DEVICE_NAME).split("\n")[0];
                break;
            }
            //wifi
            case WIFI_CONNECTION_MODE: {
                devName = WIFI_DEFAULT_DEVICE_NAME;
                break;
            }
            case VINLI_NET_MODE: {
                devName = VINLI_DEFAULT_DEVICE_NAME;
                break;
            }
            case GPS_MODE: {
                devName = GPS_DEFAULT_DEVICE_NAME;
                break;
            }
            case DEMO_MODE: {
                devName = DEMO_DEFAULT_DEVICE_NAME;
                break;
            }
        }
        return devName;
    }

    @Nullable
    public static Device getDevice(Context context) {
        Device device = null;
        if (context != null) {
            String prefValueConnectionModeValue = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", null);
            device = getDevice(context, prefValueConnectionModeValue);
        }

        return device;
    }

    /**
     * Any mode other than BLE, Wi-Fi or GPS, including null, is reported as TYPE_BT.
     */
    public static int getDeviceType(Context context) {
        String type = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", null);
        if (type != null)
            switch (type) {
                case BLE_CONNECTION_MODE:
                    return Device.TYPE_BLE;
                case WIFI_CONNECTION_MODE:
                    return Device.TYPE_WIFI;
                case GPS_MODE:
                    return Device.TYPE_GPS;
            }
        return Device.TYPE_BT;
    }

    @Nullable
    private static Device getDevice(Context context, String prefValueConnectionModeValue) {
        // GPS returns Device.gpsDevice() without reading any device preference. Bluetooth, BLE and
        // Wi-Fi read their stored pair and split it into name and address, relying on the
        // "name\naddress" form that saveDevice writes. A null or unmatched mode, or nothing saved,
        // gives null.
        Device device;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int type = Device.TYPE_NONE;
        String savedDeviceAndAddress = null;
        if (prefValueConnectionModeValue != null)
            switch (prefValueConnectionModeValue) {
                case BT_CONNECTION_MODE:
                    savedDeviceAndAddress = defaultSharedPreferences.getString("btdevice", null);
                    type = Device.TYPE_BT;
                    break;
                case BLE_CONNECTION_MODE:
                    savedDeviceAndAddress = defaultSharedPreferences.getString("BLE_device", null);
                    type = Device.TYPE_BLE;
                    break;
                case WIFI_CONNECTION_MODE:
                    savedDeviceAndAddress = defaultSharedPreferences.getString("WiFi_device", null);
                    type = Device.TYPE_WIFI;
                    break;
                case GPS_MODE:
                    return Device.gpsDevice();
            }

        if (savedDeviceAndAddress != null) {
            String[] deviceAndAddress = savedDeviceAndAddress.split("\n");
            device = new Device(deviceAndAddress[0], deviceAndAddress[1], type);
            device.setFromHistory(true);
        } else device = null;
        return device;
    }

    public static String getDisplayableDeviceName(Context context) {
        // The default mode here is "1" (Bluetooth). For Bluetooth, BLE and Wi-Fi with a saved name
        // the result is the prefix plus the quoted name, such as BT "OBD"; with no saved name it
        // is the prefix alone. Every other mode uses getDeviceName.
        String deviceNameKey = null;
        String connMode;
        String prefix = null;
        connMode = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", "1");
        switch (connMode) {
            default:
                break;
            //bluetooth classic
            case BT_CONNECTION_MODE: {
                prefix = BT_DEFAULT_DEVICE_NAME;
                deviceNameKey = "btdevice";
                break;
            }
            //bluetooth le
            case BLE_CONNECTION_MODE: {
                prefix = ConnectionContext.BLE_DEFAULT_DEVICE_NAME;
                deviceNameKey = "BLE_device";
                break;
            }
            //wifi
            case WIFI_CONNECTION_MODE: {
                prefix = WIFI_DEFAULT_DEVICE_NAME;
                deviceNameKey = "WiFi_device";
                break;
            }
        }

        if (deviceNameKey == null) {
            prefix = getDeviceName(context);
        } else {
            String deviceName = PreferenceManager.getDefaultSharedPreferences(context).getString(deviceNameKey, null);
            if (deviceName != null)
                prefix = String.format("%s \"%s\"", prefix, deviceName.split("\n")[0]);

        }


        return prefix;
    }

    /**
     * Clears the header size and flag and moves the state back to DEVICE_CONNECTED. Passing a null
     * context means no broadcast is sent, only the listener message.
     */
    public void restartProtocol() {
        setHeaderSize(0);
        setHeader(false);
        setHeaders(null);
        setTypeState(TypeState.DEVICE_CONNECTED, null, -1);
    }

    /**
     * disconected connection with device
     */

    public void disconect() {
        // Same reset as restartProtocol, but the state moves to DISCONNECT; again only the
        // listener is told.
        setHeaderSize(0);
        setHeader(false);
        setHeaders(null);
        setTypeState(TypeState.DISCONNECT, null, -1);
    }

    /**
     * Sets the three values together, so readers see them only as this method last wrote them.
     */
    public void updateProtocol(int connectionProtocol, int connectionProtocolMode, String connectionString) {
        this.connectionProtocol = connectionProtocol;
        this.connectionProtocolMode = connectionProtocolMode;
        this.connectionString = connectionString;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    public int getConnectionProtocolMode() {
        return connectionProtocolMode;
    }

    public int getConnectionProtocol() {
        return connectionProtocol;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public boolean isCustomHeader() {
        return isCustomHeader;
    }

    public void setCustomHeader(boolean customHeader) {
        isCustomHeader = customHeader;
    }

    public boolean isRequestFor21confirmation() {
        return requestFor21confirmation;
    }

    public void setRequestFor21confirmation(boolean requestFor21confirmation) {
        this.requestFor21confirmation = requestFor21confirmation;
    }


    /**
     * Copies the raw "btdevice" value into the static BT_ADDRESS, which getGenralInfo later
     * prints. The address is the second line, unless a later line longer than five characters
     * replaces it, and the result is upper-cased; "OBD\nabcdef" gives "ABCDEF". An empty or
     * single-line value returns "".
     */
    public static String getMacAddress(Context context) {
        String macaddress = "";
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("btdevice", "");
        BT_ADDRESS = address;
        if (address.length() > 0) {
            String res[] = address.split("\n");
            if (res.length > 1) {
                macaddress = res[1];
                for (int i = 2; i < res.length; i++) {
                    if (res[i] != null && res[i].length() > 5)
                        macaddress = res[i];
                }
                Logger.debug(context, TAG, "macaddress " + macaddress);
            }
            if (!"".equals(macaddress))
                macaddress = macaddress.toUpperCase();
        }
        return macaddress;
    }

    /**
     * DEMO_MODE and unknown codes leave the name as "NONE"; the result goes into
     * connectionModeName for formattedString and getConnectionModeName.
     */
    void fillConnectionModeName(Context context) {
        String connectionName = "NONE";
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_mode", BT_CONNECTION_MODE);
        switch (mode) {
            default:
                break;
            case WIFI_CONNECTION_MODE:
                connectionName = WIFI_DEFAULT_DEVICE_NAME;
                break;
            case BT_CONNECTION_MODE:
                connectionName = BT_DEFAULT_DEVICE_NAME;
                break;
            case BLE_CONNECTION_MODE:
                connectionName = BLE_DEFAULT_DEVICE_NAME;
                break;
            case GPS_MODE:
                connectionName = GPS_DEFAULT_DEVICE_NAME;
                break;
            case VINLI_NET_MODE:
                connectionName = VINLI_DEFAULT_DEVICE_NAME;
                break;
        }
        connectionModeName = connectionName;
    }

    /**
     * Lists saved devices in Bluetooth, BLE, Wi-Fi order, skipping any transport with nothing
     * saved; GPS is never included.
     */
    public static List<Device> getSavedDevices(Context context) {
        ArrayList<Device> devices = new ArrayList<>();
        Device btDevice = getDevice(context, ConnectionContext.BT_CONNECTION_MODE);
        Device bleDevice = getDevice(context, ConnectionContext.BLE_CONNECTION_MODE);
        Device wifiDevice = getDevice(context, ConnectionContext.WIFI_CONNECTION_MODE);
        if (btDevice != null)
            devices.add(btDevice);
        if (bleDevice != null)
            devices.add(bleDevice);
        if (wifiDevice != null)
            devices.add(wifiDevice);
        return devices;

    }

    /**
     * Null devices are ignored; addresses go into the static set that formattedString checks.
     */
    public void addAvailableDevices(Device device) {
        if (device != null) {
            macAddressAvailableDevices.add(device.getAddress());
        }
    }

    /**
     * Builds a plain-text summary from the current car, the singleton's protocol and BT_ADDRESS.
     * BT_ADDRESS is empty until getMacAddress has run. If fetching the version or build details
     * throws, only the exception message is appended for that part, and the end marker is still
     * added.
     */
    public static String getGenralInfo(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder userInfo = new StringBuilder();
        userInfo.append("===general info===");
        Car userCar = CarUtils.getCurrentCar();
        userInfo.append("\nbrand : ").append(getBrand(userCar));
        userInfo.append("\nmodel : ").append(getModel(userCar));
        userInfo.append("\nyear : ").append(getYear(userCar));
        userInfo.append("\ndisplacement : ").append(getDisplacement(userCar));
        userInfo.append("\ncomments : ").append(getComments(userCar));

        userInfo.append("\nprotocol number : ").append(ConnectionContext.getConnectionContext().getProtocol()).append(" - ").append(ConnectionContext.getConnectionContext().getProtocolISO());
        userInfo.append("\nBT_ADDRESS : ").append(BT_ADDRESS);
        try {

            userInfo.append("\n").append(OBDCardoctorApplication.getVersion(context)).append("\nModel: ").append(Build.MODEL).append(";\n ").append(Build.VERSION.RELEASE).append("\n");
        } catch (Exception e) {
            userInfo.append(e.getMessage());
        }

        userInfo.append("\n=======end======\n");

        return userInfo.toString();
    }

    /**
     * Returns a String copy of the log as it stands at the time of the call.
     */
    public String getConnectionCommandLog() {
        return connectionCommandLog.toString();
    }
}
