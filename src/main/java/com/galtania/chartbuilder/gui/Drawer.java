/*
 * Draws one or more time series inside an Android View, either as a continuously scrolling chart
 * or as a fixed chart over a start/end time range. In scrolling mode, setPoint feeds each sample
 * to the live Chart, keeps it in a bounded history and adjusts the per-series y ranges in
 * checkChangeMaxMin. When a range changes, reDrawCharts renders the whole history into a
 * RePaintChart on a worker thread, and myHandler passes the resulting bitmap back to the Chart. A
 * second thread posts MSG_UPDATE_VISIBLE_PART every frequencyUpdate ms, and onDraw copies two
 * slices of the Chart bitmap so the plot appears to scroll. An initChart overload must run before
 * points arrive, and the chart exists only once a positive plot area is known; isLock stays true
 * until then, and again after cleanup releases the bitmaps.
 */
package com.galtania.chartbuilder.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtania.chartbuilder.util.Logger;
import com.galtania.chartbuilder.util.StyleCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * State is shared through plain fields between whoever calls setPoint, the handler's thread, and
 * the two worker threads mainThread and myTread.
 */
public class Drawer extends View {

    /**
     * Изменившиеся данные требуют обновления диаграммы
     */
    final static public int MSG_RE_DRAW = 1;
    /**
     * Обновления видимой части графика
     */
    final static public int MSG_UPDATE_VISIBLE_PART = 2;

    /**
     * Ошибка при отрисовке
     */
    final static public int MSG_DRAW_ERROR = 3;
    /**
     * Уровень изменения диаграммы после смены размеров, либо после инициализации
     */
    final static public int levelAfterChangeSizeOrInitChart = 1;
    /**
     * Уровень изменения диаграммы после смены размеров и инициализации
     */
    final static public int levelAfterChangeSizeAndInitChart = 2;

    /**
     * Preference keys read by checkGraf(Context); the values are compared against the two code
     * lists in checkGraf(String, String).
     */
    final static public String ECONOMY_VIEW_CHART_0 = "economy_view_chart_0";
    final static public String ECONOMY_VIEW_CHART_1 = "economy_view_chart_1";

