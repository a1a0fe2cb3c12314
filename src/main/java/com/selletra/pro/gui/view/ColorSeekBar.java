/*
 * Holds a single integer position from 0 to 1000, and every colour is derived from it through
 * colorAt. Touch maps the finger's x inside barRect to a position, and setColor searches every
 * position for the nearest colour. Each route goes through setPosition, which redraws and notifies
 * the listener. onSizeChanged computes barRect and the gradient that onDraw and onTouchEvent both
 * depend on, so touches before the first layout are ignored.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar running from black through the hues to white; touching or dragging
 * along it picks the colour under the finger. Positions run from 0 to MAX_POSITION whatever the
 * width, so a colour can be set before the bar is laid out. Colours are opaque.
 */
public class ColorSeekBar extends View {
    /**
     * Gives 1001 positions, from 0 to 1000 inclusive.
     */
    private static final int MAX_POSITION = 1000;
    /**
     * Sent to the listener as the alpha position. There is no alpha control, so it is always 255.
     */
    private static final int ALPHA_POSITION = 255;
    /**
     * Eight stops make seven equal segments, each about 1000 / 7 ≈ 142.9 positions wide.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    /**
     * Starts at 0, so the colour is black until it is set or touched.
     */
    private int position;
    private OnColorChangeListener onColorChangeListener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setColor(Color.GRAY);
        // The border is 2dp wide. onDraw shrinks the thumb by the same width so the border stays
        // inside the view.
        thumbBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public int getColor() {
        return colorAt(position);
    }

    /**
     * Moves the thumb to the bar colour nearest to the given one (its alpha is ignored) and reports
     * it to the listener.
     */
    public void setColor(int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        // Tries all 1001 positions by squared RGB distance. Only a strictly smaller distance
        // replaces the best, so ties keep the lowest position. For example, Color.RED lands on
        // 143, since colorAt(143) has fraction 0.001 toward yellow and rounds to exact red.
        for (int i = 0; i <= MAX_POSITION; i++) {
            int c = colorAt(i);
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        setPosition(best);
    }

    private void setPosition(int position) {
        this.position = position;
        invalidate();
        if (onColorChangeListener != null) {
            // The listener is told on every call, even when the position has not changed.
            onColorChangeListener.onColorChangeListener(position, ALPHA_POSITION, getColor());
        }
    }

    /**
     * The colour at a bar position, interpolated between the two neighbouring colour stops.
     */
    private static int colorAt(int position) {
        // For example, position 500 gives scaled 3.5 and index 3 (green), with fraction 0.5 toward
        // cyan, which is rgb(0, 255, 128).
        float scaled = (float) position / MAX_POSITION * (COLORS.length - 1);
        // At position 1000, scaled is 7, which would index past the last pair. Clamping it to 6
        // with fraction 1.0 gives white.
        int index = Math.min((int) scaled, COLORS.length - 2);
        float fraction = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 32dp tall. resolveSize still honours an exact or at-most height from the
        // parent.
        int defaultHeight = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same half-height radius that onDraw uses for the thumb, less its border.
        float radius = h / 2f;
        // The bar is a third of the height, inset by the thumb radius so the thumb fits at both ends.
        barRect.set(getPaddingLeft() + radius, h / 3f, w - getPaddingRight() - radius, h * 2 / 3f);
        // Passing null positions spaces the stops evenly, which matches colorAt's equal segments,
        // so the thumb colour matches the bar beneath it.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = barRect.height() / 2;
        canvas.drawRoundRect(barRect, corner, corner, barPaint);
        // Inverse of the touch mapping: the left edge plus width × position / 1000.
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        float radius = getHeight() / 2f - thumbBorderPaint.getStrokeWidth();
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbPaint);
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The width is 0 before layout, and the division below needs a non-zero width.
                if (barRect.width() > 0) {
                    // For example, with the bar left at 20 and width 200, x = 70 gives 0.25, which
                    // is position 250. A finger beyond either end clamps to 0 or 1000.
                    float fraction = (event.getX() - barRect.left) / barRect.width();
                    fraction = Math.max(0f, Math.min(1f, fraction));
                    setPosition(Math.round(fraction * MAX_POSITION));
                }
                // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept touches again once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
