/*
 * Generic RecyclerView view holder base: each subclass inflates its row and fills it from one item
 * of type D through bind.
 */
package com.selletra.pro.util.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder<D> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(D d);
}
