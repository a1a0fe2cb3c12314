package com.selletra.pro.share.pojo;

import java.util.List;

/**
 * The fuel economy of a trip as the steps LiteEconomyWriter recorded.
 */
public class StatisticEconomy extends BaseStatistic {

    private List<EconomyItem> items;

    public StatisticEconomy(List<EconomyItem> items) {
        this.items = items;
    }
}
