/*
 * Converts vehicle readings and user-entered values between units for display and storage. A 12 by
 * 12 table of conversion steps is indexed by each unit's number: plain multipliers, offset-based
 * temperature steps, or steps that return NaN for pairs of different kinds. convert(value, from,
 * to) looks up one entry and runs it. The command-keyed, display, save, price and MAF helpers read
 * the statically imported distance, temperature, pressure and volume settings on every call, so
 * the same input gives different results once a setting changes. The string overloads parse their
 * input and fall back to "0" or a zero value when the text is null, empty or unparsable.
 */
package com.selletra.pro.util.converter;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.selletra.pro.R;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.command.virtual.VirtualData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static com.selletra.pro.OBDContext.BaseContext.unit_Pressure;
import static com.selletra.pro.OBDContext.BaseContext.unit_Pressure_Atm;
import static com.selletra.pro.OBDContext.BaseContext.unit_distance;
import static com.selletra.pro.OBDContext.BaseContext.unit_distanceKm;
import static com.selletra.pro.OBDContext.BaseContext.unit_distanceMi;
import static com.selletra.pro.OBDContext.BaseContext.unit_temperature;
import static com.selletra.pro.OBDContext.BaseContext.unit_temperatureCel;
import static com.selletra.pro.OBDContext.BaseContext.unit_temperatureFar;
import static com.selletra.pro.OBDContext.BaseContext.unit_volume;
import static com.selletra.pro.OBDContext.BaseContext.unit_volumeG;
import static com.selletra.pro.OBDContext.BaseContext.unit_volumeG_UK;
import static com.selletra.pro.OBDContext.BaseContext.unit_volumeL;
import static com.selletra.pro.util.car.CarUtils.isElectroCar;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.ATMOSPHERE;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.CELSIUS;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.FAHRENHEIT;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.GALLONS_UK;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.GALLONS_US;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.KILOMETERS;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.LITRES;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.MILES;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.PASCAL;
import static com.selletra.pro.util.converter.MetricsUnitConverter.Units.RAW_MAF;
import static java.lang.Double.NaN;

public final class MetricsUnitConverter {

