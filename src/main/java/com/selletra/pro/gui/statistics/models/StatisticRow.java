/*
 * Supplies three column titles and a sort priority for one table row.
 */
package com.selletra.pro.gui.statistics.models;

public interface StatisticRow {

    String getFirstColumnTitle();

    String getSecondColumnTitle();

    String getThirdColumnTitle();

    int getPriority();
}
