package com.selletra.pro.command;

/**
 * This command is Accelerator pedal position E.</BR>
 * Typically accelerator pedal position E (0 to 100%) </BR>
 * Formula: A*100/255
 */
public class AcceleratorPositionE extends Percentage {
    /**
     * Percent command for PID 014A.
     */
    public static final String CMD_ID = "014A";

    public AcceleratorPositionE() {
        super(CMD_ID);
    }

}
