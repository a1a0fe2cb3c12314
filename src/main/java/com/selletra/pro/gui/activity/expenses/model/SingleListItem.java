/*
 * Makes an expense type record into a list row that reports TYPE_ITEM, to sit under HeaderItem
 * headers.
 */
package com.selletra.pro.gui.activity.expenses.model;

import com.selletra.pro.db.pojo.ExpensesTypePOJO;

public class SingleListItem extends ExpensesTypePOJO
        implements ListItem{
    public SingleListItem(ExpensesTypePOJO pojo) {
        super(pojo);
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
