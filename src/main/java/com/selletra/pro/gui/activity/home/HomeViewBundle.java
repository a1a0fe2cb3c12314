/*
 * Wraps a BaseBundleView for one home row. Call generateByBaseBundle first, since every getter
 * except getActionType reads the wrapped view.
 */
package com.selletra.pro.gui.activity.home;

import android.os.Bundle;

import com.selletra.pro.util.view_bundle.BaseBundleView;

public class HomeViewBundle {
    public static final int IN_APP = 0;
    public static final int WEB = 1;

    private BaseBundleView baseBundleView;
    private int actionType = IN_APP;

    public BaseBundleView getBaseBundleView() {
        return baseBundleView;
    }

    public boolean isVisible() {
        return baseBundleView.isVisible();
    }

    public BaseBundleView.CustomClickItemFlow getCustomClickItemFlow() {
        return baseBundleView.getCustomClickItemFlow();
    }

    public int getActionType() {
        return actionType;
    }

    public String getTitle() {
        return baseBundleView.getTitle();
    }

    public String getDescription() {
        return baseBundleView.getDescription();
    }

    public Class getIntentClass() {
        return baseBundleView.getIntentClass();
    }

    public Bundle getIntentBundle() {
        return baseBundleView.getIntentBundle();
    }

    /**
     * Gives the passed view an empty Bundle when it has none, so later putExtras calls get a
     * bundle. A URL with no intent class makes the row WEB; otherwise it stays IN_APP. Returns
     * this for chaining.
     */
    public HomeViewBundle generateByBaseBundle(BaseBundleView baseBundleView) {
        this.baseBundleView = baseBundleView;
        if (baseBundleView.getIntentBundle() == null) {
            baseBundleView.setIntentBundle(new Bundle());
        }
        if (baseBundleView.getUrl() != null && baseBundleView.getIntentClass() == null) {
            actionType = WEB;
        }
        return this;
    }

    public boolean isActive() {
        return baseBundleView.isActive();
    }
}
