/*
 * Accumulates flow, distance and time from timestamped flow and speed samples, both into every
 * SupportFuelEconomy.EconomyType constant and into its own split of stopped, accelerating and
 * other driving. Construction and clearData reset every constant and reload persisted totals from
 * the default shared preferences into storedAvg. updateValues then adds each accepted interval,
 * and live updates write the totals back through saveValues on a fixed cadence. getBundle and
 * getFileNameString expose the totals for display and for log file names.
 */
package com.selletra.pro.command.virtual;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.util.Logger;

class Storage {

    /**
     * Created lazily by getInstance, which does not keep its Context argument; preferences always
     * come from OBDCardoctorApplication.context.
     */
    private static Storage instance;
    private double accelerationMAF = 0;
    private double stopMAF = 0;
    private double stopCounter = 0;
    private double otherMAF = 0;
    private double accelerationTIME = 0;
    private double stopTIME = 0;
    private double otherTIME = 0;
    /**
     * Timestamps are in milliseconds. A lastTime of 0 means no sample has been seen yet, so the
     * next updateValues only records its timestamp.
     */
    private long newTime = 0;
    private long lastTime = 0;
    private int numberSkip = 0;
    private double oldSpeed = 0;
    private double oldMaf = 0;
    /**
     * True while moving, so stopCounter counts transitions into a stop rather than stopped
     * samples.
     */
    private boolean isPreviewActive = true;
    /**
     * Compared against the speed change per second between consecutive samples.
     */
    int accelerationThreshold = 2;

