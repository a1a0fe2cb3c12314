/*
 * Custom view that redraws itself every 50 ms and moves through three states. Progress draws a
 * tinted background, a circle and a label. Animate fades the circle and the background out while
 * fading a bottom line in. Idle draws only that line. Progress lasts 100 frames and animate 50
 * before idle. A static counter, advanced by each new instance, picks text, percent or no-label
 * mode, which sets the label and whether the circle sits beside the text or bounces across the
 * width.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selletra.pro.R;

/**
 * View showing <b>progress</b>, <b>animate</b> and <b>idle</b> states
 */

public class ProgressView extends View {
    public static int STATE_IDLE = 2;
    public static int STATE_PROGRESS = 1;
    public static int STATE_ANIMATE = 3;
    public static int STATE_NONE = 1;
    int backgroundColor;

    int lineColor;

    //speed and size of the circling line
    float speedX;
    float speedY;
    float lineSize;

    //time of the start of the line moving along X axis
    long startTime;
    private int currentState = STATE_PROGRESS;

    //text displaying progress
    private String textProgress;
    //amount of frames, during which state is showing <b>refreshing</b>
    private int testCounter;
    /**
     * Frames spent in the animate state, compared against maxAnimateProgress.
     */
    private int animateProgress;
    private int maxAnimateProgress = 50;
    /**
     * -1 marks a position as not yet computed, and onDraw recomputes all three when
     * circleXPosition is negative.
     */
    float startXTextPosition = -1;
    float startYTextPosition = -1;
    float circleXPosition = -1;
    /**
     * Circle position captured on entering the animate state, so the fading circle stays still.
     */
    float xSaved;
    float ySaved;

    Paint circlePaint = new Paint();
    Paint linePaint = new Paint();

    private Rect bounds = new Rect();
    /**
     * Shared by every instance and advanced by one, modulo 3, in each init. The first view gets
     * percent mode, the second none, the third text, and so on.
     */
    static int testType;

    static int TEST_TYPE_TEXT = 0;
    static int TEST_TYPE_PERCENT = 1;
    static int TEST_TYPE_NONE = 2;

    public ProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        testCounter = 0;
        animateProgress = 0;
        circlePaint.setAlpha(255);
        // Restores the 230 background alpha that the animate state lowers toward 0. Together with
        // the counter resets, this restarts the sequence on each attach.
        backgroundColor = Color.argb(230, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        setState(STATE_PROGRESS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text size is 70% of the measured height, e.g. 40 px tall gives 28 px text. The positions
        // are reset because they depend on this size.
        circlePaint.setTextSize((float) (getMeasuredHeight() * 0.7));
        startXTextPosition = -1;
        startYTextPosition = -1;
        circleXPosition = -1;
    }

    private void init(AttributeSet attrs, int defStyle) {
        testType++;
        testType = testType % 3;
        // Attributes are read by index: 0 is line size, 1 line color, 2 background color, 3
        // horizontal speed and 4 vertical speed.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyle, 0);
        lineColor = a.getColor(1, Color.WHITE);
        backgroundColor = a.getColor(2, Color.WHITE);
        speedX = a.getFloat(3, 0);
        speedY = a.getFloat(4, 0);
        lineSize = a.getDimension(0, 0);

        startTime = System.currentTimeMillis();

        circlePaint.setColor(lineColor);
        circlePaint.setStyle(Paint.Style.FILL);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL);

        int r = Color.red(backgroundColor);
        int g = Color.green(backgroundColor);
        int b = Color.blue(backgroundColor);

        // An alpha of 230 out of 255 leaves the background slightly see-through.
        backgroundColor = Color.argb(230, r, g, b);
        a.recycle();
    }

    private void recalculatePositions(Canvas canvas) {
        String text = "";
        if (testType == TEST_TYPE_TEXT) {
            text = "обновляем";
        } else if (testType == TEST_TYPE_PERCENT) {
            text = "100 %";
        }

        // The same Rect first gives the canvas size and is then overwritten with the text box,
        // measured relative to the baseline.
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        int cWidth = bounds.width();
        circlePaint.setTextAlign(Paint.Align.LEFT);
        circlePaint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting bounds.left and bounds.bottom turns the centered box into a draw origin and
        // baseline. The circle then goes two line sizes to the right of the text.
        startXTextPosition = cWidth / 2f - bounds.width() / 2f - bounds.left;
        startYTextPosition = cHeight / 2f + bounds.height() / 2f - bounds.bottom;

        circleXPosition = startXTextPosition + bounds.width() + lineSize*2;
    }

