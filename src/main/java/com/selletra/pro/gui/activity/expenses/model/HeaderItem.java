/*
 * List row that marks a section with an expense category; getType reports TYPE_HEADER so a list
 * can draw it as a section header.
 */
package com.selletra.pro.gui.activity.expenses.model;

import com.selletra.pro.gui.expenses.ExpensesCategory;

public class HeaderItem implements ListItem{
    private ExpensesCategory category;

    public ExpensesCategory getCategory() {
        return category;
    }

    public void setCategory(ExpensesCategory category) {
        this.category = category;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
