/*
 * Base presenter that keeps a tag and an optional bound view. Subclasses fill the view from OBD
 * responses and supply a non-null Bundle. The view is attached with bind and detached with unbind.
 */
package com.selletra.pro.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.selletra.pro.command.response.OBDResponse;

public abstract class WidgetPresenter {

    @Nullable
    private View view;
    private String tag;

    public WidgetPresenter(String tag) {
        this.tag = tag;
    }

    /**
     * Does nothing by default; subclasses override it to update the bound view.
     */
    public void fillValues(Context context, OBDResponse response) {

    }

    public void bind(View view) {
        this.view = view;
    }

    @Nullable
    public View unbind() {
        // Returns the view that was bound and clears the field, so later hide, show and getView
        // calls see no view.
        View uView = this.view;
        this.view = null;
        return uView;
    }

    @Nullable
    public View getView() {
        return view;
    }

    public void hide() {
        // Skipped when no view is bound.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return getTag();
    }

    @NonNull
    public abstract Bundle getBundle();

}
