/*
 * Gathers stateless helpers that turn resource ids and dp values into pixels, colours, text and
 * view backgrounds. They use support-library compat calls where platform behaviour differs by API
 * level. The toast helpers show messages and swallow any exception raised while showing them.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

/**
 * Static helpers for resources, backgrounds and toasts.
 */
public class ResourcesUtils {

    /**
     * Rounds with the display density; at density 2.0, 8 dp becomes 16 px.
     */
    public static int dpToPx(Context context, int dp) {
        // applyDimension returns a float and Math.round picks the nearest pixel, so 1 dp at
        // density 1.5 gives 1.5, rounded to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        // From API 24 the flags form is used; FROM_HTML_MODE_LEGACY keeps the behaviour of the
        // older single-argument call, so the text looks the same on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getDimens(Context context, @DimenRes int resId) {
        // Gives the size in whole pixels, rounded, with any non-zero size giving at least one
        // pixel.
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static void setBackgroundDrawable(Context context, View view, @DrawableRes int drawableRes) {
        // AppCompatResources can load vector drawables below API 21 as well, and ViewCompat
        // chooses the background setter that suits the device's API level.
        ViewCompat.setBackground(view, AppCompatResources.getDrawable(context, drawableRes));
    }

    /**
     * Sets the drawable that the attribute points to in the given theme style.
     */
    public static void setBackgroundDrawableAttr(Context context, View view, @StyleRes int themeId, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(themeId, new int[]{attr});
        int drawableRes = a.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the id is read, because only the id is needed to
        // load the drawable.
        a.recycle();
        setBackgroundDrawable(context, view, drawableRes);
    }

    /**
     * A toast can fail while the activity is going away; that is ignored.
     */
    public static void showToast(Activity activity, String message) {
        try {
            // Uses the activity itself as the context, unlike the resource-id overloads below,
            // which use the application context.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public static void showToast(Activity activity, @StringRes int message) {
        // Delegates with LENGTH_LONG, the same duration that the String overload uses.
        showToast(activity, message, Toast.LENGTH_LONG);
    }

    public static void showToast(Activity activity, @StringRes int message, int duration) {
        try {
            // The activity only supplies the application context here; any failure while making or
            // showing the toast is caught and dropped.
            Toast.makeText(activity.getApplicationContext(), message, duration).show();
        } catch (Exception e) {
        }
    }
}
