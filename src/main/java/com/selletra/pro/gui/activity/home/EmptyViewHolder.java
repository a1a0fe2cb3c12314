/*
 * Home row holder with only the base holder's lookups and row type.
 */
package com.selletra.pro.gui.activity.home;

import android.view.View;

class EmptyViewHolder extends BaseHomeViewHolder {

    EmptyViewHolder(View itemView, int type) {
        super(itemView, type);
    }
}
