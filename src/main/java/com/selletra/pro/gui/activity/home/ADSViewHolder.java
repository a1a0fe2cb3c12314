/*
 * Home list row holder that adds nothing to the base holder's view lookups and stored row type.
 */
package com.selletra.pro.gui.activity.home;

import android.view.View;

class ADSViewHolder extends BaseHomeViewHolder {

    ADSViewHolder(View itemView, int type) {
        super(itemView, type);
    }
}
