/*
 * Keeps one command registry per car id and merges four OBD command sources into lists for
 * callers: base PIDs, virtual commands, internal sensors and external ECU commands. initPids
 * rebuilds the sources from a car's stored PID mask, while updateData rebuilds them from the live
 * connection. Before either rebuild, the sources of the instance stored under CURRENT_SESSION are
 * cleared. The query methods then concatenate or filter the sources in fixed orders, and
 * getCmdById searches them in turn.
 */
package com.selletra.pro.storageCommand;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.scheduler.protocol.init.PidsHandler;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.Car;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageCommand {
    /**
     * Stored as given; only getInstance trims it, so an object built directly with the constructor
     * is neither trimmed nor cached.
     */
    private final String carID;

    public StorageCommand(String carID) {
        this.carID = carID;
    }

    /**
     * Shared by all cars and keyed by the trimmed id; clearData looks up entries with the same
     * key.
     */
    private static Map<String, StorageCommand> instances = new ConcurrentHashMap<String, StorageCommand>();

    /**
     * Synchronized so the lookup and the put happen as one step; a null carID fails on trim.
     * Example: " car1 " and "car1" return the same object.
     */
    public static synchronized StorageCommand getInstance(String carID) {
        carID = carID.trim();
        StorageCommand instance = instances.get(carID);
        if (instance == null) {
            instances.put(carID, instance = new StorageCommand(carID));
        }
        return instance;
    }


    /**
     * clearData() clears the instance stored under this key, which exists only if getInstance was
     * called with exactly this string.
     */
    public static String CURRENT_SESSION = "current_session";

    /**
     * Each source starts as a default-constructed object, so the getters have something to call
     * before any init; initPids and updateData replace them.
     */
    private SupportVirtualCommand virtualCmdForCombine = new SupportVirtualCommand();
    private SupportBaseCommand baseCmdForCombine = new SupportBaseCommand();
    private SupportInternalSensors sensorsCmdForCombine = new SupportInternalSensors();
    private SupportExternalCommand externalAll = new SupportExternalCommand();

    public void initPids(Context context, Car car) {
        // The static clearData clears the CURRENT_SESSION instance, which may not be this one.
        // Because getFileByName always returns null, the rebuild below runs for every protocol
        // type, while externalAll keeps its previous object.
        clearData();
        if ("OBD II".equals(car.getProtocol().getType()) || getFileByName(car.getProtocol().getType()) == null) {
            Log.e("pids", String.valueOf(car.getPids()));
            sensorsCmdForCombine = new SupportInternalSensors(context);
            boolean[] pids = convertStringToBoolean(car.getPids());
            virtualCmdForCombine = new SupportVirtualCommand(pids, context);
            baseCmdForCombine = new SupportBaseCommand(pids, context);
            Log.e("baseCmd","init "+ carID +" "+baseCmdForCombine.toString());
        }
    }

    private Object getFileByName(String type) {
//        TODO реализовать выбор выбранного класса.
        return null;
    }

    /**
     * Turns the colon-separated PID mask into flags. Each part is 8 hex digits, that is 32 bits,
     * and part k fills indexes k*32 to k*32+31, starting with the most significant bit. An
     * 8-character part that is not hex throws NumberFormatException out to the caller.
     */
    private boolean[] convertStringToBoolean(String pidsStr) {
        // Holds at most 255 flags; bits of later words beyond that are ignored.
        boolean[] result = new boolean[255];
        // Anything shorter than 7 characters cannot hold one 8-digit word, so every flag stays
        // false.
        if (pidsStr == null || pidsStr.length() < 7) {
            return result;
        }
        int currentPckCmd = 0;
        final String[] split = pidsStr.trim().split(":");
        for (String pidsPart : split) {
            // A part of any other length stops parsing, and the flags set from earlier parts are
            // kept.
            if (pidsPart.trim().length() != 8) {
                return result;
            }
            long value = Long.parseLong(pidsPart.trim(), 16);
            int i = 0;
            // An all-zero word leaves its 32 flags false but still moves on to the next block of
            // 32.
            if (value == 0 || value == -1) {
                currentPckCmd++;
                continue;
            }
            // Example: "80000000:00000000:00000001" sets index 0 from the first word, skips the
            // second, and sets index 95 (2*32+31) from the third.
            for (int j = 0; j < 32 && currentPckCmd * 32 + i < result.length; j++) {
                result[currentPckCmd * 32 + i] = ((value >> (31 - j) & 0x1) == 1);
                i++;
            }
            currentPckCmd++;
            // Index 0 is forced true after any nonzero word, whatever that word's first bit is.
            result[0] = true;
        }
        return result;
    }

    /**
     * With a non-external ECU connection, the base and virtual sources come from the PID list
     * answered for the first PID start command. With an external connection, externalAll is loaded
     * from the ECU folder named by file, and the OBD sources are rebuilt too only when OBD is
     * enabled in the settings.
     */
    public void updateData(Context context, String file) {
        /** Здесь мы инициализируем переменные полученными значениями. */
        clearData();

        /** Если выбрано внутреннее устройство Мы получаем список получаем основных команд и список расширенных. */
        if (ConnectionContext.getConnectionContext().getEcuConnType() != EcuConnectionType.EXTERNAL) {
            sensorsCmdForCombine = new SupportInternalSensors(context);
            virtualCmdForCombine = new SupportVirtualCommand(ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]), context);
            baseCmdForCombine = new SupportBaseCommand(ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]), context);
        }
        /** Если нам нужно получить обновленный список с устройства подклюбчаем наше устройство. */
        else {
            try {
                // Any exception here is only printed, and sources not yet replaced keep their
                // previous objects.
                externalAll = new SupportExternalCommand(context, null, FileManager.getFolderEcuByName(context, file));
                if (SharedPreferencesManager.isEnableOBD(context)) {
                    sensorsCmdForCombine = new SupportInternalSensors(context);
                    virtualCmdForCombine = new SupportVirtualCommand(ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]), context);
                    baseCmdForCombine = new SupportBaseCommand(ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]), context);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Log.e("baseCmd","update "+ carID+" "+ this.toString() +baseCmdForCombine.toString());
    }





    /**
     * Static, so it clears the instance under CURRENT_SESSION rather than the one that calls it;
     * initPids and updateData call it on every rebuild.
     */
    public static void clearData() {
        clearData(CURRENT_SESSION);
    }

    /**
     * Does nothing when no instance is stored under sessionId. Each non-null source gets clearAll,
     * but the source objects themselves stay in place.
     */
    public static void clearData(String sessionId){
        Log.e("baseCmd","clear "+sessionId);
        if(instances.get(sessionId) != null){
            if( instances.get(sessionId).virtualCmdForCombine != null)
                instances.get(sessionId).virtualCmdForCombine.clearAll();
            if(instances.get(sessionId).baseCmdForCombine != null)
                instances.get(sessionId).baseCmdForCombine.clearAll();
            if( instances.get(sessionId).sensorsCmdForCombine != null)
                instances.get(sessionId).sensorsCmdForCombine.clearAll();
            if( instances.get(sessionId).externalAll != null)
                instances.get(sessionId).externalAll.clearAll();
        }
    }

    //***	тут получаем команды и при необходимости отсеиваем не нужные			***//
    public List<IDynamicBaseCMD> getListAllCmd() {
        return getOldCmd(true);
    }

    public List<IDynamicBaseCMD> getBaseCmd() {
        return baseCmdForCombine.getList();
    }

    public List<IDynamicBaseCMD> getNumericBaseCmd() {
        return baseCmdForCombine.getNumericActiveList();
    }

    public List<IDynamicBaseCMD> getVirtualCmd() {
        return virtualCmdForCombine.getList();
    }

    public List<IDynamicBaseCMD> getSensorsCmd() {
        return sensorsCmdForCombine.getList();
    }

    /**
     * The order is base, virtual, external, sensors. With isOnlySuppor true, base commands are
     * kept when supported or when their id starts with "AT", and virtual commands only when
     * supported; external and sensor commands are never filtered.
     */
    public List<IDynamicBaseCMD> getOldCmd(boolean isOnlySuppor) {
        ArrayList<IDynamicBaseCMD> resultList = new ArrayList<>();
        // Any exception is swallowed, and the list collected up to that point is returned.
        try {
            if (isOnlySuppor) {
                for (IDynamicBaseCMD iDynamicBaseCMD : getBaseCmd()) {
                    if (iDynamicBaseCMD.isSupported() || iDynamicBaseCMD.getId().startsWith("AT")) {
                        resultList.add(iDynamicBaseCMD);
                    }
                }

                for (IDynamicBaseCMD iDynamicBaseCMD : getVirtualCmd()) {
                    if (iDynamicBaseCMD.isSupported()) {
                        resultList.add(iDynamicBaseCMD);
                    }
                }
            } else {
                resultList.addAll(getBaseCmd());
                resultList.addAll(getVirtualCmd());
            }

            if (getExternal() != null) {
                resultList.addAll(getExternal());
            }
            resultList.addAll(getSensorsCmd());
        } catch (Exception e) {
        }
        return resultList;
    }

    public List<IDynamicBaseCMD> getExternal() {
        // Gives an empty list instead of calling into a null externalAll.
        return externalAll == null ? new ArrayList<IDynamicBaseCMD>() : externalAll.getList();
    }

    /**
     * Unlike getOldCmd, base commands come from getNumericActiveList, and the order is base,
     * virtual, sensors, external. The supported-only filter applies to all four when the default
     * preference "pids" is true or unset; a null context skips the filter.
     */
    public List<IDynamicBaseCMD> getOldNumericCmd(Context context) {
        ArrayList<IDynamicBaseCMD> allElements = new ArrayList<>();
        allElements.addAll(getNumericBaseCmd());
        allElements.addAll(getVirtualCmd());
        allElements.addAll(getSensorsCmd());
        allElements.addAll(getExternal());
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isSupported = sharedPref.getBoolean("pids", true);
            if (isSupported) {
                ArrayList<IDynamicBaseCMD> onlySupported = new ArrayList<>();
                for (IDynamicBaseCMD item : allElements) {
                    if (item.isSupported()) {
                        onlySupported.add(item);
                    }
                }
                allElements = onlySupported;
            }
        }
        return allElements;
    }

    public Map<OBDCardoctorApplication.TypeCmd, List<IDynamicBaseCMD>> getMapTypedCmd(List<String> listCmd) {
        // Keys come from each source's getType; if two sources report the same type, the later put
        // replaces the earlier list. externalAll must be non-null here.
        Map<OBDCardoctorApplication.TypeCmd, List<IDynamicBaseCMD>> result = new HashMap<>();
        result.put(virtualCmdForCombine.getType(), virtualCmdForCombine.getFullList(listCmd));
        result.put(baseCmdForCombine.getType(), baseCmdForCombine.getFullList(listCmd));
        result.put(sensorsCmdForCombine.getType(), sensorsCmdForCombine.getFullList(listCmd));
        result.put(externalAll.getType(), externalAll.getFullList(listCmd));
        return result;
    }

    public List<IDynamicBaseCMD> getCmdByList(List<String> listCmd) {
        List<IDynamicBaseCMD> result = new ArrayList<>();
        // The external source is searched only with an external ECU connection, and its matches
        // then come first.
        if (ConnectionContext.getConnectionContext().getEcuConnType() != EcuConnectionType.EXTERNAL) {
            result.addAll(virtualCmdForCombine.getList(listCmd));
            result.addAll(baseCmdForCombine.getList(listCmd));
            result.addAll(sensorsCmdForCombine.getList(listCmd));
        } else {
            result.addAll(externalAll.getList(listCmd));
            result.addAll(virtualCmdForCombine.getList(listCmd));
            result.addAll(baseCmdForCombine.getList(listCmd));
            result.addAll(sensorsCmdForCombine.getList(listCmd));
        }
        return result;
    }

    public IDynamicBaseCMD getCmdById(String cmd) {
        // The search order is virtual, base, sensors, external, and the first non-null match wins,
        // so an id found in two sources resolves to the earlier one. The external source is
        // searched with getById, and null is returned when nothing matches.
        IDynamicBaseCMD result = null;
        if (virtualCmdForCombine != null) {
            result = virtualCmdForCombine.getBase(cmd);
        }
        if (result == null) {
            if (baseCmdForCombine != null) {
                result = baseCmdForCombine.getBase(cmd);
            }
            if (result == null) {
                if (sensorsCmdForCombine != null) {
                    result = sensorsCmdForCombine.getBase(cmd);
                }
                if (result == null && externalAll != null) {
                    result = externalAll.getById(cmd);
                }

            }
        }
        return result;
    }

    /**
     * Метод для получения списка преопределенных виджетов.
     */
    public Map<OBDCardoctorApplication.TypeCmd, List<IDynamicBaseCMD>> getPredifCmd(ArrayList<String> listCmdName) {
        // Only the virtual and base sources are searched; matches keep the order of their source
        // list, and each indexOf check scans listCmdName in full.
        Map<OBDCardoctorApplication.TypeCmd, List<IDynamicBaseCMD>> result = new HashMap<>();
        List<IDynamicBaseCMD> base = new ArrayList<>();
        List<IDynamicBaseCMD> virtual = new ArrayList<>();
        for (IDynamicBaseCMD icmd : virtualCmdForCombine.getList()) {
            if (listCmdName.indexOf(icmd.getId()) >= 0) {
                virtual.add(icmd);
            }
        }
        for (IDynamicBaseCMD icmd : baseCmdForCombine.getList()) {
            if (listCmdName.indexOf(icmd.getId()) >= 0) {
                base.add(icmd);
            }
        }
        result.put(OBDCardoctorApplication.TypeCmd.BaseCmd, base);
        result.put(OBDCardoctorApplication.TypeCmd.VirtualCmd, virtual);
        return result;
    }
}
