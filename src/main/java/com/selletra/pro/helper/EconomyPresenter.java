/*
 * Drives the economy widget by matching each incoming OBD response against command keys stored in
 * preferences and writing the formatted value into the top, top-left or top-right cell of the
 * bound view. When a chart is supplied, matching responses also go through a two-slot buffer in
 * drawResults, and a chart point is emitted only once both slots are filled. A separate bottom row
 * is rebuilt from the response's additionalInfo bundle at most once per second. That row shows
 * fuel use, distance and elapsed time, converted to the unit system chosen in preferences.
 */
package com.selletra.pro.helper;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.util.car.CarUtils;
import com.galtania.chartbuilder.gui.Drawer;

import java.text.DecimalFormat;

public class EconomyPresenter extends WidgetPresenter {
    /**
     * Default command keys used when the economy_view_* preferences are unset; a response is
     * matched by comparing getCmd() to the stored key with equals, so one response can feed
     * several cells.
     */
    private final static String ECONOMY_CMD_NUM_2 = "0#03";
    private final static String ECON_AVG_10_S_CMD_NUM_2 = "0#24";
    /**
     * Readings at or above this bound are shown as "-" by setTop, setRight and setLeft instead of
     * a number.
     */
    private final int maxValue = 50;

    public EconomyPresenter(String tag) {
        super(tag);
    }

    /**
     * Time in ms of the last bottom-row refresh; fillValues redraws that row only when more than
     * 1000 ms have passed since this value.
     */
    long lastUpdate = 0;
    double lastAVG = 0;
    /**
     * Keeps at least one integer digit and exactly one decimal, so 0.456 is shown as "0.5".
     */
    DecimalFormat dc = new DecimalFormat("#0.0");
    /**
     * Two-slot buffer for one chart point: -1 marks an empty slot, and a point goes out only when
     * both slots are non-negative.
     */
    double[] result_for_many_chart = new double[]{-1, -1};
    double[] time_for_many_chart = new double[2];

    /**
     * Stores the response's value in the given slot and pushes a point when the pair is complete.
     * A negative reading looks like an empty slot, so it never completes a pair. Example: slot 1
     * gets 6.2 and slot 0 gets 5.8, so both are at least 0, both times are set to now, and the
     * chart receives {5.8, 6.2}.
     */
    private void drawResults(OBDResponse resp, int iterator, Drawer chart) {
        if (chart != null && !chart.isLock()) {
            try {
                // If reading the value throws, the slot keeps its old content, so an empty slot
                // stays -1 and no point is drawn.
                result_for_many_chart[iterator] = resp.getNumericDisplayResult();
            } catch (Exception e) {
            }
            if (result_for_many_chart[0] >= 0 && result_for_many_chart[1] >= 0) {
                long currentTime = System.currentTimeMillis();
                for (int i = 0; i < 2; ++i) {
                    time_for_many_chart[i] = currentTime;
                }
                if (chart != null) {
                    chart.setPoint(time_for_many_chart, result_for_many_chart);
                }
                // Both slots are reset after each point so that the next point needs two fresh
                // values.
                result_for_many_chart[0] = -1;
                result_for_many_chart[1] = -1;
            }
        }
    }

    @Override
    public void fillValues(Context context, OBDResponse response) {
        // Passes a null chart, so the chart buffering in the three-argument overload is skipped
        // and only the text cells are updated.
        fillValues(context, response, null);
    }

    @NonNull
    @Override
    public Bundle getBundle() {
        // Subscribes with a key built from the class name plus this presenter's tag, so presenters
        // with different tags get separate entries.
        return Economy.getInstance().subscribeBundle(EconomyPresenter.class.getName() + getTag(), null);
    }

