/*
 * Abstract touch listener that drags a window-level view by updating the x and y of its
 * WindowManager.LayoutParams, and reports taps and moves through the onClick and onMove hooks.
 * ACTION_DOWN records the starting x and y and the raw touch point. ACTION_MOVE adds the finger's
 * displacement and keeps each axis only if the view, centred on the screen and shifted by that
 * offset, stays within the screen size; the params then go to updateViewLayout. An up or cancel
 * that directly follows a down counts as a click.
 */
package com.selletra.pro.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selletra.pro.util.ViewUtils;

public abstract class MoveListener implements View.OnTouchListener {

    private final WindowManager windowManager;
    private float initTouchX;
    private float initTouchY;
    private int viewPositionX;
    private int viewPositionY;
    private int state;
    public MoveListener(WindowManager windowManager)
    {
        this.windowManager = windowManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view must have been added through a WindowManager with WindowManager.LayoutParams,
        // or this cast throws.
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)v.getLayoutParams();
        int width;
        int height;
        Log.e("MoveListener", "event " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewPositionX = layoutParams.x;
                viewPositionY = layoutParams.y;
                initTouchX = event.getRawX();
                initTouchY = event.getRawY();
                Log.e("MoveListener", String.format("start %s %s %s %s", viewPositionX, viewPositionY, initTouchX, initTouchY));
                state = event.getAction();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("MoveListener", "cancel");
                // A move, however small, sets state to ACTION_MOVE, so a release after any drag
                // does not call onClick.
                if(state == MotionEvent.ACTION_DOWN) {
                    onClick();
                }
                state = event.getAction();
                break;
            case MotionEvent.ACTION_MOVE:
                if(state == MotionEvent.ACTION_DOWN || state == MotionEvent.ACTION_MOVE) {
                    int newViewPositionX = (int) (viewPositionX + (event.getRawX() - initTouchX));
                    int newViewPositionY = (int) (viewPositionY + (event.getRawY() - initTouchY));

                    int[] screenSize = ViewUtils.getScreenSize(v);

                    width = screenSize[0];
                    height = screenSize[1];

                    // Each half is divided separately: for width 1080, view width 200 and x 300,
                    // left is 300-100+540=740 and right is 940, so the move is accepted.
                    int newViewPositionLeft = newViewPositionX - v.getWidth() / 2 + width / 2;
                    int newViewPositionRight = newViewPositionX + v.getWidth() / 2 + width / 2;
                    int newViewPositionTop = newViewPositionY - v.getHeight() / 2 + height / 2;
                    int newViewPositionBottom = newViewPositionY + v.getHeight() / 2 + height / 2;

                    if (newViewPositionLeft >= 0 && newViewPositionRight <= width && newViewPositionLeft >= 0 ) {
                        layoutParams.x = newViewPositionX;
                    }
                    if (newViewPositionTop >= 0 && newViewPositionBottom <= height) {
                        layoutParams.y = newViewPositionY;
                    }
                    Log.e("MoveListener", String.format("move %s %s", layoutParams.x, layoutParams.y));
                    windowManager.updateViewLayout(v, layoutParams);
                    state = event.getAction();
                    // onMove runs after the layout update, so subclasses see the new position.
                    onMove();
                }
                break;
            default:
                break;
        }
        // Returning false lets the view's own onTouchEvent also run; the rest of a gesture reaches
        // this listener only if that handling consumes ACTION_DOWN.
        return false;
    }
    public void onClick(){};
    public void onMove(){};
}
