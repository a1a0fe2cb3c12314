package com.selletra.pro.gui.statistics.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a row of unknown type; it gets no binding.
 */
public class StatisticDefaultVH extends RecyclerView.ViewHolder {

    public StatisticDefaultVH(View itemView) {
        super(itemView);
    }
}