    /**
     * Does nothing until a view is bound and both context and response are non-null; each
     * preference key is read again on every call.
     */
    public void fillValues(Context context, OBDResponse response, @Nullable Drawer chart) {
        View view = getView();

        if (view != null && context != null && response != null) {
            if (chart != null) {
                // Without the full-economy variant, one matching response fills slot 1 and then
                // slot 0, so each response gives a point whose two series share one value. With
                // the full variant, the two series come from two separate commands and are paired.
                if (!VariantsHelper.getCurrentVariant().isFullEconomy()) {
                    if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_chart_0", ECONOMY_CMD_NUM_2))) {//FOR MANY CHART
                        drawResults(response, 1, chart);
                        drawResults(response, 0, chart);
                    }
                } else {
                    if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_chart_0", ECONOMY_CMD_NUM_2))) {//FOR MANY CHART
                        drawResults(response, 1, chart);
                    }
                    if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_chart_1", ECON_AVG_10_S_CMD_NUM_2))) {
                        drawResults(response, 0, chart);
                    }
                }
            }

            if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_top", ECONOMY_CMD_NUM_2))) {
                setTop(response, view);
            }

            if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_right", ECON_AVG_10_S_CMD_NUM_2))) {
                setRight(response, view);
            }

            if (response.getCmd().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("economy_view_left", "0#06"))) {
                Log.i("economy_view_left", response.toString());
                setLeft(response, view);
            }

            // The bottom row needs a "currentMAF" entry and at least one second since the last
            // refresh; missing distance or time values default to 0.
            if (response.additionalInfo != null && (lastUpdate + 1000 < System.currentTimeMillis()) && response.additionalInfo.containsKey("currentMAF")) {
                lastUpdate = System.currentTimeMillis();
                double totalMAF = response.additionalInfo.getDouble("currentMAF", 0);
                double totalDistance = response.additionalInfo.getDouble("currentDistance", 0);
                long totalTime = (long) response.additionalInfo.getDouble("currentTime", 0);
                Log.i("SupportFuelEconomy", "view " + "currentDistance " + totalDistance + " || currentMAF " + totalMAF + " || currentTime " + totalTime + " || ");
                int metrics;
                // Metric is chosen only when the stored units value equals the second entry of
                // R.array.units; the default is the first entry, which gives the imperial branch.
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("units", context.getResources().getStringArray(R.array.units)[0]).equals(context.getResources().getStringArray(R.array.units)[1]))
                    metrics = 1;
                else
                    metrics = 0;
                boolean metrics_volume_UK = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("uk_gallon", false);
                if (metrics == 1) {
                    // When both HV readings exist, the raw currentMAF value is shown without
                    // conversion and the volume label is left as it was.
                    if (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null) {
                        ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_value)).setText(dc.format(totalMAF));
                    } else {
                        ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_value)).setText(dc.format(36.0 * totalMAF * 0.009318796011555308));
                        ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_text)).setText(context.getString(R.string.MetricVolume));
                    }
                    ((TextView) view.findViewById(R.id.econonmy_item_bottom_left).findViewById(R.id.economy_value)).setText(dc.format(totalDistance));
                    ((TextView) view.findViewById(R.id.econonmy_item_bottom_left).findViewById(R.id.economy_text)).setText(context.getString(R.string.MetricDistance));
                } else {
                    if (VirtualData.HV_AMPS.getData() != null && VirtualData.HV_VOLTS.getData() != null) {
                        ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_value)).setText(dc.format(totalMAF));
                    } else {
                        // Divides litres by 3.785 for US gallons, or by 4.546 when the uk_gallon
                        // preference is set.
                        if (!metrics_volume_UK)
                            ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_value)).setText(dc.format(36.0 * totalMAF * 0.009318796011555308 / 3.785));
                        else
                            ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_value)).setText(dc.format(36.0 * totalMAF * 0.009318796011555308 / 4.546));
                        ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_text)).setText(context.getString(R.string.ImperialVolume));
                    }
                    ((TextView) view.findViewById(R.id.econonmy_item_bottom_left).findViewById(R.id.economy_value)).setText(dc.format(totalDistance / 1.609));
                    ((TextView) view.findViewById(R.id.econonmy_item_bottom_left).findViewById(R.id.economy_text)).setText(context.getString(R.string.ImperialDistance));
                }
                // Runs after the unit branches, so for an electric car this label replaces the
                // metric or imperial volume label.
                if (CarUtils.isElectroCar()) {
                    ((TextView) view.findViewById(R.id.econonmy_item_bottom).findViewById(R.id.economy_text)).setText(context.getString(R.string.WATVolume));
                }
                ((TextView) view.findViewById(R.id.econonmy_item_bottom_right).findViewById(R.id.economy_value)).setText(timeFormat(totalTime / 60));
                ((TextView) view.findViewById(R.id.econonmy_item_bottom_right).findViewById(R.id.economy_text)).setText(R.string.time_title);
            }
        }
    }

    /**
     * The cell shows "-" unless a numeric result is ready and below maxValue; the label holds the
     * unit and the name on two lines.
     */
    private void setTop(OBDResponse response, View view) {
        String result = "-";
        if (response.isNumericReady())
            if (response.getNumericDisplayResult() < maxValue) {
                result = dc.format(response.getNumericDisplayResult());
            }
        ((AppCompatTextView) view.findViewById(R.id.econonmy_item_top).findViewById(R.id.economy_value)).setText(result);
        ((TextView) view.findViewById(R.id.econonmy_item_top).findViewById(R.id.economy_text)).setText(response.unitDesc + "\n" + response.nameDesc);
    }

    private void setRight(OBDResponse response, View view) {
        String result = "-";
        if (response.isNumericReady())
            if (response.getNumericDisplayResult() < maxValue) {
                result = dc.format(response.getNumericDisplayResult());
            }
        lastAVG = response.getNumericDisplayResult();
        ((TextView) view.findViewById(R.id.econonmy_item_top_right).findViewById(R.id.economy_value)).setText(result);
        ((TextView) view.findViewById(R.id.econonmy_item_top_right).findViewById(R.id.economy_text)).setText(response.unitDesc + "\n" + response.nameDesc);
    }

    private void setLeft(OBDResponse response, View view) {
        String result = "-";
        if (response.isNumericReady())
            if (response.getNumericDisplayResult() < maxValue) {
                result = dc.format(response.getNumericDisplayResult());
            }

        ((TextView) view.findViewById(R.id.econonmy_item_top_left).findViewById(R.id.economy_value)).setText(result);
        ((TextView) view.findViewById(R.id.econonmy_item_top_left).findViewById(R.id.economy_text)).setText(response.unitDesc + "\n" + response.nameDesc);
    }

    /**
     * Builds a quotient:remainder string by 60 and pads the quotient to two digits only below 600.
     * Example: 125 gives "02:05"; 700 gives "11:40".
     */
    private String timeFormat(long totalTime) {
        String result = "";
        if (totalTime < 600)
            result += "0";
        result += totalTime / 60 + ":";
        if (totalTime % 60 < 10)
            result += "0";
        result += totalTime % 60;

        return result;
    }

}
