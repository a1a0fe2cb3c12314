package com.selletra.pro.command;

/**
 * This command is Outside temperature</BR>
 * Formula: A-40
 */
public class AmbientAirTemperature extends TemperatureNorm {
    public static final String CMD_ID = "0146";

    /**
     * Temperature command for PID 0146.
     */
    public AmbientAirTemperature() {
        super(CMD_ID);
    }
}
