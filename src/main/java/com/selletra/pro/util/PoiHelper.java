/*
 * Maps expense categories to string POI category keys and builds keys for user-defined categories.
 * Matching is by the enum constant's name. Null, and any name other than EXPENSE, REFUELING or
 * SERVICE, maps to UNKNOWN.
 */
package com.selletra.pro.util;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.selletra.pro.gui.expenses.ExpensesCategory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PoiHelper {
    public static final String UNKNOWN = "poi_unknown";
    public static final String ALL = "poi_all";
    public static final String REFUELING = "poi_fueling";
    public static final String EXPENSE = "poi_expense";
    public static final String SERVICE = "poi_service";

    private static final String CUSTOM_TYPE_PREFIX = "custom_";

    private static final String TAG = PoiHelper.class.getSimpleName();

    /**
     * A null category returns UNKNOWN without any name lookup.
     */
    public static String getPoiCategoryFrom(@Nullable ExpensesCategory expensesCategory) {
        return expensesCategory != null ?
                getPoiCategoryFrom(expensesCategory.name()) : UNKNOWN;
    }

    /**
     * Only three names map to keys, and ALL is never returned. For example, "REFUELING" gives
     * "poi_fueling", while an unmatched name gives "poi_unknown".
     */
    public static String getPoiCategoryFrom(@Nullable String expensesCategoryName) {
        if (expensesCategoryName != null) {
            if (expensesCategoryName.equals(ExpensesCategory.EXPENSE.name())) {
                return EXPENSE;
            } else if (expensesCategoryName.equals(ExpensesCategory.REFUELING.name())) {
                return REFUELING;
            } else if (expensesCategoryName.equals(ExpensesCategory.SERVICE.name())) {
                return SERVICE;
            }
        }
        return UNKNOWN;
    }

    /**
     * Numbers the new key one past the current count. A count of 3 gives "custom_4".
     */
    public static String getNewCategoryKey(long countCategories) {
        return String.format("%s%s", CUSTOM_TYPE_PREFIX, countCategories + 1);
    }

    /**
     * Source-retained constraint that limits annotated String values to these five constants for
     * lint checks.
     */
    @StringDef({REFUELING, SERVICE, EXPENSE, ALL, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PoiCategory {
    }
}
