/*
 * Ad-supported variant in which ads and lite economy are on, records, comby, full economy and
 * overlay are off, and the content-view hook does nothing.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class Free extends AbsVariant {
    /**
     * Both arguments are ignored, so ads are on for every placement, including the no-argument
     * isAds() call.
     */
    @Override
    public boolean isAds(Context context, String placementId) {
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
        return true;
    }
}
