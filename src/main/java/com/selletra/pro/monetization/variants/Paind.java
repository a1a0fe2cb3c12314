/*
 * Ad-free variant in which records, comby, full economy and overlay are on and lite economy is
 * off, with an empty content-view hook and the inherited theme id of 0.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class Paind extends AbsVariant {
    /**
     * Returns false for any placement, so no ads show under this variant.
     */
    @Override
    public boolean isAds(Context context, String placementId) {
        return false;
    }

    @Override
    public void onSetContentView(FragmentActivity activity, Class reqActivityClas, View root) {

    }

    @Override
    public boolean isHaveRecords() {
        return true;
    }

    @Override
    public boolean isHaveComby() {
        return true;
    }

    @Override
    public boolean isFullEconomy() {
        return true;
    }

    @Override
    public boolean isHaveOverlay() {
        return true;
    }

    @Override
    public boolean isLiteEconomy() {
        return false;
    }
}
