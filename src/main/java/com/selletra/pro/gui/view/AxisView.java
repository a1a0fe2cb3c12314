/*
 * Vertical column of axis labels, where each row can show up to six values side by side, one per
 * data series. setLabelsCount builds the rows, and prepareLabels gives each series a color and a
 * Multiplier. setLabelValues then fills every row, so the multipliers must already be set and
 * there must be at least as many values as rows. Top and bottom padding of half a cell come from
 * the view height and the row count.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.Multiplier;

import java.util.ArrayList;
import java.util.List;

public class AxisView extends LinearLayout  {

    private int labelsCount;

    private List<LabelViewHolder> viewHolders = new ArrayList<>();
    private int verticalMargin;
    private int[] colors;
    private Multiplier[] multipliers;

    public AxisView(Context context) {
        super(context);
        prepareView();
    }

    public AxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView();
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public AxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareView();
    }

    private void prepareView() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero old height means the first real layout; margins set earlier were computed from a
        // height of 0, so they are computed again now.
        if(oldh == 0){
            setDefaultMargins();
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        viewHolders.clear();
    }

    public void setLabelsCount(int count) {
        this.labelsCount = count;
        createContentViews();
    }

    private void createContentViews() {
        removeAllViews();

        // Before the first layout getHeight is 0, so the padding is 0 until onSizeChanged sets it
        // again.
        setDefaultMargins();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(int i = 0; i < labelsCount; ++i){
            View cellView = inflater.inflate(R.layout.axis_label, AxisView.this, false);

            LabelViewHolder viewHolder = new LabelViewHolder(cellView);
            AxisView.this.addView(cellView);
            // Rows created after prepareLabels take the stored colors; with no colors yet, an
            // empty array hides every text view in the row.
            viewHolder.setValuesColors(colors != null ? colors : new int[0]);
            viewHolders.add(viewHolder);
        }
        invalidate();
    }

    public void prepareLabels(int[] colors, Multiplier[] multipliers) {
        this.colors = colors;
        this.multipliers = multipliers;
        for(int i = 0; i < viewHolders.size(); ++i){
            LabelViewHolder holder = viewHolders.get(i);
            // Rows that already exist are recolored, and this also resets which of their text
            // views are visible.
            holder.setValuesColors(colors);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches reach the child views as usual.
        return false;
    }

    public void setLabelValues(float[] values) {
        for(int i = 0; i < viewHolders.size(); ++i){
            LabelViewHolder holder = viewHolders.get(i);
            // Rows are filled from the top with values in reverse order: with five values, row 0
            // gets values[4] and row 4 gets values[0].
            holder.setValues(values[values.length-i-1], multipliers);
        }
    }

    private void setDefaultMargins() {
        // The extra two cells give half a cell of padding at the top and bottom, for example a
        // height of 600 with 4 labels gives cellHeight 100 and padding 50.
        int cellHeight = getHeight() / (labelsCount + 2);
        verticalMargin = cellHeight / 2;
        setPadding(0, verticalMargin, 0, verticalMargin);
    }

    /**
     * currentTv lists the visible text views in order, so index i pairs with colors[i] and
     * multipliers[i].
     */
    private static class LabelViewHolder {
        private List<TextView> tv = new ArrayList<>();
        private List<TextView> currentTv = new ArrayList<>();

        private LabelViewHolder(View view) {
            tv.add((TextView) view.findViewById(R.id.tv1));
            tv.add((TextView) view.findViewById(R.id.tv2));
            tv.add((TextView) view.findViewById(R.id.tv3));
            tv.add((TextView) view.findViewById(R.id.tv4));
            tv.add((TextView) view.findViewById(R.id.tv5));
            tv.add((TextView) view.findViewById(R.id.tv6));
        }

        void setValuesColors(int[] colors) {
            setVisibility(colors.length);

            for(int i = 0; i < currentTv.size(); ++i){
                currentTv.get(i).setTextColor(colors[i]);
            }
        }

        /**
         * Each call clears currentTv and then chooses the text views by count: 0 hides all, 1 to 3
         * keep the first n, and 6 or more keep all six.
         */
        private void setVisibility(int visibleCount) {
            currentTv.clear();
            if(visibleCount == 0){
                for (TextView tv : tv) {
                    tv.setText("");
                    tv.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < tv.size(); ++i) {
                    TextView textView = tv(i);
                    textView.setText("");
                    textView.setVisibility(View.VISIBLE);
                    currentTv.add(textView);
                }
                switch (visibleCount) {
                    case 1:
                    case 2:
                    case 3:
                        while(currentTv.size()>visibleCount)currentTv.remove(currentTv.size() - 1).setVisibility(View.GONE);
                        break;
                    case 4:
                        currentTv.remove(5).setVisibility(View.GONE);
                        // Index 5 is removed before index 2 so the first removal does not shift
                        // the second; this leaves tv1, tv2, tv4 and tv5.
                        currentTv.remove(2).setVisibility(View.GONE);
                        break;
                    case 5:
                        // INVISIBLE rather than GONE keeps tv2's space in the layout, so tv3 to
                        // tv6 stay where they were.
                        currentTv.remove(1).setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }

        private TextView tv(int i){
            return tv.get(i);
        }

        void setValues(float value, Multiplier[] multipliers) {
            for(int i = 0; i < currentTv.size(); ++i){
                // Each series gets its own multiplier's restore of the same raw value, formatted
                // with two decimals in the default locale, for example 3.14159 gives "3.14".
                currentTv.get(i).setText(String.format("%.2f", multipliers[i].restore(value)));
            }
        }
    }
}
