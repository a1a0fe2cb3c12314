package com.selletra.pro.share.pojo;

/**
 * Body of an anonymous statistic: the general part (car, app and session), which
 * AnonymousRequester fills in just before sending, plus the fields of the subclass.
 */
public abstract class BaseStatistic {

    private StatisticGeneral general;

    public void setStatisticGeneral(StatisticGeneral general) {
        this.general = general;
    }
}
