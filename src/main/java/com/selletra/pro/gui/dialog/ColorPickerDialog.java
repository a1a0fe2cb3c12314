/*
 * Shows a dialog whose single view draws a sweep-gradient ring around a circle filled with the
 * current colour, with size and layout taken from the constructor's width and height. A touch that
 * starts outside the centre, and each move after it, turns its angle round the centre into a
 * fraction of the turn, which interpColor maps to a colour between two stops. A press that starts
 * in the centre is tracked instead: lifting inside gives the colour and id to the listener and
 * dismisses, lifting elsewhere only redraws.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue-ring colour picker. Dragging on the ring previews the colour in the centre circle; tapping
 * the centre reports the colour with the caller's id and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color, int id);
    }

    private final OnColorChangedListener listener;
    private final int initialColor;
    private final int width;
    private final int height;
    private final int id;

    /**
     * @param width  width of the picker in px
     * @param height height of the picker in px
     * @param id     passed back unchanged to colorChanged, to tell the callers' pickers apart
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, int width, int height, int id) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ColorPickerView(getContext()));
    }

    private class ColorPickerView extends View {
        private final Paint ringPaint;
        private final Paint centerPaint;
        /**
         * The first and last stops are equal, so the ring closes without a seam and interpColor
         * can treat the array as six equal segments of the turn.
         */
        private final int[] colors = new int[]{
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
        };
        private final float centerX;
        private final float centerY;
        private final float ringRadius;
        private final float centerRadius;
        /**
         * True from a press that began inside the centre circle until the finger lifts; while set,
         * moves leave the colour alone and onDraw adds the highlight ring.
         */
        private boolean trackingCenter;

        ColorPickerView(Context context) {
            super(context);
            centerX = width / 2f;
            centerY = height / 2f;
            // Ring and centre fit the smaller half-side, e.g. 300 by 200 px gives half 100, a
            // stroke of about 33.3 centred at radius 83.3 (spanning 66.7 to 100) and a centre
            // radius of about 33.3.
            float half = Math.min(centerX, centerY);
            float ringWidth = half / 3f;
            ringRadius = half - ringWidth / 2f;
            centerRadius = half / 3f;

            // Centred at the origin because onDraw translates the canvas to the view centre before
            // drawing.
            Shader shader = new SweepGradient(0, 0, colors, null);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(shader);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth);

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(initialColor);
            centerPaint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(centerX, centerY);
            canvas.drawOval(new RectF(-ringRadius, -ringRadius, ringRadius, ringRadius), ringPaint);
            canvas.drawCircle(0, 0, centerRadius, centerPaint);
            if (trackingCenter) {
                // A ring around the centre shows that releasing here picks the colour.
                int c = centerPaint.getColor();
                // setAlpha changes the paint's colour, so the saved colour and the fill style are
                // put back afterwards, or the next centre fill would be half transparent and only
                // outlined.
                centerPaint.setStyle(Paint.Style.STROKE);
                centerPaint.setAlpha(0x80);
                canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);
                centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(c);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width, height);
        }

        /**
         * Linear step from s to d, rounded, e.g. s 0, d 255, p 0.25 gives 64.
         */
        private int ave(int s, int d, float p) {
            return s + Math.round(p * (d - s));
        }

        /**
         * Colour at the fraction unit (0..1) of the way round the ring.
         */
        private int interpColor(float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            // Example: unit 0.25 gives p 1.5, so i 1 and fraction 0.5, halfway between stops 1 and
            // 2; unit below 1 keeps i at most 5, so i + 1 stays in range.
            float p = unit * (colors.length - 1);
            int i = (int) p;
            p -= i;
            int c0 = colors[i];
            int c1 = colors[i + 1];
            return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p),
                    ave(Color.red(c0), Color.red(c1), p),
                    ave(Color.green(c0), Color.green(c1), p),
                    ave(Color.blue(c0), Color.blue(c1), p));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;
            boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    trackingCenter = inCenter;
                    if (inCenter) {
                        invalidate();
                        break;
                    }
                // Also reached from a press outside the centre, which has no break above, so the
                // colour under the finger is picked at once.
                case MotionEvent.ACTION_MOVE:
                    if (!trackingCenter) {
                        float angle = (float) Math.atan2(y, x);
                        // angle is -PI..PI; map it to 0..1
                        float unit = (float) (angle / (2 * Math.PI));
                        // unit starts in -0.5..0.5; negatives wrap, e.g. straight up (-PI/2, as y
                        // grows downward) gives -0.25, then 0.75.
                        if (unit < 0) {
                            unit += 1;
                        }
                        centerPaint.setColor(interpColor(unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (trackingCenter) {
                        trackingCenter = false;
                        // inCenter is measured at the lift point, so sliding off the centre before
                        // lifting cancels the pick.
                        if (inCenter) {
                            listener.colorChanged(centerPaint.getColor(), id);
                            dismiss();
                        } else {
                            invalidate();
                        }
                    }
                    break;
            }
            // Every event is consumed, so the view keeps getting the moves and the lift of the
            // gesture.
            return true;
        }
    }
}
