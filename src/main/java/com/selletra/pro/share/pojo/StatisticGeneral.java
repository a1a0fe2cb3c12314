package com.selletra.pro.share.pojo;

/**
 * The part every anonymous statistic carries: the catalogue ids of the car, the anonymous VIN
 * code, the installation token, the session id, the app version, the country and the protocol.
 */
public class StatisticGeneral {

    private long makeId;
    private long modelId;
    private long yearId;
    private long motorId;
    private String vin;
    private String token;
    private long sessionId;
    private String version;
    private String country;
    private String protocol;

    public StatisticGeneral(long makeId, long modelId, long yearId, long motorId, String vin, String token,
                            long sessionId, String version, String country, String protocol) {
        this.makeId = makeId;
        this.modelId = modelId;
        this.yearId = yearId;
        this.motorId = motorId;
        this.vin = vin;
        this.token = token;
        this.sessionId = sessionId;
        this.version = version;
        this.country = country;
        this.protocol = protocol;
    }
}
