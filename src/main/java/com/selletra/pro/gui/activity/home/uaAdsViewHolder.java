/*
 * Holder for rows using the ad_simple_ua_ads layout; it keeps its view type and returns it from
 * getType.
 */
package com.selletra.pro.gui.activity.home;

import android.view.View;

public class uaAdsViewHolder extends BaseHomeViewHolder {
    private int type;

    uaAdsViewHolder(View view, int type) {
        super(view, type);
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
