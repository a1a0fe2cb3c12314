package com.selletra.pro.command;

/**
 * This command is Barometric pressure.</BR>
 * Formula: A
 */
public class BarometricPressure extends Pressure {

    public static final String CMD_ID = "0133";

    public BarometricPressure() {
        // Pressure command for PID 0133, read from 2 hex digits.
        super(CMD_ID, 2);
    }
}
