package com.selletra.pro.helper;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Minimal presenter that keeps the base view and tag handling and returns a new empty Bundle on
 * every getBundle call.
 */
public class WidgetPresenterImpl extends WidgetPresenter {

    public WidgetPresenterImpl(String tag) {
        super(tag);
    }

    @NonNull
    @Override
    public Bundle getBundle() {
        return new Bundle();
    }

}