    public static Storage getInstance(Context context) {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    private Storage() {
        Context context = OBDCardoctorApplication.context.get();
        for (SupportFuelEconomy.EconomyType historyEconomyType : SupportFuelEconomy.EconomyType.values()) {
            historyEconomyType.clearValues();
        }

        SupportFuelEconomy.EconomyType.storedAvg.addValues(
                PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalDistance", 0)
                , PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalMAF", 0)
                , PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalTime", 0));
        accelerationMAF = 0;
        stopMAF = 0;
        stopCounter = 0;
        otherMAF = 0;
        accelerationTIME = 0;
        stopTIME = 0;
        otherTIME = 0;
        Logger.debug(context, "fuel support", "restore " + SupportFuelEconomy.EconomyType.storedAvg.toString());
    }

    /**
     * Resets like the constructor and also zeroes lastTime and numberSkip. The next sample
     * therefore only primes the timer, and the first processed live interval saves immediately.
     */
    void clearData() {
        Context context = OBDCardoctorApplication.context.get();
        for (SupportFuelEconomy.EconomyType historyEconomyType : SupportFuelEconomy.EconomyType.values()) {
            historyEconomyType.clearValues();
        }
        SupportFuelEconomy.EconomyType.storedAvg.addValues(
                PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalDistance", 0)
                , PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalMAF", 0)
                , PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalTime", 0));
        accelerationMAF = 0;
        stopMAF = 0;
        otherMAF = 0;
        accelerationTIME = 0;
        stopTIME = 0;
        otherTIME = 0;
        stopCounter = 0;
        newTime = 0;
        lastTime = 0;
        numberSkip = 0;
    }

    void updateValues(double maf, double speed) {
        updateValues(maf, speed, System.currentTimeMillis(), false
        );
    }

    /**
     * Samples no more than 20 ms after lastTime are ignored without moving lastTime, so the next
     * accepted call covers the whole span. Example: lastTime 1000 and time 1500 give a 0.5 s
     * interval, adding speed*0.5 distance, maf*0.5 flow and 0.5 time to every constant.
     */
    void updateValues(double maf, double speed, long time, boolean isHistory) {
        if (lastTime != 0) {
            if (lastTime + 20 < time) {
                newTime = time;
                for (SupportFuelEconomy.EconomyType historyEconomyType : SupportFuelEconomy.EconomyType.values()) {
                    historyEconomyType.addValues(
                            speed * (newTime - lastTime) / 1000d
                            , maf * (newTime - lastTime) / 1000d
                            , (newTime - lastTime) / 1000d);
                }
                // Each interval lands in one bucket. Speed under 1 is a stop. Otherwise a rise
                // above the threshold is acceleration, e.g. 30 to 32 in 500 ms gives 1000*2/500 =
                // 4 > 2. Anything else, deceleration included, counts as other.
                if (speed < 1) {
                    if (isPreviewActive) {
                        stopCounter++;
                    }
                    isPreviewActive = false;
                    stopMAF += (newTime - lastTime) * maf / 1000d;
                    stopTIME += (newTime - lastTime) / 1000d;
                } else if (1000d * (speed - oldSpeed) / (newTime - lastTime) > accelerationThreshold) {
                    isPreviewActive = true;
                    accelerationMAF += (newTime - lastTime) * maf / 1000d;
                    accelerationTIME += (newTime - lastTime) / 1000d;
                } else {
                    isPreviewActive = true;
                    otherMAF += (newTime - lastTime) * maf / 1000d;
                    otherTIME += (newTime - lastTime) / 1000d;
                }
                lastTime = this.newTime;
                oldMaf = maf;
                oldSpeed = speed;
                // History replays never save, so reading a log leaves persisted totals alone. Live
                // calls save on the first processed interval and on every fifteenth after it
                // (numberSkip 0, 15, 30, ...).
                if (!isHistory) {
                    if ((numberSkip++) % 15 == 0) {
                        saveValues();
                    }
                }
            }
        } else {
            this.lastTime = time;
        }
    }

    String getFileNameString() {
        return SupportFuelEconomy.getEconomyFileSuffix(SupportFuelEconomy.EconomyType.currentAvg.getMAF(),
                SupportFuelEconomy.EconomyType.currentAvg.getDistance(),
                SupportFuelEconomy.EconomyType.currentAvg.getTime(),
                SupportFuelEconomy.EconomyType.currentAvg.isElectroCAr()
        );
    }

    /**
     * Passing storedAvg returns only a logger string with the last flow and speed. Any other
     * argument, null included, returns all totals, with flow and distance divided by 3600, times
     * unchanged and currentTime truncated to whole seconds.
     */
    Bundle getBundle(SupportFuelEconomy.EconomyType historyEconomyType) {
        Bundle bundle = new Bundle();
        if (SupportFuelEconomy.EconomyType.storedAvg.equals(historyEconomyType)) {
            bundle.putString("logger", "maf=" + oldMaf + ",speed=" + oldSpeed);
        } else {
            bundle.putDouble("totalDistance", SupportFuelEconomy.EconomyType.storedAvg.getDistance() / 3600);
            bundle.putDouble("totalMAF", SupportFuelEconomy.EconomyType.storedAvg.getMAF() / 3600);
            bundle.putDouble("totalTime", SupportFuelEconomy.EconomyType.storedAvg.getTime());
            bundle.putBoolean("isElectro", SupportFuelEconomy.EconomyType.storedAvg.isElectroCAr());
            bundle.putDouble("currentDistance", SupportFuelEconomy.EconomyType.currentAvg.getDistance() / 3600);
            bundle.putDouble("currentMAF", SupportFuelEconomy.EconomyType.currentAvg.getMAF() / 3600);
            bundle.putDouble("otherMAF", otherMAF / 3600);
            bundle.putDouble("stopMAF", stopMAF / 3600);
            bundle.putDouble("accelerationMAF", accelerationMAF / 3600);
            bundle.putDouble("accelerationTIME", accelerationTIME);
            bundle.putDouble("stopTIME", stopTIME);
            bundle.putDouble("stopCounter", stopCounter);
            bundle.putDouble("otherTIME", otherTIME);
            bundle.putDouble("currentTime", (long) SupportFuelEconomy.EconomyType.currentAvg.getTime());
        }
        return bundle;
    }

    /**
     * commit writes synchronously. totalMAF, totalTime and totalDistance are the keys the
     * constructor and clearData read back into storedAvg.
     */
    private void saveValues() {
        Context context = OBDCardoctorApplication.context.get();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("totalMAF", (float) SupportFuelEconomy.EconomyType.storedAvg.getMAF())
                .putFloat("totalTime", (float) SupportFuelEconomy.EconomyType.storedAvg.getTime())
                .putFloat("totalDistance", (float) SupportFuelEconomy.EconomyType.storedAvg.getDistance())
                .putFloat("currentMAF", (float) SupportFuelEconomy.EconomyType.currentAvg.getMAF())
                .putBoolean("isElectro", SupportFuelEconomy.EconomyType.storedAvg.isElectroCAr())
                .putFloat("currentTime", (float) SupportFuelEconomy.EconomyType.currentAvg.getTime())
                .putFloat("currentDistance", (float) SupportFuelEconomy.EconomyType.currentAvg.getDistance())
                .putFloat("otherMAF", (float) otherMAF)
                .putFloat("stopMAF", (float) stopMAF)
                .putFloat("stopCounter", (float) stopCounter)
                .putFloat("accelerationMAF", (float) accelerationMAF)
                .putFloat("accelerationTIME", (float) accelerationTIME)
                .putFloat("stopTIME", (float) stopTIME)
                .putFloat("otherTIME", (float) otherTIME)
                .commit();
    }

}