    /**
     * Seed values for the one-element maxValue/minValue arrays that exist before any initChart
     * call replaces them.
     */
    final static public int defMaxValue = 1;
    final static public int defMinValue = 0;
    /**
     * Headroom factor: checkChangeMaxMin multiplies the per-grid-step value by 1 + 0.1 before
     * rounding it to a round number.
     */
    final static public double percentIncValue = 0.1;
    /**
     * The background bitmap is painted in onDraw only while this is true and the bitmap is
     * non-null and not recycled.
     */
    boolean visibleBackground = false;
    Bitmap bitmapBackground;
    Paint paint = new Paint();
    Paint dp = new Paint();
    /**
     * Reused for every frame: onSizeChanged sets top and bottom, and onDraw sets left and right
     * before each blit.
     */
    Rect rect_from = new Rect();
    Rect rect_from_static = new Rect();
    Rect rect_to = new Rect();
    Paint canva;
    /**
     * Incremented once by each onSizeChanged and once by each initChart(int, boolean, double)
     * call.
     */
    int level = 0;
    int lineNumber;
    double[] arrX;
    double[] arrY;
    /**
     * Parallel histories with one freshly allocated array per accepted setPoint call; reDrawCharts
     * replays them into a full redraw.
     */
    ArrayList<double[]> list_x = new ArrayList<>();
    ArrayList<double[]> list_y = new ArrayList<>();
    List<Item> listItem;
    /**
     * Decremented for each accepted point; a redraw is requested only when it equals exactly zero
     * after the decrement.
     */
    int redrawCountdown = 0;
    Chart chart;
    /**
     * Количество графиков
     */
    int numberChart;
    private boolean testMode = false;
    /**
     * Записи вызовов устаревших методов
     */
    private ArrayList<String> deprecatedCalls = new ArrayList<>();
    Background background;
    private int width;
    private int height;
    private int margin_bottom;
    private int margin_left;
    private int margin_top;
    private int margin_right;
    private boolean isOnSizech = false;
    private boolean isInitChart = false;
    private boolean isStop = false;
    private int stepGridX;
    private int stepGridY;
    private Thread mainThread;
    private int timeDelay;
    private int frequencyUpdate;
    /**
     * Предпочительная видимая часть графика в мс
     */
    int timeVis;
    private float scaledDensity = 1f;
    /**
     * Per-series y range, indexed by chart number. Every array indexed by series must hold at
     * least numberChart entries.
     */
    private double[] maxValue = new double[]{defMaxValue};
    private double[] minValue = new double[]{defMinValue};
    /**
     * Used to shrink the maximum: maxValueInLastTime is the peak seen while values stay in the
     * lower half, and lastUpdateTimeForMax is the x of the last change. Both are compared with x
     * values, so x is expected on the same millisecond clock that initChart uses to seed them.
     */
    private double[] maxValueInLastTime;
    private double[] minValueInLastTime;
    private double[] lastUpdateTimeForMin;
    private double[] lastUpdateTimeForMax;
    /**
     * A single Bundle instance is refilled and sent with every redraw result.
     */
    private Bundle myBundle = new Bundle();
    private RePaintChart rePaint;
    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that
     * constructs the Drawer.
     */
    Handler myHandler = new Handler() {
        // Messages are dropped while the view is disabled, so a redraw result can then be lost. In
        // that case isReDraw is still cleared.
        public void handleMessage(android.os.Message msg) {
            if (Drawer.this.isEnabled()) {
                switch (msg.what) {
                    // Pushes the redraw result into the live chart: the current (not snapshot)
                    // max/min arrays, then the start time, the last pixel positions, and the
                    // bitmap rendered by the worker.
                    case MSG_RE_DRAW:
                        if (chart != null) {
                            chart.setMaxMinY(maxValue, minValue);
                            Bundle b = (Bundle) msg.obj;
                            chart.setStartTime(b.getDouble("CurentTime"));
                            chart.setLastXY(b.getInt("LastX"), b.getIntArray("LastY"));
                            chart.setBitmap((Bitmap) b.getParcelable("bitmap"));

                        }
                        // Clearing this lets setPoint start the next worker render and lets
                        // history trimming resume.
                        isReDraw = false;

                        break;
                    case MSG_UPDATE_VISIBLE_PART:
                        Drawer.this.invalidate();
                        break;
                    case MSG_DRAW_ERROR:
                        // Posted by the worker when the plot area is not positive; the view hides
                        // itself and releases its bitmaps.
                        Drawer.this.setVisibility(View.GONE);
                        cleanup();
                        break;
                }
            } else if (msg.what == MSG_RE_DRAW) {
                isReDraw = false;
            }
        }
    };
    /**
     * History is capped at sizeHistory entries; when it is exceeded, cutHistory of the oldest
     * entries are dropped at once.
     */
    private int sizeHistory;
    private int cutHistory;
    /**
     * isNeedReDraw records that a full re-render is wanted; isReDraw marks a worker render in
     * flight, so only one runs at a time.
     */
    private boolean isNeedReDraw = false;
    private boolean isReDraw = false;
    /**
     * True until createChart builds a chart, and set again by cleanup; it blocks both onDraw and
     * setPoint(double[], double[]).
     */
    private boolean isLock = true;
    private int tempForDrawSmooth = 0;
    private boolean isStaticGraph = false;
    /**
     * Графики работают в экономичном режиме(мгл/км,л/км) или нет(км/мгл,км/л)
     */
    private boolean isEconomyGraph = true;
    /**
     * Separate from isLock: set through setLock, and suppresses invalidate.
     */
    private boolean lock = false;
    private Thread myTread;
    /**
     * In either mode, the SRS background is used, automatic y rescaling is skipped, and
     * setDisplayMetrics uses 3 px margins; ecoMode also widens strokes by 2.5.
     */
    private boolean srsMode = false;
    private boolean ecoMode = false;
    public boolean isNeedDrawStaticGraph;
    int tempColorKoof;
    private StaticChart staticChart;
    /**
     * индексы графиков которых нужно синхронизировать(иметь одинаковый масштаб)
     */
    private int[] chartsWithTheSameScale;
    /**
     * A pair of series indices handed to Chart and RePaintChart, set only through setData.
     */
    private int[] twoChartsToDrawDif;
    private long timeEnd;
    private long timeStart;
    /**
     * When false, invalidate does nothing, which also pauses the 40 ms frame updates.
     */
    private boolean updateEnabled = true;

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor skips this block, so preferences are not read there.
        if (!this.isInEditMode()) {
            this.isEconomyGraph = checkGraf(context);
            // Defaults: 1000 stored points, 200 trimmed at a time, and a 30000 ms visible window.
            this.sizeHistory = 1000;
            this.cutHistory = 200;
            this.timeVis = 30000;
            if (!testMode) {
                // scaledDensity is still 1 here, so these margins are raw pixels until
                // setDisplayMetrics replaces them.
                this.margin_bottom = (int) (20 * scaledDensity);
                this.margin_left = 0;
                this.margin_top = (int) (20 * scaledDensity);
                this.margin_right = (int) (50 * scaledDensity);
            }

            this.stepGridX = (int) (50 * scaledDensity);
            this.stepGridY = (int) (50 * scaledDensity);
            // timeDelay shifts the drawn window 500 ms into the past; frequencyUpdate of 40 ms
            // gives about 25 frame requests per second.
            this.timeDelay = 500;
            this.frequencyUpdate = 40;

        }
    }

    /*
     * Вернуть что за здесь творится, экономичный  график или нет
     */
    public static boolean checkGraf(Context context) {
        // With neither key stored, the defaults "0#03" and "0#24" both lie in the first list;
        // "0#24" is at index 6 and "0#03" at index 0, and 6 < 0 is false, so the result is true.
        String staticGraph = PreferenceManager.getDefaultSharedPreferences(context).getString(ECONOMY_VIEW_CHART_0, "0#03");
        String dynamicGraph = PreferenceManager.getDefaultSharedPreferences(context).getString(ECONOMY_VIEW_CHART_1, "0#24");
        return  checkGraf(staticGraph,dynamicGraph);
    }

    /**
     * The economy flag depends on which list the dynamic code is in and on its position relative
     * to the static code. In the first list the result is economy unless the static code is also
     * in that list and comes later; for example, dynamic "0#08" (index 1) and static "0#21" (index
     * 3) give false. In the second list the rule is inverted. A dynamic code in neither list gives
     * true.
     */
    public static boolean checkGraf(String staticGraph,String dynamicGraph) {

        List<String> averageConsumptionSet = Arrays.asList("0#03", "0#08", "0#21", "0#22", "0#23", "0#25", "0#24");
        List<String> averageConsumptionPerDistanseSet = Arrays.asList("0#04", "0#07", "0#11", "0#12", "0#13", "0#14", "0#15", "0#02");
        Boolean graphIsEconomy = true;
        if (averageConsumptionSet.contains(dynamicGraph)) {
            if (averageConsumptionSet.contains(staticGraph) && averageConsumptionSet.indexOf(dynamicGraph) < averageConsumptionSet.indexOf(staticGraph)) {
                graphIsEconomy = false;
            } else {
                graphIsEconomy = true;
            }
        } else if (averageConsumptionPerDistanseSet.contains(dynamicGraph)) {
            if (averageConsumptionPerDistanseSet.contains(staticGraph) && averageConsumptionPerDistanseSet.indexOf(dynamicGraph) < averageConsumptionPerDistanseSet.indexOf(staticGraph)) {
                graphIsEconomy = true;
            } else {
                graphIsEconomy = false;
            }
        }
        return graphIsEconomy;
    }

    /**
     * Needs a live chart: chart is null before createChart succeeds and after cleanup.
     */
    public void clearChart() {
        chart.dynamicClearBitmap();
    }

    /**
     * Reports the drawing lock isLock, while setLock writes the separate invalidate-suppressing
     * flag lock.
     */
    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean b) {
        lock = b;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        level = level + 1;
        isOnSizech = true;
        // Heights under 125 px lock drawing and skip chart creation entirely.
        if (h < 125) {
            isLock = true;
            Log.e("", "h<125");
        } else {

            // Builds the chart or static chart now that real dimensions are known; this also
            // completes an initChart call made before layout.
            createChart();


            // Source rows start at the bitmap top, and destination rows are offset by margin_top;
            // both span the plot height.
            rect_from.top = 0;
            rect_from.bottom = height - margin_bottom - margin_top;
            rect_to.top = margin_top;
            rect_to.bottom = height - margin_bottom;
            Log.e("", "WARNING!enter in onSizeChanged");
            // Forces the next point to re-render the history at the new size.
            isNeedReDraw = true;
        }

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    public void onDraw(Canvas canvas) {
        if (!isLock) {
            if (srsMode) {
            }
            if (visibleBackground) {
                if (bitmapBackground != null) {
                    if (!bitmapBackground.isRecycled()) {
                        canvas.drawBitmap(bitmapBackground, 0, 0, paint);
                    }
                }
            }
            // The scrolling path requires chart to be non-null whenever isLock is false.
            if (!isStaticGraph) {
                if (chart.isVisible()) {

                    // point_x is how far, in bitmap pixels, the write position has moved since the
                    // chart's start time, lagging by timeDelay and divided by chart.getScaleX().
                    int point_x = ((int) ((System.currentTimeMillis() - chart.getStartTime() - timeDelay) / chart.getScaleX()));
                    // Правая сторона первая часть  // right top
                    rect_from.left = (int) (timeDelay / chart.getScaleX()) + point_x + 1;
                    // The right edge reserves one margin_right per two series: (numberChart + 1) /
                    // 2 gives 1 for one or two series and 2 for three or four.
                    rect_from.right = width - margin_right * ((numberChart + 1) / 2) - margin_left;
                    rect_to.left = margin_left + (int) (timeDelay / chart.getScaleX()) + 1;
                    rect_to.right = width - point_x - margin_right * ((numberChart + 1) / 2);
                    // The Chart bitmap is used as a ring buffer. This blit moves the part to the
                    // right of point_x to the left of the plot. Example: width 500, one series,
                    // margin_right 50 and margin_left 0 give a right edge of 450; with point_x 100
                    // and timeDelay/scale 10, source 111..450 goes to destination 11..350.
                    canvas.drawBitmap(chart.getBitmap(), rect_from, rect_to, paint);
                    // left bottom
                    rect_from.left = 0;
                    rect_from.right = point_x;
                    rect_to.left = width - point_x - margin_right * ((numberChart + 1) / 2);
                    rect_to.right = width - margin_right * ((numberChart + 1) / 2);
                    // The freshly written part 0..point_x fills the right end; in the example,
                    // source 0..100 goes to destination 350..450.
                    canvas.drawBitmap(chart.getBitmap(), rect_from, rect_to, paint);
                    can(canvas);
                }
            } else {
                if (staticChart != null) {
                    canvas.drawBitmap(staticChart.getBitmap(), margin_left, margin_top, paint);
                    // Drawing the static bitmap stops the frame loop; drawStaticChart clears the
                    // flag again before the next request.
                    isStop = true;
                }
            }

        }
    }

    private void can(Canvas canvas) {
    }

    /**
     * @param red - true для красного варианта фона
     */
    private void initBackgroundSRS(boolean red) {
        // Only the first series' maximum feeds the SRS background. The background field is not set
        // here, so it stays null in SRS and eco modes after initChart, and the scaling code checks
        // for null.
        bitmapBackground = BackgroundSRS.getBgrImg(this.width, this.height, this.width / 6, this.height / 4, 0, 0, 5, maxValue[0] / 4, this.getResources(), red);
        visibleBackground = true;
    }

    /**
     * Fits a grid to the plot area, builds the Background bitmap and pushes the per-series ranges
     * into it. Every path returns true.
     */
    private boolean initBackground() {
        if ((height > 0) && (numberChart > 0)) {
            stepGridX = (int) (50 * scaledDensity);
            stepGridY = (int) (50 * scaledDensity);
            // Подбираем число делений по X так, чтобы сетка делилась удобно
            int countY = (height - margin_bottom - margin_top) / (stepGridY);
            // countX is also divided by stepGridY, which equals stepGridX at this point.
            int countX = (width - margin_left - margin_right * ((numberChart + 1) / 2)) / (stepGridY);
            // Steps countX down until countX - 1 is divisible by none of 3, 7, 8, 11 and 13.
            // Example: 8 gives 7 (7 % 7 == 0), then 6 (5 % 3 == 0), and stops at 6 because 4 is
            // not divisible. A count of 1 falls to 0 and no background is built.
            while ((
                    (countX - 1) % 3 == 0) ||
                    ((countX - 1) % 7 == 0) ||
                    ((countX - 1) % 8 == 0) ||
                    ((countX - 1) % 11 == 0) ||
                    ((countX - 1) % 13 == 0)
                    ) {
                countX = countX - 1;
            }
            visibleBackground = false;
            if ((countY > 0) && (countX > 0)) {
                // The step sizes are recomputed so that whole grid cells exactly fill the plot;
                // 200 px with countY 3 gives a step of 66.
                stepGridY = (height - margin_bottom - margin_top) / (countY);
                stepGridX = (width - margin_left - margin_right * ((numberChart + 1) / 2)) / (countX);
                // The Background always gets the default density-based margins, not the current
                // margin fields.
                int local_margin_bottom = (int) (20 * scaledDensity);
                int local_margin_left = 0;
                int local_margin_top = (int) (20 * scaledDensity);
                int local_margin_right = (int) (50 * scaledDensity);
                background = new Background(height, width, local_margin_right, local_margin_left,
                        local_margin_bottom, local_margin_top, stepGridX, stepGridY,
                        0, 0, numberChart, this.getResources(), chartsWithTheSameScale);
                background.setMaxValueX(timeVis);
                bitmapBackground = background.getBitmap();
                background.setscaledDensity(scaledDensity);
                if (bitmapBackground != null)
                    visibleBackground = true;
                // minValue and maxValue must have at least numberChart entries here.
                for (int i = 0; i < numberChart; i++) {
                    background.setMinValueY(minValue[i], i);
                }
                for (int i = 0; i < numberChart; i++) {
                    background.setMaxValueY(maxValue[i], i);
                }
                return true;
            }

        }
        return true;
    }

    /**
     * Initialises a static chart over timeStart..timeEnd. The ranges come from listItem, whose
     * size must be at least numberChart, and the isStatic argument is not read: static mode is
     * always used.
     */
    public void initChart(int numberChart, boolean isStatic, long timeStart, long timeEnd, List<Item> listItem) {
        if (numberChart >= 1) {
            this.listItem = listItem;
            this.timeEnd = timeEnd;
            this.timeStart = timeStart;
            int i = 0;
            maxValue = new double[listItem.size()];
            minValue = new double[listItem.size()];
            for (Item item : listItem) {
                maxValue[i] = item.max;
                minValue[i] = item.min;
                i++;
            }

            initChart(numberChart, true);
        }
    }

    public void initChart(int numberChart, boolean isStatic) {
        // A dynamic chart started this way gets an initial range of 0..1.
        initChart(numberChart, isStatic, 1);
    }

    public void initChart(int numberChart, boolean isStatic, double val) {
        // cleanup first stops any previous frame thread and releases the old bitmaps, so calling
        // this twice is allowed.
        cleanup();
        this.isStaticGraph = isStatic;
        this.numberChart = numberChart;
        int[] colorTemp = new int[numberChart];
        int[] strokeWidthTemp = new int[numberChart];
        for (int i = 0; i < numberChart; i++) {
            colorTemp[i] = StyleCollector.getColor(i);
            // In eco mode, the StyleCollector stroke is multiplied by 2.5 and truncated to int.
            strokeWidthTemp[i] = ecoMode ? (int)(StyleCollector.getStrokeWidth(i)*2.5) : StyleCollector.getStrokeWidth(i);
        }
        paint.setColor(colorTemp[0]);
        chartParams = new ChartParams(timeVis, colorTemp, strokeWidthTemp);
        level = level + 1;
        isInitChart = true;
        // Static charts keep the ranges copied from listItem; dynamic charts restart at 0..val.
        if (!isStaticGraph) {
            maxValue = new double[numberChart];
            minValue = new double[numberChart];
        }
        for (int i = 0; i < numberChart; i++) {
            if (!isStaticGraph) {
                maxValue[i] = val;
                minValue[i] = 0;
            }
        }
        maxValueInLastTime = new double[numberChart];
        minValueInLastTime = new double[numberChart];
        lastUpdateTimeForMin = new double[numberChart];
        lastUpdateTimeForMax = new double[numberChart];
        // The shrink timers start at the current wall time, so no maximum can shrink within the
        // first timeVis of x time.
        double tempForLastTimeUpdate = System.currentTimeMillis();
        for (int i = 0; i < numberChart; i++) {
            lastUpdateTimeForMin[i] = tempForLastTimeUpdate;
            lastUpdateTimeForMax[i] = tempForLastTimeUpdate;
        }
        // Before layout the plot area is 0, and createChart builds nothing; onSizeChanged repeats
        // the call later.
        createChart();
        isStop = false;
        // Posts a frame request every frequencyUpdate ms until isStop is seen or the sleep is
        // interrupted. Only dynamic charts start it.
        mainThread = new Thread("Chart main") {
            public void run() {

                while (!isStop) {
                    myHandler.obtainMessage(MSG_UPDATE_VISIBLE_PART).sendToTarget();
                    try {
                        this.sleep(frequencyUpdate);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        if (!isStaticGraph) {
            mainThread.start();
        }

    }
    private ChartParams chartParams;
    /**
     * Static mode unlocks even when prepareStaticChart could not build anything yet; onDraw then
     * draws only if staticChart exists.
     */
    private void createChart() {
        if (isStaticGraph) {
            prepareStaticChart();
            isLock = false;
        } else {
            // Dynamic mode builds only when the height and both plot dimensions are positive;
            // otherwise isLock keeps its current value.
            if ((height > 0) &&
                    (numberChart > 0) &&
                    ((height - margin_bottom - margin_top) > 0) &&
                    ((width - margin_left - margin_right * ((numberChart + 1) / 2)) > 0)
                    ) {
                if ((!srsMode)&&(!ecoMode)) {
                    initBackground();
                }else{
                    initBackgroundSRS(srsMode);
                }
                        // The plot size here matches getWidthInPx and the height minus the top and
                        // bottom margins.
                        chart = new Chart(maxValue, minValue, chartParams.getTimeVis(),
                        width - margin_left - margin_right * ((numberChart + 1) / 2),
                        height - margin_bottom - margin_top, chartParams.getColor(),
                        chartParams.getStrokeWidth(), numberChart, twoChartsToDrawDif, srsMode);
                chart.setEconomyGraph(isEconomyGraph);
                isLock = false;
                this.invalidate();
            }
        }
    }
  
    public void setVisibilityBackground(boolean vis) {
        visibleBackground = vis;
    }

    public Bitmap getBitmapBackground() {
        return bitmapBackground;
    }

    public Background getMyBackground() {
        return background;
    }

    @Deprecated
    public void setPoint(double x, double y[]) {
        // Deprecated calls only record their name and arguments in deprecatedCalls, which getDeprecatedCalls
        // exposes.
        deprecatedCalls.add("setPoint(double x, double[] y)" + x + " " + y);
    }

    /**
     * Метод установки точки на диаграмму
     *
     * @param x координаты по X
     * @param y координаты по Y
     *
     */
    public void setPoint(double x[], double y[]) {
        // y is read before the lock check, so it must be non-null even while the view is locked.
        old_y = y.clone();
        if (!isLock) {
            // A gap of more than two windows (over 60000 ms with the default timeVis) rebuilds the
            // chart rather than scrolling. Only x[0] is checked.
            if (((x[0] - chart.getStartTime()) > timeVis * 2)) {
                createChart();
            }
            if ((height > 0) && (numberChart > 0)) {
                // Meant for dynamic charts; x and y need at least numberChart entries.
                chart.setEconomyGraph(isEconomyGraph);
                chart.setPoint(x, y);
                // The values are copied into new arrays, so callers may reuse their buffers and
                // stored history entries are never changed later.
                arrX = new double[numberChart];
                arrY = new double[numberChart];
                for (int i = 0; i < numberChart; i++) {
                    arrX[i] = x[i];
                    arrY[i] = y[i];
                }
                list_x.add(arrX);
                list_y.add(arrY);

                // Trimming waits while a worker render is running, so the history may briefly grow
                // past sizeHistory.
                if (list_x.size() > sizeHistory && !isReDraw) {
                    for (int i = 0; i < cutHistory; i++) {
                        list_x.remove(0);
                        list_y.remove(0);
                    }
                }
                redrawCountdown = redrawCountdown - 1;
                // This may set isNeedReDraw, and the check below then starts a render for the same
                // point.
                checkChangeMaxMin(x, y);
                if (redrawCountdown == 0) {
                    isNeedReDraw = true;
                }

                if (isNeedReDraw && !isReDraw) {
                    // At least three stored points are needed before a full re-render starts.
                    if (list_x.size() > 2) {
                        isReDraw = true;
                        isNeedReDraw = false;
                        reDrawCharts();
                    }
                }
            }
        }
    }
    private double[] old_y;

    /**
     * Метод установки точки на диаграмму
     *
     * @param x координаты по X
     * @param y координаты по Y
     *
     */
    public void setPoint(double x, double y) {
        // Wraps a scalar sample, so it is valid only when numberChart is 1.
        arrX = new double[1];
        arrY = new double[1];
        arrX[0] = x;
        arrY[0] = y;
        setPoint(arrX, arrY);

    }

    /**
     * Установить точку для статического графика
     * @param x Время в единицах времени
     * @param y значение
     * @param cmdID id графика
     */
    public void setPoint(double x, double y, String cmdID) {

        // Ignored until prepareStaticChart has built the static chart.
        if (staticChart != null) {
            staticChart.setPoint(x, y, cmdID);
        }
    }

    public void drawStaticChart() {
        // Resets the stop flag set by the previous static draw, so the next onDraw can paint
        // again.
        isStop = false;

        this.invalidate();
    }

    public void prepareStaticChart() {
        // Needs both listItem from initChart(..., List<Item>) and a known height; without a height
        // it only raises isNeedDrawStaticGraph for the caller.
        if ((height > 0) &&
                (numberChart > 0)
                ) {
            lineNumber = 0;
            /**
             * Элементы
             */
            HashMap<String, DescLine> elements = new HashMap<>(); //создание HashMap
            int j = 0;
            for (Item item : listItem) {
                Paint p = new Paint();
                p.setColor(item.color);
                p.setStrokeWidth(StyleCollector.getStrokeWidth(j));
                p.setDither(true);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeJoin(Paint.Join.MITER);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setAntiAlias(true);
                // Lines are keyed by item name, so a later item with the same name replaces an
                // earlier one.
                elements.put(item.name,
                        new DescLine(item.max, item.min, p, height - margin_bottom));
                j++;
            }
            // background

            if (background == null) {
                if ((!srsMode)&&(!ecoMode)) {
                    initBackground();
                }else{
                    initBackgroundSRS(srsMode);
                }
            }

            if (background != null) {
                for (int i=0;i<numberChart;i++ ) {
                    background.setMaxMinValueY(maxValue[i], minValue[i],i);
                }
                background.setMaxMinValueTime(timeStart, timeEnd);
            }
            // The static chart is built only when a background bitmap exists. Its time span is
            // timeEnd - timeStart + 10, cast to int.
            if (bitmapBackground != null) {
                staticChart = new StaticChart((int) (timeEnd - timeStart + 10),
                        width - margin_left - margin_right * ((numberChart + 1) / 2),
                        height - margin_bottom - margin_top,
                        timeStart,
                        elements);
                rect_from_static.left = 0;
                rect_from_static.top = 0;
                rect_from_static.bottom = staticChart.getHeight();
                rect_from_static.right = staticChart.getWidth();
            }
            // static
        } else {
            isNeedDrawStaticGraph = true;
        }

    }

    @Deprecated
    public int getDisplay_time() {
        // Always returns 0 after recording the call.
        deprecatedCalls.add("getDisplay_time()");
        return 0;
    }

    @Deprecated
    public void setDisplay_time(int time) {
        deprecatedCalls.add("setDisplay_time(int time)" + time);
    }

    public void changeStartStop() {
        // Toggles the frame loop flag. Once mainThread has seen true and exited, setting it back
        // does not restart the loop; only initChart starts a new thread.
        if (isStop == false) {
            isStop = true;
        } else {
            isStop = false;
        }
    }

    @Override
    public void invalidate() {
        // Both updateEnabled and the lock flag must allow it. These gates also apply to the
        // periodic frame requests, since the handler calls this method.
        if (updateEnabled == true)
        {
            if (!lock) {
                super.invalidate();
            }
        }
    }

    /**
     * установить видимую часть графика
     */
    public void changeTimeVis(int i) {
        // This method and the colour/width setters below delegate to chart, so they need a chart
        // that exists.
        chart.incTimeVise(i);
    }

    /**
     * Установка цвета одного конкретного графика
     * @param color - цвет ARGB
     */
    public void setColorChartLine(int color, int number) {
        chart.setColorLine(color, number);
    }

    /**
     * Установка цвета соответствующих линий(по position в массиве) графиков
     * @param color - цвет ARGB
     */
    public void setColorChartLine(int[] color) {
        chart.setColorLine(color);
    }

    @Deprecated
    public void setColorBackground(int color) {
        deprecatedCalls.add("setColorBackground(int color)" + color);
    }

    @Deprecated
    public void setColorLineBackground(int color) {
        deprecatedCalls.add("setColorLineBackground(int color)" + color);
    }

    public void setWidthLineChart(int widthLine, int number) {
        chart.setWidthLine(widthLine, number);
    }

    public void setWidthLineChart(int[] widthLine) {
        chart.setWidthLine(widthLine);
    }

    @Deprecated
    public void setWidthLineBackground(int widthLine) {
        deprecatedCalls.add("setWidthLineBackground(int widthLine)" + widthLine);
    }

    @Deprecated
    public void setStepLineXBackground(int delta) {
        deprecatedCalls.add("setStepLineXBackground(int delta)" + delta);
    }

    @Deprecated
    public void setStepLineYBackground(int delta) {
        deprecatedCalls.add("setStepLineYBackground(int delta)" + delta);
    }

    @Deprecated
    public void setStepLineBackground(int delta) {
        deprecatedCalls.add("setStepLineBackground(int delta)" + delta);
    }

    public ArrayList<String> getDeprecatedCalls() {
        // Returns the live list, not a copy.
        return deprecatedCalls;
    }

    @Deprecated
    public void addBottomLabel(String str) {
    }

    @Deprecated
    public void addTopLabel(String str) {
    }

    @Deprecated
    public void addCoordinateSystem() {
    }

    private void checkChangeMaxMin(double x[], double y[]) {
        // In SRS or eco mode, ranges are never adjusted and keep the values set by initChart.
        if ((!srsMode)&&(!ecoMode)) {
            for (int i = 0; i < numberChart; i++) {
                //проверяем, что новый максимум не выше, чем нужно

                if (y[i] > maxValue[i]) {
                    // The new maximum is chosen so that one grid step is a round value. Example:
                    // stepGridY 50, plot height 200, min 0 and y 3 give 0.75, then 0.825 with
                    // headroom; this scales to 8.25 (one power of ten), becomes 9, is rounded up
                    // to 10, scales back to 1.0, and gives max = 200 * 1.0 / 50 = 4.
                    double StepValue = ((stepGridY * (y[i] - minValue[i])) / (height - margin_bottom - margin_top));
                    StepValue = (1 + percentIncValue) * StepValue;
                    // A near-zero step collapses the range so that max equals min.
                    if (Math.abs(StepValue) - 0.0001 < 0) {
                        maxValue[i] = minValue[i];
                    } else {
                        if (StepValue < 2) {
                            int tempForStepValue = 0;
                            while (StepValue < 2) {
                                StepValue *= 10;
                                tempForStepValue += 1;
                            }
                            int tempStepValue = 1 + (int) StepValue;
                            while ((tempStepValue % 5) != 0) {
                                tempStepValue += 1;
                            }
                            StepValue = tempStepValue / Math.pow(10, tempForStepValue);
                            maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * StepValue) / (stepGridY);
                        } else {


                            // For steps of 2 or more the arithmetic is integer and truncates.
                            // Example: y 30 gives 8.25, then 9, then 10, and max = 200 * 10 / 50 =
                            // 40; with a plot height of 210 it would be 2100 / 50 = 42.
                            int tempStepValue = 1 + (int) StepValue;
                            while ((tempStepValue % 5) != 0) {
                                tempStepValue += 1;
                            }
                            maxValue[i] = minValue[i] +
                                    ((height - margin_bottom - margin_top) * tempStepValue) / (stepGridY);
                        }
                    }
                    // All series in the same-scale group share the grown maximum.
                    findSameScaleChartsAndChangeThem(i, maxValue[i]);
                    if (background != null) {
                        background.setMaxValueY(maxValue[i], i);
                    }
                    isNeedReDraw = true;
                } else { //есть запас места меньше, чем нужно

                    //если пришло значение которое не в 0.5 от максимума - смещаем

                    if (y[i] <= maxValue[i] - 0.5 * Math.abs(maxValue[i])) {
                        //если определяемый максимум за последнее время меньше, то
                        if (maxValueInLastTime[i] < y[i]) {
                            maxValueInLastTime[i] = y[i];
                        }
                        // Shrinking waits until timeVis has passed since the last change and, for
                        // grouped series, until every partner agrees.
                        if ((lastUpdateTimeForMax[i] + timeVis < x[i]) && checkOtherChartsIfNeeded(i, x, y)) {
                            double StepValue = (1 + percentIncValue)
                                    * ((stepGridY * (maxValueInLastTime[i] - minValue[i]))
                                    / (height - margin_bottom - margin_top));
                            if (Math.abs(StepValue) - 0.0001 < 0) {
                                maxValue[i] = minValue[i];
                            } else {
                                if (StepValue < 2) {
                                    int tempForStepValue = 0;
                                    while (StepValue < 2) {
                                        StepValue *= 10;
                                        tempForStepValue += 1;
                                    }
                                    // Unlike growth, there is no + 1, so a step that is already a
                                    // multiple of 5 is kept. With a peak of 15 and the example
                                    // sizes, the step is 4.125, which becomes 41, then 45, then
                                    // 4.5, and max = 18.
                                    int tempStepValue = (int) StepValue;
                                    while ((tempStepValue % 5) != 0) {
                                        tempStepValue += 1;
                                    }
                                    StepValue = tempStepValue / Math.pow(10, tempForStepValue);
                                    maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * StepValue) / (stepGridY);
                                } else {
                                    int tempStepValue = (int) StepValue;
                                    while ((tempStepValue % 5) != 0) {
                                        tempStepValue += 1;
                                    }
                                    maxValue[i] = minValue[i] +
                                            ((height - margin_bottom - margin_top) * tempStepValue) / (stepGridY);
                                }
                            }
                            // Accepted only when the range does not collapse. The peak resets to
                            // the sentinel -50 and the timer restarts from this x.
                            if (maxValue[i] != minValue[i]) {
                                maxValueInLastTime[i] = -50;
                                lastUpdateTimeForMax[i] = x[i];
                                if (background != null) {
                                    background.setMaxValueY(maxValue[i], i);
                                }
                                isNeedReDraw = true;
                                changeSameScaleChartsLowerMax(i, maxValue[i], x);
                            }
                        }
                    } else {//иначе записываем в дополнительную переменную минимум(чтобы потом проверить)
                        // Any value in the upper half restarts the timer, so shrinking needs a
                        // full timeVis of uninterrupted low values.
                        lastUpdateTimeForMax[i] = x[i];
                        maxValueInLastTime[i] = minValue[i];
                    }
                }

                // The minimum only moves down, to 10% below the value; y of -5 gives -5.5.
                if (y[i] < minValue[i]) {
                    minValue[i] = y[i] - 0.1 * Math.abs(y[i]);
                    if (background != null) {
                        background.setMinValueY(minValue[i], i);
                    }
                    isNeedReDraw = true;
                }
            }
        }
    }

    public void setColorSingleChart(int color) {
        // Sets the Paint passed to every bitmap draw in onDraw; initChart overwrites its colour
        // with the first series colour.
        paint.setColor(color);
    }

    private void reDrawCharts() {
        // Snapshots are taken on the caller's thread so the worker never sees later list or range
        // changes. The inner double[] entries are shared, but setPoint never mutates them.
        final ArrayList<double[]> snapX = new ArrayList<>(list_x);
        final ArrayList<double[]> snapY = new ArrayList<>(list_y);
        final double[] snapMax = maxValue.clone();
        final double[] snapMin = minValue.clone();
        myTread = new Thread("reDrawCharts") {
            public void run() {
                if (width>0&&height>0) {
                    int width = Drawer.this.width - margin_left - margin_right * ((numberChart + 1) / 2);
                    int height = Drawer.this.height - margin_bottom - margin_top;
                    // A non-positive plot area posts MSG_DRAW_ERROR, which hides the view.
                    if(width>0&&height>0) {
                        RePaintChart temp = rePaint = new RePaintChart(snapMax, snapMin,
                                chartParams.getTimeVis(), width,
                                height, chartParams.getColor(),
                                chartParams.getStrokeWidth(), numberChart, snapX, snapY, false, twoChartsToDrawDif, srsMode);
                        // The result goes through the handler so the Chart is updated on the
                        // handler's thread.
                        myBundle.putIntArray("LastY", temp.getLastY());
                        myBundle.putInt("LastX", temp.getLastX());
                        myBundle.putDouble("CurentTime", temp.getCurentTime());
                        myBundle.putParcelable("bitmap", temp.getBitmap());
                        myHandler.obtainMessage(MSG_RE_DRAW, myBundle).sendToTarget();
                    }else {
                        myHandler.obtainMessage(MSG_DRAW_ERROR,null).sendToTarget();
                    }
                }
            }
        };
        myTread.setName("RedrawChart");
        myTread.start();
    }

    public void removeAllBitmap() {
        // Interrupting the sleep makes the frame loop break out at once instead of waiting for
        // isStop.
        if (mainThread != null && mainThread.isAlive()) {
            mainThread.interrupt();
        }
        isLock = true;
        isStop = true;
        if (bitmapBackground != null) {
            bitmapBackground.recycle();
            bitmapBackground = null;
        }
        // Releases the render result, the live chart and the grid, in that order; after this, any
        // method that delegates to chart needs a new initChart.
        if (rePaint != null) {
            rePaint.removeAllBitmap();
            rePaint = null;
        }
        if (chart != null) {
            chart.removeAllBitmap();
            chart = null;
        }
        if (background != null) {
            background.removeAllBitmap();
            background = null;
        }
    }

    /**
     * Инициализация графиков определенным образом масштаба (S.R.S-графиков)
     * @param numberChart Количество всех графиков в классе
     * @param ChartsNumberForSameScale Номера графиков для которых те должны иметь одинаковый масштаб
     */
    public void initChart(int numberChart, int[] ChartsNumberForSameScale) {
        // These overloads always start a dynamic chart, after storing the group and diff indices
        // that checkChangeMaxMin and the renderers read.
        if (isArgumentsValid(numberChart, ChartsNumberForSameScale, null)) {
            setData(ChartsNumberForSameScale, null);
            initChart(numberChart, false);
        } else {
            Logger.error(getContext(),"ChartBuilder.Drawer","Illegal Arguments in initChart");
        }
    }

    /**
     * Инициализация графиков определенным образом масштаба (S.R.S-графиков)
     * @param numberChart Количество всех графиков в классе
     * @param ChartsNumberForSameScale Номера графиков для которых те должны иметь одинаковый масштаб
     * @param twoChartsNumberToDrawDif 2 номера графика, для которых выводится разница данных между графиками
     */
    public void initChart(int numberChart, int[] ChartsNumberForSameScale, int[] twoChartsNumberToDrawDif) {
        if (isArgumentsValid(numberChart, ChartsNumberForSameScale, twoChartsNumberToDrawDif)) {
            setData(ChartsNumberForSameScale, twoChartsNumberToDrawDif);
            initChart(numberChart, false);
        } else {
            Logger.error(getContext(),"ChartBuilder.Drawer","Illegal Arguments in initChart");
        }
    }

    /**
     * The conditional operator binds last, so this reads as: numberChart > 0, a non-empty group,
     * and either no diff pair with valid group indices, or a diff pair of length 2 with both
     * arrays valid.
     */
    private boolean isArgumentsValid(int numberChart, int[] chartsNumberForSameScale, int[] twoChartsNumberToDrawDif) {
        return (numberChart > 0 && chartsNumberForSameScale != null && chartsNumberForSameScale.length != 0)
                && (twoChartsNumberToDrawDif == null || ((twoChartsNumberToDrawDif.length == 2)
                && isNumbersInArrayValid(numberChart, chartsNumberForSameScale)
                && isNumbersInArrayValid(numberChart, twoChartsNumberToDrawDif)))
                ? (twoChartsNumberToDrawDif == null) ? isNumbersInArrayValid(numberChart, chartsNumberForSameScale) : true
                : false;
    }

    /**
     * Needs at least two entries. Each entry is matched against 0..size-1 and consumes its slot,
     * so with size 3, {0, 2} passes, {1, 1} fails on the second 1, and {0, 3} fails.
     */
    private boolean isNumbersInArrayValid(int size, int[] array) {
        boolean result = false;
        if (array.length >= 2) {
            int[] allNumbers = new int[size];
            for (int i = 0; i < allNumbers.length; i++) {
                allNumbers[i] = i;
            }
            for (int item : array) {
                boolean isNumberOk = false;
                for (int j = 0; j < allNumbers.length; j++) {
                    if (allNumbers[j] == item) {
                        allNumbers[j] = -1;
                        isNumberOk = true;
                        break;
                    }
                }
                if (!isNumberOk) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public void setData(int[] chartsNumberForSameScale, int[] twoChartsNumberToDrawDif) {
        // The arrays are stored by reference; the group indices are used directly as maxValue
        // indices.
        this.chartsWithTheSameScale = chartsNumberForSameScale;
        this.twoChartsToDrawDif = twoChartsNumberToDrawDif;
    }

    private void findSameScaleChartsAndChangeThem(int changedChartNumber, double chartMaxValue) {
        if (chartsWithTheSameScale != null)
            if (isContainsInChartsWithTheSameScale(changedChartNumber)) {
                // Every member, including the changed series itself, gets the new maximum.
                for (int chartNum : chartsWithTheSameScale) {
                    // background can be null when no grid fits, as in the other callers.
                    maxValue[chartNum] = chartMaxValue;
                    if (background != null) {
                        background.setMaxValueY(maxValue[chartNum], chartNum);
                    }
                }
            }
    }

    /**
     * A linear search; callers check first that the group array is non-null.
     */
    private boolean isContainsInChartsWithTheSameScale(int chartNumber) {
        boolean result = false;
        for (int chartNum : chartsWithTheSameScale) {
            if (chartNum == chartNumber) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * For a grouped series, shrinking is allowed only when every member is in its lower half and
     * past its own timeVis window. When that holds, all members' peaks are refreshed. Ungrouped
     * series always pass.
     */
    private boolean checkOtherChartsIfNeeded(int i, double[] x, double[] y) {
        if (chartsWithTheSameScale != null) {
            if (isContainsInChartsWithTheSameScale(i)) {
                for (int chartNum : chartsWithTheSameScale) {
                    if (y[chartNum] < maxValue[chartNum] - 0.5 * Math.abs(maxValue[chartNum]) && lastUpdateTimeForMax[chartNum] + timeVis < x[chartNum]) {
                        continue;
                    } else {
                        return false;
                    }
                }
                for (int chartNum : chartsWithTheSameScale) {
                    if (maxValueInLastTime[chartNum] < y[chartNum]) {
                        maxValueInLastTime[chartNum] = y[chartNum];
                    }
                }
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Получить доступную ширину окна диаграммы(в пикселях)
     * @return Ширина диаграммы(в пикселях)
     */
    public int getWidthInPx() {
        // Uses the same width formula as createChart and onDraw.
        return width - margin_right * ((numberChart + 1) / 2) - margin_left;
    }

    /**
     * Copies a shrunk maximum to the other group members and restarts their peak and timer, so
     * they do not shrink again on their own immediately.
     */
    private void changeSameScaleChartsLowerMax(int i, double chartMaxValue, double[] x) {
        if (chartsWithTheSameScale != null) {
            if (isContainsInChartsWithTheSameScale(i)) {
                if (isContainsInChartsWithTheSameScale(i)) {
                    for (int chartNum : chartsWithTheSameScale) {
                        if (chartNum != i) {
                            maxValue[chartNum] = chartMaxValue;
                            maxValueInLastTime[chartNum] = -50;
                            lastUpdateTimeForMax[chartNum] = x[chartNum];
                            if (background != null) {
                                background.setMaxValueY(maxValue[chartNum], chartNum);
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public void setDisplayMetrics(float scaledDensity) {
        this.scaledDensity = scaledDensity;
        // Margins are read when the chart is built, so call this before initChart and layout.
        // srsMode and ecoMode must already be set to get the 3 px margins.
        if (background != null) {
            background.setscaledDensity(scaledDensity);
        }
        // Так же должны меняться параметры margin
        if ((!testMode)&&(!srsMode)&&(!ecoMode)) {
            this.margin_bottom = (int) (20 * scaledDensity);
            // The normal left margin becomes 10 dp here, whereas the constructor uses 0.
            this.margin_left = (int) (10 * scaledDensity);
            this.margin_top = (int) (20 * scaledDensity);
            this.margin_right = (int) (50 * scaledDensity);
        }else {
            this.margin_bottom = 3;
            this.margin_left = 3;
            this.margin_top = 3;
            this.margin_right = 3;
        }
        this.stepGridX = (int) (50 * scaledDensity);
        this.stepGridY = (int) (50 * scaledDensity);
    }

    public boolean isEconomyGraph() {
        return isEconomyGraph;
    }

    public void setEconomyGraph(boolean economyGraph) {
        isEconomyGraph = economyGraph;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the bitmaps and stops the frame loop before the view leaves the window.
        cleanup();
        super.onDetachedFromWindow();
    }

    private void cleanup() {
        // The stop flag ends mainThread's loop; removeAllBitmap sets both flags again and also
        // interrupts the thread.
        isLock = true;
        isStop = true;

        removeAllBitmap();
        System.gc();

    }

    @Override
    public String toString() {
        // Includes the current time, so each call returns a different string.
        return "drawer"+System.currentTimeMillis() + "test";
    }

    /**
     * Установка режима диаграммы - S.R.S
     * @param srsMode - true - включить S.R.S, false - в обычный
     */
    public void setSrsMode(boolean srsMode) {
        // Read by the next createChart, by checkChangeMaxMin, by setDisplayMetrics and by the
        // Chart and RePaintChart constructors.
        this.srsMode = srsMode;
    }
    
    public void setEcoMode(boolean ecoMode) {
        // Also read by initChart for stroke widths, so set it before initChart.
        this.ecoMode = ecoMode;
    }

    public boolean isStaticGraph() {
        return isStaticGraph;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        // Pauses or resumes all repaint requests, including those posted by the frame thread.
        this.updateEnabled = updateEnabled;
    }
}
