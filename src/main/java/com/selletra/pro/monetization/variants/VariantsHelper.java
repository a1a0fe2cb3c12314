/*
 * Resolves the active variant by combining the build's Variants constant with a stored on/off
 * switch, and keeps a deprecated path that builds a new AbsVariant object on every call.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.content.SharedPreferences;

public class VariantsHelper {
    private static final String FLAVOR_STATE_FILE = "variantsConfig";
    private static final String FLAVOR_STATE_KEY = "flavorEnable";

    /**
     * The preference is read only for variants with isCanBeFree and defaults to true, so a variant
     * stays itself until false is stored; for example, CARDR with a stored false yields FREE.
     */
    public static Variants getCurrentVariant(Context context) {
        Variants currVariant = Variants.getCurrentVariantEnum();
        if (currVariant.getIsCanBeFree()) {
            SharedPreferences shPref = context.getSharedPreferences(FLAVOR_STATE_FILE, Context.MODE_PRIVATE);
            boolean enabledFlawor = shPref.getBoolean(FLAVOR_STATE_KEY, true);
            if (!enabledFlawor) currVariant = Variants.FREE;
        }
        return currVariant;
    }

    public static void setCurrentVariant(Context context, boolean isEnabledFlavor) {
        SharedPreferences shPref = context.getSharedPreferences(FLAVOR_STATE_FILE, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following getCurrentVariant in this process sees the new value.
        shPref.edit().putBoolean(FLAVOR_STATE_KEY, isEnabledFlavor).apply();
    }



    /**
     * Please, do not add build variants here.
     */
    @Deprecated
    public static AbsVariant getCurrentVariant() {
        AbsVariant variant;
        switch ("paid") {
            case "free":
                variant = new Free();
                break;
            case "paid":
                variant = new Paind();
                break;
            case "haynes":
                variant = new Haynes();
                break;
            case "cardr":
                variant = new CarDr();
                break;
            default:
                variant = new Free();
                break;
        }
        return variant;
    }

}
