/*
 * Computes a fuel-economy reading from OBD responses. getResult stores each numeric response in
 * mapValues by command key. isReady checks that every PID in listCmdName has arrived and, through
 * recalcMaf, replaces the MAF entry with a measured or estimated air flow, which getValue turns
 * into an OBDResponse before clearing the map. Averaging instances feed each flow and speed into
 * HistoryStorage and read totals from HistoryEconomyType, whose constants hold mutable values
 * shared by every user of the enum. getResultForHistory computes the same metric from logged
 * samples, and the static helpers build and check log file-name suffixes.
 */
package com.selletra.pro.command.virtual;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.util.car.CarUtils;

import java.util.HashMap;
import java.util.List;

public class HistorySupportFuelEconomy extends DynamicBaseVirtual {

    public static final String STRING_LOGGER = "logger";

    /**
     * Each constant pairs a numeric type code with a label resource and a window length in
     * seconds. A non-positive window means plain accumulation and a positive one a running
     * weighted average over that window. getEnum returns null for a code that matches no constant.
     */
    public enum HistoryEconomyType {

        logger(-10, R.string.logger, -1),
        storedAvg(-2,R.string.eco_total, -1),
        currentAvg(-1,R.string.eco_current_avg, -1),
        min1(1, R.string.eco_min1, 60),
        min5(2, R.string.eco_min5, 300),
        min30(3, R.string.eco_min30, 30*60),
        sec10(4, R.string.eco_sec10, 10),
        sec30(5, R.string.eco_sec30, 30);

        private final int type;
        private final double aprTime;
        @StringRes
        private final int name;
        /**
         * distance, MAF and time live on the enum constant itself, so every holder of a constant
         * sees the same values until clearValues resets them.
         */
        double distance = 0;
        double MAF = 0;
        double time = 0;
        private boolean isReverse = false;
        boolean isElectro = false;

        HistoryEconomyType(int type, @StringRes int name, double aprTime) {
            this.type = type;
            this.aprTime = aprTime;
            this.name = name;
        }

        public static HistoryEconomyType getEnum(int type) {
            for (HistoryEconomyType economyType : HistoryEconomyType.values()) {
                if (economyType.getType() == type) {
                    return economyType;
                }
            }
            return null;
        }

        public boolean isElectro() {
            return isElectro;
        }

        public void setElectro(boolean active) {
            isElectro = active;
        }

        public double getDistance() {
            return distance;
        }

        public double getMAF() {
            return MAF;
        }

        public double getTime() {
            return time;
        }

        public void setIsReverse(boolean isReverse) {
            this.isReverse = isReverse;
        }

        /**
         * Accumulating constants simply add each sample. Windowed constants add only the time and
         * blend flow and distance, weighting the new sample by its duration.
         */
        public void addValues(double mDistance, double mMAF, double mTime) {
            if (aprTime <= 0) {
                distance += mDistance;
                MAF += mMAF;
                time += mTime;
            } else {
                // moving average over a window of aprTime seconds
                time += mTime;
                // Until the elapsed time reaches the window, the window shrinks to the elapsed
                // time, so the first sample fully replaces the old value. Example with min1 (60 s)
                // and one-second samples: at time=1, MAF equals mMAF; once time passes 60, MAF =
                // (mMAF*1 + MAF*59)/60. time itself keeps growing.
                double mAprTime = aprTime > time ? time : aprTime;
                MAF = (mMAF * mTime + MAF * (mAprTime - mTime)) / (mAprTime);
                distance = (mDistance * mTime + distance * (mAprTime - mTime)) / (mAprTime);
            }
            // isElectro is refreshed from CarUtils on every add, overriding anything set through
            // setElectro.
            isElectro = CarUtils.isElectroCar();
        }

        public void clearValues() {
            distance = 0;
            MAF = 0;
            time = 0;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            // The label is resolved through the application-wide context held by
            // OBDCardoctorApplication, not through an instance context.
            return OBDCardoctorApplication.context.get().getResources().getString(name);
        }
    }

    /**
     * isReady returns one of these codes: getResult answers READY with the computed value,
     * DISTANCE_LIMITATION with a placeholder, and NO_DATA with null.
     */
    private final int NO_DATA = 0;
    private final int DISTANCE_LIMITATION = 2;
    private final int READY = 1;
    private final boolean isSpark;
    private final boolean haveMAF;
    private final boolean isAvg;
    /**
     * Latest numeric result per command key. putValue fills it, recalcMaf overwrites the MAF
     * entry, and getValue clears it after each result.
     */
    private HashMap<String, Double> mapValues = new HashMap<>();
    private boolean isNeedSpeed = true;
    private double size;
    private double volumetricEfficiency = 1;
    private Context context;
    private HistoryEconomyType historyEconomyType;
    private boolean isNewType;
    private boolean isInversion;
    private double resultMetric;
    private boolean isStore;
    private double result;

