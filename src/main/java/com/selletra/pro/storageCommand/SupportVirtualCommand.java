/*
 * Builds the catalogue of derived (virtual) readings that are offered for the connected vehicle.
 * These are fuel economy and consumption entries, oxygen-sensor sub-values, volumetric efficiency
 * and, outside GPS mode, the adapter voltage. The main constructor reads a boolean support array,
 * user preferences, the stored car and live VirtualData values. From these it derives
 * displacement, efficiency, ignition type, units and support flags, then hands them to fillFuel or
 * fillFuelMock before adding the oxygen-sensor entries. Every entry goes into an ordered list and
 * into a map keyed by its id; both are filled only during construction and are read by the lookup
 * methods until clearAll empties them.
 */
package com.selletra.pro.storageCommand;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.O211;
import com.selletra.pro.command.O212;
import com.selletra.pro.command.O213;
import com.selletra.pro.command.O214;
import com.selletra.pro.command.O221;
import com.selletra.pro.command.O222;
import com.selletra.pro.command.O223;
import com.selletra.pro.command.O224;
import com.selletra.pro.command.O2CS1;
import com.selletra.pro.command.O2CS2;
import com.selletra.pro.command.O2CS3;
import com.selletra.pro.command.O2CS4;
import com.selletra.pro.command.O2CS5;
import com.selletra.pro.command.O2CS6;
import com.selletra.pro.command.O2CS7;
import com.selletra.pro.command.O2CS8;
import com.selletra.pro.command.O2S1;
import com.selletra.pro.command.O2S2;
import com.selletra.pro.command.O2S3;
import com.selletra.pro.command.O2S4;
import com.selletra.pro.command.O2S5;
import com.selletra.pro.command.O2S6;
import com.selletra.pro.command.O2S7;
import com.selletra.pro.command.O2S8;
import com.selletra.pro.command.virtual.HistorySupportFuelEconomy;
import com.selletra.pro.command.virtual.SupportAT;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.command.virtual.SupportMultipleAnswers;
import com.selletra.pro.command.virtual.SupportVolumetricEfficiency;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportVirtualCommand implements ISupportListCommand {
    /**
     * Insertion-ordered list of the built entries: fuel entries (plus volumetric efficiency when
     * added) first, then the oxygen-sensor pairs, then the optional ATRV entry.
     */
    private ArrayList<IDynamicBaseCMD> supportVirtualComand = new ArrayList<>();

    /**
     * Id-to-entry index copied from the list at the end of the full constructor. Because
     * HashMap.put replaces on a repeated key, an entry whose id repeats an earlier one replaces it
     * here, while both stay in the list.
     */
    private HashMap<String, IDynamicBaseCMD> supportVirtualCommandMap = new HashMap<>();
    /**
     * Shared-preferences key. When it is true, the MAF flag from the support array is discarded,
     * but live MAF data can still turn the flag back on later in the constructor.
     */
    private final static String FORCE_IMAP_KEY = "force_imap";

    /**
     * Leaves both collections empty, so getList() returns an empty list and getBase() returns null
     * for any id.
     */
    public SupportVirtualCommand() {
        super();
    }

    /**
     * pids is a per-slot support table, and ctx supplies preferences, resources and the stored
     * car. forceSetFuelPids selects history-based fuel entries that are all marked supported.
     * Indices up to 59 are read, so the array is padded or created first. Step order matters: the
     * fill methods mark every entry already in the list, so they must run while the list is empty.
     */
    public SupportVirtualCommand(boolean[] pids, Context ctx, boolean forceSetFuelPids) {
        super();

        // Arrays shorter than 60 are copied into a 255-slot array whose tail is false, so reads up
        // to index 59 stay in bounds. For example, a 32-entry array keeps its values at 0..31 and
        // reports 32..254 as unsupported. Arrays of length 60 or more are used as given.
        if (pids != null && pids.length < 60) {
            boolean[] pidsTemp = new boolean[0xFF];
            for (int i = 0; i < pids.length; i++) {
                pidsTemp[i] = pids[i];
            }
            pids = pidsTemp;
        }

        // With no support data every slot is false, unless forceSetFuelPids is set; then all 255
        // slots become true. A non-null array is never forced true, even with the flag.
        if (pids == null) {
            pids = new boolean[0xFF];
            if (forceSetFuelPids) {
                for (int i = 0; i < pids.length; i++) {
                    pids[i] = true;
                }
            }
        }
        supportVirtualComand = new ArrayList<>();
        supportVirtualCommandMap = new HashMap<>();
        // The car or its engine can be null. The ignition type then keeps the preference-based
        // value, and displacement and efficiency stay zero until they are defaulted below.
        Car car = CarUtils.getUserCar(ctx);
        double engine = 0;
        double efficiency = 0;
        boolean isSPARK;
        // The isCompression preference only sets the starting value. Spark ignition is assumed
        // unless that preference is true, and an engine record below overrides it.
        if (!PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("isCompression", false)) {
            isSPARK = true;
        } else {
            isSPARK = false;
        }
        if (car != null) {
            efficiency = car.getEfficiency();
            // A stored engine wins over the preference. A user who set isCompression but stored a
            // non-diesel engine still gets spark-ignition calculations, and the engine's
            // displacement replaces the zero default.
            if (car.getEngine() != null) {
                engine = car.getEngine().getDisplacement();
                // FUEL_TYPE_DIESEL means a compression-ignition engine
                if (car.getEngine().getFuelType() != Engine.FUEL_TYPE_DIESEL) {
                    isSPARK = true;
                } else {
                    isSPARK = false;
                }
            }
        }
        // engine vol
        if (engine == 0) {
            // Zero stands for unknown: a missing car, a missing engine or a stored displacement of
            // 0 all end up as 2. This value feeds every fuel entry and the volumetric-efficiency
            // entry.
            engine = 2;
        }
        // efficiency
        if (efficiency == 0) {
            // An efficiency of 0, including the no-car case, becomes 80 before it is passed to the
            // fuel entries.
            efficiency = 80;
        }
        // UNITS is 1 only when the units preference equals the second entry of R.array.units. A
        // missing preference defaults to the first entry and gives 0. The 0 branch picks the
        // Imperial label strings below and 1 picks the Metric ones.
        int UNITS;
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getString("units", ctx.getResources().getStringArray(R.array.units)[0]).equals(ctx.getResources().getStringArray(R.array.units)[1])) {
            UNITS = 1;
        } else {
            UNITS = 0;
        }
        // MAF sensor support
        boolean identifiseFlowMaf = pids[16];
        // With force_imap set, the array's slot 16 is ignored, so the support test on the next
        // line can only pass through the four-slot path.
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(FORCE_IMAP_KEY, false)) {
            identifiseFlowMaf = false;
        }
        // Support needs either all of slots 15, 13, 12 and 11, or the MAF flag, and the next line
        // also demands slot 13 in both cases. Example: MAF true with slot 13 false gives (false ||
        // true) && false = false. Slots 11, 12, 13 and 15 true with MAF false gives true.
        boolean isSupported = (pids[15] && pids[13] && pids[12] && pids[11]) || identifiseFlowMaf;
        isSupported = isSupported && pids[13]; // все что имеет отношение к всасыванию

        // Labels follow UNITS as it stands at this point: 0 selects the Imperial strings and 1 the
        // Metric strings.
        String nameTotalEconomy = UNITS == 0 ? ctx.getString(R.string.ImperialFuelEconomy) : ctx.getString(R.string.MetricFuelEconomy);
        String nameTotalEconomyInv = UNITS == 0 ? ctx.getString(R.string.ImperialFuelEconomyInv) : ctx.getString(R.string.MetricFuelEconomyInv);
        String nameConsumption = UNITS == 0 ? ctx.getString(R.string.Imperialconsumption) : ctx.getString(R.string.Metricconsumption);

        // When both the high-voltage current and voltage readings are already present, the Wat
        // label set is used instead, still chosen by the current UNITS. Only afterwards is UNITS
        // forced to 1 and support forced on. The forced UNITS reaches every entry built after this
        // point, including the oxygen-sensor and ATRV entries.
        if (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null) {
            nameTotalEconomy = UNITS == 0 ? ctx.getString(R.string.WatImperialFuelEconomy) : ctx.getString(R.string.WatMetricFuelEconomy);
            nameTotalEconomyInv = UNITS == 0 ? ctx.getString(R.string.WatImperialFuelEconomyInv) : ctx.getString(R.string.WatMetricFuelEconomyInv);
            nameConsumption = UNITS == 0 ? ctx.getString(R.string.WatImperialconsumption) : ctx.getString(R.string.WatMetricconsumption);
            UNITS = 1;
            isSupported = true;
        }
        // Only a false flag is re-evaluated. Live MAF data, or both high-voltage readings, set it
        // true, which can override force_imap. isSupported was already computed above, so this
        // change only alters the flag handed to the fuel entries.
        if (!identifiseFlowMaf) {
            if (VirtualData.MAF.getData() != null || (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null)) {
                identifiseFlowMaf = true;
            } else {
                identifiseFlowMaf = false;
            }
        }





        // The mock path builds history-based fuel entries and marks them all supported, whatever
        // isSupported says. The normal path builds live fuel entries and applies isSupported to
        // them.
        if (forceSetFuelPids) {
            fillFuelMock(ctx, identifiseFlowMaf, nameTotalEconomy, nameTotalEconomyInv, nameConsumption, UNITS, isSPARK, engine, efficiency, isSupported, pids);
        } else {
            fillFuel(ctx, identifiseFlowMaf, nameTotalEconomy, nameTotalEconomyInv, nameConsumption, UNITS, isSPARK, engine, efficiency, isSupported, pids);
        }
        // Each sensor command type is added twice, with the fifth argument 0 and then 1, and both
        // entries share one support slot. This block pairs a 0 to 1.275 volt entry with a -100 to
        // 100 percent entry; the B1 labels use slots 20 to 23.
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S1V), ctx.getString(R.string.volt), UNITS, new O211(), 0, 0, 1.275).setSupported(pids[20]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S1P), ctx.getString(R.string.percent), UNITS, new O211(), 1, -100, 100).setSupported(pids[20]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S2V), ctx.getString(R.string.volt), UNITS, new O212(), 0, 0, 1.275).setSupported(pids[21]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S2P), ctx.getString(R.string.percent), UNITS, new O212(), 1, -100, 100).setSupported(pids[21]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S3V), ctx.getString(R.string.volt), UNITS, new O213(), 0, 0, 1.275).setSupported(pids[22]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S3P), ctx.getString(R.string.percent), UNITS, new O213(), 1, -100, 100).setSupported(pids[22]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S4V), ctx.getString(R.string.volt), UNITS, new O214(), 0, 0, 1.275).setSupported(pids[23]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B1S4P), ctx.getString(R.string.percent), UNITS, new O214(), 1, -100, 100).setSupported(pids[23]));

        // The B2 labels repeat the same pairs on the O221 to O224 commands with slots 24 to 27.
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S1V), ctx.getString(R.string.volt), UNITS, new O221(), 0, 0, 1.275).setSupported(pids[24]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S1P), ctx.getString(R.string.percent), UNITS, new O221(), 1, -100, 100).setSupported(pids[24]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S2V), ctx.getString(R.string.volt), UNITS, new O222(), 0, 0, 1.275).setSupported(pids[25]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S2P), ctx.getString(R.string.percent), UNITS, new O222(), 1, -100, 100).setSupported(pids[25]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S3V), ctx.getString(R.string.volt), UNITS, new O223(), 0, 0, 1.275).setSupported(pids[26]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S3P), ctx.getString(R.string.percent), UNITS, new O223(), 1, -100, 100).setSupported(pids[26]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S4V), ctx.getString(R.string.volt), UNITS, new O224(), 0, 0, 1.275).setSupported(pids[27]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.B2S4P), ctx.getString(R.string.percent), UNITS, new O224(), 1, -100, 100).setSupported(pids[27]));

        // The O2S1 to O2S8 commands use slots 36 to 43. Each pairs an entry ranged 0 to 2 with no
        // unit against a volt entry ranged 0 to 8.
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S1_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S1(), 0, 0, 2).setSupported(pids[36]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S1_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S1(), 1, 0, 8).setSupported(pids[36]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S2_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S2(), 0, 0, 2).setSupported(pids[37]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S2_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S2(), 1, 0, 8).setSupported(pids[37]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S3_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S3(), 0, 0, 2).setSupported(pids[38]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S3_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S3(), 1, 0, 8).setSupported(pids[38]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S4_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S4(), 0, 0, 2).setSupported(pids[39]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S4_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S4(), 1, 0, 8).setSupported(pids[39]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S5_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S5(), 0, 0, 2).setSupported(pids[40]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S5_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S5(), 1, 0, 8).setSupported(pids[40]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S6_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S6(), 0, 0, 2).setSupported(pids[41]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S6_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S6(), 1, 0, 8).setSupported(pids[41]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S7_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S7(), 0, 0, 2).setSupported(pids[42]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S7_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S7(), 1, 0, 8).setSupported(pids[42]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S8_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2S8(), 0, 0, 2).setSupported(pids[43]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S8_WR_lambdaV), ctx.getString(R.string.volt), UNITS, new O2S8(), 1, 0, 8).setSupported(pids[43]));

        // The O2CS1 to O2CS8 commands use slots 52 to 59 and reuse the O2Sx ratio label strings,
        // pairing them with mAmperage entries ranged -128 to 128. Slot 59 is the highest index
        // read anywhere, which sets the 60-length threshold for padding above.
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S1_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS1(), 0, 0, 2).setSupported(pids[52]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S1_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS1(), 1, -128, 128).setSupported(pids[52]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S2_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS2(), 0, 0, 2).setSupported(pids[53]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S2_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS2(), 1, -128, 128).setSupported(pids[53]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S3_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS3(), 0, 0, 2).setSupported(pids[54]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S3_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS3(), 1, -128, 128).setSupported(pids[54]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S4_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS4(), 0, 0, 2).setSupported(pids[55]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S4_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS4(), 1, -128, 128).setSupported(pids[55]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S5_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS5(), 0, 0, 2).setSupported(pids[56]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S5_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS5(), 1, -128, 128).setSupported(pids[56]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S6_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS6(), 0, 0, 2).setSupported(pids[57]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S6_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS6(), 1, -128, 128).setSupported(pids[57]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S7_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS7(), 0, 0, 2).setSupported(pids[58]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S7_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS7(), 1, -128, 128).setSupported(pids[58]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S8_WR_lambdaRatio), ctx.getString(R.string.not_applicable), UNITS, new O2CS8(), 0, 0, 2).setSupported(pids[59]));
        supportVirtualComand.add(new SupportMultipleAnswers(ctx.getString(R.string.O2S8_WR_lambdaI), ctx.getString(R.string.mAmperage), UNITS, new O2CS8(), 1, -128, 128).setSupported(pids[59]));

        // ATRV is added in every connection mode except GPS_MODE, and it is always marked supported.
        if (!(ConnectionContext.GPS_MODE.equals(ConnectionContext.getConnectionContext().getMode()))) {
            // The connection mode is read once, here, so a later mode change does not add or
            // remove this entry.
            supportVirtualComand.add(new SupportAT(ctx.getString(R.string.ATRV), ctx.getString(R.string.volt), UNITS, new Base("ATRV")).setSupported(true));
        }
        // The map is built last so it covers every entry above, including those from the fill
        // methods. getBase, contains and the filtered getList all rely on it.
        for (IDynamicBaseCMD cmd : supportVirtualComand) {
            supportVirtualCommandMap.put(cmd.getId(), cmd);
        }
    }

    /**
     * Normal live form with forceSetFuelPids false, so fillFuel runs and a null array means no
     * slot is supported.
     */
    public SupportVirtualCommand(boolean[] pids, Context ctx) {
        this(pids, ctx, false);
    }

    /**
     * Adds the live fuel entries and applies isSupported to them. When getVariantsEnum() returns
     * HAYNES, only the two Inversion-labelled entries and the consumption entry are added, with no
     * volumetric-efficiency entry. Otherwise 18 fuel entries are added, plus that entry.
     */
    private void fillFuel(final Context ctx, final Boolean isHaveMaf, String nameTotalEconomy, String nameTotalEconomyInv, String nameConsumption, final int UNITS, final boolean isSPARK, final double engine, final double efficiency, boolean isSupported, boolean[] pids) {
        // Fixed false, so every fuel entry from this method is built with the same gallon setting.
        final boolean isUKGallons = false;
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            // Across the four plain, Avg, Inversion and AvgInversion entries, the two booleans
            // after isSPARK run false/false, false/true, true/false and true/true. The economy
            // label set goes with the first pair and the inverse label set with the second.
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomy), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, false, engine, efficiency, isUKGallons, ctx));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, ctx));
        }
        supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, false, engine, efficiency, isUKGallons, ctx));
        supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, ctx));
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            // The longer constructor form adds two true flags, the application context and a type
            // code. The code is 0 for the two Total entries and the EconomyType type for each
            // windowed average, whose name is appended so each window gets its own label. The
            // logger window has no inverse entry.
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyTotal), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), 0));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyTotalInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), 0));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min1.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min1.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min1.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min1.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min5.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min5.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min5.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min5.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min30.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min30.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min30.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min30.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.sec30.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec30.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.sec30.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec30.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.sec10.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec10.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.sec10.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec10.getType()));
            supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.logger.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, isUKGallons, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.logger.getType()));
        }
        // Consumption uses the shorter form with 1.0 in place of displacement and efficiency, and
        // it is added in every variant.
        supportVirtualComand.add(new SupportFuelEconomy(ctx.getString(R.string.SupportFEconsumption), nameConsumption, UNITS, isHaveMaf, isSPARK, false, 1.0, 1.0, isUKGallons, ctx));


        // The loop covers the whole list, which holds only the fuel entries here because the
        // constructor calls this method before adding anything else. Entries added earlier would
        // have their support flags overwritten with isSupported.
        for (IDynamicBaseCMD cmd : supportVirtualComand) {
            cmd.setSupported(isSupported);
        }

        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES) {
            // Added after the loop so it keeps its own flag, which needs slots 15, 13, 12, 11 and
            // 16 from the raw array. Neither force_imap nor live MAF data affects it, and it
            // receives the defaulted displacement.
            supportVirtualComand.add(new SupportVolumetricEfficiency(ctx.getString(R.string.volumetricEfficiency), "%", UNITS, engine).setSupported(pids[15] && pids[13] && pids[12] && pids[11] && pids[16]));
        }
    }

    /**
     * History-based counterpart used when forceSetFuelPids is set. The same 18 labels are added in
     * every variant and all are marked supported. The volumetric-efficiency entry is added only
     * when its five slots are true, so a null array forced all true always gets it.
     */
    private void fillFuelMock(final Context ctx, final Boolean isHaveMaf, String nameTotalEconomy, String nameTotalEconomyInv, String nameConsumption, final int UNITS, final boolean isSPARK, final double engine, final double efficiency, boolean isSupported, boolean[] pids) {
        // For these first four entries, the two flags after efficiency are true and false, and the
        // type code is 0. The entries that follow use true and true with the application context.
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomy), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, false, engine, efficiency, true, false, ctx, 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, false, ctx, 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, false, engine, efficiency, true, false, ctx, 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, false, ctx, 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyTotal), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyTotalInversion), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), 0));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min1.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min1.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min1.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min1.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min5.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min5.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min5.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min5.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.min30.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min30.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.min30.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.min30.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.sec30.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec30.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.sec30.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec30.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.sec10.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec10.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvgInversion) + SupportFuelEconomy.EconomyType.sec10.getName(), nameTotalEconomyInv, UNITS, isHaveMaf, isSPARK, true, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.sec10.getType()));
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFuelEconomyAvg) + SupportFuelEconomy.EconomyType.logger.getName(), nameTotalEconomy, UNITS, isHaveMaf, isSPARK, false, true, engine, efficiency, true, true, ctx.getApplicationContext(), SupportFuelEconomy.EconomyType.logger.getType()));
        // Consumption again gets 1.0 in place of displacement and efficiency. Unlike the other
        // mock entries, both flags after those values are false.
        supportVirtualComand.add(new HistorySupportFuelEconomy(ctx.getString(R.string.SupportFEconsumption), nameConsumption, UNITS, isHaveMaf, isSPARK, false, false, 1.0, 1.0, false, false, ctx, 0));

        // Marks every fuel entry supported. Like fillFuel, this relies on the list holding only
        // these entries at this point.
        for (IDynamicBaseCMD cmd : supportVirtualComand) {
            cmd.setSupported(true);
        }
        // There is no setSupported call here, so this entry keeps whatever support flag its own
        // constructor gives it.
        if ((pids[15] && pids[13] && pids[12] && pids[11] && pids[16])) {
            supportVirtualComand.add(new SupportVolumetricEfficiency(ctx.getString(R.string.volumetricEfficiency), "%", UNITS, engine));
        }
    }

    @Override
    public ArrayList<IDynamicBaseCMD> getList() {
        // Returns the internal list itself, not a copy. Changes made by callers alter what this
        // object holds, while the map is not updated to match.
        return supportVirtualComand;
    }

    @Override
    public IDynamicBaseCMD getBase(String s) {
        // Looks up by entry id. An unknown id yields null, as HashMap.get does.
        return supportVirtualCommandMap.get(s);
    }

    public boolean contains(String cmd) {
        // Checks the map only, so it reflects ids registered at construction and returns false for
        // every id after clearAll.
        return supportVirtualCommandMap.containsKey(cmd);
    }

    @Override
    public OBDCardoctorApplication.TypeCmd getType() {
        return OBDCardoctorApplication.TypeCmd.VirtualCmd;
    }

    @Override
    public ArrayList<IDynamicBaseCMD> getList(List<String> listUnitSupported) {
        // The result follows the order of listUnitSupported, not construction order. Unknown ids
        // are skipped, and an id given twice yields the same entry twice. A null list throws
        // NullPointerException from the loop.
        ArrayList<IDynamicBaseCMD> list = new ArrayList<>();
        for (String unit : listUnitSupported) {
            if (supportVirtualCommandMap.containsKey(unit))
                list.add(supportVirtualCommandMap.get(unit));
        }
        return list;
    }

    @Override
    public void clearAll() {
        // Empties both collections together so lookups and lists stay in agreement. Nothing
        // refills them afterwards.
        supportVirtualComand.clear();
        supportVirtualCommandMap.clear();
    }

    @Override
    public ArrayList<IDynamicBaseCMD> getFullList(List<String> listUnitSupported) {
        // Delegates to the filtered getList, so the full list is the same id-driven selection,
        // with no extra entries.
        return getList(listUnitSupported);
    }
}
