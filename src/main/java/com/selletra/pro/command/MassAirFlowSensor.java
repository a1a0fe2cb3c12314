package com.selletra.pro.command;

/**
 * Command 0166 with Base's default decoding.
 */
public class MassAirFlowSensor extends Base {

    public MassAirFlowSensor() {
        super("0166");
    }
}
