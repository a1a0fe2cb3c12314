/*
 * Describes a category of points of interest: a unique key, a display name, a color and a marker
 * drawable. A category is built either from a key alone or from a database row, where resource
 * names stored in the row are turned into Android resource values through setupResources. The
 * public default* constants name the default drawable, color and name.
 */
package com.selletra.pro.db.pojo;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.selletra.pro.R;

public class PoiCategoryPojo {

    @DrawableRes
    public static final int defaultDrawableId = R.drawable.ic_marker_white_36dp;

    public static final String defaultDrawableKey = "ic_marker_white_36dp";

    @ColorRes
    public static final int defaultColorId = R.color.green_cd;

    public static final String defaultColorKey = "green_cd";

    public static final String defaultNameResKey = "poi_category_name";

    public static final String defaultName = "";

    /**
     * Unique name of category.
     */
    private final String key;

    /**
     * Default name. Filled from resources if empty and a resource is available.
     */
    private String nameDef;

    /**
     * Resolved color value, not a resource id; stays 0 when no color resource is found.
     */
    private int color;

    /**
     * Stays 0 when no drawable resource is found.
     */
    @DrawableRes
    private int drawableId;

    /**
     * Time stamp in milliseconds when category was created.
     */
    private long dateCreated = 0;

    /**
     * Constructor for default category.
     */
    public PoiCategoryPojo(String key) {
        // Only key is set; nameDef stays null, while color, drawableId and dateCreated stay 0.
        this.key = key;
    }

    /**
     * nameDef is read before resources are resolved, so a stored default name takes precedence
     * over the resource name; dateCreated comes from the poiPlaceDate column.
     */
    public PoiCategoryPojo(Context context, Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor cannot be null");
        }
        this.key = cursor.getString(cursor.getColumnIndexOrThrow("poiCatKey"));

        this.nameDef = cursor.getString(cursor.getColumnIndexOrThrow("poiCatNameDefault"));
        this.dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow("poiPlaceDate"));

        String nameRes = cursor.getString(cursor.getColumnIndexOrThrow("poiCatNameRes"));
        String colorRes = cursor.getString(cursor.getColumnIndexOrThrow("poiCatColorRes"));
        String drawableRes = cursor.getString(cursor.getColumnIndexOrThrow("poiCatDrawableRes"));
        setupResources(context, nameRes, colorRes, drawableRes);
    }

    private void setupResources(Context context, @NonNull String nameRes, @NonNull String colorRes, @NonNull String drawableRes) {
        Resources res = context.getResources();
        if (res != null) {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 for an unknown name, and each of the three values below is
            // changed only when its id is non-zero.
            int nameResId = res.getIdentifier(nameRes, "string", packageName);
            int colorResId = res.getIdentifier(colorRes, "color", packageName);
            int drawableResId = res.getIdentifier(drawableRes, "drawable", packageName);
            if (nameResId != 0 && (nameDef == null || nameDef.isEmpty())) {
                nameDef = res.getString(nameResId);
            }
            if (colorResId != 0) {
                // API 23 and later resolve the color against the context theme; older versions use
                // getColor without a theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = res.getColor(colorResId, context.getTheme());
                } else {
                    color = res.getColor(colorResId);
                }
            }
            if (drawableResId != 0) {
                drawableId = drawableResId;
            }
        }
    }

}
