/*
 * Hosts three MPAndroidChart widgets (line, bar and combined) inside one inflated layout, and
 * shows and fills the one chosen by setupChart. Callers must call setupChart first: it stores the
 * chart type and interval type that every data setter reads, makes the chosen chart visible and
 * styles its axes and legend. They then call the data setter that matches the type, and setters
 * that do not fit the current type throw RuntimeException. Incoming entries are sorted and given
 * consecutive X positions, starting at 0.5 in week mode and at 1 otherwise, so each entry's
 * position comes from its sorted order and only its Y value is plotted. The progress bar is shown
 * and hidden independently of the charts.
 */
package com.selletra.pro.gui.statistics.views;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.StatisticChartEntry;
import com.selletra.pro.gui.statistics.utils.ChartStyling;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;
import com.selletra.pro.gui.statistics.utils.WeekDaysAxisValueFormatter;
import com.selletra.pro.gui.statistics.utils.WeekXAxisRenderer;
import com.selletra.pro.util.ColorUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticFlexibleView extends LinearLayout {

    /**
     * Values for chartType; setupChart selects which of the three inflated charts is used by every
     * later call.
     */
    public static final int CHART_LINE = 0;
    public static final int CHART_BAR = 1;
    public static final int CHART_COMBINED = 2;

    /**
     * SOURCE retention means the allowed values are checked by lint only; at runtime chartType is
     * a plain int.
     */
    @IntDef ({CHART_LINE, CHART_BAR, CHART_COMBINED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChartType {}


    /**
     * Each of the three charts comes from the inflated layout; configureView makes only the chosen
     * one VISIBLE and leaves the others as the layout declares them.
     */
    private LineChart chartLine;
    private BarChart chartBar;
    private CombinedChart chartCombined;

    private ProgressBar progressBar;
    private StatisticIntervalHelper intervalHelper;

    /**
     * INTERVAL_WEEK lays out the seven days of a week; INTERVAL_MONTH numbers points from 1. Other values skip all interval
     * setup on the X axis.
     */
    private int intervalType = StatisticIntervalHelper.INTERVAL_MONTH;
    /**
     * Defaults to the line chart, so data setters called before setupChart take the line-chart
     * branches.
     */
    @ChartType private int chartType = CHART_LINE;

    public StatisticFlexibleView(Context context) {
        super(context);
        initView(context);
    }

    public StatisticFlexibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StatisticFlexibleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.statistic_chart_view, this);

        chartLine = v.findViewById(R.id.stat_chart_line);
        chartBar = v.findViewById(R.id.stat_chart_bar);
        chartCombined = v.findViewById(R.id.stat_chart_combined);
        progressBar = v.findViewById(R.id.stat_chart_progress);

        intervalHelper = StatisticIntervalHelper.getInstance();
    }

    /**
     * Must run before any data setter; calling it again overwrites both fields and styles the
     * newly chosen chart, with the new interval type already in effect for the X axis setup.
     */
    public void setupChart(@ChartType int chartType, int intervalType, ChartStyling chartStyle) {
        this.chartType = chartType;
        this.intervalType = intervalType;

        configureView(chartStyle);
    }

    /**
     * The line and bar branches build a fresh data object, replacing whatever the chart held,
     * including a second line added earlier by setChartDataSecond.
     */
    public void setChartData(List<? extends StatisticChartEntry> entries) {
        BarData barData;
        LineData lineData;
        switch (chartType) {
            case CHART_LINE:
                lineData = new LineData(getLineDataSet(entries, "Current", ChartStyling.LineStyle.BASE));
                setLineChartData(lineData);
                break;
            case CHART_BAR:
                barData = new BarData(getBarDataSet(entries, "BarData", ChartStyling.BarStyle.BASE));
                setBarChartData(barData);
                break;
            case CHART_COMBINED:
                // A combined chart needs both line and bar data, so callers must use one of the
                // setChartCombinedData overloads instead.
                throw new RuntimeException("Combined StatisticView can not display only one dataSet. Current type is " + chartType);
        }
    }


    /**
     * Each bar stacks two values taken from the two lists at the same sorted index; see
     * getStackedBarDataSet for the length precondition.
     */
    public void setStackBarData(
            List<? extends StatisticChartEntry> entriesFirst,
            List<? extends StatisticChartEntry> entriesSecond,
            String label,
            ChartStyling.BarStyle barStyle
    ) {
        BarData barData;
        if (chartType == CHART_BAR) {
            barData = new BarData(getStackedBarDataSet(entriesFirst, entriesSecond, label, barStyle));
            setBarChartData(barData);
        } else {
            throw new RuntimeException("StatisticView can not display double bar. Current type is " + chartType);
        }
    }

    /**
     * Appends to the line chart's existing data instead of replacing it, so it must be called
     * after setChartData; in the other order, setChartData would discard this line.
     */
    public void setChartDataSecond(List<? extends StatisticChartEntry> entries) {
        if (chartType == CHART_LINE) {
            setLineChartData(getLineDataSet(entries, "Prev", ChartStyling.LineStyle.PREVIOUS));
        } else {
            throw new RuntimeException("StatisticView can not display prev data. Current type is " + chartType);
        }
    }

    /**
     * Builds current and previous lines on the left axis and current and previous bars on the
     * right axis, grouping the bars so each X unit holds one current and one previous bar side by
     * side.
     */
    public void setChartCombinedData(List<? extends StatisticChartEntry> lineCurr,
                                     List<? extends StatisticChartEntry> linePrev,
                                     List<? extends StatisticChartEntry> barCurr,
                                     List<? extends StatisticChartEntry> barPrev,
                                     @StringRes int firstName, @StringRes int secondName,
                                     @StringRes int thirdName, @StringRes int fourthName) {
        String name = getStringById(firstName);
        LineDataSet lineDataSet = getLineDataSet(lineCurr, name, ChartStyling.LineStyle.BASE);

        name = getStringById(secondName);
        LineDataSet lineDataSetPrev = getLineDataSet(linePrev, name, ChartStyling.LineStyle.PREVIOUS);

        setupAxisDependency(lineDataSet);
        setupAxisDependency(lineDataSetPrev);

        LineData lineData = new LineData(lineDataSet, lineDataSetPrev);

        name = getStringById(thirdName);
        BarDataSet barDataSet = getBarDataSet(barCurr, name, ChartStyling.BarStyle.BASE);

        name = getStringById(fourthName);
        BarDataSet barDataSetPrev = getBarDataSet(barPrev, name, ChartStyling.BarStyle.PREV);

        setupAxisDependency(barDataSet);
        setupAxisDependency(barDataSetPrev);

        // These sizes fill exactly one X unit per group: 0.1 group space plus 2 bars times (0.43
        // width plus 0.02 space) gives 0.1 + 0.9 = 1.0, so changing one of them without the others
        // makes the groups drift away from the line points.
        float barWidth = 0.43f;
        float barSpace = 0.02f;
        float groupSpace = 0.1f;

        // two bars per group: current and previous period side by side
        BarData barData = new BarData(barDataSet, barDataSetPrev);
        // groupBars below rewrites the X values of the bar entries, so the starting X that
        // getBarDataSet assigned is replaced here.
        barData.setBarWidth(barWidth);
        // Each group fills one X unit and is centred half a unit after its start, so groups start
        // at 0 for weeks and 0.5 otherwise to line up with the line points.
        barData.groupBars(intervalType == StatisticIntervalHelper.INTERVAL_WEEK ? 0f : 0.5f, groupSpace, barSpace);

        drawCombinedChart(barData, lineData);
    }

    /**
     * Single-bar variant: one line and one ungrouped bar set, so each bar keeps the X from
     * getBarDataSet and the library's default bar width.
     */
    public void setChartCombinedData(List<? extends StatisticChartEntry> lineCurr,
                                     List<? extends StatisticChartEntry> barCurr,
                                     int firstName, int secondName) {
        String name = getStringById(firstName);
        LineDataSet lineDataSet = getLineDataSet(lineCurr, name, ChartStyling.LineStyle.BASE);

        setupAxisDependency(lineDataSet);

        name = getStringById(secondName);
        BarDataSet barDataSet = getBarDataSet(barCurr, name, ChartStyling.BarStyle.BASE);

        setupAxisDependency(barDataSet);

        BarData barData = new BarData(barDataSet);
        LineData lineData = new LineData(lineDataSet);

        drawCombinedChart(barData, lineData);
    }

    /**
     * Shown over whichever chart is visible; hideProgress uses GONE, so the bar also stops taking
     * layout space.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }


    private String getStringById(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * Only the three ChartType values have a branch; any other int leaves every chart unstyled and
     * hidden as the layout declares them.
     */
    private void configureView(ChartStyling chartStyle) {
        switch (chartType) {
            case CHART_LINE:
                configureLineChart(chartStyle);
                break;
            case CHART_BAR:
                configureBarChart(chartStyle);
                break;
            case CHART_COMBINED:
                configureCombineChart(chartStyle);
                break;
        }
    }

    /**
     * Highlighting by tap, by drag and for the full bar is turned off, so touching the combined
     * chart never marks values.
     */
    private void configureCombineChart(ChartStyling chartStyle) {
        chartCombined.setVisibility(VISIBLE);
        chartCombined.setNoDataText("");
        chartCombined.getDescription().setEnabled(false);
        chartCombined.setDrawGridBackground(false);
        chartCombined.setDrawBarShadow(false);

        chartCombined.setHighlightFullBarEnabled(false);
        chartCombined.setHighlightPerTapEnabled(false);
        chartCombined.setHighlightPerDragEnabled(false);

        // Bars are drawn first so the lines are painted on top of them.
        chartCombined.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
        });

        Legend l = chartCombined.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // configLegend runs after the settings above and sets the horizontal alignment to LEFT
        // again, so its alignment is the one that takes effect.
        configLegend(l, chartStyle.getLegendStyle());

        YAxis rightAxis = chartCombined.getAxisRight();
        rightAxis.setDrawGridLines(false);
        configYAxis(chartCombined.getAxisRight(), chartStyle.getAxisStyle());

        YAxis leftAxis = chartCombined.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        configYAxis(chartCombined.getAxisLeft(), chartStyle.getAxisStyle());

        // Granularity 1 keeps X labels on whole units when the chart is zoomed or resized.
        XAxis xAxis = chartCombined.getXAxis();
        xAxis.setGranularity(1f);
        configXAxis(xAxis, chartStyle.getAxisStyle());
    }

    /**
     * An empty LineData is set up front so that setLineChartData(LineDataSet) finds data to append
     * to; only the left Y axis is used and pinch or drag scaling is disabled.
     */
    private void configureLineChart(ChartStyling chartStyle) {
        chartLine.setVisibility(VISIBLE);

        LineData lineData = new LineData();
        chartLine.setData(lineData);

        configYAxis(chartLine.getAxisLeft(), chartStyle.getAxisStyle());
        chartLine.getAxisRight().setEnabled(false);

        configXAxis(chartLine.getXAxis(), chartStyle.getAxisStyle());

        configLegend(chartLine.getLegend(), chartStyle.getLegendStyle());

        chartLine.setScaleEnabled(false);
        chartLine.getDescription().setEnabled(false);

        chartLine.invalidate();
    }

    /**
     * Mirrors the line chart setup: empty BarData, left axis only, scaling off and no description
     * text.
     */
    private void configureBarChart(ChartStyling chartStyle) {
        chartBar.setVisibility(VISIBLE);

        BarData barData = new BarData();
        chartBar.setData(barData);

        configYAxis(chartBar.getAxisLeft(), chartStyle.getAxisStyle());
        chartBar.getAxisRight().setEnabled(false);

        configXAxis(chartBar.getXAxis(), chartStyle.getAxisStyle());

        configLegend(chartBar.getLegend(), chartStyle.getLegendStyle());

        chartBar.setScaleEnabled(false);

        chartBar.getDescription().setEnabled(false);
        chartBar.invalidate();
    }

    /**
     * Only week and month intervals change the axis range; any other interval gets just the
     * position, colours, text size and offset.
     */
    private void configXAxis(XAxis xAxis, ChartStyling.AxisStyle axisStyle) {
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getColor(axisStyle.getColorXText()));
        xAxis.setAxisLineColor(getColor(axisStyle.getColorXAxis()));
        xAxis.setTextSize(axisStyle.getxTextSize());
        xAxis.setYOffset(axisStyle.getxTextYOffset());

        switch (intervalType) {
            case StatisticIntervalHelper.INTERVAL_WEEK:
                // one label per day of the week
                xAxis.setAxisMinimum(0.f);
                xAxis.setAxisMaximum(7.f);
                xAxis.setGranularity(1f);
                xAxis.setValueFormatter(new WeekDaysAxisValueFormatter());
                xAxis.setCenterAxisLabels(true);
                // A fully transparent grid colour hides the vertical grid lines between day slots
                // while the axis line stays visible.
                xAxis.setGridColor(0x00000000);
                break;
            case StatisticIntervalHelper.INTERVAL_MONTH:
                // Month points start at X = 1, so a minimum of 0.5 leaves half a unit of room
                // before the first point; no maximum is set, so the library derives it from the
                // data.
                xAxis.setAxisMinimum(0.5F);
                xAxis.setGranularity(1f);
                break;
        }
    }

    /**
     * The Y axis starts at zero and hides its labels, axis line and grid, drawing only the zero
     * line; the colours are still set so they apply if labels are turned back on.
     */
    private void configYAxis(YAxis yAxis, ChartStyling.AxisStyle axisStyle) {
        yAxis.setAxisMinimum(0.f);
        yAxis.setTextColor(getColor(axisStyle.getColorYText()));
        yAxis.setAxisLineColor(getColor(axisStyle.getColorYAxis()));

        yAxis.setDrawLabels(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(true);
    }

    private void configLegend(Legend legend, ChartStyling.LegendStyle legendStyle) {
        legend.setEnabled(legendStyle.isEnabled());
        // The legend text colour is passed to ColorUtils.getColorFromAttr, unlike axis and data
        // set colours, which go through getColor as colour resource ids.
        legend.setTextColor(ColorUtils.getColorFromAttr(getContext(), legendStyle.getColorText()));
        legend.setTextSize(legendStyle.getTextSize());
        legend.setForm(Legend.LegendForm.LINE);

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setFormSize(15);
    }

    /**
     * Sorts the caller's list in place, then numbers the entries from firstIndex: a week of 7
     * entries lands on 0.5, 1.5 to 6.5, while 30 month entries land on 1 to 30; an empty list
     * yields an empty data set.
     */
    private LineDataSet getLineDataSet(List<? extends StatisticChartEntry> entriesOuter, String label, ChartStyling.LineStyle lineStyle) {
        List<Entry> entries = new ArrayList<>();
        float firstIndex = intervalType == StatisticIntervalHelper.INTERVAL_WEEK ? 0.5f : 1.f;
        Collections.sort(entriesOuter);
        for (StatisticChartEntry entry : entriesOuter) {
            entries.add(new Entry(firstIndex++, entry.getY()));
        }

        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setHighlightEnabled(true);
        dataSet.setCircleColor(getColor(lineStyle.getColorCircle()));
        dataSet.setCircleRadius(lineStyle.getCircleRadius());
        dataSet.setLineWidth(lineStyle.getLineWidth());
        dataSet.setValueTextColor(getColor(lineStyle.getColorValue()));
        dataSet.setColor(getColor(lineStyle.getColorLine()));

        if (lineStyle.isDashed()) {
            dataSet.enableDashedLine(lineStyle.getLineLength(), lineStyle.getSpaceLength(), 0f);
            // The dash effect here only changes the line sample in the legend and is fixed at 10
            // on, 5 off, while the plotted line uses the style's own lengths.
            dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        }

        return dataSet;
    }

    private BarDataSet getBarDataSet(List<? extends StatisticChartEntry> entriesOuter, String label, ChartStyling.BarStyle barStyle) {
        List<BarEntry> entries = new ArrayList<>();
        // Week mode moves bars half a unit so they sit at the centres of day slots, like the line
        // points.
        float firstIndex = intervalType == StatisticIntervalHelper.INTERVAL_WEEK ? 0.5f : 1.f;

        // Like getLineDataSet, this reorders the caller's list, and each bar's X follows its
        // sorted position, not a value of the entry.
        Collections.sort(entriesOuter);
        for (StatisticChartEntry entry : entriesOuter) {
            entries.add(new BarEntry(firstIndex++, entry.getY()));
        }

        BarDataSet dataSet = new BarDataSet(entries, label);
        styleDataSet(dataSet, barStyle);

        return dataSet;
    }

    /**
     * Both lists are sorted separately and paired by index, so the bar at X = firstIndex + i
     * stacks the i-th smallest of each list.
     */
    private BarDataSet getStackedBarDataSet(List<? extends StatisticChartEntry> entriesFirst,
                                            List<? extends StatisticChartEntry> entriesSecond,
                                            String label, ChartStyling.BarStyle barStyle) {
        Collections.sort(entriesFirst);
        Collections.sort(entriesSecond);
        List<BarEntry> entries = new ArrayList<>();
        float firstIndex = intervalType == StatisticIntervalHelper.INTERVAL_WEEK ? 0.5f : 1.f;
        // The loop runs over the first list only, so the second list needs at least as many
        // entries or get(i) throws IndexOutOfBoundsException; extra entries in the second list are
        // ignored.
        for (int i = 0; i < entriesFirst.size(); i++) {
            entries.add(new BarEntry(firstIndex++, new float[]{entriesFirst.get(i).getY(), entriesSecond.get(i).getY()}));
        }

        BarDataSet dataSet = new BarDataSet(entries, label);
        styleDataSet(dataSet, barStyle);

        return dataSet;
    }

    /**
     * Falls back to a fresh LineData if the chart has none, so it also works without setupChart;
     * notifyDataChanged recomputes the data's bounds before the chart is redrawn.
     */
    private void setLineChartData(LineDataSet dataSet) {
        LineData lineData = chartLine.getLineData();
        if (lineData == null) {
            lineData = new LineData();
        }
        lineData.addDataSet(dataSet);

        lineData.notifyDataChanged();
        setLineChartData(lineData);
    }

    /**
     * Replaces the chart's data outright, then notifies and invalidates so the axes are
     * recalculated and the view redraws.
     */
    private void setLineChartData(LineData lineData) {
        chartLine.setData(lineData);

        chartLine.notifyDataSetChanged();
        chartLine.invalidate();
    }

    private void setBarChartData(BarData barData) {
        chartBar.setData(barData);
        chartBar.notifyDataSetChanged();
        chartBar.invalidate();
    }

    /**
     * Every colour in the style is resolved from a resource id first; with stacked entries the
     * colours apply to the stack segments in order.
     */
    private void styleDataSet(BarDataSet dataSet, ChartStyling.BarStyle barStyle) {
        dataSet.setHighlightEnabled(barStyle.isHighlightEnabled());
        dataSet.setValueTextColor(getColor(barStyle.getColorValue()));
        dataSet.setColors(getColors(barStyle.getColors()));
        dataSet.setBarBorderColor(getColor(barStyle.getColorBorder()));
        dataSet.setBarBorderWidth(barStyle.getBorderWidth());
    }

    /**
     * The argument must be a colour resource id; an ARGB value passed here is looked up as a
     * resource and fails.
     */
    private int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }


    /**
     * Converts each resource id to a colour int, keeping the order, which decides which bar or
     * stack segment gets which colour.
     */
    private List<Integer> getColors(List<Integer> colors) {
        ArrayList<Integer> result = new ArrayList<>();

        for (Integer color : colors) {
            result.add(getColor(color));
        }

        return result;
    }

    // lines use the left axis, bars the right one
    private void setupAxisDependency(IDataSet dataSet) {
        // Only the concrete classes are checked; any other IDataSet keeps the axis dependency it
        // already had.
        if (dataSet instanceof LineDataSet) {
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        } else if (dataSet instanceof BarDataSet) {
            dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        }
    }

    /**
     * Line data goes in before bar data, but the drawing order comes from setDrawOrder in
     * configureCombineChart, not from this order.
     */
    private void drawCombinedChart(final BarData barData, final LineData lineData) {
        CombinedData data = new CombinedData();

        data.setData(lineData);
        data.setData(barData);

        // In week mode a new WeekXAxisRenderer replaces the X axis renderer on every call, using
        // the left axis transformer that the line data sets depend on.
        if (intervalType == StatisticIntervalHelper.INTERVAL_WEEK) {
            chartCombined.setXAxisRenderer(new WeekXAxisRenderer(chartCombined.getViewPortHandler(),
                    chartCombined.getXAxis(), chartCombined.getTransformer(YAxis.AxisDependency.LEFT)));
        }

        chartCombined.setData(data);

        chartCombined.invalidate();
    }

    /**
     * Keeps the current top and bottom offsets and fixes left and right to 10; custom offsets stop
     * the library from computing the view port offsets itself, and a null chart is ignored.
     */
    private void setupCustomChartPadding(BarLineChartBase chart) {
        if (chart != null) {
            ViewPortHandler viewPortHandler = chart.getViewPortHandler();
            float top = viewPortHandler.offsetTop();
            float bottom = viewPortHandler.offsetBottom();
            chart.setViewPortOffsets(10f, top, 10f, bottom);
        }
    }

    /**
     * Maps chartType to its widget and returns null if chartType matches none of the three
     * constants.
     */
    private BarLineChartBase getCurrentChart() {
        BarLineChartBase result = null;
        switch (chartType) {
            case CHART_LINE:
                result = chartLine;
                break;
            case CHART_BAR:
                result = chartBar;
                break;
            case CHART_COMBINED:
                result = chartCombined;
                break;
        }

        return result;
    }

}
