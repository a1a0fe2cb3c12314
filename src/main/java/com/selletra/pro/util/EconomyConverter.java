/*
 * Formats trip-history economy figures and builds the views that show them. Each constant picks
 * how getStringValue formats a number and which unit label getStringUnits returns, and both read
 * the global unit settings in BaseContext. The static helpers inflate subheader, header and
 * three-row history layouts and fill them using those two methods.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public enum EconomyConverter {
    DISTANCE, MAF, TIME;

    public static View getSubHeaderView(Context context, @StringRes int resource) {
        return getSubHeaderView(context, resource, null);
    }

    /**
     * A null metricsVolume adds nothing after the resource text.
     */
    public static View getSubHeaderView(Context context, @StringRes int resource, String metricsVolume) {
        View view = View.inflate(context, R.layout.obd_data_history_general_info_eco_subheader, null);

        TextView subHeaderView = view.findViewById(R.id.subHeader);
        subHeaderView.setText(context.getResources().getString(resource) + (null == metricsVolume ? "" : metricsVolume));
        return view;
    }

    public static View getHistoryView(Context context, double hisAvgMaf, double historyDistance, double historyTime, boolean isElectroCar) {
        return getHistoryView(context, hisAvgMaf, historyDistance, historyTime, null, isElectroCar);
    }

    public static View getHistoryView(Context context, double hisAvgMaf, double historyDistance, double historyTime, ViewGroup viewGroup, boolean isElectroCar) {
        return getHistoryView(context, hisAvgMaf, historyDistance, historyTime, viewGroup, R.layout.history_det_economy_item, isElectroCar);
    }

    /**
     * When viewGroup is non-null, View.inflate attaches the layout to it and returns viewGroup.
     * The lookups below then search that parent.
     */
    public static View getHistoryView(Context context, double hisAvgMaf, double historyDistance, double historyTime,
                                      ViewGroup viewGroup, @LayoutRes int layoutResource, boolean isElectroCar) {
        View rowsView = View.inflate(context, layoutResource, viewGroup);

        TextView distanceTxt = rowsView.findViewById(R.id.eco_dist);
        distanceTxt.setText(DISTANCE.getStringValue(historyDistance, context, isElectroCar) + " " + DISTANCE.getStringUnits(context, isElectroCar));

        TextView eco_time = rowsView.findViewById(R.id.eco_time);
        // No unit is added because the time is already formatted as h:mm:ss.
        eco_time.setText(TIME.getStringValue(historyTime, context, isElectroCar));


        TextView volumeTxt = rowsView.findViewById(R.id.eco_volume);
        volumeTxt.setText(MAF.getStringValue(hisAvgMaf, context, isElectroCar) + " " + MAF.getStringUnits(context, isElectroCar));

        return rowsView;
    }

    /**
     * A null title hides the eco_text row entirely instead of showing empty text.
     */
    public static View getVIew(Context context, String title, String bigText, String subTitle) {
        View view = View.inflate(context, R.layout.history_det_header_item, null);

        if (title != null) {
            TextView text = view.findViewById(R.id.eco_text);
            text.setText(title);
        } else {
            view.findViewById(R.id.eco_text).setVisibility(View.GONE);
        }

        TextView valueText = view.findViewById(R.id.eco_value);
        valueText.setText(bigText);

        TextView metricsText = view.findViewById(R.id.eco_metrics);
        metricsText.setText(subTitle);

        return view;
    }

    /**
     * Splits a count of seconds into h:mm:ss without wrapping hours. For example, 3725 gives 1
     * hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, which is "1:02:05".
     */
    private static String getTime(long intervalLong, Context context) {
        String time = String.format("%d:%02d:%02d",
                TimeUnit.SECONDS.toHours(intervalLong),
                TimeUnit.SECONDS.toMinutes(intervalLong) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(intervalLong)),
                TimeUnit.SECONDS.toSeconds(intervalLong) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(intervalLong))
        );

        return time;
    }

    public View getView(Context context, double avg, @StringRes int nameRes, boolean isElectroCAr) {
        return getView(context, avg, nameRes, getStringUnits(context, isElectroCAr), isElectroCAr);
    }

    public View getView(Context context, double avg, String name, String units, boolean isElectroCAr) {
        String value = getStringValue(avg, context, isElectroCAr);
        return getVIew(context, name, value, units);
    }

    /**
     * A nameRes of 0 or below counts as no title, which makes getVIew hide the title row.
     */
    public View getView(Context context, double avg, @StringRes int nameRes, String units, boolean isElectroCAr) {
        return nameRes > 0 ?
                getView(context, avg, context.getResources().getString(nameRes), units, isElectroCAr) :
                getView(context, avg, null, units, isElectroCAr);
    }

    public String getStringValue(double avg, Context context, boolean isElectroCar) {
        MetricsUnitConverter.Units volume = MetricsUnitConverter.Units.LITRES;
        // Volume settings: unit_volumeG means US gallons, unit_volumeG_UK means UK gallons, and
        // anything else means litres.
        switch (BaseContext.unit_volume) {
            case BaseContext.unit_volumeG:
                volume = MetricsUnitConverter.Units.GALLONS_US;
                break;
            case BaseContext.unit_volumeG_UK:
                volume = MetricsUnitConverter.Units.GALLONS_UK;
                break;
        }

        MetricsUnitConverter.Units distance = MetricsUnitConverter.Units.KILOMETERS;

        // Distance settings: unit_distanceMi means miles, and anything else means kilometres.
        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                distance = MetricsUnitConverter.Units.MILES;
                break;
        }

        // DISTANCE input is taken as kilometres and MAF input as raw MAF. An electric car's MAF
        // value is printed with one decimal and a trailing space, so 12.34 gives "12.3 ". TIME
        // drops the fraction of avg before formatting.
        switch (this) {
            case DISTANCE:
                return MetricsUnitConverter.getConverted(avg, MetricsUnitConverter.Units.KILOMETERS, distance);
            case MAF:
                if (isElectroCar) {
                    return new DecimalFormat("#0.0 ").format(avg);
                } else {
                    return MetricsUnitConverter.getConverted(avg, MetricsUnitConverter.Units.RAW_MAF, volume);
                }
            case TIME:
                return getTime((long) avg, context);
        }
        return "";
    }

    /**
     * Units are chosen the same way as in getStringValue, and TIME gets an empty label.
     */
    public String getStringUnits(Context context, boolean isElectroCar) {
        MetricsUnitConverter.Units volume = MetricsUnitConverter.Units.LITRES;
        switch (BaseContext.unit_volume) {
            case BaseContext.unit_volumeG:
                volume = MetricsUnitConverter.Units.GALLONS_US;
                break;
            case BaseContext.unit_volumeG_UK:
                volume = MetricsUnitConverter.Units.GALLONS_UK;
                break;
        }

        MetricsUnitConverter.Units distance = MetricsUnitConverter.Units.KILOMETERS;

        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                distance = MetricsUnitConverter.Units.MILES;
                break;
        }

        // Applied after the volume switch, so for electric cars the volume setting has no effect
        // on the MAF label.
        if (isElectroCar) {
            volume = MetricsUnitConverter.Units.WAT;
        }

        String units = "";
        switch (this) {
            case DISTANCE:
                units = context.getResources().getString(distance.getResourceInt());
                break;
            case MAF:
                units = context.getResources().getString(volume.getResourceInt());
                break;
        }
        return units;
    }
}