    /**
     * Rows are the source unit and columns the target unit, both taken from Units.getUnitNumber(),
     * so the row and column order must follow the enum numbers 0 to 11. For example, entry [0][1]
     * multiplies kilometres by 0.6213727366498067, so 10 km gives 6.21 miles. Entry [11][4] turns
     * raw MAF into litres.
     */
    private static final ConvertInstruction[][] coefficiets = new ConvertInstruction[][]{
            {m(1.0), m(0.6213727366498067D), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc()}, //kilometers
            {m(1.60934D), m(1.0), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc()}, //miles
            {rnc(), rnc(), m(1.0), new KelvinAndCelsiusInstruction(-1), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), new FahrenheitAndKelvinsInstruction(-1), rnc()}, //kelvins
            {rnc(), rnc(), new KelvinAndCelsiusInstruction(1), m(1.0), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), new FahrenheitAndCelsiusInstruction(-1), rnc()}, //celsius
            {rnc(), rnc(), rnc(), rnc(), m(1.0), m(1000.0), m(0.264172052), m(0.219969157), rnc(), rnc(), rnc(), m(2.980833333333333D)}, //litres
            {rnc(), rnc(), rnc(), rnc(), m(0.001), m(1.0), m(0.000264172052), m(0.000219969157), rnc(), rnc(), rnc(), rnc()}, //cube centimetres
            {rnc(), rnc(), rnc(), rnc(), m(3.78541178), m(3785.41178), m(1.0), m(0.83267384), rnc(), rnc(), rnc(), m(11.28368164143773D)}, //gallons us
            {rnc(), rnc(), rnc(), rnc(), m(4.54609188), m(4546.09188), m(1.20095042), m(1.0), rnc(), rnc(), rnc(), m(13.55114223278736D)}, //gallons uk
            {rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), m(1.0), m(0.00986923267), rnc(), rnc()}, //pascal
            {rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), m(101.324999D), m(1.0), rnc(), rnc()}, //atmosphere
            {rnc(), rnc(), new FahrenheitAndKelvinsInstruction(1), new FahrenheitAndCelsiusInstruction(1), rnc(), rnc(), rnc(), rnc(), rnc(), rnc(), m(1.0), rnc()}, //fahrenheit
            {rnc(), rnc(), rnc(), rnc(), m(0.3354766564159911D), m(335.4766564159911D), m(0.0886235567235113D), m(0.0737945173050042D), rnc(), rnc(), rnc(), m(1.0)}}; //raw maf

    /**
     * Shared pattern with at least one integer digit, one decimal and a trailing space, so 3.14159
     * becomes "3.1 ". It uses the default locale's symbols, so the separator can differ from the
     * English-symbol formats used elsewhere in the class.
     */
    static DecimalFormat dc = new DecimalFormat("#0.0 ");
    /**
     * The private constructor leaves only the static helpers in use.
     */
    private MetricsUnitConverter() {
    }

    // shorthand for a plain multiplication entry of the table
    private static MultiplyInstruction m(double coefficient) {
        return new MultiplyInstruction(coefficient);
    }

    // shorthand for an entry between incompatible units
    private static ReturnNotCompatible rnc() {
        return new ReturnNotCompatible();
    }

    public static double convert(double value, Units unitFrom, Units unitTo) {
        // Both unit numbers must lie in 0 to 11, the size of the table. Pairs of different kinds,
        // such as KILOMETERS to LITRES, give NaN instead of throwing.
        ConvertInstruction instruction = coefficiets[unitFrom.getUnitNumber()][unitTo.getUnitNumber()];
        return instruction.executeInstruction(value);
    }

    /**
     * Picks a conversion by command key. A null key returns the value unchanged. A key with no
     * matching case reaches the default branch, and only the MAF key, the SPEED key and keys
     * containing "0#" are handled there; any other key returns the value as read.
     */
    public static double convert(double value, String cmd) {
        if (cmd != null) {

            switch (cmd) {
                case "010D": //fall through
                case "gspd":
                case "0121":
                case "0131":
                    // These keys follow the distance setting, so 100 becomes 62.137 when miles are
                    // chosen.
                    value = convertDistance(value);
                    break;

                case "gacc": // fall through
                case "galt":
                case "014D":
                case "0130":
                case "0143":
                case "014E":
                case "0142":
                case "010C":
                case "0110":
                case "0149":
                case "014A":
                case "014B":
                case "012C":
                case "012E":
                case "014C":
                case "0104":
                case "0152":
                case "012F":
                case "0145":
                case "0111":
                case "0147":
                case "0148":
                case "012D":
                case "0107":
                case "0109":
                case "0106":
                case "0108":
                case "011F":
                case "010E":
                case "0144":
                // "0#05" is listed here, so the fuel-economy branch in default never rescales it
                // even though it contains "0#".
                case "0#05":
                    //no conversion
                    break;

                case "013C": //fall through
                case "013E":
                case "013D":
                case "013F":
                case "0146":
                case "0105":
                case "010F":
                    // Setting unit_temperatureFar turns Celsius into Fahrenheit, so 20 becomes 68.
                    // Every other setting keeps Celsius.
                    switch (unit_temperature) {
                        case unit_temperatureFar:
                            value = convert(value, CELSIUS, FAHRENHEIT);
                            break;
                        case unit_temperatureCel:
                        default:
                            break;
                    }
                    break;

                case "0132": //fall through
                case "0153":
                case "0154":
                case "010A":
                case "0122":
                case "0123":
                case "0159":
                case "0133":
                case "010B":

                    // Setting unit_Pressure_Atm applies the factor 0.00986923267, so 101.325
                    // becomes about 1.0 atmosphere. Every other setting keeps the value as read.
                    switch (unit_Pressure) {
                        case unit_Pressure_Atm: // Pascal to atmosphere
                            value = convert(value, PASCAL, ATMOSPHERE);
                            break;
                        default:
                            break;
                    }
                    break;


                case "015E":
                // "0#06" is treated as a litre volume rather than as fuel economy, because it
                // matches this case before reaching default.
                case "0#06":
                    value = convertVolumeForDisplay(value);
                    break;
                default:

                    // The MAF and SPEED keys are checked before the "0#" test, so they keep their
                    // own handling even if they contain that text.
                    if (cmd.equals(VirtualData.MAF.getObdKey())) {
                        //no conversion
                    } else if (cmd.equals(VirtualData.SPEED.getObdKey())) {
                        value = convertDistance(value);
                    } else if (cmd.contains("0#")) //fuel economy
                    {
                        // Starting at 1.0 keeps the value unchanged for the litre setting and for
                        // any unmatched setting.
                        double coeff = 1.0;
                        switch (unit_volume) {
                            case unit_volumeG: //to Miles per Gallon
                                // For US gallons, coeff = 0.264172052 / 0.6213727366498067 ≈
                                // 0.42514, so 10 becomes about 4.25 when multiplied and about
                                // 23.52 when divided.
                                coeff = convert(1.0, LITRES, GALLONS_US);
                                coeff /= convert(1.0, KILOMETERS, MILES);
                                break;
                            case unit_volumeL: //no changes
                                coeff = 1.0;
                                break;

                            case unit_volumeG_UK: //to Miles per Gallon (UK)
                                // For UK gallons, coeff = 0.219969157 / 0.6213727366498067 ≈
                                // 0.35401, so 10 becomes about 3.54 when multiplied.
                                coeff = convert(1.0, LITRES, GALLONS_UK);
                                coeff /= convert(1.0, KILOMETERS, MILES);
                                break;
                            default:
                                break;
                        }
                        // SupportFuelEconomy decides per key whether the figure scales inversely
                        // with the coefficient. When it does, the value is divided by the
                        // coefficient; otherwise it is multiplied.
                        if (SupportFuelEconomy.isInversionById(cmd)) {
                            value /= coeff;
                        } else {
                            value *= coeff;
                        }
                    }
                    break;
            }
        }

        return value;
    }

    /**
     * Values tagged with a file version below 5 are returned as is. Version 5 and above go through
     * the command-keyed conversion.
     */
    public static double convert(double value, String cmd, int fileVersion) {
        return fileVersion >= 5 ?
                convert(value, cmd)
                : value;
    }

    /**
     * Only the miles setting changes the value, using the kilometre-to-mile factor: 100 becomes
     * 62.137. The km setting and any other setting return the input.
     */
    public static double convertDistance(double value) {
        switch (unit_distance) {
            case unit_distanceMi: // kilometer to mile
                value = convert(value, KILOMETERS, MILES);
                break;
            case unit_distanceKm:
            default:
                break;
        }
        return value;
    }

    /**
     * Null, empty or unparsable text returns "0". When no format is given, "##.##" with English
     * symbols is used, so the decimal separator is always '.'; for example, "100" with miles
     * chosen gives "62.14".
     */
    public static String convertDistance(String cmd, @Nullable String format) {
        try {
            if (cmd != null && !cmd.isEmpty()) {
                double value = Double.valueOf(cmd);
                value = convertDistance(value);
                return new DecimalFormat(format != null
                        ? format :
                        "##.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(value);
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return "0";
    }

    /**
     * Reverse of convertDistance: with miles chosen, the value is treated as miles and 10 becomes
     * 16.0934 km.
     */
    public static double convertDistanceToMetric(double value) {
        switch (unit_distance) {
            case unit_distanceMi: // mile to kilometer
                value = convert(value, MILES, KILOMETERS);
                break;
            case unit_distanceKm:
            default:
                break;
        }
        return value;
    }

    /**
     * Only null is checked up front. An empty string makes parseDouble throw, which is caught, so
     * the result is still "0". The result is unformatted, for example "16.0934".
     */
    public static String convertDistanceToMetric(String cmd) {
        try {
            if (cmd != null) {
                double value = Double.parseDouble(cmd);
                value = convertDistanceToMetric(value);
                return String.valueOf(value);
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return "0";
    }

    // this function converts litres to the chosen volume unit
    public static double convertVolumeForDisplay(double value) {

        // With US gallons chosen, 10 litres gives 2.64172052; with UK gallons, 2.19969157. The
        // litre setting and any other setting leave the value as is.
        switch (unit_volume) {
            case unit_volumeG: // litres to US gallons
                value = convert(value, LITRES, GALLONS_US);
                break;
            case unit_volumeG_UK: // litres to UK gallons
                value = convert(value, LITRES, GALLONS_UK);
                break;
            case unit_volumeL:
            default:
                break;
        }
        return value;
    }

    // this function converts litres to the chosen volume unit
    public static String convertVolumeForDisplay(String cmd, @Nullable String format) {
        // For example, "20" with US gallons chosen gives 5.28344, formatted as "5.28" with the
        // default pattern. Null, empty or unparsable text gives "0".
        try {
            if (cmd != null && !cmd.isEmpty()) {
                double value = Double.parseDouble(cmd);
                value = convertVolumeForDisplay(value);
                return new DecimalFormat(format != null
                        ? format :
                        "##.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(value);
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return "0";
    }

    /**
     * Turns a value entered in the chosen volume unit back into litres, so 1 US gallon becomes
     * 3.78541178. When isElectroCar() is true, no conversion happens and the value is kept exactly
     * as entered.
     */
    public static double convertVolumeForSave(double value) {
        if (!isElectroCar())
            switch (unit_volume) {
                case unit_volumeG: // US gallons to litres
                    value = convert(value, GALLONS_US, LITRES);
                    break;
                case unit_volumeG_UK: // UK gallons to litres
                    value = convert(value, GALLONS_UK, LITRES);
                    break;
                case unit_volumeL:
                default:
                    break;
            }
        return value;
    }

    /**
     * Returns the unformatted litre value as text, or "0" for null, empty or unparsable input.
     */
    public static String convertVolumeForSave(String cmd) {
        try {
            if (cmd != null && !cmd.isEmpty()) {
                double value = Double.parseDouble(cmd);
                value = convertVolumeForSave(value);
                return String.valueOf(value);
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return "0";
    }

    // this function converts a price per chosen volume unit to a price per litre
    public static double convertPriceForSave(double value) {
        // A price scales inversely with volume, so the per-gallon price is multiplied by the
        // litre-to-gallon factor: 3.79 per US gallon × 0.264172052 ≈ 1.00 per litre.
        switch (unit_volume) {
            case unit_volumeG: // price per US gallon to price per litre
                value = convert(value, LITRES, GALLONS_US);
                break;
            case unit_volumeG_UK: // price per UK gallon to price per litre
                value = convert(value, LITRES, GALLONS_UK);
                break;
            case unit_volumeL:
            default:
                break;
        }
        return value;
    }

    /**
     * Inverse of convertPriceForSave: the per-litre price is multiplied by the gallon-to-litre
     * factor, so 1.00 per litre shows as "3.79" per US gallon. The output is formatted with
     * "##.##" and English symbols.
     */
    public static String convertPriceForDisplay(double Price) {
        double value = 0;
        switch (unit_volume) {
            case unit_volumeG: // price per litre to price per US gallon
                value = convert(Price, GALLONS_US, LITRES);
                break;
            case unit_volumeG_UK: // price per litre to price per UK gallon
                value = convert(Price, GALLONS_UK, LITRES);
                break;
            case unit_volumeL:
            default:
                value = Price;
                break;
        }
        return new DecimalFormat(
                "##.##", new DecimalFormatSymbols(Locale.ENGLISH)).
                format(value);
    }

    /**
     * A null, empty or unparsable price is treated as 0 and shows as "0".
     */
    public static String convertPriceForDisplay(String price) {
        double value = tryConvertToDouble(price, 0d);
        return convertPriceForDisplay(value);
    }

    public static String convertPriceForSave(String price) {
        double dvalue = tryConvertToDouble(price, 0d);
        // String.valueOf gives decimal text, so a missing price is saved as "0.0".
        return String.valueOf(convertPriceForSave(dvalue));
    }
    
    /**
     * Returns the default for null or empty text without parsing. For unparsable text it prints
     * the stack trace and then returns the default.
     */
    private static Double tryConvertToDouble(@Nullable String cmd, double defaultValue) {
        if (cmd == null || cmd.isEmpty()) {
            return defaultValue;
        }

        try {
            return Double.parseDouble(cmd);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Settings other than unit_volumeG and unit_volumeG_UK fall back to litres, so a value is
     * always returned.
     */
    public static Double convertMafToVolume(double mafValue) {
        // Uses the RAW_MAF row: 10 gives about 3.3548 litres, 0.8862 US gallons or 0.7379 UK
        // gallons.
        switch (unit_volume) {
            case unit_volumeG: // maf to gals us
                return convert(mafValue, RAW_MAF, GALLONS_US);

            case unit_volumeG_UK: // maf to gals uk
                return convert(mafValue, RAW_MAF, GALLONS_UK);

            case unit_volumeL:
            default: // maf to litres
                return convert(mafValue, RAW_MAF, LITRES);
        }
    }

    /**
     * With a null format the shared "#0.0 " pattern applies, so 10 in litres gives "3.4 ".
     */
    public static String convertMafToVolume(double mafValue, @Nullable DecimalFormat dFormat) {
        return dFormat != null
                ? dFormat.format(convertMafToVolume(mafValue)) :
                dc.format(convertMafToVolume(mafValue));
    }

    /**
     * Reverse of convertMafToVolume, rounded up to a whole number by Math.ceil. For example, 1
     * litre gives 2.98 and then 3.0, and 1 US gallon gives 11.28 and then 12.0.
     */
    public static Double convertVolumeToMaf(double volume) {
        double value = 0;
        switch (unit_volume) {
            case unit_volumeG: // gals us to maf
                value = convert(volume, GALLONS_US, RAW_MAF);
                break;
            case unit_volumeG_UK: // gals uk to maf
                value = convert(volume, GALLONS_UK, RAW_MAF);
                break;
            case unit_volumeL:
            default:
                value = convert(volume, LITRES, RAW_MAF);
                break;
        }
        return Math.ceil(value);
    }

    /**
     * Uses the shared pattern, so 12.345 becomes "12.3 ".
     */
    public static String formatNumber(double value) {
        return dc.format(value);
    }

    public static String getConverted(double value, Units unitFrom, Units unitTo) {
        return dc.format(getNumberConverted(value, unitFrom, unitTo));
    }

    /**
     * Performs the same table lookup as convert(value, Units, Units), so incompatible pairs give
     * NaN.
     */
    public static double getNumberConverted(double value, Units unitFrom, Units unitTo) {
        return coefficiets[unitFrom.getUnitNumber()][unitTo.getUnitNumber()].executeInstruction(value);
    }

    /**
     * Each constant carries its index into the conversion table, its measure kind and a string
     * resource for its label. GALLONS_US and GALLONS_UK share the same label resource.
     */
    public enum Units {
        KILOMETERS(0, MeasureTypes.DISTANCE, R.string.MetricDistance),
        MILES(1, MeasureTypes.DISTANCE, R.string.ImperialDistance),
        KELVINS(2, MeasureTypes.TEMPERATURE, R.string.kelvin),
        CELSIUS(3, MeasureTypes.TEMPERATURE, R.string.celsius),
        LITRES(4, MeasureTypes.CAPACITY, R.string.MetricVolume),
        CUBE_CENTIMETRES(5, MeasureTypes.CAPACITY, R.string.cube_centimeter),
        GALLONS_US(6, MeasureTypes.CAPACITY, R.string.ImperialVolume),
        GALLONS_UK(7, MeasureTypes.CAPACITY, R.string.ImperialVolume),
        PASCAL(8, MeasureTypes.PRESSURE, R.string.pascal),
        ATMOSPHERE(9, MeasureTypes.PRESSURE, R.string.atmosphere),
        FAHRENHEIT(10, MeasureTypes.TEMPERATURE, R.string.fahrenheit),
        RAW_MAF(11, MeasureTypes.CAPACITY, R.string.maf),
        WAT(12, MeasureTypes.CAPACITY, R.string.WATVolume);

        /**
         * Used as both the row and the column index in the conversion table.
         */
        private final int unitNumber;
        private final MeasureTypes type;
        @StringRes
        int stringRes;

        Units(@StringRes int number, MeasureTypes type, int res) {
            unitNumber = number;
            this.type = type;
            this.stringRes = res;
        }

        public MeasureTypes getType() {
            return type;
        }

        @StringRes
        public int getResourceInt() {
            return stringRes;
        }

        public int getUnitNumber() {
            return unitNumber;
        }
    }

    public enum MeasureTypes {
        DISTANCE, TEMPERATURE, CAPACITY, PRESSURE
    }

    /**
     * A positive direction converts Fahrenheit to Celsius as (F − 32) × 5/9, so 212 becomes 100.
     * Any other direction converts Celsius to Fahrenheit as C × 1.8 + 32, so 20 becomes 68.
     */
    private static class FahrenheitAndCelsiusInstruction implements ConvertInstruction {
        private final double coefficient = 5 / 9.0;
        private final int direction;

        private FahrenheitAndCelsiusInstruction(int direction) {
            this.direction = direction;
        }

        @Override
        public double executeInstruction(double value) {
            double result;
            if (direction > 0)
                result = ((value - 32) * coefficient);
            else result = ((1.0 / coefficient) * value + 32);

            // Results below −273 °C or −459.4 °F are reported as NaN rather than as a number.
            if (direction > 0) {
                return (result < -273.0D) ? NaN : result;
            } else {
                return (result < -459.4D) ? NaN : result;
            }

        }
    }

    /**
     * Direction +1 adds 273, so 0 °C becomes 273 K. Direction −1 subtracts 273, so 300 K becomes
     * 27 °C.
     */
    private static class KelvinAndCelsiusInstruction implements ConvertInstruction {
        private final int kelvinCoefficient = 273;
        private final int direction;

        private KelvinAndCelsiusInstruction(int direction) {
            this.direction = direction;
        }

        @Override
        public double executeInstruction(double value) {
            double result = (value + direction * kelvinCoefficient);
            // When adding, a negative result gives NaN, so −300 °C becomes NaN. When subtracting,
            // a negative input gives NaN, while 0 K still gives −273.
            return (direction > 0 ? result : value) < 0 ? NaN : result;
        }
    }

    /**
     * Goes through Celsius in two steps: 32 °F becomes 0 °C and then 273 K, and 273 K becomes 0 °C
     * and then 32 °F. A NaN from the first step stays NaN through the second, because arithmetic
     * on NaN yields NaN.
     */
    private static class FahrenheitAndKelvinsInstruction implements ConvertInstruction {

        private final int direction;

        private FahrenheitAndKelvinsInstruction(int direction) {
            this.direction = direction;
        }

        @Override
        public double executeInstruction(double value) {
            if (direction > 0) {
                double result =
                        new FahrenheitAndCelsiusInstruction(1).executeInstruction(value);
                return (result == NaN) ? NaN :
                        new KelvinAndCelsiusInstruction(1).executeInstruction(result);
            } else {
                double result =
                        new KelvinAndCelsiusInstruction(-1).executeInstruction(value);
                return (result == NaN) ? NaN :
                        new FahrenheitAndCelsiusInstruction(-1).executeInstruction(result);
            }

        }
    }

    /**
     * Scales the input by a fixed factor, which covers every same-kind pair without an offset.
     */
    private static class MultiplyInstruction implements ConvertInstruction {
        private final double coefficient;

        private MultiplyInstruction(double coefficient) {
            this.coefficient = coefficient;
        }

        @Override
        public double executeInstruction(double value) {
            return coefficient * value;
        }
    }

    private static class MafAndLitresInstruction implements ConvertInstruction {
        @Override
        public double executeInstruction(double value) {
            return 36.0 * value * 0.009318796011555308;
        }
    }
    /**
     * Fills every cell whose units are of different kinds, returning NaN for any input.
     */
    private static class ReturnNotCompatible implements ConvertInstruction {
        @Override
        public double executeInstruction(double value) {
            return NaN;
        }
    }

    /**
     * Describes one table cell: the conversion of a single value from its row unit to its column
     * unit.
     */
    private interface ConvertInstruction {
        double executeInstruction(double value);
    }


}
