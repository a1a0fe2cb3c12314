package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * This class introduces {@link FrameLayout} holder that is attached to
 * another {@link ViewGroup} passed to the constructor
 */

public abstract class FrameLayoutViewHolder {

    /**
     * Disposing listener, that occurs when {@link #dispose()}
     * is invoked
     */
    public interface DisposeListener {

        /**
         * It is called whenever {@link #dispose()} is invoked.
         * This callback also means that this view is about to destroy
         *
         * @param holder that was disposed
         */
        void onDispose(FrameLayoutViewHolder holder);
    }

    /**
     * Inflated root view of this holder
     */
    private final View view;

    /**
     * This listener is used to notify all observers about this view dispose.
     */
    @Nullable
    private DisposeListener disposeListener;

    /**
     * Context that was used to initialize self view
     */
    private Context context;

    /**
     * Default constructor method
     *
     * @param context        of the {@code viewGroup}
     * @param viewGroup      that will hold this view
     * @param layoutRes      fragment layout
     * @param disposeListener will be notified when this view is closed
     */
    public FrameLayoutViewHolder(Context context, ViewGroup viewGroup, @LayoutRes int layoutRes, @Nullable DisposeListener disposeListener) {
        this.context = context;
        this.disposeListener = disposeListener;
        view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        // The view is inflated against the parent to get its params type but not attached. It is
        // then added with this holder's own params. Subclasses must not rely on their fields
        // inside getLayoutParams(), because it runs during this constructor.
        viewGroup.addView(view, getLayoutParams());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Get root view, that will be manipulated in children views
     *
     * @return inflated root view of this layout
     */
    public View getView() {
        return view;
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * Removes this view from its parent and notifies the dispose listener once
     */
    public void dispose() {
        final ViewParent parent = view.getParent();
        // Detaching is skipped if the view has no parent, so dispose can be called more than once
        // without error.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        if (disposeListener != null) {
            disposeListener.onDispose(this);
            // The listener is cleared so it fires at most once even if dispose is repeated.
            disposeListener = null;
        }
    }

    /**
     * This method should be implemented to return correct layout params
     *
     * @return {@code params} to apply for this view
     */
    protected abstract FrameLayout.LayoutParams getLayoutParams();
}
