/*
 * Marks trouble code rows so HomeAdapter fills their description with stored codes.
 */
package com.selletra.pro.gui.activity.home;

import android.view.View;

class TroubleCodesViewHolder extends BaseHomeViewHolder {
    TroubleCodesViewHolder(View view,int type) {
        super(view,type);
    }
}
