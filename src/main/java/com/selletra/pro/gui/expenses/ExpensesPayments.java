/*
 * Lists service payment kinds, each tied to an expense category and a string key; all four
 * constants belong to SERVICE.
 */
package com.selletra.pro.gui.expenses;

public enum ExpensesPayments {
    SRV_BATTERY(ExpensesCategory.SERVICE, "srv_battery"),
    SRV_INSPECTION(ExpensesCategory.SERVICE, "srv_inspection"),
    SRV_ENG_REPAIR(ExpensesCategory.SERVICE, "srv_eng_repair"),
    SRV_CLUTCH(ExpensesCategory.SERVICE, "srv_clutch");

    private ExpensesCategory category;
    private String stringKey;

    ExpensesPayments(ExpensesCategory category, String stringKey) {
        this.category = category;
        this.stringKey = stringKey;
    }

    public ExpensesCategory getCategory() {
        return category;
    }

    /**
     * Returns the raw key text, not a resolved string resource.
     */
    public String getKey() {
        return stringKey;
    }
}
