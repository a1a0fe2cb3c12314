/*
 * Computes a virtual fuel or electric energy consumption reading from OBD responses. The
 * constructor chooses the inputs and stores them as keys in innerCommand. The inputs are speed,
 * then MAF, or the 010B/010C/010F estimate, or high-voltage volts and amps, plus 0104 when isSpark
 * is false. Each getResult call stores one response in mapValues through putValue. isReady then
 * waits until every input is present and runs recalcMaf, and getValue turns the values into the
 * metric and clears mapValues for the next cycle. Averaged readings accumulate through Storage
 * into EconomyType constants, which, like the static command fields, are shared by every instance.
 */
package com.selletra.pro.command.virtual;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportFuelEconomy extends DynamicBaseVirtual
{
    public static final String IS_ELECTRO = "isElectro";
    public static final String CURRENT_DISTANCE = "currentDistance";
    public static final String CURRENT_MAF = "currentMAF";
    public static final String CURRENT_TIME = "currentTime";

    public static final String TOTAL_MAF = "totalMAF";
    public static final String TOTAL_DISTANCE = "totalDistance";
    public static final String TOTAL_TIME = "totalTime";

    public static final String STOP_TIME = "stopTIME";
    public static final String STOP_MAF = "stopMAF";
    public static final String STOP_COUNTER = "stopCounter";

    public static final String OTHER_MAF = "otherMAF";
    public static final String OTHER_TIME = "otherTIME";

    public static final String ACCELERATION_MAF = "accelerationMAF";
    public static final String ACCELERATION_TIME = "accelerationTIME";

    public static final String STRING_LOGGER = "logger";

    /**
     * Return codes of isReady: NO_DATA means inputs are still missing, READY lets getValue run,
     * and DISTANCE_LIMITATION means speed is below 2 or the averaged distance is not above 100.
     */
    private final int NO_DATA = 0;
    private final int DISTANCE_LIMITATION = 2;
    private final int READY = 1;
    private final boolean isSpark;
    private final boolean haveMAF;
    private final boolean isAvg;
    /**
     * Inputs of the current cycle keyed by command id; recalcMaf also writes the derived MAF back
     * under the MAF key, and getValue clears the map after each READY result.
     */
    private HashMap<String, Double> mapValues = new HashMap<>();
    /**
     * Static, so shared by all instances; each constructor resets mafCmd and speedCmd to null,
     * while voltCmd and ampCmd are only overwritten when both high-voltage sources exist.
     */
    private static volatile IDynamicBaseCMD mafCmd;
    private static volatile IDynamicBaseCMD voltCmd;
    private static volatile IDynamicBaseCMD ampCmd;
    private static volatile IDynamicBaseCMD speedCmd;
    private boolean isInversion;
    private double result;
    private double resultMetric;
    private boolean isOBDStandard;
    private double volumetricEfficiency = 1.0;
    private boolean isNeedSpeed = true;
    private boolean isStore;

    /**
     * Matches the ids getId produces with isInversion set: new-type ids begin with "0#1", and the
     * legacy ones are "0#04", "0#02" and "0#07".
     */
    public static boolean isInversionById(@NonNull String id)
    {
        return id.startsWith("0#1") || id.equals("0#04") || id.equals("0#02") || id.equals("0#07");
    }

    /**
     * Example: ["010C","010D"] gives ".Commands=010C,010D", the marker isWayFileNameValid looks
     * for.
     */
    public static String getWayCommandsFooter(List<String> listCommands)
    {
        return String.format(".Commands=%s", TextUtils.join(",", listCommands));
    }

    public static boolean isWayFileNameValid(String name)
    {
        return name.contains(".Commands=");
    }

    public static void clearData(Context context)
    {
        Storage.getInstance(context).clearData();
    }

    public static String getEconomyNameFile(Context context)
    {
        return Storage.getInstance(context).getFileNameString();
    }

    /**
     * MAF and distance are divided by 3600 but time is not; summarizeMaf 7200 gives "MAF=2.0".
     */
    public static String getEconomyFileSuffix(double summarizeMaf, double distance, double timeCreation, boolean isElectro)
    {
        return String.format(".MAF=%s,Distance=%s,Time=%s,IsElectroCar=%s", summarizeMaf / 3600, distance / 3600, timeCreation, isElectro);
    }

    /**
     * calculateTime appears twice: raw in the prefix and divided by 1000 in the suffix, so 60000
     * ends as "Time=60.0".
     */
    public static String getEconomyFileFullName(double currentMaf, double currentDistance, double calculateTime, long dateCreation)
    {
        return String.format("%s %s.MAF=%s,Distance=%s,Time=%s", dateCreation, calculateTime, currentMaf, currentDistance, calculateTime / 1000);
    }

    public SupportFuelEconomy(String name, String desc, int limit, boolean haveMAF, boolean isSpark, boolean isInversion, boolean isAvg, double size, double volumetricEfficiency, boolean isUseMATRIXVoltage, boolean isNeedSpeed, boolean isNeedStore, Context context, int typeAprox)
    {
        super(name, desc, limit);
        isStore = isNeedStore;
        // No EconomyType has type 0, so the shorter constructors, which pass 0, leave economyType
        // null and isNewType false unless isAvg selects a legacy average below.
        economyType = EconomyType.getEnum(typeAprox);
        if (economyType != null) {
            isNewType = true;
            // Sets the flag on a shared enum constant, so it is seen by every other holder of the
            // same constant.
            economyType.setIsReverse(isInversion);
        }
        if (economyType == null && isAvg) {
            if (isNeedStore) {
                economyType = EconomyType.storedAvg;
            } else {
                economyType = EconomyType.currentAvg;
            }
        }
        isOBDStandard = "OBDII".equals(ConnectionContext.getConnectionContext().getProtocolType());
        this.context = context;
        // values above 100 are taken as cubic centimetres
        if (size > 100) {
            // Example: 1598 becomes 1.598, while 1.6 is kept as is.
            this.size = size / 1000.;
        } else {
            this.size = size;
        }
        // values above 1 are taken as percent
        if (volumetricEfficiency > 1) {
            // Example: 85 becomes 0.85.
            volumetricEfficiency /= 100.;
        }
        this.isNeedSpeed = isNeedSpeed;
        this.volumetricEfficiency = volumetricEfficiency;
        this.isSpark = isSpark;
        this.haveMAF = haveMAF;
        this.isAvg = isAvg;
        this.isInversion = isInversion;
        // Resetting these static fields affects every other instance, which reads them from the
        // same place.
        mafCmd = null;
        speedCmd = null;
        // The speed key goes into innerCommand so isReady waits for it; listCmdName gets either
        // the key itself or the sub-commands of the stored session command.
        if (isNeedSpeed) {
            String key = VirtualData.SPEED.getObdKey();
            speedCmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(key);
            innerCommand.add(key);
            if (speedCmd == null)
                listCmdName.add(key);
            else
                listCmdName.addAll(speedCmd.getCmdList());
        }
        // Input choice: both high-voltage sources take precedence even when haveMAF is true;
        // without MAF and without them, 010B, 010C and 010F feed the estimate in recalcMaf;
        // otherwise MAF is read directly.
        if (!haveMAF && (VirtualData.HV_AMPS.getData() == null || VirtualData.HV_VOLTS.getData() == null)) {
            listCmdName.add("010B");
            listCmdName.add("010C");
            listCmdName.add("010F");
            innerCommand.add("010B");
            innerCommand.add("010C");
            innerCommand.add("010F");
        } else if (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null) {
            String keyVolts = VirtualData.HV_VOLTS.getObdKey();
            String keyAmps = VirtualData.HV_AMPS.getObdKey();
            voltCmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(keyVolts);
            ampCmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(keyAmps);
            innerCommand.add(keyVolts);
            if (voltCmd == null)
                listCmdName.add(keyVolts);
            else
                listCmdName.addAll(voltCmd.getCmdList());
            innerCommand.add(keyAmps);
            if (ampCmd == null)
                listCmdName.add(keyAmps);
            else
                listCmdName.addAll(ampCmd.getCmdList());
        } else {
            String key = VirtualData.MAF.getObdKey();
            mafCmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(key);
            innerCommand.add(key);
            if (mafCmd == null)
                listCmdName.add(key);
            else
                listCmdName.addAll(mafCmd.getCmdList());
        }
        // With isSpark false, recalcMaf scales the MAF by 0104/100, so this input is also
        // required.
        if (!isSpark) {
            listCmdName.add("0104");
            innerCommand.add("0104");
        }
    }
    /**
     * Current, non-inverted, non-averaged, not stored, with typeAprox 0.
     */
    public SupportFuelEconomy(String name, String desc, int limit, boolean haveMAF, boolean isSpark, boolean isNeedSpeed, double size, double volumetricEfficiency, boolean isUseMATRIXVoltage, Context context) {
        this(name, desc, limit, haveMAF, isSpark, false, false, size, volumetricEfficiency, isUseMATRIXVoltage, isNeedSpeed, false, context, 0);
    }
    /**
     * Always requires speed; not stored, with typeAprox 0.
     */
    public SupportFuelEconomy(String name, String desc, int limit, boolean haveMAF, boolean isSpark, boolean isInversion, boolean isAvg, double size, double volumetricEfficiency, boolean isUseMATRIXVoltage, Context context) {
        this(name, desc, limit, haveMAF, isSpark, isInversion, isAvg, size, volumetricEfficiency, isUseMATRIXVoltage, true, false, context, 0);
    }

    /**
     * Not stored, with typeAprox 0.
     */
    public SupportFuelEconomy(String name, String desc, int limit, boolean haveMAF, boolean isSpark, boolean isInversion, boolean isAvg, double size, double volumetricEfficiency, boolean isUseMATRIXVoltage, boolean isNeedSpeed, Context context) {
        this(name, desc, limit, haveMAF, isSpark, isInversion, isAvg, size, volumetricEfficiency, isUseMATRIXVoltage, isNeedSpeed, false, context, 0);
    }

    /**
     * Null for plain current readings; otherwise names the shared accumulator that getValue and
     * getResultForHistory read, and whose bundle is attached as additionalInfo.
     */
    private EconomyType economyType;
    private boolean isNewType;
    private double size;
    private Context context;
    /**
     * Keys isReady requires in mapValues; unlike listCmdName it holds the speed, volts, amps and
     * MAF keys rather than the sub-commands they expand to.
     */
    private ArrayList<String> innerCommand = new ArrayList<>();

    public boolean isStore()
    {
        return isStore;
    }

    @Override
    public boolean isSupported()
    {
        // The windowed types min1, min5, min30 and sec30 report unsupported; sec10, logger, both
        // averages and a null type are supported.
        return economyType == null || (economyType != EconomyType.min1 && economyType != EconomyType.min5 && economyType != EconomyType.min30 && economyType != EconomyType.sec30);
    }

    @Override
    public OBDResponse getResult(OBDResponse response)
    {
        OBDResponse answer = null;
        putValue(response);
        switch (isReady()) {
            case READY:
                answer = getValue();
                break;
            case DISTANCE_LIMITATION:
                // The placeholder answer has numeric 0 marked not ready, and a string result from
                // the distance_limitation resource.
                answer = new OBDResponse();
                answer.setCmd(getId());
                answer.setNumericResult(0.0);
                answer.setNumericReady(false);
                answer.setDoubleFormatter("0.0");
                answer.setDoubleFormatterConstLen("0.0");
                // Raw transport holds the inputs collected so far, captured before any clearing
                // below.
                answer.setRawValueTransport(mapValues.toString());
                // Current readings keep their values, so the next speed response can overwrite the
                // low speed and complete the set.
                if (isAvg) {
                    mapValues.clear();
                }
                answer.unitDesc = getUnit();
                answer.nameDesc = getDesc();
                if (economyType != null) {
                    answer.additionalInfo = Storage.getInstance(context).getBundle(economyType);
                }
                answer.setStringResult(context.getString(R.string.distance_limitation));
                break;
            case NO_DATA:
            default:
        }
        return answer;
    }

    private int isReady()
    {
        // The speed test runs before the completeness test, so a speed of 1.5 reports a distance
        // limitation even while other inputs are still missing.
        boolean isReady = true;
        // vehicle is almost standing: report distance limitation
        if (isNeedSpeed && !isAvg && !isInversion && mapValues.containsKey(VirtualData.SPEED.getObdKey())) {
            double speed = mapValues.get(VirtualData.SPEED.getObdKey());
            if (speed < 2) {
                return DISTANCE_LIMITATION;
            }
        }

        // Every required key must be present; a single missing one yields NO_DATA.
        for (String item : innerCommand) {
            isReady &= mapValues.containsKey(item);
        }

        if (!isReady) {
            return NO_DATA;
        }
        // recalcMaf unboxes the map entries, so it only runs once all inputs are present; for
        // averages it also adds to Storage before the distance check.
        recalcMaf();
        // The check uses storedAvg or currentAvg according to isStore, even when a new-type
        // economyType was chosen.
        if (isAvg) {
            if (isStore)
                isReady &= EconomyType.storedAvg.getDistance() > 100;
            else
                isReady &= EconomyType.currentAvg.getDistance() > 100;
            if (!isReady) {
                return DISTANCE_LIMITATION;
            }
        }

        return READY;
    }

    @Override
    public double getMaxValue()
    {
        return 25;
    }

    @Override
    public double getMinValue()
    {
        return 0;
    }

    /**
     * Works from the given maf and speed without touching mapValues. Example with speed needed:
     * maf 2 and speed 50 give 3600*2/50*6.802721088435375/730, about 1.342.
     */
    public double getResultForHistory(double maf, double currentSpeed, long calculateTime)
    {
        if (isAvg) {
            Storage.getInstance(context).updateValues(maf, currentSpeed, calculateTime, true);
        }
        if (isAvg) {
            // economyType is never null here, because the constructor assigns an average type
            // whenever isAvg is set; the distance must exceed 5 or the result is 0.
            if (economyType.getDistance() > 5) {
                resultMetric = 3600 * (economyType.getMAF() / economyType.getDistance()) * 0.009318796011555308;
            } else {
                resultMetric = 0;
            }
        } else if (isNeedSpeed) {
            if (currentSpeed > 3) {
                resultMetric = 3600 * maf / currentSpeed * 6.802721088435375 / 730;
            } else {
                resultMetric = 0;
            }
        } else {
            resultMetric = 36 * maf * 0.009318796011555308;
        }
        // Inversion maps 8 to 12.5; metrics at or below 1 become 0 here, unlike getValue, which
        // only zeroes exactly 0.
        if (isInversion) {
            if (resultMetric > 1) {
                resultMetric = 100. / resultMetric;
                result = 100. / result;
            } else {
                resultMetric = 0;
                result = 0;
            }
        }
        return resultMetric;
    }

    private OBDResponse getValue()
    {
        OBDResponse answer = new OBDResponse();
        answer.setCmd(getId());
        // A volts entry selects the electric formulas. Example for a current reading with speed:
        // 400 V and 50 A at speed 80 give 400*50/1000/80*100 = 25.
        if (mapValues.get(VirtualData.HV_VOLTS.getObdKey()) != null) {
            if (isAvg) {
                resultMetric = economyType.getMAF() / economyType.getDistance() * 100;
            } else if (isNeedSpeed) {
                resultMetric = mapValues.get(VirtualData.HV_VOLTS.getObdKey()) * mapValues.get(VirtualData.HV_AMPS.getObdKey()) / 1000 / mapValues.get(VirtualData.SPEED.getObdKey()) * 100;
            } else {
                resultMetric = mapValues.get(VirtualData.HV_VOLTS.getObdKey()) * mapValues.get(VirtualData.HV_AMPS.getObdKey()) / 1000;
            }
        } else if (isAvg) {
            // Divides by the accumulated distance, which isReady has already required to exceed
            // 100 in the storedAvg or currentAvg constant.
            resultMetric = 3600 * (economyType.getMAF() / economyType.getDistance()) * 0.009318796011555308;
        } else if (isNeedSpeed) {
            // Uses the MAF value that recalcMaf stored, which already includes the 0104 load
            // factor.
            resultMetric = 3600 * (mapValues.get(VirtualData.MAF.getObdKey()) / mapValues.get(VirtualData.SPEED.getObdKey())) * 6.802721088435375 / 730;
        } else {
            resultMetric = 36 * mapValues.get(VirtualData.MAF.getObdKey()) * 0.009318796011555308;
        }
        if (isInversion) {
            // A zero metric is reported as 0 rather than inverted, which avoids a division by
            // zero.
            if (resultMetric != 0) {
                resultMetric = 100. / resultMetric;
                result = 100. / result;
            } else {
                resultMetric = 0;
                result = 0;
            }
        }
        if (isNeedSpeed && !isAvg && !isInversion && mapValues.containsKey(VirtualData.SPEED.getObdKey())) {
            double speed = mapValues.get(VirtualData.SPEED.getObdKey());
            if (speed < 1) {
                resultMetric = 0;
                result = 0;
            }
        }
        // Clearing mapValues starts the next collection cycle; the raw transport is captured
        // first.
        String rawValues = mapValues.toString();
        mapValues.clear();
        // Mode "5" replaces the metric with 5 + 5*sin(t/3000), which moves between 0 and 10 with a
        // period of about 18.8 seconds.
        if ("5".equals(ConnectionContext.getConnectionContext().getMode())) {
            resultMetric = 5 + 5 * Math.sin(System.currentTimeMillis() / 3000.0);
        }
        answer.setNumericResult(resultMetric);
        answer.setDoubleFormatter("###.#");
        answer.setDoubleFormatterConstLen("000.0");
        answer.setRawValueTransport(rawValues);
        answer.unitDesc = getUnit();
        answer.nameDesc = getDesc();
        if (economyType != null) {
            answer.additionalInfo = Storage.getInstance(context).getBundle(economyType);
        }
        return answer;
    }

    private boolean isElectroCar()
    {
        return VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null;
    }

    /**
     * Produces one consumption input per cycle. Estimate example: 010B 40, 010C 2000, 010F 25
     * gives 80000/298 = 268.46; with size 1.6, efficiency 0.85 and the factor 0.029 that is about
     * 10.59. The int cast truncates only the denominator.
     */
    private void recalcMaf()
    {
        double resultMAF = 0;
        if (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null) {
            double volts = mapValues.get(VirtualData.HV_VOLTS.getObdKey());
            resultMAF = mapValues.get(VirtualData.HV_AMPS.getObdKey()) * volts / 1000;
        } else if (haveMAF) {
            resultMAF = mapValues.get(VirtualData.MAF.getObdKey());
        } else {
            resultMAF = mapValues.get("010B") * mapValues.get("010C") / ((int) (mapValues.get("010F") + 273)) * size * volumetricEfficiency * 0.029;
        }
        // Example: a 0104 value of 50 halves the MAF; with isSpark true the factor is 1.
        double load = isSpark ? 1 : mapValues.get("0104") / 100;
        mapValues.put(VirtualData.MAF.getObdKey(), resultMAF * load);
        if (isAvg) {
            updateAVGValues(resultMAF * load);
        }
    }

    private void updateAVGValues(Double resultMAF)
    {
        // Passes the load-scaled MAF together with the speed taken from the same cycle.
        Storage.getInstance(context).updateValues(resultMAF, mapValues.get(VirtualData.SPEED.getObdKey()));
    }

    /**
     * When custom MAF or speed sources are configured, responses whose command is a substring of a
     * source's OBD key are decoded by that source. The high-voltage checks sit inside the same
     * condition, so they only run when one of those two sources exists. Any other response is
     * stored only when its numeric result is ready.
     */
    private void putValue(OBDResponse response)
    {
        boolean isCustom = false;
        if (VirtualData.MAF.getData() != null || VirtualData.SPEED.getData() != null) {
            if (VirtualData.MAF.getObdKey().contains(response.getCmd()) && VirtualData.MAF.getData() != null) {
                response.setNumericReady(true);
                mapValues.put(response.getCmd(), VirtualData.MAF.getData().getResult(response).getNumericResult());
                isCustom = true;
            }
            if (VirtualData.SPEED.getObdKey().contains(response.getCmd()) && VirtualData.SPEED.getData() != null) {
                response.setNumericReady(true);
                // A decoded speed of 255 is dropped, so the speed key stays missing or keeps its
                // previous value.
                if (VirtualData.SPEED.getData().getResult(response).getNumericResult() != 255)
                    mapValues.put(response.getCmd(), VirtualData.SPEED.getData().getResult(response).getNumericResult());
                isCustom = true;
            }
            if (VirtualData.HV_AMPS.getObdKey().contains(response.getCmd()) && VirtualData.HV_AMPS.getData() != null) {
                response.setNumericReady(true);
                mapValues.put(response.getCmd(), VirtualData.HV_AMPS.getData().getResult(response).getNumericResult());
                isCustom = true;
            }
            if (VirtualData.HV_VOLTS.getObdKey().contains(response.getCmd()) && VirtualData.HV_VOLTS.getData() != null) {
                response.setNumericReady(true);
                mapValues.put(response.getCmd(), VirtualData.HV_VOLTS.getData().getResult(response).getNumericResult());
                isCustom = true;
            }
        }
        if (response.isNumericReady() && !isCustom) {
            double value;
            value = response.getNumericResult();
            mapValues.put(response.getCmd(), value);
        }
    }

    @Override
    public String getId()
    {
        // New types give "0#", then "1" when inverted or "2" otherwise, then the type, so sec10
        // gives "0#24" and inverted storedAvg gives "0#1-2". Legacy ids are 03/04 for speed
        // averages, 01/02 for speed readings, 06 without speed, and 08/07 when stored.
        return isNewType ? String.format("0#%s%s", isInversion ? "1" : "2", economyType.getType()) : !isStore ? (isNeedSpeed ? (isAvg ? (!isInversion ? "0#03" : "0#04") : (!isInversion ? "0#01" : "0#02")) : "0#06") : (!isInversion ? "0#08" : "0#07");
    }

    /**
     * The constants carry mutable accumulators, so every SupportFuelEconomy instance and Storage
     * using the same constant share its distance, MAF and time.
     */
    public enum EconomyType
    {
        logger(-10, R.string.logger, -1),
        storedAvg(-2, R.string.eco_total, -1),
        currentAvg(-1, R.string.eco_current_avg, -1),
        min1(1, R.string.eco_min1, 60),
        min5(2, R.string.eco_min5, 60 * 5),
        min30(3, R.string.eco_min30, 60 * 30),
        sec10(4, R.string.eco_sec10, 10),
        sec30(5, R.string.eco_sec30, 30);

        private final int type;
        /**
         * A window length in the time units passed to addValues; -1 selects plain summing.
         */
        private final double aprTime;
        boolean isElectroCAr;
        @StringRes
        private final int name;
        double distance = 0;
        double MAF = 0;
        double time = 0;
        private boolean isReverse = false;

        EconomyType(int type, @StringRes int name, double aprTime)
        {
            this.type = type;
            this.aprTime = aprTime;
            this.name = name;
        }

        /**
         * Linear search over all constants; returns null when none matches, for example for 0.
         */
        public static EconomyType getEnum(int type)
        {
            for (EconomyType item : values()) {
                if (item.getType() == type) {
                    return item;
                }
            }
            return null;
        }

        public boolean isElectroCAr()
        {
            return isElectroCAr;
        }

        public void setElectroCAr(boolean electroCAr)
        {
            isElectroCAr = electroCAr;
        }

        public double getDistance()
        {
            return distance;
        }

        public double getMAF()
        {
            return MAF;
        }

        public double getTime()
        {
            return time;
        }

        public void setIsReverse(boolean isReverse)
        {
            this.isReverse = isReverse;
        }

        /**
         * Example for a window of 10: with stored time 8 and MAF 2, adding time 4 with MAF 5 makes
         * time 12 and the divider 10, so MAF = (2*6 + 5*4)/10 = 3.2. Before the window fills, the
         * divider is the elapsed time, so the first sample is taken whole. Time keeps growing past
         * the window.
         */
        public void addValues(double distanceValue, double mafValue, double time)
        {
            // without an approximation window values are summed up
            if (aprTime <= 0) {
                distance += distanceValue;
                MAF += mafValue;
                this.time += time;
                return;
            }
            // otherwise a moving average over at most aprTime is kept
            this.time = this.time + time;
            double needDivider = aprTime > this.time ? this.time : aprTime;
            MAF = ((MAF * (needDivider - time)) + (mafValue * time)) / needDivider;
            distance = ((distance * (needDivider - time)) + (distanceValue * time)) / needDivider;
        }

        public void clearValues()
        {
            distance = 0;
            MAF = 0;
            time = 0;
            // Re-reads the electric flag from CarUtils on every reset.
            isElectroCAr = CarUtils.isElectroCar();
        }

        public int getType()
        {
            return type;
        }

        public String getName()
        {
            // Resolves the resource through the application context on each call rather than
            // caching the text.
            return OBDCardoctorApplication.context.get().getResources().getString(name);
        }
    }
}
