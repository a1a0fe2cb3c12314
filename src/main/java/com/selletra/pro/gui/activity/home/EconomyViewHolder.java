/*
 * Home row holder that shows the base container and hides the description text.
 */
package com.selletra.pro.gui.activity.home;

import android.view.View;

class EconomyViewHolder extends BaseHomeViewHolder {

    EconomyViewHolder(View itemView, int type) {
        super(itemView, type);
        containerHome.setVisibility(View.VISIBLE);
        description.setVisibility(View.GONE);
    }
}
