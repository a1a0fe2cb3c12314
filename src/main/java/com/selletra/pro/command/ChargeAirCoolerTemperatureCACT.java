package com.selletra.pro.command;

/**
 * This command is ChargeAirCoolerTemperatureCACT.</BR>
 * Formula: A
 */
public class ChargeAirCoolerTemperatureCACT extends Base {

    /**
     * Uses the plain Base parsing for PID 0177.
     */
    public ChargeAirCoolerTemperatureCACT() {
        super("0177");
    }
}
