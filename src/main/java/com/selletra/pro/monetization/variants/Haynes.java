/*
 * Ad-supported variant with every premium feature and the lite economy switched off, no theme
 * override, and an empty content-view hook.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class Haynes extends AbsVariant {
    /**
     * Arguments are ignored, so this answers true for every placement and for the no-argument
     * isAds() call.
     */
    @Override
    public boolean isAds(Context context, String placementId){
        return true;
    }

    @Override
    public void onSetContentView(FragmentActivity activity, Class reqActivityClas, View root) {
    }

    @Override
    public boolean isHaveRecords() {
        return false;
    }

    @Override
    public boolean isHaveComby() {
        return false;
    }

    @Override
    public boolean isFullEconomy() {
        return false;
    }

    @Override
    public boolean isHaveOverlay() {
        return false;
    }

    @Override
    public boolean isLiteEconomy() {
        return false;
    }
}
