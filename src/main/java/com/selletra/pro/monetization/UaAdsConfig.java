/*
 * Holds two flags, enableUaAds and enableShow, both false unless set.
 */
package com.selletra.pro.monetization;

public class UaAdsConfig {
    private boolean enableUaAds;
    private boolean enableShow;

    public boolean isEnableUaAds() {
        return Boolean.TRUE.equals(enableUaAds);
    }

    public boolean isEnableShow() {
        return Boolean.TRUE.equals(enableShow);
    }

}
