/*
 * Writes an ECONOMY journal of running fuel economy. It keeps the latest totals in
 * SharedPreferences so that restoreLast can later rename a file whose writer never reached
 * closeStreams. update() is meant to be called repeatedly. More than 5 s after the last save, it
 * stores the current averages. More than 5 min after the last line, it appends a line with the
 * distance, fuel and time used since the previous line. closeStreams writes any pending line,
 * clears the preferences and may send anonymous statistics built from every delta.
 */
package com.selletra.pro.io.inner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.service.AnonymousRequester;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.pojo.EconomyItem;
import com.selletra.pro.share.pojo.StatisticEconomy;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiteEconomyWriter extends JournalWriter {
    public static final String ARG_MAF_LITE = "arg_maf_lite";
    public static final String ARG_TIME_LITE = "arg_time_lite";
    public static final String ARG_DISTANCE_LITE = "arg_distance_lite";
    public static final String ARG_IS_ELECTROCAR = "arg_is_electrocar";
    public static final String ARG_NAME = "arg_name";

    private final SharedPreferences preferences;
    private SupportFuelEconomy.EconomyType lastAvg;
    private String data;

    private long lastAppendLogTime;
    private long lastUpdateTime;
    /**
     * 5000 ms between preference saves; APPEND_INTERVAL is 60 times that, 300000 ms between file
     * lines.
     */
    public static final int UPDATE_INTERVAL = 5_000;
    public static final int APPEND_INTERVAL = UPDATE_INTERVAL * 60;

    /**
     * Collects each line's deltas; closeStreams builds the statistics from it.
     */
    List<EconomyItem> list = new ArrayList<>();

    public LiteEconomyWriter(Context context, String name, String auto) throws IOException {
        super(context, name, Journal.FileType.ECONOMY, null, null, CarUtils.getCurrentCar(), auto);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Handles the previous ARG_NAME entry before this writer stores its own path, so an
        // earlier file is renamed and its keys cleared first.
        restoreLast(preferences);
        preferences.edit().putString(ARG_NAME, getCurrentFile().getAbsolutePath()).commit();
        // The first line is due one APPEND_INTERVAL after construction, while lastUpdateTime
        // starts at 0, so the first update() saves at once.
        lastAppendLogTime = System.currentTimeMillis();
    }

    /**
     * Renames the file saved under ARG_NAME from the saved totals, then clears all keys whether or
     * not the rename happened.
     */
    public static void restoreLast(SharedPreferences preferences) {
        String filePath = preferences.getString(ARG_NAME, null);

        String timeStr = preferences.getString(ARG_TIME_LITE, null);
        String mafStr = preferences.getString(ARG_MAF_LITE, null);
        String distanceStr = preferences.getString(ARG_DISTANCE_LITE, null);
        boolean isElectroCar = preferences.getBoolean(ARG_IS_ELECTROCAR, false);

        if (filePath != null) {
            try {
                File file = new File(filePath);
                String name = file.getName();
                // If any saved number is missing, parseDouble(null) throws NullPointerException,
                // which is caught, and the rename is skipped.
                long time = (long) Double.parseDouble(timeStr);
                double maf = Double.parseDouble(mafStr);
                double distance = Double.parseDouble(distanceStr);

                // The seconds are truncated and scaled to milliseconds, so time 120.7 turns
                // "X.csv" into "X 120000<suffix>.csv"; the renameTo result is ignored.
                name = name.replace(".csv", " ")
                        + (time * 1000) +
                        SupportFuelEconomy.getEconomyFileSuffix(maf, distance, time, isElectroCar)
                        + ".csv";

                String pathname = file.getParent() + File.separator + name;
                file.renameTo(new File(pathname));

            } catch (RuntimeException e) {}
        }

        clearPreferences(preferences);
    }

    private static void clearPreferences(SharedPreferences preferences) {
        preferences.edit()
                .remove(ARG_MAF_LITE)
                .remove(ARG_TIME_LITE)
                .remove(ARG_DISTANCE_LITE)
                .remove(ARG_IS_ELECTROCAR)
                .remove(ARG_NAME)
                .commit();
    }

    public void update() throws IOException {
        long currentTime = System.currentTimeMillis();
        // Strict comparison: calls closer than 5000 ms apart do nothing.
        if (currentTime - lastUpdateTime > UPDATE_INTERVAL) {

            SupportFuelEconomy.EconomyType currentAvg = SupportFuelEconomy.EconomyType.currentAvg;
            lastUpdateTime = currentTime;
            preferences.edit()
                    .putString(ARG_MAF_LITE, String.valueOf(currentAvg.getMAF()))
                    .putString(ARG_TIME_LITE, String.valueOf(currentAvg.getTime()))
                    .putString(ARG_DISTANCE_LITE, String.valueOf(currentAvg.getDistance()))
                    .putBoolean(ARG_IS_ELECTROCAR, currentAvg.isElectroCAr()).commit();

            if (currentTime - lastAppendLogTime > APPEND_INTERVAL) {
                lastAppendLogTime = currentTime;
                // A written line clears lastAvg; otherwise the latest averages are kept so
                // closeStreams can write one final line.
                lastAvg = null;
                appendLog(formatLogLine(currentAvg));
            } else {
                lastAvg = currentAvg;
            }
        }
    }

    /**
     * Cumulative values from the previous line; they start at zero, so the first line carries the
     * full totals.
     */
    private double prevDistance;
    private double prevLiters;
    private long prevTime;


    private String formatLogLine(SupportFuelEconomy.EconomyType currentAvg) {
        AnalyticContext analyticContext = AnalyticContext.getInstance();
        String country = analyticContext.getDataLayer().get("country");

        long timeSec = Math.round(currentAvg.getTime());
        // Scales the raw distance, so 7.2 gives 7.2 / 3600 * 1000 = 2.0.
        double distance = currentAvg.getDistance() / 3600 * 1000;
        double liters = (currentAvg.getMAF() / 3600D);
        // MAF over 3600, converted from RAW_MAF units to litres.
        liters = MetricsUnitConverter.getNumberConverted(liters, MetricsUnitConverter.Units.RAW_MAF, MetricsUnitConverter.Units.LITRES);

        double deltaDistance = distance - prevDistance;
        double deltaLiters = liters - prevLiters;
        long deltaTime = timeSec - prevTime;

        prevDistance = distance;
        prevLiters = liters;
        prevTime = timeSec;

        // File creation time plus the elapsed seconds in milliseconds, so 300.5 s adds 300500 ms.
        long timestamp = getTimeGenFile() + (long) (currentAvg.getTime() * 1000);
        list.add(new EconomyItem(deltaDistance, deltaLiters, deltaTime));
        return getLiteEconomyLine(deltaTime, deltaDistance, deltaLiters, timestamp, country);
    }

    /**
     * Gives "deltaTime;deltaDistance;deltaLiters;timestamp", with ";country" added only when the
     * country is non-empty; doubles use their default toString form.
     */
    public static String getLiteEconomyLine(long deltaTime, double deltaDistance, double deltaLiters, long timestamp, String country) {
        if (!TextUtils.isEmpty(country))
            return String.format("%s;%s;%s;%s;%s", deltaTime, deltaDistance, deltaLiters, timestamp, country);
        else
            return String.format("%s;%s;%s;%s", deltaTime, deltaDistance, deltaLiters, timestamp);
    }

    @Override
    public void closeStreams(Context context, boolean changeName, String footerName) throws IOException {
        // Writes the pending averages before super closes the streams.
        if (lastAvg != null)
            appendLog(formatLogLine(lastAvg));
        super.closeStreams(context, changeName, footerName);
        // Cleared after closing, so a later restoreLast does not rename this finished file again.
        clearPreferences(preferences);
        Car car = ConnectionContext.getConnectionContext().getCar();
        CommonPojo commonPojo = DbPojoFetcher.getCommonDataById(context, getCommonTableID());
        Log.e("Writer", car + " " + commonPojo + CarUtils.isCarFullyFilled(car));
        // Statistics are sent only when a car is connected and fully filled, the common row exists
        // and sending is enabled.
        if (car != null && commonPojo != null && CarUtils.isCarFullyFilled(car) && SharedPreferencesManager.isSendStatistics(context)) {
            File file = new File(commonPojo.getFilePath());
            // The trip time comes from the name of the file path stored in the common row.
            long tripTime = FileManager.getTripTime(file.getName());
            StatisticEconomy economy = new StatisticEconomy(list);
            AnonymousRequester.sendEconomyStatistic(context.getApplicationContext(), car, economy, tripTime);
        }

    }
}
