/*
 * Declares the feature switches each build variant answers (ads, premium features, an optional
 * theme, and a hook run when a screen sets its content view), and each subclass fixes every
 * answer.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class AbsVariant {
    public abstract boolean isAds(@Nullable Context context, @Nullable String placementid);

    /**
     * Passes null for both arguments, so an implementation must accept nulls, and the shown ones
     * ignore them.
     */
    public boolean isAds() {
        return isAds(null,null);
    }

    public int getThemeId(){
        return 0;
    }

    public abstract boolean isHaveRecords();

    public abstract boolean isHaveComby();

    public abstract boolean isFullEconomy();

    public abstract boolean isLiteEconomy();

    public abstract boolean isHaveOverlay();

    public abstract void onSetContentView(@Nullable FragmentActivity activity,Class reqActivityClas, View root);
}