    public HistorySupportFuelEconomy(final String idCommand
            , final String desc
            , final int type
            , final boolean mIsHaveMaf
            , final boolean mIsGasoline
            , final boolean mIsInversion
            , final boolean mIsAvg
            , final double mEngineSize
            , final double mEngineVolumetricEfficiency
            , final boolean isSpeedNeed
            , final boolean isStore
            , final Context context
            , int typeAprox) {
        super(idCommand, desc, type);

        this.isStore = isStore;
        // A matching code selects the new id scheme used by getId. Otherwise averaging instances
        // fall back to storedAvg or currentAvg depending on isStore, and non-averaging ones keep a
        // null type.
        historyEconomyType = HistoryEconomyType.getEnum(typeAprox);
        if (historyEconomyType != null) {
            isNewType = true;
            historyEconomyType.setIsReverse(mIsInversion);
        }
        if (historyEconomyType == null && mIsAvg) {
            if (isStore) {
                historyEconomyType = HistoryEconomyType.storedAvg;
            } else {
                historyEconomyType = HistoryEconomyType.currentAvg;
            }

        }

        this.context = context;
        // Every construction calls clearData on the shared HistoryStorage instance.
        HistoryStorage.getInstance(context).clearData();
        // Engine sizes above 100 are divided by 1000, so 1600 becomes 1.6, while 2.0 stays 2.0.
        if (mEngineSize > 100) {
            size = mEngineSize / 1000;
        } else {
            size = mEngineSize;
        }
        // Efficiencies above 1 are treated as percentages, so 85 becomes 0.85.
        volumetricEfficiency = mEngineVolumetricEfficiency > 1 ? mEngineVolumetricEfficiency / 100 : mEngineVolumetricEfficiency;

        isNeedSpeed = isSpeedNeed;
        isSpark = mIsGasoline;
        haveMAF = mIsHaveMaf;
        isAvg = mIsAvg;
        isInversion = mIsInversion;

        // isReady waits until every key in listCmdName has a value. Without a MAF sensor, flow is
        // estimated from 010B, 010C and 010F, and non-gasoline engines also need 0104 for the
        // scaling in recalcMaf.
        if (isSpeedNeed) {
            listCmdName.add(VirtualData.SPEED.getObdKey());
        }
        if (mIsHaveMaf) {
            listCmdName.add(VirtualData.MAF.getObdKey());
        } else {
            listCmdName.add("010B");
            listCmdName.add("010C");
            listCmdName.add("010F");
        }
        if (!mIsGasoline) {
            listCmdName.add("0104");
        }

    }

    public static void clearData (Context context, boolean isHistory) {
        HistoryStorage.getInstance(context).clearData();
    }

    public static String getEconomyNameFile(final Context context , boolean isHistory) {
        return HistoryStorage.getInstance(context).getFileNameString();
    }

    /**
     * Joins the command ids after a ".Commands=" marker; for example ["010C","010D"] gives
     * ".Commands=010C,010D". isWayFileNameValid only checks that the marker appears somewhere in
     * the name.
     */
    public static String getWayCommandsFooter(List<String> commandsCollection) {
        return ".Commands=" + TextUtils.join(",", commandsCollection);
    }

    public static boolean isWayFileNameValid(String fileName) {
        return fileName.contains(".Commands=");
    }

    public static String getEconomyNameFile(final Context context) {
        return getEconomyNameFile(context, false);
    }

    /**
     * MAF and distance are divided by 3600 while time is written unchanged. For example, MAF 7200,
     * distance 36000, time 600 and false give
     * ".MAF=2.0,Distance=10.0,Time=600.0,IsElectroCar=false".
     */
    public static String getEconomyFileSuffix (double MAF, double distance, double time, boolean isElectroCar) {
        return ".MAF=" + (MAF) / 3600 +
                ",Distance=" + distance / 3600 +
                ",Time=" + time +
                ",IsElectroCar=" + isElectroCar;
    }

    public boolean isStore () {
        return isStore;
    }

