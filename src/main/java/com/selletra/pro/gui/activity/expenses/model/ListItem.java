/*
 * Row kinds for a mixed list: header rows are 0 and item rows are 1.
 */
package com.selletra.pro.gui.activity.expenses.model;

public interface ListItem {
    int TYPE_HEADER = 0;
    int TYPE_ITEM = 1;

    int getType();
}
