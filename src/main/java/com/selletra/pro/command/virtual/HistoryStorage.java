/*
 * Accumulates fuel-economy history in one lazily created instance. Each updateValues call
 * integrates speed, fuel flow and elapsed time into every HistoryEconomyType, and splits fuel and
 * time between stopped, accelerating and other driving. The constructor and clearData both clear
 * all economy types and reseed storedAvg from totals kept in default shared preferences, so stored
 * totals survive a reset. getBundle and getFileNameString read these sums back.
 */
package com.selletra.pro.command.virtual;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.util.Logger;

class HistoryStorage {

    private static HistoryStorage instance;
    /**
     * Speed change per second above which a sample counts as acceleration in updateValues.
     */
    int accelerationThreshold = 2;

    private double accelerationMAF = 0;
    private double stopMAF = 0;
    private double stopCounter = 0;
    private double otherMAF = 0;
    private double accelerationTIME = 0;
    private double stopTIME = 0;
    private double otherTIME = 0;


    private long newTime = 0;
    private long lastTime = 0;
    private int numberSkip = 0;

    private double oldSpeed = 0;
    private double oldMaf = 0;
    /**
     * True while the last sample was moving. stopCounter grows only when this flips to stopped, so
     * a run of stopped samples counts as one stop.
     */
    private boolean isPreviewActive = true;


    private HistoryStorage() {
        Context context = OBDCardoctorApplication.context.get();
        for (HistorySupportFuelEconomy.HistoryEconomyType el :
                HistorySupportFuelEconomy.HistoryEconomyType.values()) {
            el.clearValues();
        }
        // Missing preference keys default to 0, so the first run starts storedAvg from zero.
        HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.addValues(
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalDistance", 0),
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalMAF", 0),
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalTime", 0));
        accelerationMAF = 0;
        stopMAF = 0;
        stopCounter = 0;
        otherMAF = 0;
        accelerationTIME = 0;
        stopTIME = 0;
        otherTIME = 0;
        Logger.debug(context, "fuel support", "restore " + HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.toString());
    }


    /**
     * The context argument is not used, because the instance reads the application context itself.
     * The first call fixes the instance for the rest of the process.
     */
    public static HistoryStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryStorage();
        }
        return instance;
    }


    void clearData() {
        Context context = OBDCardoctorApplication.context.get();
        for (HistorySupportFuelEconomy.HistoryEconomyType el :
                HistorySupportFuelEconomy.HistoryEconomyType.values()) {
            el.clearValues();
        }
        HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.addValues(
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalDistance", 0),
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalMAF", 0),
                PreferenceManager.getDefaultSharedPreferences(context).
                        getFloat("totalTime", 0));
        accelerationMAF = 0;
        stopMAF = 0;
        otherMAF = 0;
        accelerationTIME = 0;
        stopTIME = 0;
        otherTIME = 0;
        stopCounter = 0;
        // Besides the constructor's resets, this also zeroes the time bookkeeping, so the next
        // updateValues call only records a start time.
        newTime = 0;
        lastTime = 0;
        numberSkip = 0;
    }


    void updateValues(double currentMAF, double currentV) {
        updateValues(currentMAF,currentV,System.currentTimeMillis(),false);
    }
    void updateValues(double currentMAF, double currentV, long updateTime, boolean skip) {

        // The first sample only sets the start time, since there is no interval to integrate yet.
        if (lastTime == 0) {
            lastTime = updateTime;
            return;
        }
        // Samples within 20 ms of the last accepted one are dropped without moving lastTime, so
        // the next accepted sample covers the whole gap. For example, with lastTime 1000, a sample
        // at 1015 is ignored and one at 1030 gives a 30 ms step. This also keeps the divisor in
        // the acceleration check above 20.
        if (lastTime + 20L < updateTime) {
            newTime = updateTime;

            for (HistorySupportFuelEconomy.HistoryEconomyType el :
                    HistorySupportFuelEconomy.HistoryEconomyType.values()) {
                // Each interval adds seconds times speed, seconds times MAF, and seconds. For
                // example, 500 ms at speed 36 and MAF 2 adds 18, 1 and 0.5.
                el.addValues((((double) (newTime - lastTime)) * currentV / 1000d),
                        (((double) (newTime - lastTime)) * currentMAF / 1000d),
                        (((double) (newTime - lastTime)) / 1000d)
                );
            }


            if (currentV < 1) {
                if (isPreviewActive) {
                    stopCounter++;
                }
                isPreviewActive = false;
                stopMAF += (((double) (newTime - lastTime)) * currentMAF / 1000d);
                stopTIME += (((double) (newTime - lastTime)) / 1000d);
            } else if ((1000d * (currentV - oldSpeed) / (newTime - lastTime)) > accelerationThreshold) {
                isPreviewActive = true;
                accelerationMAF += (((double) (newTime - lastTime)) * currentMAF / 1000d);
                accelerationTIME += (((double) (newTime - lastTime)) / 1000d);
            } else {
                isPreviewActive = true;
                otherMAF += (((double) (newTime - lastTime)) * currentMAF / 1000d);
                otherTIME += (((double) (newTime - lastTime)) / 1000d);
            }
            lastTime = newTime;
            oldMaf = currentMAF;
            oldSpeed = currentV;


        }

    }


    String getFileNameString() {
        return HistorySupportFuelEconomy.getEconomyFileSuffix(
                HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getMAF(),
                HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getDistance(),
                HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getTime(),
                HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.isElectro()
        );
    }


    Bundle getBundle(HistorySupportFuelEconomy.HistoryEconomyType economyType) {
        Bundle b = new Bundle();

        if (HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.equals(economyType)) {
            // For storedAvg, only a debug string with the last MAF and speed is returned. Every
            // other type gets the full set of totals.
            b.putString("logger", "maf=" + oldMaf + ",speed=" + oldSpeed);
        } else {
            // Dividing a sum of rate times seconds by 3600 gives an amount in the rate's per-hour
            // unit. For example, speed 36 for 100 s sums to 3600, which reads as 1.
            b.putDouble("totalDistance", HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.getDistance() / 3600d);
            b.putDouble("totalMAF", HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.getMAF() / 3600d);
            b.putDouble("totalTime", HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.getTime());
            b.putDouble("currentDistance", HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getDistance() / 3600d);
            b.putBoolean("isElectro", HistorySupportFuelEconomy.HistoryEconomyType.storedAvg.isElectro);
            b.putDouble("currentMAF", HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getMAF() / 3600d);
            b.putDouble("otherMAF", otherMAF / 3600d);
            b.putDouble("stopMAF", stopMAF / 3600d);
            b.putDouble("accelerationMAF", accelerationMAF / 3600d);
            b.putDouble("accelerationTIME", accelerationTIME);
            b.putDouble("stopTIME", stopTIME);
            b.putDouble("stopCounter", stopCounter);
            b.putDouble("otherTIME", otherTIME);
            // The cast drops fractional seconds before the value is stored as a double.
            b.putDouble("currentTime", (long) HistorySupportFuelEconomy.HistoryEconomyType.currentAvg.getTime());
        }

        return b;
    }

}