    @Override
    public OBDResponse getResult(final OBDResponse response) {
        // The response is stored before readiness is checked, so the call that completes the set
        // also produces the result.
        putValue(response);
        switch (isReady()) {
            case READY:
                return getValue();
            case DISTANCE_LIMITATION:
                // The placeholder carries a numeric 0 marked not ready plus the
                // distance_limitation text, so a display can show the message instead of a number.
                // Averaging instances also drop their collected values here.
                OBDResponse mRes = new OBDResponse();
                mRes.setCmd(getId());
                mRes.setNumericResult(0.0);
                mRes.setNumericReady(false);
                mRes.setDoubleFormatter("00.0");
                mRes.setDoubleFormatterConstLen("00.0");
                mRes.setRawValueTransport(mapValues.toString());
                if (isAvg) {
                    mapValues.clear();
                }
                mRes.unitDesc = getUnit();
                mRes.nameDesc = getDesc();
                if (historyEconomyType != null) {
                    mRes.additionalInfo = HistoryStorage.getInstance(context).getBundle(historyEconomyType);
                }
                mRes.setStringResult(context.getString(R.string.distance_limitation));
                return mRes;
            default:
                return null;

        }
    }

    /**
     * Order matters: for a live, non-inverted, non-averaging reading, speed under 2 returns
     * DISTANCE_LIMITATION before the other PIDs are checked. For example, speed 1.5 yields the
     * placeholder even when MAF is already present.
     */
    private int isReady() {
        if (isNeedSpeed
                && !isAvg
                && !isInversion
                && mapValues.containsKey(VirtualData.SPEED.getObdKey())
                && mapValues.get(VirtualData.SPEED.getObdKey()) < 2) {
            return DISTANCE_LIMITATION;
        }
        boolean isReady = true;
        for (String cmd : listCmdName) {
            isReady &= mapValues.containsKey(cmd);
        }
        if (!isReady) {
            return NO_DATA;
        }
        // recalcMaf runs only once every PID is present, because it unboxes map values that must
        // not be missing. For averaging instances it also pushes the flow into HistoryStorage.
        recalcMaf();
        // Averages are withheld until the matching enum constant has accumulated a distance above
        // 100, so early readings return DISTANCE_LIMITATION.
        if (isAvg) {
            if (isStore) {
                isReady &= HistoryEconomyType.storedAvg.getDistance() > 100;
            } else {
                isReady &= HistoryEconomyType.currentAvg.getDistance() > 100;
            }
        }
        return isReady ? READY : DISTANCE_LIMITATION;
    }

