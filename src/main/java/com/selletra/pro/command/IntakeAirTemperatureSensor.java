/*
 * Registers command ID 0168 with Base and adds no result handling of its own.
 */
package com.selletra.pro.command;

public class IntakeAirTemperatureSensor extends Base {

    public IntakeAirTemperatureSensor() {
        super("0168");
    }
}
