/*
 * Holds the string and drawable resource ids for one feature entry; the purchase view's feature
 * pages read them to set each page's title and icon.
 */
package com.selletra.pro.monetization.views.purchase_descr;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class FeatureHolder {

    @StringRes
    private int mTitleResId;
    @DrawableRes
    private int mIconResId;

    FeatureHolder(@StringRes int titleResId,
                  @DrawableRes int iconResId) {
        mTitleResId = titleResId;
        mIconResId = iconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getImageId() {
        return mIconResId;
    }
}