    @Override
    public double getMaxValue() {
        return 25;
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    public Bundle getBundle () {
        return HistoryStorage.getInstance(context).getBundle(null);
    }

    /**
     * Recomputes the metric for one logged sample without touching mapValues and leaves it in
     * resultMetric. Electric logs (fileDesc.isElectroCar) use flow per speed times 100 and return
     * 0 on zero speed or zero distance. All other logs use the fixed constants below and give 0 at
     * speed 3 or less, or accumulated distance 5 or less.
     */
    public double getResultForHistory(final double maf, final double speed, final long time) {


        if (isAvg) {
            // For averaging, the sample goes into HistoryStorage with its own logged timestamp
            // first, so the distance checks below include it.
            HistoryStorage.getInstance(context).updateValues(maf, speed, time, true);
        }
        boolean isStandart = false;
        if (
                OBDDataHistoryFragmentActivity.fileDesc != null
                        && OBDDataHistoryFragmentActivity.fileDesc.isElectroCar) {

            if (isAvg) {
                if (historyEconomyType.getDistance() == 0) {
                    return 0;
                }
                resultMetric = historyEconomyType.getMAF() / (historyEconomyType.getDistance()) * 100;
            } else if (isNeedSpeed) {
                if (speed == 0) {
                    return 0;
                }
                resultMetric = maf / speed * 100;
            } else {
                resultMetric = maf;
            }
        } else {
            isStandart = true;
        }
        if (isStandart) {
            if (isAvg) {
                if (historyEconomyType.getDistance() > 5) {
                    resultMetric = historyEconomyType.getMAF() / (historyEconomyType.getDistance()) * 3600 * 0.009318796011555308;
                } else {
                    resultMetric = 0;
                }
            } else if (isNeedSpeed) {
                if (speed > 3) {
                    resultMetric = maf * 3600 / speed * (6.802721088435375) / 730;
                } else {
                    resultMetric = 0;
                }
            } else {
                resultMetric = maf * 36 * 0.009318796011555308;
            }
        }
        // Inversion turns the metric into 100/metric and maps values of 1 or less to 0; for
        // example 8 becomes 12.5 and 0.5 becomes 0.
        if (isInversion) {
            if (resultMetric > 1) {
                resultMetric = 100 / resultMetric;
                result = 100 / result;
            } else {
                resultMetric = 0;
                result = 0;
            }
        }
        return resultMetric;
    }

    /**
     * Builds the READY response after recalcMaf has replaced the MAF entry, choosing the electric
     * or standard formula and the averaging, speed or plain-flow mode as getResultForHistory does.
     */
    private OBDResponse getValue() {

        OBDResponse mRes = new OBDResponse();
        mRes.setCmd(getId());

        // Reads fileDesc with a null check, like getResultForHistory.
        if (OBDDataHistoryFragmentActivity.fileDesc != null
                && OBDDataHistoryFragmentActivity.fileDesc.isElectroCar) {
            if (isAvg) {
                resultMetric = historyEconomyType.getMAF() / (historyEconomyType.getDistance()) * 100;
            } else if (isNeedSpeed) {
                resultMetric = mapValues.get(VirtualData.MAF.getObdKey()) / mapValues.get(VirtualData.SPEED.getObdKey()) * 100;
            } else {
                resultMetric = historyEconomyType.getMAF();
            }
        } else {
            if (isAvg) {
                resultMetric = historyEconomyType.getMAF() / (historyEconomyType.getDistance()) * 3600 * 0.009318796011555308;
            } else if (isNeedSpeed) {
                resultMetric = mapValues.get(VirtualData.MAF.getObdKey()) / mapValues.get(VirtualData.SPEED.getObdKey()) * 3600 * (6.802721088435375) / 730;
            } else {
                resultMetric = mapValues.get(VirtualData.MAF.getObdKey()) * 36 * 0.009318796011555308;
            }
        }
        if (isInversion) {
            // A zero metric is reported as 0 rather than inverted, which avoids a division by zero.
            if (resultMetric != 0) {
                resultMetric = 100 / resultMetric;
                result = 100 / result;
            } else {
                resultMetric = 0;
                result = 0;
            }
        }

        // For a live, non-inverted, non-averaging reading, speed under 1 forces the result to 0
        // after the calculation.
        if (isNeedSpeed
                && !isAvg
                && !isInversion
                && mapValues.containsKey(VirtualData.SPEED.getObdKey())
                && mapValues.get(VirtualData.SPEED.getObdKey()) < 1
                ) {
            resultMetric = 0;
            result = 0;
        }
        mRes.setNumericResult(resultMetric);
        mRes.setDoubleFormatter("###.#");
        mRes.setDoubleFormatterConstLen("000.0");
        mRes.setRawValueTransport(mapValues.toString());
        // Clearing the map means the next result needs a fresh value for every PID in listCmdName.
        mapValues.clear();
        mRes.unitDesc = getUnit();
        mRes.nameDesc = getDesc();
        if (historyEconomyType != null) {
            mRes.additionalInfo = HistoryStorage.getInstance(context).getBundle(historyEconomyType);
        }
        return mRes;
    }

    private void putValue(final OBDResponse response) {
        if (response.isNumericReady()) {
            double value = response.getNumericResult();
            mapValues.put(response.getCmd(), value);
        }
    }

    /**
     * Example without a MAF sensor: 010F of 20.6 gives a divisor of (int) 293.6 = 293, so the
     * estimate is 010B*010C/293*size*efficiency*0.029. For non-gasoline engines the flow is
     * multiplied by 0104/100, so 40 scales it by 0.4. The scaled flow overwrites the MAF key that
     * getValue reads.
     */
    private void recalcMaf() {
        double maf;
        if (haveMAF) {
            maf = mapValues.get(VirtualData.MAF.getObdKey());
        } else {
            // estimate air flow from manifold pressure, rpm and intake temperature
            maf = (mapValues.get("010B")
                    * mapValues.get("010C")
                    / ((int) (mapValues.get("010F") + 273))
                    * size * volumetricEfficiency * 0.029);
        }
        double koef;
        if (!isSpark) {
            koef = mapValues.get("0104") / 100;
        } else {
            koef = 1;
        }
        mapValues.put(VirtualData.MAF.getObdKey(), maf * koef);
        if (isAvg) {
            updateAVGValues(maf * koef);
        }
    }

    private void updateAVGValues(Double maf) {
        // Passes the scaled flow and the current speed from mapValues to the two-argument
        // HistoryStorage update.
        HistoryStorage.getInstance(context).updateValues(maf, mapValues.get(VirtualData.SPEED.getObdKey()));
    }

    /**
     * New-scheme ids are "0#", then 1 if inverted or 2 otherwise, then the type code; min1 not
     * inverted gives "0#21" and currentAvg inverted gives "0#1-1". Other instances map their
     * store, speed, average and inversion flags onto fixed ids.
     */
    @Override
    public String getId() {
        if (isNewType) {
            return "0#" + (isInversion ? "1" : "2") + historyEconomyType.getType();
        } else {
            if (!isStore) {
                if (isNeedSpeed) {
                    if (isAvg)
                        return isInversion ? "0#04" : "0#03";
                    return isInversion ? "0#02" : "0#01";
                }
                return "0#06";
            } else {
                return isInversion ? "0#07" : "0#08";
            }
        }
    }
}
