/*
 * Drags a view by changing its left and top margins to follow the finger. ACTION_DOWN records the
 * current margins and the raw touch point. Each ACTION_MOVE adds the finger's displacement to
 * those margins, and applies each axis only if the view, treated as centred on the screen and
 * shifted by the margin, stays inside the screen size from ViewUtils. ACTION_UP or ACTION_CANCEL
 * changes state, so moves are ignored until the next down.
 */
package com.selletra.pro.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.util.ViewUtils;

public class MarginMoveListener implements View.OnTouchListener {

    private View viewToMove;
    private float initTouchX;
    private float initTouchY;
    private int viewPositionX;
    private int viewPositionY;
    /**
     * The last action handled; moves are applied only while this is ACTION_DOWN or ACTION_MOVE.
     */
    public int state;
    public MarginMoveListener(View viewToMove)
    {
        this.viewToMove = viewToMove;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The moved view's layout params must be MarginLayoutParams, or this cast throws.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewToMove.getLayoutParams();
        int width;
        int height;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewPositionX = layoutParams.leftMargin;
                viewPositionY = layoutParams.topMargin;
                initTouchX = event.getRawX();
                initTouchY = event.getRawY();
                state = event.getAction();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == MotionEvent.ACTION_DOWN || state == MotionEvent.ACTION_MOVE) {
                    // Starting margin 10 with a down at raw X 100 and a move to raw X 130 gives a
                    // new margin of 40.
                    int newViewPositionX = (int) (viewPositionX + (event.getRawX() - initTouchX));
                    int newViewPositionY = (int) (viewPositionY + (event.getRawY() - initTouchY));

                    int[] screenSize = ViewUtils.getScreenSize(viewToMove);

                    width = screenSize[0];
                    height = screenSize[1];

                    // With a screen width of 1080, a view width of 200 and a margin of 40, left is
                    // 440+40=480 and right is 640+40=680, so the move is accepted.
                    int newViewPositionLeft = (width - viewToMove.getWidth()) / 2 + newViewPositionX;
                    int newViewPositionRight = (width + viewToMove.getWidth()) / 2 + newViewPositionX;
                    int newViewPositionTop = (height - viewToMove.getHeight()) / 2 + newViewPositionY;
                    int newViewPositionBottom = (height + viewToMove.getHeight()) / 2 + newViewPositionY;

                    // Each axis is checked on its own, so the view can keep sliding along an edge
                    // it has reached on the other axis.
                    if (newViewPositionLeft >= 0 && newViewPositionRight <= width)
                        layoutParams.leftMargin = newViewPositionX;
                    if (newViewPositionTop >= 0 && newViewPositionBottom <= height)
                    {
                        layoutParams.topMargin = newViewPositionY;
                    }
                    Log.e("MoveListener", String.format("move %s", layoutParams.topMargin));
                    viewToMove.setLayoutParams(layoutParams);
                    state = event.getAction();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("MoveListener", "cancel");
                state = event.getAction();
                break;
            default:
                break;
        }
        // Returning true consumes every event, so this listener receives the whole gesture.
        return true;
    }

}
