/*
 * Shows two statistic intervals side by side as one row of labels, with distance and volume totals
 * for each and optional distance-per-volume rows. A constructor inflates the layout into this view
 * and looks up its text views once, and one of the two configure overloads then fills them. The
 * overloads differ in what they read: one reads interval objects and can show the ratio rows, the
 * other takes raw numbers and always hides them.
 */
package com.selletra.pro.gui.statistics.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.StatisticEconomyIntervalInfo;

import java.text.DecimalFormat;

public class StatisticGeneralInfoView extends ConstraintLayout {
    /**
     * Shared by all instances and gives one decimal place with at least one integer digit, so
     * 12.34 shows as "12.3" and 0.4 as "0.4".
     */
    private static DecimalFormat df = new DecimalFormat("#0.0");

    private TextView tvTitle;
    private TextView tvDistCurrent;
    private TextView tvDistPrev;
    private TextView tvVolumeCurrent;
    private TextView tvVolumePrev;
    private TextView tvRatioTitle;
    private TextView tvRatioCurrent;
    private TextView tvRatioPrev;

    public StatisticGeneralInfoView(Context context){
        super(context);
        initViews(context);
    }

    public StatisticGeneralInfoView(Context context, int title, StatisticEconomyIntervalInfo current,
                                    StatisticEconomyIntervalInfo previous, boolean showAverage){
        // Chaining to the one-argument constructor inflates the views first, so configure never
        // runs on null text views.
        this(context);
        configure(title, current, previous, showAverage);
    }

    public StatisticGeneralInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StatisticGeneralInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search this view's own children.
        View root = LayoutInflater.from(context).inflate(R.layout.item_stat_gen_info_v2, this);
        tvTitle = root.findViewById(R.id.item_stat_gen_title);
        tvDistCurrent = root.findViewById(R.id.item_stat_gen_dist_curr);
        tvDistPrev = root.findViewById(R.id.item_stat_gen_dist_prev);
        tvVolumeCurrent = root.findViewById(R.id.item_stat_gen_vol_curr);
        tvVolumePrev = root.findViewById(R.id.item_stat_gen_vol_prev);
        tvRatioTitle = root.findViewById(R.id.item_stat_gen_comp_title);
        tvRatioCurrent = root.findViewById(R.id.item_stat_gen_comp_curr);
        tvRatioPrev = root.findViewById(R.id.item_stat_gen_comp_prev);
    }

    /**
     * Both intervals must be non-null. The ratio rows are shown when showAverage is true and
     * hidden otherwise.
     */
    public void configure(int title, StatisticEconomyIntervalInfo current,
                          StatisticEconomyIntervalInfo previous, boolean showAverage){
        tvTitle.setText(title);
        tvDistCurrent.setText(df.format(current.getTotalDistancePerInterval()));
        tvDistPrev.setText(df.format(previous.getTotalDistancePerInterval()));
        tvVolumeCurrent.setText(df.format(current.getTotalConsumptionPerInterval()));
        tvVolumePrev.setText(df.format(previous.getTotalConsumptionPerInterval()));
        if(showAverage){
            tvRatioTitle.setVisibility(VISIBLE);
            tvRatioCurrent.setVisibility(VISIBLE);
            tvRatioPrev.setVisibility(VISIBLE);
            // Each ratio is that interval's distance divided by its consumption, for example 120
            // over 8 gives "15.0"; a zero consumption gives "0.0" through div.
            tvRatioCurrent.setText(df.format(div(current.getTotalDistancePerInterval(),
                    current.getTotalConsumptionPerInterval())));
            tvRatioPrev.setText(df.format(div(previous.getTotalDistancePerInterval(),
                    previous.getTotalConsumptionPerInterval())));
            // The current volume unit is put into the title's format string, so the header names
            // the unit the ratio is measured in.
            String unit = BaseContext.getCurrentVolumeUnit(getContext());
            tvRatioTitle.setText(getContext().getString(R.string.statistic_total_d_v, unit));
        } else {
            tvRatioTitle.setVisibility(GONE);
            tvRatioCurrent.setVisibility(GONE);
            tvRatioPrev.setVisibility(GONE);
        }
    }

    /**
     * Returns 0 instead of Infinity or NaN when the divisor is zero, so div(50, 0) shows as "0.0".
     */
    private double div(double val1, double val2){
        if(val2 != 0){
            return val1 / val2;
        } else {
            return 0;
        }
    }

    /**
     * Takes a plain string title and raw totals and has no average option, so the ratio rows are
     * always hidden here.
     */
    public void configure(String title, double currentDistance, double previousDistance,
                          double currentVolume, double previousVolume){
        tvTitle.setText(title);
        tvDistCurrent.setText(df.format(currentDistance));
        tvDistPrev.setText(df.format(previousDistance));
        tvVolumeCurrent.setText(df.format(currentVolume));
        tvVolumePrev.setText(df.format(previousVolume));
        tvRatioTitle.setVisibility(GONE);
        tvRatioCurrent.setVisibility(GONE);
        tvRatioPrev.setVisibility(GONE);
    }
}
