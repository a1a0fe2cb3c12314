/*
 * A square gauge view that animates a needle toward incoming values and draws scale marks, value
 * labels, centre text and an optional trail of past needle zones. After setConfig, the first frame
 * drawn while attached and laid out starts a background thread that runs initialize() and then
 * initBgr(), and frames draw nothing until that thread sets isInitialized. A DrawerThread started
 * in onAttachedToWindow moves the shared field value toward the latest target on a fixed delay and
 * posts redraws, which onDraw turns into layered bitmap drawing. simpleBgr chooses between scaled
 * bitmaps from the config and arcs and a needle generated in code. Detaching stops both threads,
 * waits up to two seconds, recycles the bitmaps and clears the flags, so setConfig must be called
 * again before anything is drawn.
 */
package com.galtania.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtania.widget.R;
import com.galtania.widget.view.util.IConfig;
import com.galtania.widget.view.util.ImageUtils;
import com.galtania.widget.view.util.SpeedWidgetConfig;
import com.galtania.widget.view.util.WidgetValueFilter;
import com.galtania.widget.view.util.filter.DirectFilter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its fields are shared by the UI thread, the initialization thread and the DrawerThread, and only
 * isActiveView is volatile.
 */
public class SpeedWidget extends View implements IWidget {
    private static final int CHECK_FOR_AVAILABLE_DATA = 4;
    private Bitmap background;
    /**
     * Current needle position in config value units. DrawerThread writes it on each tick and
     * onDraw, drawArrow and drawArcs read it.
     */
    private double value;
    private final Paint backgroundPaint = new Paint();
    private Bitmap innerCircle;
    private Bitmap arrow;
    private DrawerThread _thread;
    private String units;
    private String label;
    /**
     * Set only through setConfig. Every drawing and animation step reads it without a null check,
     * apart from the text colour branches.
     */
    private SpeedWidgetConfig config;
    private Bitmap marks;
    private Bitmap marksArc;
    /**
     * Set by setConfig and cleared by unsetConfig and by detaching. onDraw renders nothing while
     * it is false.
     */
    private boolean isConfigured;
    /**
     * Becomes true only after the initialization thread finishes both initialize() and initBgr().
     */
    private boolean isInitialized;
    /**
     * Ensures that only one initialization thread starts per attach cycle. It is reset only on
     * detach, once that thread has ended.
     */
    boolean isStartInit;
    /**
     * Cleared by setColorArc and setColorArrow so that initialize() keeps an explicit colour
     * instead of writing the default one. These defaults apply only when simpleBgr is false.
     */
    boolean isNeedArcColor = true;
    boolean isNeedArrowColor = true;

    /**
     * Redraws the previous history bitmap at alpha 235 each frame, so older trail arcs fade step
     * by step.
     */
    Paint lowAlphaPaint = new Paint();

    /**
     * Stroke paint that both draws each new trail arc and composites the ALPHA_8 history bitmap.
     * Its colour therefore decides the trail colour, and setColor changes it.
     */
    Paint colorPaint = new Paint();

    Paint pdrawMarks = new Paint();

    boolean isUpdateEnabled = true;

    private Gradient gradient;
    /**
     * temp and historyBitmap form a swap pair in drawArcs. Each frame's new bitmap becomes the
     * history for the next frame.
     */
    private Bitmap temp;
    private volatile boolean isActiveView = false;
    private Bitmap historyBitmap;
    DecimalFormat decimalFormat;
    /**
     * Value units per degree of needle travel. For example, a value range of 0..240 over an angle
     * range of 30..270 gives 1.0. calcAngle divides by it, so it must be set before any marks or
     * angles are computed.
     */
    private double ratioValueToAngle;
    private Bitmap flag;
    private double labelValue;
    /**
     * drawValueText splits this string at its first ':' in acceleration-test mode. A string
     * without ':' makes substring(0, -1) throw.
     */
    private String labelValueString = "0:0";
    private String timeValue = "0";
    private String userMessage;
    private String actualFPS = "";
    private boolean enabled = true;
    Thread initialThread;
    private boolean isDebugVersion = false;
    private boolean createdInAccelerationTest = false;
    private boolean isDistance = false;
    /**
     * While true, invalidate() calls are dropped, which freezes the view.
     */
    private boolean lock = false;
    /**
     * Value bounds of the red indicator arc drawn inside the generated background when simpleBgr
     * is false.
     */
    int indicatorMinValue, indicatorMaxValue;
    private boolean simpleBgr = true;
    /**
     * Sums of System.currentTimeMillis differences collected in drawArcs. Two of them are
     * multiplied by 100 before being added.
     */
    long createBitmapNanos, canvasCreateNanos, scaledDrawBitmapNanos, detectZoneNanos, drawArcNanos, scaledFinalDrawNanos;
    int drawArcsCount;
    /**
     * Cache of tint paints keyed by ARGB colour, filled by getColorFilterPaint.
     */
    private Map<Integer, Paint> colorFilters = new HashMap<Integer, Paint>();
    /**
     * Paint for the generated ALPHA_8 needle. Its colour becomes the needle colour when the bitmap
     * is drawn.
     */
    private Paint arrowMaskPaint = new Paint();

    public SpeedWidget(Context context) {
        super(context);
    }

    public SpeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void setUpdateEnabled(boolean isEnable) {
        isUpdateEnabled = isEnable;
    }

    /**
     * Builds a matrix that scales each channel by the colour's component divided by 255. For
     * example, 0xFFFF0000 keeps red and alpha and zeroes green and blue, which tints white marks
     * pure red. The same Paint instance comes back for repeated calls with one colour.
     */
    private Paint getColorFilterPaint(int color) {
        Paint paint = colorFilters.get(color);
        if (paint == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            final float rScale = (float) Color.red(color) / 255f;
            final float gScale = (float) Color.green(color) / 255f;
            final float bScale = (float) Color.blue(color) / 255f;
            final float aScale = (float) Color.alpha(color) / 255f;
            colorMatrix.setScale(rScale, gScale, bScale, aScale);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint = new Paint();
            paint.setColorFilter(colorFilter);
            colorFilters.put(color, paint);
        }
        return paint;
    }


