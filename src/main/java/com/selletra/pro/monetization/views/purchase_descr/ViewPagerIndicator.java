/*
 * Draws a row of dots, one per adapter item, for a ViewPager driven by ViewPagerAdapter, and
 * highlights the dot of the selected item. Tapping a dot moves the pager to that item, and the
 * pager advances one page every five seconds. setViewPager registers this view as the pager's page
 * and adapter listener, and setAdapter then installs the adapter and jumps to its starting page.
 * Each page selection stores the data index, redraws and restarts the timer, whose run selects the
 * next page and so keeps the cycle going. The timer is posted on attach and removed on detach.
 */
package com.selletra.pro.monetization.views.purchase_descr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selletra.pro.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    public static final int SCROLL_DELAY_MILLIS = 5000;


    /**
     * Pixel sizes from dimension resources: the static dot diameter, the highlight diameter and
     * the cap on the gap between dots.
     */
    private int staticCircleSize;
    private int dynamicCircleSize;
    private int staticCircleMaxDistance;

    private Paint staticPaint;
    private Paint dynamicPaint;

    private ViewPager viewPager;

    /**
     * Data index of the selected page, set in onPageSelected and used by onDraw to choose which
     * dot to highlight.
     */
    private int position;
    /**
     * Enlarged hit rectangles of the dots from the last draw, in dot order; onTouchEvent uses a
     * hit's list index as the data index.
     */
    private List<RectF> points = new ArrayList<>();

    private Handler handler = new Handler();

    @Nullable
    private ViewPagerAdapter adapter;

    private boolean isTouching;
    private float touchX;
    private float touchY;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // At least two items are needed; with one item there is no automatic paging.
            if (adapter != null && viewPager != null && adapter.getSize() > 1) {
                adapter.getNormalPosition(viewPager.getCurrentItem());
                // Selecting the next page fires onPageSelected, which posts this runnable again.
                movePagerToPosition(viewPager.getCurrentItem() + 1);
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the auto-advance timer; onResume posts only while attached, so it is called here
        // once attached.
        onResume();
    }

    public void setAdapter(ViewPagerAdapter adapter) {
        this.adapter = adapter;
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            // 1073741823 is the position ViewPagerAdapter maps to data index 0. Without a pager
            // set yet, only the adapter reference is stored.
            viewPager.setCurrentItem(1073741823);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        staticCircleSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_static_size);
        dynamicCircleSize = context.getResources().getDimensionPixelSize(R.dimen.indicator_dynamic_size);
        staticCircleMaxDistance = context.getResources().getDimensionPixelSize(R.dimen.indicator_static_max_distance);


        staticPaint = new Paint();
        staticPaint.setColor(Color.GRAY);
        staticPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        dynamicPaint = new Paint();
        dynamicPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.purchaseColorAccent, null));
        dynamicPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is a down followed by up or cancel, with no move of 10 px or more on either axis;
        // the tapped dot's index becomes the pager target.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    for (int i = 0; i < points.size(); i++) {
                        RectF point = points.get(i);
                        if (point.contains(event.getX(), event.getY())) {
                            if (adapter != null) {
                                // preparePosition gives a target ahead of the current page, so the
                                // pager always scrolls forward to reach the tapped dot.
                                movePagerToPosition(adapter.preparePosition(viewPager, i));
                            }
                            break;
                        }
                    }
                    isTouching = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Small moves keep the gesture a tap; a larger move falls through to default and
                // ends it.
                if (Math.abs(event.getX() - touchX) < 10 && Math.abs(event.getY() - touchY) < 10) {
                    break;
                }
            default:
                isTouching = false;
        }
        // Returning true consumes the down event, so the later move and up events reach this view.
        return true;


    }

    @Override
    protected void onDetachedFromWindow() {
        onPause();
        super.onDetachedFromWindow();
    }

    /**
     * Steps one page at a time with smooth scrolling instead of jumping; the loop ends only when
     * getCurrentItem reports the target, and each step fires onPageSelected.
     */
    private void movePagerToPosition(int position) {
        int direction = viewPager.getCurrentItem() > position ? -1 : +1;
        while (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + direction, true);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnAdapterChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // This is the top edge of the dots, chosen so they sit vertically centred.
        int viewCenterY = (height - staticCircleSize) / 2;

        if (adapter != null && adapter.getSize() > 1) {
            List<RectF> rectangles = new ArrayList<>();
            int totalCount = adapter.getSize();
            // The gap is the free width split over the n - 1 gaps, clamped to 0 and to the max
            // distance. Example: width 300, three 20 px dots, max 40: 240 / 2 = 120, capped to 40,
            // total width 140, left offset 80.
            int freeSpace = width - totalCount * staticCircleSize;
            // The divisor totalCount - 1 is nonzero because of the size > 1 check above.
            int freeSpaceShare = freeSpace / (totalCount - 1);
            if (freeSpaceShare < 0) {
                freeSpaceShare = 0;
            } else {
                freeSpaceShare = Math.min(freeSpaceShare, staticCircleMaxDistance);
            }
            int usedTotalSpace = totalCount * staticCircleSize + (totalCount - 1) * freeSpaceShare;

            int leftOffset = Math.max(0, width - usedTotalSpace) / 2;

            int startX = leftOffset;

            for (int i = 0; i < totalCount; i++) {

                int pointOffset = staticCircleSize / 2;
                RectF point = new RectF(startX, viewCenterY, startX + staticCircleSize, viewCenterY + staticCircleSize);
                canvas.drawOval(point, staticPaint);

                // Hit areas extend half a dot past each side, so taps need not land exactly on the
                // dot.
                rectangles.add(new RectF(point.left - pointOffset, point.top - pointOffset, point.right + pointOffset, point.bottom + pointOffset));

                if (i == position) {
                    // Centres the highlight inside the static dot.
                    int viewCenterY2 = viewCenterY + (staticCircleSize - dynamicCircleSize) / 2;
                    int startX2 = startX + (staticCircleSize - dynamicCircleSize) / 2;
                    RectF rectF2 = new RectF(startX2, viewCenterY2, startX2 + dynamicCircleSize, viewCenterY2 + dynamicCircleSize);
                    canvas.drawOval(rectF2, dynamicPaint);
                }
                startX += staticCircleSize + freeSpaceShare;
            }

            // The hit list is replaced only after drawing, so touches use the layout of the last
            // completed draw.
            points.clear();
            points.addAll(rectangles);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Removing first keeps a single pending advance, so each selection restarts the full five
        // seconds.
        handler.removeCallbacks(scrollRunnable);
        if (adapter != null) {
            this.position = adapter.getNormalPosition(position);
            handler.postDelayed(scrollRunnable, SCROLL_DELAY_MILLIS);
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onPause() {
        // Cancels the pending auto-advance; onResume schedules it again.
        handler.removeCallbacks(scrollRunnable);
    }

    public void onResume() {
        if (isAttachedToWindow()) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, SCROLL_DELAY_MILLIS);
        }
    }


    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        // The number of dots may change with the adapter, so the view is redrawn.
        invalidate();
    }

}
