/*
 * Lists the states a reminder can be in. Each state carries an order value and color, icon and
 * progress-bar resource ids. Both passed states share order 1 and identical resources, so they
 * have the same order value and look the same.
 */
package com.selletra.pro.addrecord.utils;

import android.support.annotation.DrawableRes;

import com.selletra.pro.R;

public enum ReminderState
{
    /**
     * Order values are 1 for both passed states, 2 for NEW and 3 for CONFIRMED; getOrder exposes
     * them for ranking states.
     */
    NEW(2, R.color.blue_a1, R.drawable.ic_notifications_active, R.drawable.reminder_seek_bar_progress_new),
    PASSED_NOT_CONFIRMED(1, R.color.orange_cd, R.drawable.ic_notifications_passed, R.drawable.reminder_seek_bar_progress_passed),
    PASSED_REPEATABLE(1, R.color.orange_cd, R.drawable.ic_notifications_passed, R.drawable.reminder_seek_bar_progress_passed),
    CONFIRMED(3, R.color.green_cd, R.drawable.ic_notifications_off, R.drawable.reminder_seek_bar_progress_confirmed);

    private final int order, color, drawable, progressDrawable;

    ReminderState(@DrawableRes int order, @DrawableRes int color, int drawable, int progressDrawable)
    {
        this.order = order;
        this.color = color;
        this.drawable = drawable;
        this.progressDrawable = progressDrawable;
    }

    /**
     * Returns the value given in the constant's declaration, not the enum's ordinal().
     */
    public int getOrder()
    {
        return order;
    }
    public int getColor()
    {
        return color;
    }
    public int getDrawable()
    {
        return drawable;
    }
    public int getProgressDrawable()
    {
        return progressDrawable;
    }
}