    /**
     * Only the first pattern is applied. setValue installs "#.0" when no format exists yet, so
     * setFormat called after the first setValue has no effect.
     */
    @Override
    public void setFormat(String value) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat(value);
        }
    }

    /**
     * Takes the maximum first. The background is rebuilt only if it already exists, so values set
     * before initialization are picked up when initBgr runs.
     */
    public void setTargetValue(int valueMax, int valueMin) {
        indicatorMaxValue = valueMax;
        indicatorMinValue = valueMin;
        if (background != null)
            initBgr();
    }

    /**
     * Redraws are suppressed while updates are disabled or the view is locked.
     */
    @Override
    public void invalidate() {
        if (isUpdateEnabled && !lock) super.invalidate();
    }



    public void setLock(boolean b) {
        lock = b;
    }

    /**
     * A previous DrawerThread that is still alive is interrupted, without waiting, before a new
     * one starts, so only the new thread keeps stepping the needle.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isActiveView = true;

        if (_thread != null && _thread.isAlive()) {
            _thread.interrupt();
        }

        _thread = new DrawerThread();
        _thread.start();
    }

    /**
     * Runs on the UI thread and can block it for up to two seconds, polling every 100 ms while
     * either background thread is alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        isActiveView = false;
        isConfigured = false;
        if (_thread != null && _thread.isAlive()) {
            _thread.interrupt();
        }
        if (initialThread != null && initialThread.isAlive()) {
            initialThread.interrupt();
        }
        long waitUntil = System.currentTimeMillis() + 2000;
        while (((initialThread != null && initialThread.isAlive()) || (_thread != null && _thread.isAlive()))
                && waitUntil > System.currentTimeMillis()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cleanBitmapPools();
        // If the initialization thread is still alive after the wait, the bitmaps are kept and the
        // init flags stay set, because that thread may still be writing them.
        if (initialThread == null || !initialThread.isAlive()) {
            if (historyBitmap != null) {
                historyBitmap.recycle();
                historyBitmap = null;
            }
            if (temp != null) {
                temp.recycle();
                temp = null;
            }
            if (background != null) {
                background.recycle();
                background = null;
            }
            if (innerCircle != null) {
                innerCircle.recycle();
                innerCircle = null;
            }
            if (marks != null) {
                marks.recycle();
                marks = null;
            }
            if (marksArc != null) {
                marksArc.recycle();
                marksArc = null;
            }
            if (flag != null) {
                flag.recycle();
                flag = null;
            }
            if (arrow != null) {
                arrow.recycle();
                arrow = null;
            }
            // The bitmaps are built again on the first frame after setConfig.
            isInitialized = false;
            isStartInit = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The cast throws ClassCastException for any other IConfig. The call does not reset
     * isInitialized, so bitmaps built from an earlier config stay in use until the view is
     * detached.
     */
    @Override
    public <T extends IConfig> void setConfig(T config) {
        this.config = (SpeedWidgetConfig) config;
        isConfigured = true;
    }

    public void unsetConfig() {
        isConfigured = false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setDebugMode(boolean isDebugMode) {
        isDebugVersion = isDebugMode;
    }

    public void setCreatedInAccelerationTest(boolean flag) {
        createdInAccelerationTest = flag;
    }

    /**
     * Clears isNeedArcColor so initialize() keeps this colour in the generated-background mode,
     * where backgroundPaint tints the ALPHA_8 background.
     */
    public void setColorArc(int color) {
        isNeedArcColor = false;
        backgroundPaint.setColor(color);
    }

    /**
     * Clears isNeedArrowColor so initialize() keeps this colour, which tints the ALPHA_8 needle
     * through arrowMaskPaint.
     */
    public void setColorArrow(int color) {
        isNeedArrowColor = false;
        arrowMaskPaint.setColor(color);
    }

    /**
     * Runs on the initialization thread. In generated mode it only prepares paints, and in simple
     * mode it scales the four config bitmaps to the view size. It then loads the text and initial
     * value from the config and draws the marks and value labels into marksArc.
     */
    private void initialize() {
        if (!simpleBgr) {
            if (isNeedArrowColor)
                arrowMaskPaint.setColor(0xFFDD2C00);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // SRC_ATOP keeps the paint colour only where the needle bitmap has alpha.
                arrowMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            if (isNeedArcColor)
                backgroundPaint.setColor(Color.rgb(128, 128, 128));
        } else {
            background = ImageUtils.scaleBitmap(config.getBackground(), "Background", getWidth(), getHeight(), true);
            arrow = ImageUtils.scaleBitmap(config.getArrow(), "Arrow", getWidth(), getHeight(), true);
            innerCircle = ImageUtils.scaleBitmap(config.getInnerCircle(), "InnerCircle", getWidth(), getHeight(), true);
            marks = ImageUtils.scaleBitmap(config.getMarks(), "Marks", getWidth(), getHeight(), true);
        }

        if (config.getFlag() != null) {
            // The flag bitmap is scaled to 20% of the view on each side, for example 80x80 in a
            // 400x400 view.
            flag = ImageUtils.scaleBitmap(config.getFlag(), "Flag", (int) (this.getWidth() * 0.2), (int) (this.getHeight() * 0.2), true);
        }

        label = config.getLabel();
        units = config.getUnits();
        value = config.getInitialValue();
        if (gradient == null) {
            gradient = new Gradient();
        }
        initPaths();
        // On the first run isInitialized is still false at this point, so this call returns 0
        // without reaching the DrawerThread.
        setArrowValue(config.getMinValue());

        // Size of one zone in value units. For example, 0..240 with 12 zones gives 20.
        float interval = (float) (config.getMaxValue() - config.getMinValue()) / config.getZonesAmount();

        // Must be computed before drawSpeedMarks and drawSpeedValues, because calcAngleDouble and
        // calcAngle divide by it.
        ratioValueToAngle = getRatio();
        // The default red range is the last zone, for example 220..240 for the figures above. It
        // is used only when the config has no ranges.
        config.setRedRange(config.getMaxValue() - interval, config.getMaxValue());
        drawSpeedMarks(interval);
        drawSpeedValues(interval);
    }

    /**
     * Draws ticks every interval/20 onto a fresh marksArc, and only in simple mode. The tick
     * counter runs across the whole scale, so every 10th tick is big and every other 5th tick is
     * medium. For an interval of 20, the step is 1, big ticks fall at 0, 10, 20 and medium ticks
     * at 5, 15, 25.
     */
    private void drawSpeedMarks(float interval) {
        marksArc = ImageUtils.getBitmap(this.getWidth(), this.getHeight());
        Bitmap lMarksArc = marksArc;
        if (simpleBgr) {
            Canvas speedMarksCanvas = new Canvas(lMarksArc);
            int marksCount = 0;
            float step = (interval / 20);
            // Tolerance of at most 0.001, so that float accumulation of step still draws the tick
            // at the maximum value.
            float eps = Math.min(step / 2, 0.001f);
            for (double i = config.getMinValue(); i < config.getMaxValue() + eps; i += step) {
                float angle = calcAngleDouble(i);
                float x, y, x1, y1;
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(angle, lMarksArc.getWidth() / 2, lMarksArc.getHeight() / 2);

                float coffs0, coffs1;
                if (marksCount % 5 == 0) {
                    if (marksCount % 10 == 0) {
                        coffs0 = config.getBigMark().getStartCoef();
                        coffs1 = config.getBigMark().getEndCoef();
                    } else {
                        coffs0 = config.getMediumMark().getStartCoef();
                        coffs1 = config.getMediumMark().getEndCoef();
                    }
                } else {
                    coffs0 = config.getSmallMark().getStartCoef();
                    coffs1 = config.getSmallMark().getEndCoef();
                }

                // Both ends lie on the ray at 90 + angle degrees from the centre. Angle 0 points
                // straight down, because cos 90 = 0 and sin 90 = 1 with y growing downward. Each
                // radius is width - width/coef. For example, a width of 400 and a coef of 2 give
                // 200.
                x1 = (float) (Math.cos(Math.toRadians(90 + angle)) * (lMarksArc.getWidth() - lMarksArc.getWidth() / coffs0) + lMarksArc.getWidth()
                        / 2);
                y1 = (float) (Math.sin(Math.toRadians(90 + angle)) * (lMarksArc.getHeight() - lMarksArc.getHeight() / coffs0) + lMarksArc
                        .getHeight() / 2);
                x = (float) (Math.cos(Math.toRadians(90 + angle)) * (lMarksArc.getWidth() - lMarksArc.getWidth() / coffs1) + lMarksArc.getWidth()
                        / 2);
                y = (float) (Math.sin(Math.toRadians(90 + angle)) * (lMarksArc.getHeight() - lMarksArc.getHeight() / coffs1) + lMarksArc
                        .getHeight() / 2);

                Paint paint = new Paint();
                Paint _paintSimple = new Paint();
                _paintSimple.setAntiAlias(true);
                _paintSimple.setDither(true);

                _paintSimple.setColor(Color.argb(248, 255, 255, 255));
                _paintSimple.setStrokeWidth(2.5F);

                _paintSimple.setStyle(Paint.Style.STROKE);
                _paintSimple.setStrokeJoin(Paint.Join.ROUND);
                _paintSimple.setStrokeCap(Paint.Cap.ROUND);

                Paint _paintBlur = new Paint();
                _paintBlur.set(_paintSimple);
                _paintBlur.setColor(Color.argb(1, 74, 138, 255));
                _paintBlur.setStrokeWidth(2.5F);
                _paintBlur.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
                // Colour precedence: a config range containing the value comes first, then the
                // default red zone, but only when no ranges are configured, and then config colour
                // 0.
                RangeItem rangeItem = RangeItem.getRangeItem(config, i - eps);
                if (rangeItem != null) {
                    int color = rangeItem.getColor();
                    paint.setColor(color);
                    _paintSimple.setColor(color);
                    _paintBlur.setColor(color);
                } else {
                    if (config.getRanges() == null && (eps + i) >= config.getRedStart() && (i - eps) <= config.getRedEnd()) {
                        paint.setColor(Color.RED);
                        _paintSimple.setColor(Color.RED);
                        _paintBlur.setColor(Color.RED);
                    } else {
                        paint.setColor(config.getColor(0));
                        _paintSimple.setColor(config.getColor(0));
                        _paintBlur.setColor(config.getColor(0));
                    }
                }

                paint.setAntiAlias(true);
                paint.setStrokeWidth(2.5f);
                Paint _paintSimple3 = new Paint(_paintBlur);
                _paintSimple3.setStrokeWidth(3F);

                // Only the plain stroke paint is drawn, with its colour chosen above.
                speedMarksCanvas.drawLine(x1, y1, x, y, _paintSimple);

                marksCount++;
            }
        }
    }

    /**
     * Writes one numeric label per zone boundary onto marksArc, which drawSpeedMarks created. When
     * history is drawn in simple mode, it also stamps the marks bitmap, rotated to each label's
     * angle and tinted like the label.
     */
    private void drawSpeedValues(float interval) {
        Bitmap lMarksArc = marksArc;
        Bitmap lMarks = marks;
        if (lMarksArc != null) {
            Canvas marksCanvas = new Canvas(lMarksArc);
            Paint speedValuesPaint = new Paint();
            speedValuesPaint.setAntiAlias(true);
            // Label text size is one sixteenth of the bitmap height, for example 25 px for a
            // height of 400.
            speedValuesPaint.setTextSize(lMarksArc.getHeight() / 16);
            float eps = 0.001f;
            for (double i = config.getMinValue(); i <= config.getMaxValue() + eps; i += interval) {
                // Rounding to three decimals first keeps an accumulated 19.9999 from flooring to
                // one degree below the angle for 20.
                int angle = calcAngle((float) (Math.round(i * 1000) / 1000f));
                RangeItem rangeItem = RangeItem.getRangeItem(config, i - eps);
                boolean isDefRed = false;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String stringValue;
                double value = i;
                // If either bound is 1000 or more in magnitude, labels show thousands. For
                // example, 2500 becomes 2.5 and is printed "2.50", while 3000 becomes 3 and is
                // printed "3".
                if (Math.abs(config.getMaxValue()) >= 1000 || Math.abs(config.getMinValue()) >= 1000) {
                    value = value / 1000;
                }
                // Snaps values within 0.001 of an integer so they print without decimals.
                if (Math.abs(value - Math.round(value)) < eps) {
                    value = Math.round(value);
                }
                if (value == (int) value) {
                    stringValue = String.valueOf((int) value);
                } else {
                    stringValue = decimalFormat.format(value);
                }

                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(angle, getWidth() / 2, getHeight() / 2);
                if (config.getRanges() == null && (eps + i) >= config.getRedStart() && (i - eps) <= config.getRedEnd()) {
                    isDefRed = true;
                }
                if (simpleBgr && config.isDrawHistory()) {
                    if (rangeItem != null) {
                        marksCanvas.drawBitmap(lMarks, rotationMatrix, getColorFilterPaint(rangeItem.getColor()));
                    } else {
                        if (isDefRed) {
                            marksCanvas.drawBitmap(lMarks, rotationMatrix, getColorFilterPaint(Color.RED));
                        } else {
                            marksCanvas.drawBitmap(lMarks, rotationMatrix, null);
                        }
                    }
                }

                Rect bounds = new Rect();
                speedValuesPaint.getTextBounds(stringValue, 0, stringValue.length(), bounds);
                // Places the label on a circle of radius width - width/radiusCoef, pulls it in by
                // half the text width, centres it and then adds the config X offset. The Y formula
                // below does the same with half the text height and no extra offset.
                float speedValueX = (float) (Math.cos(Math.toRadians(angle + 90))
                        * (lMarksArc.getWidth() - lMarksArc.getWidth() / config.getSpeedValuesRadiusCoef() - speedValuesPaint.measureText(stringValue)
                        / 2)
                        + (lMarksArc.getWidth() - speedValuesPaint.measureText(stringValue)) / 2 + config.getSpeedValuesOffsetX());

                float speedValueY = (float) (Math.sin(Math.toRadians(angle + 90))
                        * (lMarksArc.getHeight() - lMarksArc.getHeight() / config.getSpeedValuesRadiusCoef() - bounds.height() / 2)
                        + (lMarksArc.getHeight() + bounds.height() / 2) / 2 + 0);

                if (rangeItem != null) {
                    speedValuesPaint.setColor(rangeItem.getColor());
                } else {
                    if (isDefRed) {
                        speedValuesPaint.setColor(Color.RED);
                    } else {
                        speedValuesPaint.setColor(config.getColor(0));
                    }
                }
                Paint _paintDash = new Paint();
                _paintDash.set(speedValuesPaint);
                _paintDash.setStrokeWidth(_paintDash.getStrokeWidth() * 1.2f);
                _paintDash.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
                marksCanvas.drawText(stringValue, speedValueX, speedValueY, speedValuesPaint);

            }
        }
    }

    /**
     * Even inputs, 2 included, return false. Odd inputs are tested against odd divisors up to
     * their square root, so 1, 3, 5 and 7 return true, and 9 returns false.
     */
    private boolean isPrime(int n) {
        boolean res = false;
        if (n % 2 == 0) return res;
        for (int i = 3; i * i <= n; i += 2)
            if (n % i == 0) return res;
        res = true;
        return res;
    }

    /**
     * A maximum of exactly 1.0 becomes 100, and the method returns 100. A maximum above 20 whose
     * truncated range is reported prime by isPrime is raised by one, for example 0..97 becoming
     * 0..98. Otherwise the method returns 1.
     */
    private int adjustMaxValue() {
        int multiplier = 1;
        if (config.getMaxValue() == 1.0) {
            multiplier = 100;
            config.setMaxValue(multiplier);
        } else if (!(config.getMaxValue() <= 20)) {
            if (isPrime((int) (config.getMaxValue() - config.getMinValue()))) {
                config.setMaxValue(config.getMaxValue() + 1);
            }
        }
        return multiplier;
    }

    /**
     * Each output channel is the colour component minus the input channel, clamped to 0..255, with
     * alpha unchanged. Black pixels therefore take the colour and white pixels turn black.
     */
    private float[] getColorFilterArr(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return new float[]{
                -1, 0, 0, 0, red, // R
                0, -1, 0, 0, green, // G
                0, 0, -1, 0, blue, // B
                0, 0, 0, 1, 0, // A
        };
    }

    /**
     * In simple mode it posts to the UI thread, so the context must be an Activity or the cast
     * throws, and sets the scaled background as the view's background drawable, inverted and
     * tinted by config colour 3. Otherwise it draws an ALPHA_8 background of glow rims, a
     * translucent band and the red indicator arc, and builds the needle bitmap.
     */
    private void initBgr() {
        if (simpleBgr) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), background);
                        bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(getColorFilterArr(config.getColor(3))));
                        setBackground(bitmapDrawable);
                    } else {
                        setBackgroundDrawable(new BitmapDrawable(background));
                    }
                }
            });
        } else {
            int[] col = new int[]{0x00000000, 0xFFFF0000, 0xFFFF0000, 0x00000000};
            // Gauge angles count from straight down, while SweepGradient positions start at three
            // o'clock, hence the +90. With a minimum angle of 30 and a maximum of 210, the stops
            // are 0.25, 0.333, 0.833 and 0.917: the band fades in 30 degrees before the scale,
            // stays red across it and fades out 30 degrees after it.
            float[] pos = new float[]{(float) (config.getMinAngle() + 90 - 30) / 360, (float) (config.getMinAngle() + 90) / 360,
                    (float) (config.getMaxAngle() + 90) / 360, (float) (config.getMaxAngle() + 90 + 30) / 360,};
            // Above 240, the end of the fade-out passes 360, so it wraps with % 1. For example,
            // 300 gives (300 + 90 + 30) / 360 % 1 = 0.167, and the stop list then starts with red
            // at 0.
            if (config.getMaxAngle() > 240) {
                col = new int[]{0xFFFF0000, 0x00000000, 0x00000000, 0xFFFF0000, 0xFFFF0000, 0x00000000};
                pos = new float[]{(float) 0, (float) (config.getMaxAngle() + 90 + 30) / 360 % 1, (float) (config.getMinAngle() + 90 - 30) / 360,
                        (float) (config.getMinAngle() + 90) / 360, (float) (config.getMaxAngle() + 90) / 360,
                        (float) (config.getMaxAngle() + 90 + 30) / 360

                };
            }
            SweepGradient gradient = null;
            int startAngel = 0;
            int sweepAngle = 360;
            // Below HONEYCOMB no shader is made, and the arcs are limited to a fixed start and
            // sweep chosen by screen orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Uses the width for both centre coordinates, which is the centre because
                // onMeasure makes the view square.
                gradient = new SweepGradient(this.getWidth() / 2, this.getWidth() / 2, col, pos);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    startAngel = 140;
                    sweepAngle = 260;
                } else {
                    startAngel = 100;
                    sweepAngle = 240;
                }
            }

            // ALPHA_8 stores only coverage, so the visible colour comes from backgroundPaint when
            // onDraw draws the bitmap.
            background = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(background);
            Paint _paintBlur = new Paint();
            _paintBlur.setColor(0xFF000000);
            _paintBlur.setStrokeWidth(7F);
            _paintBlur.setShader(gradient);
            _paintBlur.setStyle(Paint.Style.STROKE);
            _paintBlur.setStrokeJoin(Paint.Join.ROUND);
            _paintBlur.setStrokeCap(Paint.Cap.ROUND);
            _paintBlur.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.OUTER));

            float margin = getResources().getDimension(R.dimen.margin);
            RectF rectOuter = new RectF(margin, margin, getWidth() - margin, getHeight() - margin);

            // An outer glow rim and an inner glow rim, one scaleWidth (20% of the width) apart.
            // The band drawn below fills the gap between them.
            drawArc(canvas, rectOuter, startAngel, sweepAngle, _paintBlur);
            float scaleWidth = this.getWidth() * 0.2F;
            RectF rectInner = new RectF(margin + scaleWidth, margin + scaleWidth, getWidth() - margin - scaleWidth, getHeight()
                    - margin - scaleWidth);
            drawArc(canvas, rectInner, startAngel, sweepAngle, _paintBlur);


            Paint paintBgr = new Paint();
            paintBgr.setStyle(Paint.Style.STROKE);
            paintBgr.setStrokeWidth(scaleWidth);
            paintBgr.setAntiAlias(true);
            paintBgr.setAlpha(140);
            paintBgr.setShader(gradient);
            RectF rectBgr = new RectF(margin + scaleWidth / 2, margin + scaleWidth / 2, getWidth() - margin - scaleWidth / 2, getHeight()
                    - margin - scaleWidth / 2);
            canvas.drawArc(rectBgr, startAngel, sweepAngle, false, paintBgr);

            // The needle bitmap is a square 1.525 times the band width, for example 122 px for a
            // band of 80.
            arrow = Bitmap.createBitmap((int) (scaleWidth * 1.525), (int) (scaleWidth * 1.525), Bitmap.Config.ALPHA_8);

            Paint paint_1 = new Paint();
            paint_1.setStrokeWidth(15);
            paint_1.setColor(Color.RED);
            paint_1.setDither(true);
            paint_1.setStyle(Paint.Style.STROKE);
            paint_1.setStrokeJoin(Paint.Join.ROUND);
            paint_1.setStrokeCap(Paint.Cap.ROUND);
            paint_1.setAntiAlias(true);

            RectF rectIndicator = new RectF(margin + 1.25F * scaleWidth, margin + 1.25F * scaleWidth, getWidth() - margin - 1.25F * scaleWidth,
                    getHeight() - margin - 1.25F * scaleWidth);

            // Gauge angles are shifted by 90 to canvas angles, and the sweep is the angle
            // difference between the indicator's maximum and minimum values.
            canvas.drawArc(rectIndicator, calcAngle(indicatorMinValue) + 90, calcAngle(indicatorMaxValue) - calcAngle(indicatorMinValue), false,
                    paint_1);

            Canvas canvas1 = new Canvas(arrow);
            Paint p = new Paint();
            int[] colors = new int[]{0, 0x20000000, 0x60000000, 0xA0000000, 0xFFFFFFFF, 0xFFFFFFFF};
            float[] positions = new float[]{0, 0.4f, 0.6f, 0.9f, 0.97f, 1};
            // Mirrored across half the width, so the needle is transparent at both edges and solid
            // white near its centre line.
            p.setShader(new LinearGradient(0, 0, arrow.getWidth() / 2, 0, colors, positions, Shader.TileMode.MIRROR));
            p.setStrokeWidth(arrow.getWidth());
            canvas1.drawLine(arrow.getWidth() / 2, arrow.getHeight() * 0.1f, arrow.getWidth() / 2, arrow.getHeight(), p);
            Paint p4 = new Paint();
            p4.setStrokeWidth(arrow.getHeight() * 0.1f);
            canvas1.drawLine(arrow.getWidth() / 2, arrow.getHeight() * 0.1f, arrow.getWidth() / 2, 0, p4);
            // Called from the initialization thread, so postInvalidate is used rather than
            // invalidate.
            postInvalidate();

        }
    }

    private void drawArc(Canvas canvas, RectF rectF, Paint... paints) {
        drawArc(canvas, rectF, 0, 360, paints);
    }

    /**
     * The fourth argument is passed to Canvas.drawArc as a sweep, not an end angle, and every
     * paint draws over the same arc.
     */
    private void drawArc(Canvas canvas, RectF rectF, int startAngle, int stopAngle, Paint... paints) {
        for (int i = 0; i < paints.length; i++) {
            canvas.drawArc(rectF, startAngle, stopAngle, false, paints[i]);
        }
    }

    /**
     * The side is the smaller of the two offered sizes, so 1080x1500 gives a 1080x1080 view. The
     * round background and centred text rely on this.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int desiredSize = Math.min(widthSize, heightSize);
        int desiredMeasureSpec = MeasureSpec.makeMeasureSpec(desiredSize, MeasureSpec.EXACTLY);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setMeasuredDimension(desiredMeasureSpec, desiredMeasureSpec);
        } else {
            setMeasuredDimension(desiredSize, desiredSize);
        }
    }

    /**
     * Draws nothing until the view is configured, attached and laid out. The first such frame
     * starts initialization, and later frames draw only once it has finished.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (isConfigured && isActiveView && getHeight() > 0) {
            if (!isStartInit) {
                if (!simpleBgr && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The generated mode draws through a hardware layer, which its SRC_ATOP needle
                    // paint works with.
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                initialThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initialize();
                        initBgr();
                        isInitialized = true;
                    }
                }, "speed widget");
                initialThread.start();
                isStartInit = true;
            }
            if (isInitialized) {
                long startTime = System.currentTimeMillis();

                long startTime2 = System.currentTimeMillis();
                if (!simpleBgr) {
                    canvas.drawBitmap(background, 0, 0, backgroundPaint);
                    int angle = calcAngle(value);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle, arrow.getWidth() / 2, arrow.getHeight() / 2);
                    // angle/57.3 approximates radians. At angle 0 the needle bitmap is centred
                    // horizontally at the bottom, and at 90 it sits at the left edge, halfway
                    // down.
                    matrix.postTranslate((float) ((1 - Math.sin(angle / 57.3)) * (getWidth() - arrow.getWidth())) / 2,
                            (float) (1 + Math.cos(angle / 57.3)) * (getHeight() - arrow.getHeight()) / 2);
                    canvas.drawBitmap(arrow, matrix, arrowMaskPaint);
                    drawMarks(canvas);
                } else {

                    // Layer order: trail, marks, needle, then the inner circle drawn over the
                    // needle's hub.
                    if (config.isDrawHistory()) drawArcs(canvas);

                    drawMarks(canvas);
                    long millis = System.currentTimeMillis();
                    drawArrow(canvas, arrow);

                    millis = System.currentTimeMillis();

                    drawInnerCircle(canvas);


                    millis = System.currentTimeMillis();

                }
                drawValueText(canvas);
                drawValueLabel(canvas);
                drawValueUnits(canvas);
                if (isDebugVersion) drawDebugArrowText(canvas);

                if (!enabled) {
                    drawNotEnabledText(canvas);
                }
                if (isDebugVersion) drawLines(canvas);

                long endTime = System.currentTimeMillis();
                if (isDebugVersion) {
                    // Adds 1 ms to avoid division by zero, so a 0 ms frame reports 1000. A 4 ms
                    // frame reports 250.
                    if (endTime - startTime == 0) {
                        actualFPS = "" + ((1000) / (endTime - startTime + 1)) + "\n";
                    } else {
                        actualFPS = "" + ((1000) / (endTime - startTime));
                    }
                }

            }
        }
    }

    /**
     * Builds four oval paths inset by (1 - radiusPerc) of the background size on each side. For
     * example, 0.9 on a 400 px bitmap gives the rectangle 40..360.
     */
    void initPaths() {
        if (background != null) {
            Path pathSO = new Path();
            float radiusPerc = 0.9F;
            RectF rect = new RectF(background.getWidth() - background.getWidth() * radiusPerc, background.getHeight() - background.getHeight()
                    * radiusPerc, background.getWidth() * radiusPerc, background.getHeight() * radiusPerc);

            pathSO.reset();
            pathSO.addOval(rect, Path.Direction.CW);
            pathSO.close();

            Path pathSI = new Path();
            radiusPerc = 0.9F;
            RectF rectSI = new RectF(background.getWidth() - background.getWidth() * radiusPerc, background.getHeight() - background.getHeight()
                    * radiusPerc, background.getWidth() * radiusPerc, background.getHeight() * radiusPerc);
            pathSI.reset();
            pathSI.addOval(rectSI, Path.Direction.CW);
            pathSI.close();

            Path pathDI = new Path();
            radiusPerc = 0.92F;
            RectF rectDI = new RectF(background.getWidth() - background.getWidth() * radiusPerc, background.getHeight() - background.getHeight()
                    * radiusPerc, background.getWidth() * radiusPerc, background.getHeight() * radiusPerc);
            pathDI.reset();
            pathDI.addOval(rectDI, Path.Direction.CW);
            pathDI.close();

            Path pathBitmapS = new Path();
            radiusPerc = 0.8F;
            RectF rectBitmapS = new RectF(background.getWidth() - background.getWidth() * radiusPerc, background.getHeight() - background.getHeight()
                    * radiusPerc, background.getWidth() * radiusPerc, background.getHeight() * radiusPerc);
            pathBitmapS.reset();
            pathBitmapS.addOval(rectBitmapS, Path.Direction.CW);
            pathBitmapS.close();

        }
    }

    /**
     * A debug crosshair through the centre. It mixes the bitmap's width and height, which are
     * equal on a square view.
     */
    private void drawLines(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.RED);
        canvas.drawLine(0, background.getWidth() / 2, background.getHeight(), background.getWidth() / 2, p);
        canvas.drawLine(background.getHeight() / 2, background.getWidth(), background.getHeight() / 2, 0, p);

    }

    public void setColor(int color) {
        colorPaint.setColor(color);
    }

    /**
     * Each frame it makes a new ALPHA_8 bitmap, redraws the previous trail at alpha 235 and adds
     * an arc for the needle's current zone. That bitmap becomes the history, so a zone left n
     * frames ago keeps about 0.92^n of its alpha.
     */
    private void drawArcs(Canvas canvas) {
        if (historyBitmap == null) {
            historyBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ALPHA_8);
            lowAlphaPaint.setColor(config.getColor(1));
            lowAlphaPaint.setAlpha(235);

            colorPaint.setAntiAlias(true);
            colorPaint.setColor(config.getColor(1));
            colorPaint.setStyle(Paint.Style.STROKE);
            colorPaint.setAlpha(200);
            // The trail stroke is 4.5% of the width, for example 18 px on 400, which matches the
            // inset of the 0.955 radius used for the arc.
            colorPaint.setStrokeWidth(background.getWidth() * 0.045000017F);
        }

        long startTime = System.currentTimeMillis();
        temp = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ALPHA_8);
        long startTime2 = System.currentTimeMillis();
        Canvas can = new Canvas(temp);
        long startTime25 = System.currentTimeMillis();
        can.drawBitmap(historyBitmap, 0, 0, lowAlphaPaint);
        long startTime26 = System.currentTimeMillis();

        int angle = calcAngle(value);
        int zone = gradient.detectZone(angle);
        long startTime3 = System.currentTimeMillis();
        // Zone limits are relative to the minimum angle, and drawArc adds the minimum back. Only
        // colorPaint is used for the stroke.
        drawArc(can, gradient.getZoneMinAngle(zone), gradient.getZoneMaxAngle(zone), 0.955F, 100, Color.RED);
        long startTime4 = System.currentTimeMillis();
        historyBitmap = temp;
        canvas.drawBitmap(historyBitmap, 0, 0, colorPaint);
        long startTime5 = System.currentTimeMillis();
        createBitmapNanos += startTime2 - startTime;
        canvasCreateNanos += startTime25 - startTime2;
        // These two draw timings are multiplied by 100 before being summed.
        scaledDrawBitmapNanos += 100 * (startTime26 - startTime25);
        detectZoneNanos += (startTime3 - startTime26);
        drawArcNanos += (startTime4 - startTime3);
        scaledFinalDrawNanos += 100 * (startTime5 - startTime4);
        drawArcsCount++;

    }

    /**
     * Copies immutable input to a mutable ALPHA_8 bitmap. DST_IN with a colour of alpha opacity
     * scales each pixel's alpha by opacity/255, so 128 roughly halves it.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap bmp;
        if (bitmap.isMutable()) {
            bmp = bitmap;
        } else {
            bmp = bitmap.copy(Bitmap.Config.ALPHA_8, true);
        }
        Canvas canvas = new Canvas(bmp);

        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return bmp;
    }

    /**
     * Subtracts 10 from every entry above 10 and copies the rest. For example, 15 gives 5, 11
     * gives 1 and 10 stays 10.
     */
    int[] recalc(int[] byteBuffer) {
        int[] b = new int[byteBuffer.length];

        for (int i = 0; i < byteBuffer.length; i++) {
            if (byteBuffer[i] > 10) b[i] = byteBuffer[i] - 10;
            else b[i] = byteBuffer[i];
        }

        return b;
    }

    /**
     * Compares along the view's shorter side and always returns the smaller size divided by the
     * larger. For example, a 500 px view with a 400 px bitmap and a 400 px view with a 500 px
     * bitmap both give 0.8.
     */
    private float getWidgetScale(SpeedWidget speedWidget, Bitmap background) {
        if (getHeight() <= getWidth()) {
            if (speedWidget.getHeight() >= background.getHeight()) {
                return ((float) background.getHeight() / speedWidget.getHeight());
            } else return (float) speedWidget.getHeight() / background.getHeight();
        } else {
            if (speedWidget.getWidth() >= background.getWidth()) {
                return ((float) background.getWidth() / speedWidget.getWidth());
            } else return (float) speedWidget.getWidth() / background.getWidth();
        }
    }

    /**
     * Converts zone angles to canvas degrees by adding the minimum angle and 90. With a minimum of
     * 30, the zone 0..20 becomes start 120 with sweep 20.
     */
    private void drawArc(Canvas canvas, int startAngle, int endAngle, float radiusPerc, int opacity, int color) {
        int startArcAngle = config.getMinAngle() + startAngle + 90;
        int endArcAngle = config.getMinAngle() + endAngle + 90;
        RectF rectF = new RectF(background.getWidth() - background.getWidth() * radiusPerc, background.getHeight() - background.getHeight()
                * radiusPerc, background.getWidth() * radiusPerc, background.getHeight() * radiusPerc);
        canvas.drawArc(rectF, startArcAngle, endArcAngle - startArcAngle, false, colorPaint);

    }

    private void drawMultiplier(Canvas canvas, float multiplier) {
        drawText(canvas, "x " + Float.toString(multiplier), background.getHeight() / 25f, -background.getHeight() / 2.7F, false);
    }

    /**
     * drawText puts the baseline at (height - textSize)/2 - offsetY, so a negative offset moves
     * text down. The label sits near the bottom, and a size of height/10 is used in
     * acceleration-test mode.
     */
    private void drawValueLabel(Canvas canvas) {
        if (createdInAccelerationTest) {
            drawTextWithColor(canvas, label, background.getHeight() / 10f, -background.getHeight() / 6, 0, "GREY", true);
        } else {
            drawText(canvas, label, background.getHeight() / 16f, -background.getHeight() / 2.4F, false);
        }
    }

    private void drawValueUnits(final Canvas canvas) {
        if (createdInAccelerationTest) {
            drawTextWithColor(canvas, units, background.getHeight() / 10f, -background.getHeight() / 6, 0, "GREY", true);
        } else {
            drawText(canvas, units, background.getHeight() / 18f, -background.getHeight() / 8, false);
        }

    }

    @Override
    public void setValuelabel(final String label) {
        this.label = label;
    }

    /**
     * In acceleration-test mode a message must contain ": ". If the text after it begins with a
     * number before '-', the whole text after ": " is shown large, for example "3-5" from "Result:
     * 3-5". Otherwise only the part between its brackets is shown small, for example "good" from
     * "Run: fine (good)".
     */
    private void drawValueText(final Canvas canvas) {
        if (createdInAccelerationTest) {
            if (userMessage != null && !userMessage.equalsIgnoreCase("")) {
                drawFlag(canvas);
                try {
                    int level = Integer.parseInt(userMessage.split(": ")[1].split("-")[0]);
                    drawTextWithColor(canvas, userMessage.split(": ")[1], background.getHeight() / 10.0f, -background.getHeight() / 6, 0, "ORANGE",
                            true);
                } catch (Exception e) {
                    drawTextWithColor(
                            canvas,
                            userMessage.split(": ")[1].substring(userMessage.split(": ")[1].indexOf("(") + 1,
                                    userMessage.split(": ")[1].indexOf(")")), background.getHeight() / 30.0f, -background.getHeight() / 11, 0,
                            "ORANGE", true);
                }
                // Clears the label so no label text is drawn under the message.
                setLabel("");
            } else {
                // For "12:34", "12" is drawn large and right-aligned just right of centre, and "
                // :34" is drawn smaller to its right. The second part keeps the colon.
                String integralPartOfSecond = labelValueString.substring(0, labelValueString.indexOf(":"));
                String fractionalPartOfSecond = labelValueString.substring(labelValueString.indexOf(":"), labelValueString.length());
                drawTextWithColor(canvas, integralPartOfSecond, background.getHeight() / 8.0f, -background.getHeight() / 6, -background.getWidth()
                        / 100, "WHITE", false);
                drawTextWithColor(canvas, " " + fractionalPartOfSecond, background.getHeight() / 12.0f, -background.getHeight() / 8.0f,
                        -background.getWidth() / 9, "WHITE", false);
            }

        } else {
            // Outside the test mode, labelValue is shown through decimalFormat, or "0" before any
            // format exists.
            if (decimalFormat != null) {
                String valueText = decimalFormat.format(labelValue);
                drawText(canvas, valueText, background.getHeight() / 8.0f, -background.getHeight() / 11, true);
            } else {
                drawText(canvas, "0", background.getHeight() / 8.0f, -background.getHeight() / 11, true);
            }
        }
    }

    /**
     * For a run time such as "12.345", the last three characters "345" are drawn small and grey
     * after "12.". Strings shorter than four characters are skipped. A percentage value is drawn
     * whole with '%'.
     */
    private void drawTimeValueText(final Canvas canvas) {
        if (createdInAccelerationTest) {
            if (isDistance) {
                drawTextWithColor(canvas, timeValue + "%", background.getHeight() / 8.5f, -background.getHeight() / 2.5f, 0, "ORANGE", true);
            } else {
                if (timeValue.length() < 4) {
                    return;
                }
                String integralPartOfSecond = timeValue.substring(0, timeValue.length() - 3);
                String fractionalPartOfSecond = timeValue.substring(timeValue.length() - 3, timeValue.length());
                drawTextWithColor(canvas, integralPartOfSecond, background.getHeight() / 8.5f, -background.getHeight() / 2.5f, -background.getWidth()
                        / 13.5f, "ORANGE", false);
                drawTextWithColor(canvas, fractionalPartOfSecond, background.getHeight() / 28.0f, -background.getHeight() / 2.78f, -background.getWidth()
                        / 7.6f, "GREY", false);
            }
        } else {
            // Shows the animation target with two decimals, raised to the minimum, because
            // setValue stores values below range just under the minimum.
            String valueText = String.format("%.2f", _thread.getDestValue() < config.getMinValue() ? config.getMinValue() : _thread.getDestValue());
            drawText(canvas, valueText, background.getHeight() / 8.5f, -background.getHeight() / 2.4F, false);
            return;
        }
    }

    private void drawDebugArrowText(final Canvas canvas) {
        drawText(canvas, actualFPS, background.getHeight() / 18, -background.getHeight() / 2, false);
    }

    private void drawNotEnabledText(final Canvas canvas) {
        drawText(canvas, config.getDisabledText(), background.getHeight() / 18, -background.getHeight() / 6, false);
    }

    /**
     * Centres the text horizontally. Text longer than 13 characters is shrunk by 1.5 and split at
     * the space after its second word, for example "Sensor not" above " available". With fewer
     * than three words there is no match, so the first line is empty and the whole text goes on
     * the second line.
     */
    private void drawText(final Canvas canvas, final String valueText, float textSize, float offsetY, boolean isColored) {
        final Paint paint = new Paint();
        if (isColored && config != null) {
            paint.setColor(config.getColor(2));
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setAntiAlias(true);
        if (!simpleBgr) textSize = (float) (textSize * 1.5);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
        float deltaX = ((background.getWidth() - paint.measureText(valueText)) / 2f);
        float deltaY = ((background.getHeight() - textSize) / 2f - offsetY);

        // The first line is drawn one full textSize above the second.
        if (valueText.length() > 13) {
            // long text is split after the second word into two lines
            Pattern pattern = Pattern.compile("^((?:\\S+\\s){1}\\S+)(\\s)");
            Matcher matcher = pattern.matcher(valueText);
            int position = 0;
            if (matcher.find()) {
                position = matcher.start(2);
            }
            paint.setTextSize((float) (textSize / 1.5));
            deltaX = ((background.getWidth() - paint.measureText(valueText.substring(0, position))) / 2f);
            canvas.drawText(valueText.substring(0, position), deltaX, deltaY - textSize, paint);
            deltaX = ((background.getWidth() - paint.measureText(valueText.substring(position))) / 2f);
            canvas.drawText(valueText.substring(position), deltaX, deltaY, paint);
        } else {
            canvas.drawText(valueText, deltaX, deltaY, paint);
        }
    }

    /**
     * Unknown colour names leave the Paint's default black. When not centred, the text is
     * right-aligned with its right edge at width/2 - offsetX, so an offsetX of -width/100 puts the
     * edge just right of the centre.
     */
    private void drawTextWithColor(final Canvas canvas, final String valueText, float textSize, float offsetY, float offsetX, String color,
                                   boolean isCenter) {
        // The generated-background mode enlarges all text by half.
        if (!simpleBgr) textSize = (float) (textSize * 1.5);
        final Paint paint = new Paint();
        if (color.equalsIgnoreCase("ORANGE")) {
            paint.setColor(Color.rgb(255, 105, 0));
        } else if (color.equalsIgnoreCase("GREY")) {
            paint.setColor(Color.rgb(99, 99, 99));
        } else if (color.equalsIgnoreCase("WHITE")) {
            if (config != null) {
                paint.setColor(config.getColor(2));
            } else {
                paint.setColor(Color.WHITE);
            }
        }
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
        float deltaX;
        if (isCenter) {
            deltaX = ((background.getWidth() - paint.measureText(valueText)) / 2f - offsetX);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            deltaX = (background.getWidth() / 2 - offsetX);
        }
        float deltaY = ((background.getHeight() - textSize) / 2f - offsetY);

        canvas.drawText(valueText, deltaX, deltaY, paint);
    }

    private void drawBackground(final Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
    }

    private void drawInnerCircle(final Canvas canvas) {
        Paint p = new Paint();
        // The inner circle gets the same inversion tint by colour 3 as the simple background.
        p.setColorFilter(new ColorMatrixColorFilter(getColorFilterArr(config.getColor(3))));
        if (!innerCircle.isRecycled()) canvas.drawBitmap(innerCircle, 0, 0, p);

    }

    private void drawMarks(final Canvas canvas) {
        if (marksArc != null && !marksArc.isRecycled()) canvas.drawBitmap(marksArc, 0, 0, pdrawMarks);
    }

    private void drawFlag(final Canvas canvas) {
        if (flag != null && !flag.isRecycled()) canvas.drawBitmap(flag, getWidth() / 2 - flag.getWidth() / 2, getHeight() / 2 - flag.getHeight() / 2,
                null);
    }

    /**
     * Rotates the bitmap about its own centre to the value's angle, then shifts it by the config
     * offsets as fractions of its size. Offsets of 0 draw it from the top-left corner.
     */
    private void drawArrow(final Canvas canvas, Bitmap arrow) {
        int angle = calcAngle(value);
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, arrow.getWidth() / 2, arrow.getHeight() / 2);
        matrix.postTranslate(config.getArrowOffsetX() * arrow.getWidth(), config.getArrowOffsetY() * arrow.getHeight());
        canvas.drawBitmap(arrow, matrix, null);
    }

    /**
     * Floors the degree value. With a minimum angle of 30, a minimum value of 0 and a ratio of 1,
     * the value 50.7 gives 80.7, which becomes 80, and values below the minimum give angles below
     * 30.
     */
    private int calcAngle(double value) {
        double result = config.getMinAngle() + ((value - config.getMinValue()) / ratioValueToAngle);
        return (int) Math.floor(result);
    }

    private float calcAngleDouble(double value) {
        return (float) (config.getMinAngle() + ((value - config.getMinValue()) / ratioValueToAngle));
    }

    private void cleanBitmapPools() {
        ImageUtils.cleanPools();
    }

    /**
     * Ignored before initialization. Otherwise the label shows the truncated raw value, while the
     * needle target is scaled by the config multiplier.
     */
    private double setArrowValue(double value) {
        if (isInitialized) {
            labelValue = (int) value;
            return _thread.setValue(config.getMultiplier() * value);
        } else {
            return 0;
        }
    }

    /**
     * Sends the value to the animation without touching the label or applying the multiplier.
     */
    public double setOnlyArrowValue(double value) {
        if (isInitialized) return _thread.setValue(value);
        else return 0;
    }

    public void setRunTime(String value) {
        timeValue = value;
        isDistance = false;
    }

    public void setRunTimePercent(String value) {
        timeValue = value;
        isDistance = true;
    }

    public void setUserMessage(String value) {
        userMessage = value;
    }

    public double getArrowValue() {
        return value;
    }

    public void setLabelValue(int value) {
        labelValue = value;
    }

    public void setLabelValueDouble(double d) {
        label = "";
        labelValue = d;
    }

    public void setLabelValueString(String str) {
        labelValueString = str;
    }

    /**
     * Values arriving while the view is detached are dropped. The label shows the raw value, while
     * the needle gets the filtered, divided and clamped one.
     */
    @Override
    public void setValue(Number value) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("#.0");
        }
        if (isActiveView && _thread != null) {
            labelValue = value.doubleValue();
            _thread.setValue(value.doubleValue());
        }
    }

    /**
     * Gradient reads zones from the config on each call, so the new count affects the trail at
     * once. Marks already drawn into marksArc keep the old zone layout.
     */
    public void setZonesAmount(int size) {
        this.config.setZonesAmount(size);
        gradient = new Gradient();
    }

    public void setState(boolean state) {
        enabled = state;
    }

    /**
     * Runs the needle animation: setValue computes a target and a per-tick increment, and run()
     * applies one step per delay and posts a redraw.
     */
    class DrawerThread extends Thread {
        private boolean _run = true;
        private double currentValue = 0;
        private double currentIncrement = 0;
        private double destValue = 0;
        private double oldValue = 0;

        WidgetValueFilter filter = new DirectFilter();

        public DrawerThread() {
            super("DrawerThread");
        }

        public double getDestValue() {
            return destValue;
        }

        /**
         * A new value that equals the last one to three decimals is dropped and returned
         * unchanged.
         */
        private double setValue(double value) {
            // Values are compared after truncating ×1000, so 12.3456 and 12.3459 both give 12345
            // and count as equal. Because oldValue starts at 0, an initial value of 0 is dropped
            // too.
            if ((int) (oldValue * 1000) == (int) (value * 1000)) return value;

            double resultValue = filter.getValue(value);
            // Values above the maximum clamp to it. Values below the minimum are placed under it
            // by a random amount in [0.001, 1.001), and run() then shows the needle at the
            // minimum.
            double calculatedValue = resultValue / config.getExplicitMultiplier();
            if (calculatedValue > config.getMaxValue()) {
                calculatedValue = config.getMaxValue();
            } else if (calculatedValue < config.getMinValue()) {
                calculatedValue = config.getMinValue() - (Math.random() + 0.001);
            }
            destValue = calculatedValue;
            Log.i("DrawerThread", String.format("destValue = %s, currentValue = %s, currentIncrement = %s", destValue, currentValue,
                    currentIncrement));


            // For a gap of less than one degree, k is half the gap, otherwise it is the FPS. For
            // example, a gap of 100, an FPS of 25 and an animation time of 2 give an increment of
            // 2. A gap of 0.4 with a ratio of 1 gives k = 0.2 and an increment of 1, so the target
            // is reached on the next tick.
            double k;
            if (Math.abs(destValue - currentValue) < ratioValueToAngle) {
                k = Math.abs(destValue - currentValue) / 2;
            } else {
                k = config.getFPS();
            }

            // k is zero only when the target equals the current position.
            if (k == 0)
                currentIncrement = 0;
            else
                currentIncrement = (destValue - currentValue) / (config.getAnimationTime() * k);

            // The extra 0.01 keeps a step from being zero. A zero increment becomes -0.01, which
            // is harmless because calcNextStep snaps to the target once the gap is no larger than
            // one step.
            if (currentIncrement > 0) {
                currentIncrement += 0.01;
            } else {
                currentIncrement -= 0.01;
            }
            oldValue = value;
            return resultValue;
        }

        /**
         * Moves one increment toward the target and lands exactly on it when the remaining gap is
         * no larger than one step, so the needle never overshoots.
         */
        private double calcNextStep() {
            if (Math.abs(destValue - currentValue) <= Math.abs(currentIncrement)) {
                currentValue = destValue;
            } else if (destValue != currentValue) {
                currentValue += currentIncrement;
            }
            return currentValue;
        }

        private void calcDelay() throws InterruptedException {
            if (config != null) {
                // Parsed as (1000 / fps > 40) ? fps : 40. An FPS of 25 gives 40 > 40, which is
                // false, so the sleep is 40 ms. An FPS of 20 gives 50 > 40, so the sleep is 20 ms.
                // An FPS of 0 throws ArithmeticException, which this loop does not catch.
                Thread.sleep(1000 / config.getFPS() > 40 ? config.getFPS() : 40);
            } else {
                Thread.sleep(1000 / 25);
            }
        }

        @Override
        public void run() {
            // interrupt() either ends the sleep with InterruptedException, which clears _run, or
            // is seen by interrupted() at the top of the loop.
            while (_run && !interrupted()) {
                try {
                    calcDelay();
                    double nextStep = calcNextStep();
                    if (nextStep < config.getMinValue()) {
                        nextStep = config.getMinValue();
                    }
                    // Written from this thread and read by onDraw on the UI thread. The post below
                    // schedules the redraw.
                    value = nextStep;
                    postInvalidate();
                } catch (InterruptedException e) {
                    _run = false;
                }
            }
        }
    }

    /**
     * Splits the needle's angle range into equal colour zones. Its angles are relative to the
     * minimum angle, and it holds no state of its own.
     */
    private class Gradient {

        /**
         * @param angle Угол стрелки
         * @return Какой по счету "зоне" цвета относится угол стрелки
         */
        public int detectZone(int angle) {
            int anglesRange = config.getMaxAngle() - config.getMinAngle();
            // Dividing by range + 1 keeps the maximum angle inside the last zone. With angles
            // 30..270 and 12 zones, angle 150 gives 120·12/241 = 5, and angle 270 gives 11.
            return ((angle - config.getMinAngle()) * config.getZonesAmount()) / (anglesRange + 1);
        }

        /**
         * @param zone Какой по счету "зоне" цвета относится угол стрелки
         * @return Минимальный угол, в котором находится угол
         */
        public int getZoneMinAngle(int zone) {
            int angleRange = config.getMaxAngle() - config.getMinAngle();
            // Zone 5 of a 240-degree range in 12 zones starts at 100, and its maximum, taken from
            // zone 6, is 120.
            return zone * angleRange / config.getZonesAmount();
        }

        /**
         * @param zone Какой по счету "зоне" цвета относится угол стрелки
         * @return Максимальный угол, в котором находится угол
         */
        public int getZoneMaxAngle(int zone) {

            return getZoneMinAngle(zone + 1);
        }
    }

    /**
     * Value units per degree. For example, 0..240 over angles 30..270 gives 1.0.
     */
    private double getRatio() {
        return (config.getMaxValue() - config.getMinValue()) / (config.getMaxAngle() - config.getMinAngle());
    }

    /**
     * Read only during initialization and drawing, so a change made after the first initialization
     * has no effect until the view is detached and set up again.
     */
    public void setSimpleBgr(boolean simpleBgr) {
        this.simpleBgr = simpleBgr;
    }
}
