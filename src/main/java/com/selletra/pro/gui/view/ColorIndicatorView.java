/*
 * Draws a glowing strip whose tint shows OBD connection state, and reports each frame's color to
 * subscribed observers. The connection callbacks only set state. Once attached and laid out,
 * onDraw builds a soft alpha mask on its first pass, then asks getColor for a tint. In the
 * connecting state that tint pulses between baseColor and connectColor. It paints the mask and
 * schedules the next frame 40 ms later, so the loop keeps running while the view is attached.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorIndicatorView extends AppCompatImageView implements OBDConnectionLiveObserver {

    /**
     * Only checked for null in onDraw, so it marks whether the mask bitmap has been built yet.
     */
    private Drawable drawableIndicator;
    Bitmap bitmap;

    private final int STATE_DISCONNECT = 0;
    private final int STATE_CONNECTING = 1;
    private final int STATE_CONNECTED = 2;

    /**
     * Blend step for the connecting pulse, kept between 0 and animationReverseSpeed by
     * updateIteratorState.
     */
    private int iterator = 0;

    /**
     * Starts at 0, which is STATE_DISCONNECT, so a fresh view shows disconnectColor.
     */
    private int state;
    /**
     * Number of steps in each direction of the pulse; with 40 ms frames one full cycle of 60 steps
     * takes about 2.4 s.
     */
    private int animationReverseSpeed = 30;
    private int incIterator = 1;

    List<ColorObserver> observers = new ArrayList<>();

    private int disconnectColor = getResources().getColor(R.color.orange_cd);
    private int connectColor = getResources().getColor(R.color.green_3);

    private final int blackThemeBaseColor = Color.argb(50, 240, 240, 240);
    private final int whiteThemeBaseColor = Color.argb(50, 120, 120, 120);

    private int baseColor = blackThemeBaseColor;


    Rect src = new Rect();
    Rect dst = new Rect();
    Paint paint = new Paint();

    /**
     * Divisor for the mask height: a 500 px wide view gets a 100 px tall bitmap, stretched over
     * the full view height when drawn.
     */
    double scaleTop = 5;

    boolean isDetached = true;

    public ColorIndicatorView(Context context) {
        super(context);
    }

    public ColorIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void subscribeColorChange(ColorObserver observer) {
        observers.add(observer);
    }

    public void removeColorObserver(ColorObserver observer) {
        observers.remove(observer);
    }

    public void setLightTheme(boolean isLight) {
        // Passing false leaves baseColor as it is.
        if (isLight) baseColor = whiteThemeBaseColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits for a real width because the mask size is taken from it; after detach no
        // further frame is scheduled.
        if (getWidth() > 0 && !isDetached) {
            if (drawableIndicator == null) {
                initBitmap();
            }
            int color = getColor();
            Iterator<ColorObserver> it = observers.iterator();
            while (it.hasNext()) {
                ColorObserver observer = it.next();
                // Observers hear the color only while the view and its ancestors are visible,
                // although the pulse still advances.
                if (isShown()) observer.colorChanged(color);
            }
            // The bitmap is ALPHA_8, so the paint color supplies the RGB and the mask only shapes
            // the alpha.
            paint.setColor(color);
            canvas.drawBitmap(bitmap, src, dst, paint);
            postInvalidateDelayed(40);
        }
    }

    // Moves the blend step back and forth between 0 and animationReverseSpeed
    private void updateIteratorState() {
        // Trace: from 0 it climbs 1, 2, up to 30. At 30 the direction flips and the next value is
        // 29. It falls back to 0, flips, and climbs again, so iterator stays within 0..30.
        if (incIterator > 0 && iterator >= animationReverseSpeed)
            incIterator = -1;

        if (incIterator < 0 && iterator <= 0)
            incIterator = 1;

        iterator += incIterator;

    }

    private void initBitmap(){
        drawableIndicator = getResources().getDrawable(R.drawable.center_gradient);
        drawableIndicator.setBounds(0,0,getWidth(),getHeight());

        // Builds the mask once, at the width seen on the first draw.
        bitmap = Bitmap.createBitmap(getWidth(), (int) (getWidth()/scaleTop), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#bdc0dc"));
        paint.setStyle(Paint.Style.FILL);

        src = new Rect(0,0,getWidth(), (int) (getWidth()/scaleTop));
        dst = new Rect(0,0,getWidth(),getHeight());

        int[] colors = {
                Color.argb(255, 255, 255, 255),
                Color.argb(200, 255, 255, 255),
                Color.argb(120, 255, 255, 255),
                Color.argb(50, 255, 255, 255),
                Color.argb(0, 255, 255, 255)
        };

        float[] positions = {0f, 0.2f, 0.5f, 0.7f, 1f};

        // Radial fade centered in the strip, with a radius of half the width: fully opaque at the
        // center and transparent at the horizontal edges.
        paint.setShader(new RadialGradient(getWidth()/2, (float) (getWidth()/(2*scaleTop)),
                getWidth()/2,colors,positions, Shader.TileMode.CLAMP));

        c.drawPaint(paint);

        int[] colors2 = {
                Color.argb(0, 255, 255, 255),
                Color.argb(250, 255, 255, 255),
                Color.argb(0, 255, 255, 255),

        };

        float[] positions2 = {0f, 0.5f, 1f};

        // MULTIPLY with a vertical ramp that peaks at mid-height thins the glow toward the top and
        // bottom of the strip.
        paint.setShader(new LinearGradient(0,0,0, (int) (getWidth()/scaleTop), colors2, positions2, Shader.TileMode.CLAMP));

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        c.drawPaint(paint);

    }

    @Override
    public void tryProtocol(int number) {
        state = STATE_CONNECTING;
    }

    @Override
    public void tryProtocol(String number) {
        state = STATE_CONNECTING;
    }

    @Override
    public void setProtocolDone() {
        state = STATE_CONNECTED;
    }

    @Override
    public void setProtocolFail() {
        state = STATE_DISCONNECT;
    }

    @Override
    public void updateConnectionStateDisconnect() {
        state = STATE_DISCONNECT;
    }

    @Override
    public void updateConnectionStateDeviceConnecting() {
        state = STATE_CONNECTING;
    }

    @Override
    public void updateConnectionStateDeviceConnected() {
        // A connected device still shows the connecting pulse; only setProtocolDone switches to
        // the steady connected color.
        state = STATE_CONNECTING;
    }

    @Override
    public void message(String msg) {
    }


    /**
     * Computed per frame; in the connecting state each call advances the pulse one step, so extra
     * calls speed it up.
     */
    public int getColor() {
        int color;
        switch (state) {
            case STATE_DISCONNECT: {
                color = disconnectColor;
                break;
            }
            case STATE_CONNECTING: {
                updateIteratorState();
                int alphaBase = Color.alpha(baseColor);
                int redBase = Color.red(baseColor);
                int greenBase = Color.green(baseColor);
                int blueBase = Color.blue(baseColor);

                int alphaState = Color.alpha(connectColor);
                int redState = Color.red(connectColor);
                int greenState = Color.green(connectColor);
                int blueState = Color.blue(connectColor);

                // Linear blend per channel weighted by iterator: at iterator 10 with the dark
                // base, red = (10*R + 20*240)/30, that is R/3 + 160, where R is connectColor's
                // red.
                int a = (iterator * alphaState + (animationReverseSpeed - iterator) * alphaBase) / animationReverseSpeed;
                int r = (iterator * redState + (animationReverseSpeed - iterator) * redBase) / animationReverseSpeed;
                int g = (iterator * greenState + (animationReverseSpeed - iterator) * greenBase) / animationReverseSpeed;
                int b = (iterator * blueState + (animationReverseSpeed - iterator) * blueBase) / animationReverseSpeed;

                color = Color.argb(a, r, g, b);

                break;
            }
            case STATE_CONNECTED: {
                color = connectColor;
                break;
            }
            default: {
                color = baseColor;
                break;
            }
        }
        return color;
    }
}
