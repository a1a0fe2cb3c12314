package com.selletra.pro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.ColorRes;
import android.view.View;
import android.view.WindowManager;

import com.selletra.pro.gui.activity.LocalizedActivity;

public class ViewUtils {

    /**
     * @return {width, height} of the display the view is on, in px
     */
    public static int[] getScreenSize(View view) {
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * Draws a view that is not attached to a window (such as a map marker view) at its wrapped size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Icon colour for the current theme: white on dark, black on light.
     */
    @ColorRes
    public static int getIconColor(Context context) {
        return LocalizedActivity.isDarkTheme(context) ? android.R.color.white : android.R.color.black;
    }
}
