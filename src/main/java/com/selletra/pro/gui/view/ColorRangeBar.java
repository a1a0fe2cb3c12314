/*
 * Draws a horizontal bar split into colored bands, one for each range item, between min and max.
 * setRange stores the bounds and passes a copy of the items through prepareRange. That step sorts
 * them and drops the leading items below min and any with a repeated max value. drawRange then
 * gives each item the span from the previous edge to the x of its max value. Space left after the
 * last band, or the whole bar when there are no items, gets the default color.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galtania.widget.view.RangeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorRangeBar extends View {

    /**
     * Gray unless setDefaultColor changes it; it fills any space no band covers.
     */
    private final Paint defaultColor = new Paint();

    private float min;
    private float max;

    private List<RangeItem> rangeItems = new ArrayList<>();

    public ColorRangeBar(Context context) {
        super(context);
        initView();
    }

    public ColorRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public static RangeItem create(float maxValue, int color){
        return new RangeItem(maxValue, color);
    }

    private void initView(){
        defaultColor.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rangeItems.isEmpty()){
            canvas.drawPaint(defaultColor);
        }else {
            drawRange(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawRange(Canvas canvas){
        int height = this.getHeight();
        int width = this.getWidth();
        int currentXMin = 0;
        int currentXMax;

        for (int i = 0; i < rangeItems.size(); i++){
            RangeItem rangeItem = rangeItems.get(i);
            // Maps the value to pixels: with min 0, max 100 and width 200, maxes 30 and 70 give
            // edges at 60 and 140, leaving 140..200 for the default color.
            currentXMax = (int) ((rangeItem.getMaxValue() - this.min) / (this.max - this.min) * width);
            Paint paint = new Paint();
            paint.setColor(rangeItem.getColor());
            // An item past max is clipped to the right edge, and later items are not drawn.
            if (currentXMax > width) {
                canvas.drawRect(currentXMin, 0, width, height, paint);
                currentXMin = currentXMax;
                break;
            }

            canvas.drawRect(currentXMin, 0, currentXMax, height, paint);
            currentXMin = currentXMax;
        }

        if (currentXMin < width)
            canvas.drawRect(currentXMin, 0, width, height, defaultColor);
    }

    public void setDefaultColor(int color){
        defaultColor.setColor(color);
        invalidate();
    }

    public void setRange(float min, float max, List<RangeItem> rangeItems){
        this.min = min;
        // Bounds are set before prepareRange because it filters against min.
        this.max = max;
        prepareRange(rangeItems);
        invalidate();
    }

    // Sorts the items, drops those below min and those with a duplicate max value
    private void prepareRange(List<RangeItem> rangeItems){
        // Works on a copy, so the caller's list is neither sorted nor shortened.
        List<RangeItem> items = new ArrayList<>(rangeItems);

        if(!items.isEmpty()) {
            Collections.sort(items);
            // Only front items are tested, which relies on the sort putting the smallest max
            // values first.
            while (!items.isEmpty() && items.get(0).getMaxValue() < min){
                items.remove(0);
            }

            for (int i = 1; i < items.size(); i++) {
                float maxCurrent = items.get(i).getMaxValue();
                float maxPrev = items.get(i - 1).getMaxValue();
                if (maxCurrent == maxPrev){
                    items.remove(i);
                    // Stepping back re-checks the new item at i against the same predecessor, so a
                    // run of equal values keeps only its first item.
                    i = i-1;
                }
            }
        }
        this.rangeItems.clear();
        this.rangeItems.addAll(items);
    }

    public List<RangeItem> getRangeItems() {
        // Returns the live list; edits made through it show up only on the next redraw.
        return rangeItems;
    }

}
