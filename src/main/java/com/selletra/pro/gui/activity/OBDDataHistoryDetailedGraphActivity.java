/*
 * Shows recorded history series as overlaid line charts whose X values are millisecond timestamps,
 * with a checklist for choosing which series are drawn. onCreate builds the views and the chart,
 * then starts or reuses a static ReadFileAsyncTask that reads the HistoryElement list passed in
 * the intent. Its listener fills dataSets, attaches the checklist adapter and replays item clicks
 * for the series that start selected. Each click adds or removes one series in both
 * renderedDataSets and the chart's LineData, recolours the drawn series and refreshes the side
 * AxisView with the matching left-axis values. The task is static so it outlives activity
 * recreation: onDestroy only unbinds it on a configuration change and cancels it only when the
 * activity is finishing.
 */
package com.selletra.pro.gui.activity;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selletra.pro.R;
import com.selletra.pro.gui.view.AxisView;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.listeners.MyOnChartGestureListener;
import com.selletra.pro.listeners.SimpleAnimatorListener;
import com.selletra.pro.util.Multiplier;
import com.selletra.pro.util.MyLineDataSet;
import com.selletra.pro.util.ReadFileAsyncTask;
import com.selletra.pro.util.ResourcesUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.galtania.chartbuilder.util.StyleCollector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OBDDataHistoryDetailedGraphActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the ArrayList of HistoryElement that the loader reads.
     */
    public static final String HISTORY_ELEMENTS = "history_elements";
    /**
     * Used twice: as an intent extra holding HistoryElements whose command IDs pick the first
     * series to show, and as a saved-state key holding Integer positions into dataSets.
     */
    public static final String ACTIVE_ELEMENTS = "active_elements";

    /**
     * 10 * 12 * 1000 = 120000 ms, so two minutes of timestamps; moveToDefaultPositionWithScale
     * briefly locks the visible X range to this width.
     */
    public static final int MIN_INTERVAL_MILLIS = 10 * 12 * 1000;
    public static final int SCALE_RATE = 1000;
    /**
     * Once this many series are drawn, the adapter disables every unchecked row.
     */
    public static final int MAX_VISIBLE_DATA_SET_COUNT = 6;
    public static final float MIDDLE_VALUE_SCALE_RATE = 1.7f;

    /**
     * The left axis is forced to 10 labels, and the first and last are dropped, leaving 8 for
     * AxisView.
     */
    public static final int LABEL_COUNT = 8;
    /**
     * Every loaded series; its index is the row position in the checklist.
     */
    private final List<MyLineDataSet> dataSets = new ArrayList<>();
    /**
     * Series currently drawn, in the order they were added. Both this list and LineData append at
     * the end and remove the same object, so a chart dataset index also indexes this list.
     */
    private final List<MyLineDataSet> renderedDataSets = new ArrayList<>();
    private final IValueFormatter xValueFormatter = new IValueFormatter() {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Maps the chart's dataset index to the drawn series and undoes that series'
            // Multiplier scaling before printing two decimals.
            return String.format("%.2f",renderedDataSets.get(dataSetIndex).getMultiplier().restore(value));
        }
    };
    private LineChart mChart;
    /**
     * Distance the panel's parent is shifted down while the panel is hidden.
     */
    private int bottomPanelHeight;
    private ListView chartListView;
    private View btnToggleList;
    private View btnToggleAxis;
    private AxisView axisValuesView;
    private View bottomPanel;
    private View bottomPanelParent;
    private ArrayAdapter<MyLineDataSet> adapter;
    private boolean isBottomPanelShown;
    private boolean isAxisShown;
    private boolean isChartListShown;
    private FloatingActionButton fabToggleBottomPanel;
    /**
     * Text colour picked by theme in prepareViews; prepareChart reads it for the X axis labels.
     */
    private int valueColor;
    @Nullable
    private ProgressDialog progressDialog;
    @Nullable
    private static ReadFileAsyncTask fileAsyncTask;
    @Nullable
    private Bundle savedInstanceState;

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obddata_history_detailed_graph);

        isAxisShown = true;

        // With no file type set, the activity finishes before any view or task is set up.
        if (OBDDataHistoryFragmentActivity.fileType == null) {
            finish();
        } else {
            this.savedInstanceState = savedInstanceState;
            // prepareViews must run before prepareChart, which reads valueColor and
            // axisValuesView.
            prepareViews();
            prepareChart();
            loadDataAsync();
        }
    }

    @Override
    protected void onDestroy() {
        // When finishing, the static task is cancelled and cleared. On a configuration change it
        // keeps running, but it drops this listener, and the dialog is closed so it does not
        // outlive its window.
        if (isFinishing()) {
            stopAsyncLoading();
        } else {
            if (fileAsyncTask != null) {
                fileAsyncTask.unbindListener();
            }
            dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open bottom panel first and leaves the activity only on the next press.
        if (isBottomPanelShown) {
            hideBottomPanel();
            fabToggleBottomPanel.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the dataSets index of each drawn series, in drawing order, so replaying clicks
        // restores the same series and colours. Nothing is saved before loading ends, so a restore
        // then falls back to the intent's selection.
        if (!dataSets.isEmpty()) {
            ArrayList<Integer> positions = new ArrayList<>();
            for (MyLineDataSet dataSet : renderedDataSets) {
                positions.add(dataSets.indexOf(dataSet));
            }
            outState.putSerializable(ACTIVE_ELEMENTS, positions);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size before toggling lets updateChart spot the change from no series to the first
        // one.
        int prevSize = renderedDataSets.size();
        MyLineDataSet dataSet = dataSets.get(position);
        updateLineData(dataSet);
        updateChart(prevSize);
    }

    private void stopAsyncLoading() {
        if (fileAsyncTask != null) {
            fileAsyncTask.cancel(false);
            fileAsyncTask = null;
        }
    }

    /**
     * Refreshes label styles and redraws. Going from 0 to 1 series resets zoom and position.
     * Reading the axis values is posted so it runs after the pending redraw.
     */
    private void updateChart(int prevSize) {
        int size = renderedDataSets.size();
        updateAxisLabelStyle();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        if (size == 1 && prevSize == 0) {
            moveToDefaultPositionWithScale();
            mChart.invalidate();
        }
        mChart.post(new Runnable() {
            @Override
            public void run() {
                updateAxisValues();
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void loadDataAsync() {
        // A task left over from an earlier instance is reused, so its load keeps going.
        if (fileAsyncTask == null) {
            ArrayList<HistoryElement> elements = (ArrayList<HistoryElement>) getIntent().getSerializableExtra(HISTORY_ELEMENTS);
            fileAsyncTask = new ReadFileAsyncTask(elements);
        }
        // The application context is passed so the long-lived task holds no activity reference.
        fileAsyncTask.load(getApplicationContext(), new MyReadFileListener());
    }

    /**
     * Works only when the left axis has exactly 10 entries, as forced in prepareChart; otherwise
     * AxisView keeps its old labels. With the initial range -10 to 110 the step is 120 / 9 ≈
     * 13.33, so the inner 8 values run from about 3.33 to 96.67.
     */
    private void updateAxisValues() {
        float[] mEntries = mChart.getAxisLeft().mEntries;
        if (mEntries.length == 10) {
            float[] values = new float[LABEL_COUNT];
            for (int i = 0; i < values.length; i++) {
                values[i] = mEntries[i + 1];
            }
            axisValuesView.setLabelValues(values);
        }
    }

    /**
     * Builds colour and Multiplier arrays in drawing order so AxisView can style one label row per
     * drawn series.
     */
    private void updateAxisLabelStyle() {
        int chartCount = renderedDataSets.size();
        int[] colors = new int[chartCount];
        Multiplier[] multipliers = new Multiplier[chartCount];
        for (int i = 0; i < chartCount; i++) {
            colors[i] = renderedDataSets.get(i).getColor();
            multipliers[i] = renderedDataSets.get(i).getMultiplier();
        }
        axisValuesView.prepareLabels(colors, multipliers);
        // If the axis is hidden, it is moved left by its own width once layout has measured it, so
        // it stays off screen.
        if (!isAxisShown && isAnimationAvailable()) {
            axisValuesView.post(new Runnable() {
                @Override
                public void run() {
                    axisValuesView.setTranslationX(-axisValuesView.getWidth());
                }
            });
        }
    }

    private void prepareViews() {
        mChart = (LineChart) findViewById(R.id.chart);
        chartListView = (ListView) findViewById(R.id.chart_list);
        axisValuesView = (AxisView) findViewById(R.id.axis_values_view);
        bottomPanel = findViewById(R.id.bottom_panel);
        bottomPanelParent = (View) bottomPanel.getParent();
        btnToggleList = findViewById(R.id.btn_toggle_list);
        btnToggleAxis = findViewById(R.id.btn_toggle_axis);
        fabToggleBottomPanel = (FloatingActionButton) findViewById(R.id.fab_toggle_bottom_panel);

        // The checklist takes two-thirds of the screen width, for example 1080 px becomes 720 px.
        int w = getResources().getDisplayMetrics().widthPixels;
        w = 2 * w / 3;
        chartListView.getLayoutParams().width = w;
        bottomPanelHeight = getResources().getDimensionPixelSize(R.dimen.graph_bottom_panel_height);

        // ViewPropertyAnimator (animate()) needs API 12. Older devices hide and show views through
        // visibility, and animated ones start shifted off screen.
        if (isAnimationAvailable()) {
            bottomPanelParent.setTranslationY(bottomPanelHeight);
            chartListView.setTranslationX(w);
        } else {
            chartListView.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_move_to_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no series drawn the reset is skipped, since its start search would be left
                // at Float.MAX_VALUE.
                if (!renderedDataSets.isEmpty()) {
                    moveToDefaultPositionWithScale();
                }
                mChart.invalidate();
                mChart.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAxisValues();
                    }
                });
            }
        });

        btnToggleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChartListShown) {
                    hideChartList();
                } else {
                    showChartList();
                }
            }
        });

        btnToggleAxis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAxisShown) {
                    hideAxis();
                } else {
                    showAxis();
                }
            }
        });

        fabToggleBottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomPanelShown) {
                    hideBottomPanel();
                    fabToggleBottomPanel.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
                } else {
                    showBottomPanel();
                    fabToggleBottomPanel.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                }
            }
        });

        int panelBackgroundColor;
        int toolbarBackground;
        if (isDarkTheme()) {
            valueColor = Color.WHITE;
            // Alpha 180 of 255 keeps the panels about 70% opaque over the chart.
            panelBackgroundColor = Color.argb(180, 0, 0, 0);
            toolbarBackground = R.drawable.shadow_dark;
        } else {
            valueColor = Color.BLACK;
            panelBackgroundColor = Color.argb(180, 255, 255, 255);
            toolbarBackground = R.drawable.shadow_light;
        }

        axisValuesView.setLabelsCount(LABEL_COUNT);
        axisValuesView.setBackgroundColor(panelBackgroundColor);
        chartListView.setBackgroundColor(panelBackgroundColor);
        chartListView.setOnItemClickListener(this);

        ResourcesUtils.setBackgroundDrawable(this, findViewById(R.id.toolbar_background), toolbarBackground);
    }

    private boolean isAnimationAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    private void showBottomPanel() {
        isBottomPanelShown = true;
        if (isAnimationAvailable()) {
            bottomPanelParent.animate().translationY(0);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomPanel() {
        isBottomPanelShown = false;
        if (isAnimationAvailable()) {
            bottomPanelParent.animate().translationY(bottomPanelHeight);
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
        // Closing the panel also closes the checklist, so both reopen closed.
        if (isChartListShown) {
            hideChartList();
        }
    }

    private void hideAxis() {
        isAxisShown = false;
        if (isAnimationAvailable()) {
            // INVISIBLE instead of GONE keeps the view's width, which showAxis and
            // updateAxisLabelStyle rely on.
            axisValuesView.animate().translationX(-axisValuesView.getWidth()).setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    axisValuesView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            axisValuesView.setVisibility(View.GONE);
        }
    }

    private void showAxis() {
        isAxisShown = true;
        if (isAnimationAvailable()) {
            axisValuesView.animate().translationX(0).setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    axisValuesView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            axisValuesView.setVisibility(View.VISIBLE);
        }
    }

    private void showChartList() {
        isChartListShown = true;
        if (isAnimationAvailable()) {
            chartListView.animate().translationX(0);
        } else {
            chartListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideChartList() {
        isChartListShown = false;
        if (isAnimationAvailable()) {
            // Slides the checklist right by its own width, back to its starting position.
            chartListView.animate().translationX(chartListView.getWidth());
        } else {
            chartListView.setVisibility(View.GONE);
        }
    }

    private void prepareChart() {
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setPinchZoom(false);

        // Fixed left axis range from -10 to 110; updateAxisValues derives its labels from these
        // bounds.
        mChart.getAxisLeft().setAxisMaximum(110);
        mChart.getAxisLeft().setAxisMinimum(-10);
        mChart.setOnChartGestureListener(new MyOnChartGestureListener() {
            @Override
            protected void onChartGesture() {
                updateAxisValues();
            }
        });

        XAxis xAxis = mChart.getXAxis();
        xAxis.setGridLineWidth(1.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(valueColor);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // An empty label is returned if formatting fails. The pattern uses the device's
                // default time zone.
                String s = "";
                try {
                    Date date = new Date((long) value);
                    DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    s = formatter.format(date);
                } catch (Exception ignored) {
                }
                return s;
            }
        });

        YAxis axisLeft = mChart.getAxisLeft();
        axisLeft.setDrawLabels(false);
        // Forcing the count spaces exactly 10 labels evenly from minimum to maximum, which
        // updateAxisValues depends on.
        axisLeft.setLabelCount(10, true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        // An empty LineData gives updateLineData a container to add series to.
        LineData data = new LineData();
        mChart.setData(data);

        updateAxisLabelStyle();
    }

    private void moveToDefaultPositionWithScale() {
        // reset current transformation matrix

        mChart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));

        // Setting the maximum and then the minimum to 120 s pins the zoom to exactly that width.
        // Lifting the maximum afterwards lets the user zoom out fully again.
        mChart.setVisibleXRangeMaximum(MIN_INTERVAL_MILLIS);
        mChart.setVisibleXRangeMinimum(MIN_INTERVAL_MILLIS);
        mChart.setVisibleXRangeMaximum(Long.MAX_VALUE);

        // Finds the earliest start and the widest span among the drawn series. For spans of 5 s
        // and 60 s the widest is 60000, so the minimum visible range is min(60000, 20000) = 20000
        // ms.
        float startX = Float.MAX_VALUE;
        float minIntervalXDefault = 20000f;
        float maxIntervalX = 0f;
        for (MyLineDataSet renderedDataSet : renderedDataSets) {
            float xMin = renderedDataSet.getXMin();

            float intervalX = renderedDataSet.getXMax() - renderedDataSet.getXMin();
            if (intervalX > maxIntervalX) {
                maxIntervalX = intervalX;
            }


            if (startX > xMin) {
                startX = xMin;
            }
        }
        mChart.setVisibleXRangeMinimum(Math.min(maxIntervalX, minIntervalXDefault));
        mChart.moveViewToX(startX);

        // A huge minimum Y range forces a full vertical zoom-out. The minimum is then lowered to
        // 1, so zooming in is possible again.
        mChart.setVisibleYRangeMinimum(Float.MAX_VALUE, YAxis.AxisDependency.LEFT);
        mChart.setVisibleYRangeMinimum(1, YAxis.AxisDependency.LEFT);
    }

    private void updateLineData(MyLineDataSet dataSet) {
        LineData data = mChart.getData();

        // remove reports whether the series was drawn, which makes each click a toggle.
        boolean isRemoved = renderedDataSets.remove(dataSet);
        if (isRemoved) {
            data.removeDataSet(dataSet);
        } else {
            renderedDataSets.add(dataSet);
            data.addDataSet(dataSet);
        }

        // Colours follow drawing position, so removing the first series shifts the colours of all
        // the others.
        for (int i = 0; i < renderedDataSets.size(); i++) {
            renderedDataSets.get(i).setColor(StyleCollector.getColor(i));
        }
        data.setDrawValues(false);
    }

    private void dismissDialog() {
        // Safe to call repeatedly; the field is cleared after dismissing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class MyReadFileListener implements ReadFileAsyncTask.ReadFileListener {

        @Override
        public void onResult(List<MyLineDataSet> myLineDataSets) {
            // Replaces all series with the new result and builds a new adapter over them.
            dataSets.clear();
            dataSets.addAll(myLineDataSets);
            adapter = new MyLineDataSetArrayAdapter(OBDDataHistoryDetailedGraphActivity.this, dataSets);
            chartListView.setAdapter(adapter);
            dismissDialog();
            // Uses the field saved in onCreate, since this callback has no bundle of its own.
            displayActiveCharts(savedInstanceState);
        }

        private void displayActiveCharts(Bundle savedInstanceState) {
            List<Integer> activeChartsPositions = getActiveChartsPositions(savedInstanceState);

            for (Integer position : activeChartsPositions) {
                // Each simulated click goes through onItemClick, so the series are added in list
                // order and get their colours in that order.
                chartListView.performItemClick(null, position, 0);
            }
        }

        private List<Integer> getActiveChartsPositions(@Nullable Bundle savedInstanceState) {
            List<Integer> activePositions = null;
            if (savedInstanceState != null) {
                activePositions = (ArrayList<Integer>) savedInstanceState.getSerializable(ACTIVE_ELEMENTS);
            }

            // With no saved positions, each active element is matched by command ID to the first
            // series with an equal ID; elements with no match are skipped.
            if (activePositions == null) {
                activePositions = new ArrayList<>();
                ArrayList<HistoryElement> activeElements = (ArrayList<HistoryElement>) getIntent().getSerializableExtra(ACTIVE_ELEMENTS);
                for (HistoryElement activeElement : activeElements) {
                    for (int i = 0; i < dataSets.size(); i++) {
                        MyLineDataSet lineDataSet = dataSets.get(i);
                        if (activeElement.getCmdID().equals(lineDataSet.getId())) {
                            activePositions.add(i);
                            break;
                        }
                    }
                }
            }

            return activePositions;
        }

        @Override
        public void onStart() {
            // Any earlier dialog is closed first, so a second onStart after rebinding leaves only
            // one.
            dismissDialog();
            progressDialog = new ProgressDialog(OBDDataHistoryDetailedGraphActivity.this);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopAsyncLoading();
                }
            });
            // The dialog is not cancelable, so touches outside do nothing. Back is caught here and
            // cancels it, which stops the task. Returning true consumes every key.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                    }
                    return true;
                }
            });
            progressDialog.setMessage(getString(R.string.dlg_processing_title));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onCancel() {
            // A cancelled load leaves nothing to show, so the activity closes.
            dismissDialog();
            finish();
        }
    }

    private class MyLineDataSetArrayAdapter extends ArrayAdapter<MyLineDataSet> {

        public MyLineDataSetArrayAdapter(Context c, List<MyLineDataSet> list) {
            // Uses the platform row layout with a check mark.
            super(c, android.R.layout.simple_list_item_multiple_choice, list);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            // Only freshly inflated rows are set to two ellipsized lines; recycled rows already
            // have these settings.
            if (convertView == null) {
                view.setMaxLines(2);
                view.setEllipsize(TextUtils.TruncateAt.END);
            }
            view.setEnabled(isEnabled(position));
            // A drawn series' row uses its chart colour; other rows use the theme text colour.
            int indexOf = renderedDataSets.indexOf(dataSets.get(position));
            if (indexOf >= 0) {
                view.setTextColor(renderedDataSets.get(indexOf).getColor());
            } else {
                view.setTextColor(valueColor);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // With 6 series drawn, only those rows stay enabled, so they can be unchecked but a
            // seventh cannot be added. Below 6, every row is enabled.
            return renderedDataSets.size() != MAX_VISIBLE_DATA_SET_COUNT || renderedDataSets.contains(dataSets.get(position));
        }
    }

}
