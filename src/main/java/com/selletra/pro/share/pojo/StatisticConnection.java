/*
 * Holds the outcome of one adapter connection as the body of an anonymous statistic. Each field is
 * set once by the constructor and none has a getter, while the inherited general part is attached
 * separately through setStatisticGeneral.
 */
package com.selletra.pro.share.pojo;

/**
 * How a connection to the adapter ended, with what the adapter and the ECU answered.
 */
public class StatisticConnection extends BaseStatistic {

    /**
     * Both codes are stored as given; the constructor checks no range or value.
     */
    private int status;
    private int connectionMode;
    private String raw0100;
    private String adapterAddress;
    private String adapterName;
    private String chipName;
    private String manufacturer;
    private String model;
    private String protocolInit;
    private String supportedPids;

    /**
     * Takes the values in field order and assigns the references only, so a null string stays null
     * in the body.
     */
    public StatisticConnection(int status, int connectionMode, String raw0100, String adapterAddress,
                               String adapterName, String chipName, String manufacturer, String model,
                               String protocolInit, String supportedPids) {
        this.status = status;
        this.connectionMode = connectionMode;
        this.raw0100 = raw0100;
        this.adapterAddress = adapterAddress;
        this.adapterName = adapterName;
        this.chipName = chipName;
        this.manufacturer = manufacturer;
        this.model = model;
        this.protocolInit = protocolInit;
        this.supportedPids = supportedPids;
    }
}
