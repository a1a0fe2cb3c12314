/*
 * Fixed set of expense categories. Each one bundles the place-type codes it matches, a name
 * string, a color, an icon, a sort order and whether it takes part in reminders. getCategoryByName
 * maps a stored enum name back to its constant, and getCategoriesForReminder filters the constants
 * by their remind flag.
 */
package com.selletra.pro.gui.expenses;

import android.support.annotation.Nullable;

import com.selletra.pro.R;

import java.util.ArrayList;

/**
 * Represents categories of expenses.
 *
 */
public enum ExpensesCategory {
    /**
     * The order field is separate from declaration order: SERVICE is 1, EXPENSE 2 and REFUELING 3.
     */
    EXPENSE(new Integer[]{17, 18, 20, 70}, R.string.exp_cat_expenses, true, 2, R.color.blue_a1, R.drawable.ic_attach_money_white_48dp),
    SERVICE(new Integer[]{19}, R.string.exp_cat_service, true, 1, R.color.orange_cd, R.drawable.ic_build_black_36dp),
    REFUELING(new Integer[] {41}, R.string.exp_cat_refueling, false, 3, R.color.green_cd, R.drawable.ic_local_gas_station_black_36dp);

    private final Integer[] placeTypes;
    private final int resourceId;
    private final boolean shouldRemind;
    private final int order;
    private final int color;
    private final int resourceImgId;

    ExpensesCategory(Integer[] placeTypes, int resourceId, boolean shouldRemind, int order, int color, int resourceImgId) {
        this.placeTypes = placeTypes;
        this.resourceId = resourceId;
        this.shouldRemind = shouldRemind;
        this.order = order;
        this.color = color;
        this.resourceImgId = resourceImgId;
    }

    @Nullable
    public static ExpensesCategory getCategoryByName(String name) {
        // A null or unknown name, or one differing only in case, yields null rather than the
        // exception that valueOf would throw.
        if (name != null) {
            for (ExpensesCategory category : ExpensesCategory.values()) {
                if (category.name().equals(name))
                    return category;
            }
        }
        return null;
    }

    public static ArrayList<ExpensesCategory> getCategoriesForReminder() {
        ArrayList<ExpensesCategory> result = new ArrayList<>();
        // Keeps declaration order, so the result is EXPENSE then SERVICE; REFUELING is left out
        // because its flag is false.
        for (ExpensesCategory category : ExpensesCategory.values()) {
            if (category.isShouldRemind())
                result.add(category);
        }
        return result;
    }

    /**
     * Returns the enum's own array, so changes a caller makes to it are seen by every later
     * caller.
     */
    public Integer[] getPlaceTypes() {
        return placeTypes;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isShouldRemind() {
        return shouldRemind;
    }

    public int getOrder() {
        return order;
    }

    public int getColor() {
        return color;
    }

    public int getResourceImgId() {
        return resourceImgId;
    }
}
