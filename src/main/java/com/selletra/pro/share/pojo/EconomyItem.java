package com.selletra.pro.share.pojo;

/**
 * One step of a trip: the distance driven, the fuel used and the seconds passed since the last
 * step.
 */
public class EconomyItem {

    private double deltaDistance;
    private double deltaLiters;
    private long deltaTime;

    public EconomyItem(double deltaDistance, double deltaLiters, long deltaTime) {
        this.deltaDistance = deltaDistance;
        this.deltaLiters = deltaLiters;
        this.deltaTime = deltaTime;
    }
}