    public void setColorCircle(int color) {
        circlePaint.setColor(color);
        linePaint.setColor(color);
        lineColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleXPosition < 0)
            recalculatePositions(canvas);

        getPaddingLeft();
        getPaddingTop();
        getPaddingRight();
        getPaddingBottom();

        if (currentState != STATE_IDLE)
            canvas.drawColor(backgroundColor);

        if (currentState == STATE_PROGRESS) {
            // The frame count doubles as the percentage, so percent mode shows 1 % to 100 % over
            // about 5 seconds.
            testCounter++;
            if (testType == TEST_TYPE_TEXT) {
                textProgress = "обновляем";
            } else if (testType == TEST_TYPE_PERCENT) {
                textProgress = testCounter + " %";
            }
            if (testCounter == 100) {
                setState(STATE_ANIMATE);
            }
            canvas.drawCircle(getCircleX(), getCircleY(), lineSize, circlePaint);
        } else if (currentState == STATE_ANIMATE) {
            animateProgress++;
            if (animateProgress > maxAnimateProgress) {
                setState(STATE_IDLE);
            } else {
                // Crossfade, e.g. at frame 25 of 50 the line alpha is 127 and the circle alpha is
                // 255 - 127 = 128.
                int alphaLine = (int) (255f * animateProgress / (float) maxAnimateProgress);
                if (alphaLine > 255)
                    alphaLine = 255;
                if (alphaLine < 0)
                    alphaLine = 0;
                linePaint.setAlpha(alphaLine);
                int alphaCircle = 255 - (int) (255f * animateProgress / (float) maxAnimateProgress);
                if (alphaCircle > 255)
                    alphaCircle = 255;
                if (alphaCircle < 0)
                    alphaCircle = 0;
                circlePaint.setAlpha(alphaCircle);
                int r = Color.red(backgroundColor);
                int g = Color.green(backgroundColor);
                int b = Color.blue(backgroundColor);
                // The background alpha follows the circle alpha, so the tint is gone by the end;
                // onAttachedToWindow puts it back.
                backgroundColor = Color.argb(alphaCircle, r, g, b);
                canvas.drawRect(0, getHeight() - lineSize / 2, getWidth(), getHeight(), linePaint);
                canvas.drawCircle(xSaved, ySaved, lineSize, circlePaint);
            }
        } else if (currentState == STATE_IDLE) {
            canvas.drawRect(0, getHeight() - lineSize / 2, getWidth(), getHeight(), linePaint);
        }
        if (currentState != STATE_IDLE && testType != TEST_TYPE_NONE)
            canvas.drawText(textProgress, startXTextPosition, startYTextPosition, circlePaint);

        // Schedules the next frame, and redrawing continues in every state, idle included.
        postInvalidateDelayed(50);
    }

    float getCircleX() {
        if (testType == TEST_TYPE_NONE) {
            // Distance is speedX times elapsed ms over 10. x wraps at the width and is mirrored on
            // odd laps, e.g. width 200 and delta 250 is lap 1, so x = 250 % 200 = 50, mirrored to
            // 150.
            float delta = (speedX * (System.currentTimeMillis() - startTime)) / 10;
            float x = delta % getWidth();
            // bounce back on every odd lap
            if ((int) delta / getWidth() % 2 != 0) {
                x = getWidth() - x;
            }

            return x;
        } else {
            return circleXPosition;
        }
    }

    float getCircleY() {
        // The phase is speedY times elapsed ms over 500. The value 1 - |sin| puts the circle at
        // the bottom edge when sin is 0 and at the top when |sin| is 1.
        double x = (speedY * ((double) (System.currentTimeMillis()) - (double) startTime)) / 500d;
        return (float) (getHeight() * (1 - Math.abs(Math.sin(x))));
    }

    /**
     * Entering animate fixes the circle position and resets the alphas for the crossfade. Entering
     * idle hides the circle and shows the line fully. Entering progress changes no paint.
     */
    public void setState(int state) {
        this.currentState = state;
        if (state == STATE_ANIMATE) {
            circlePaint.setAlpha(255);
            linePaint.setAlpha(0);
            xSaved = getCircleX();
            ySaved = getCircleY();
        }
        if (state == STATE_IDLE) {
            circlePaint.setAlpha(0);
            linePaint.setAlpha(255);
        }
    }
}
