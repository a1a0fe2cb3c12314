package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Basic view fragment, loaded into window manager. This view is used as base root view
 * displayed in the center of the screen.
 */

public abstract class BaseViewHolder {
    /**
     * Inflated view
     */
    private ViewGroup view;

    /**
     * Context used in this window
     */
    private Context context;

    /**
     * Represents the top level window manager passed as argument to the constructor.
     * The view is added to it on creation and removed from it on dispose
     */
    private final WindowManager wmgr;

    /**
     * Initialize view holder with the default layout params, provided by
     * method {@link BaseViewHolder#getLayoutParams()} and
     * appropriate view passed as {@code layoutId} argument
     *
     * @param context the {@link Context} in which we must inflate {@link this#view}
     * @param layoutId layout for this view holder
     * @param wmgr window manager for this view holder
     */
    public BaseViewHolder(Context context, @LayoutRes int layoutId, WindowManager wmgr) {
        // The view is inflated with a null parent because a top-level window manager, not a view
        // group, hosts it. Layout params come only from getLayoutParams().
        view = (ViewGroup) View.inflate(context, layoutId, null);
        this.context = context;
        this.wmgr = wmgr;
        // getLayoutParams() is called here, inside the base constructor, before any subclass field
        // initializers have run. Overrides must therefore not read subclass fields.
        wmgr.addView(view, getLayoutParams());
    }

    /**
     * Get inflated {@link View}
     *
     * @return inflated view
     */
    public ViewGroup getView() {
        return view;
    }

    public WindowManager getWmgr() {
        return wmgr;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Removes view from wmgr
     */
    public void dispose() {
        // This must be called at most once per holder. It throws if the view was never added or
        // has already been removed.
        wmgr.removeView(view);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Each view holder should provide own implementation
     * to give different parameters to the {@link ViewGroup}
     * in which is inflates child views
     *
     * @return actual implementation of layout params
     */
    protected abstract WindowManager.LayoutParams getLayoutParams();
}
