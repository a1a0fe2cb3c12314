package com.selletra.pro.command;

/**
 * This command is Throttle.</BR>
 * This class enumerates the different Throttle that can be requested.</BR>
 * Typically accelerator pedal position F (0 to 100%) </BR>
 * Formula: A*100/255
 */
public class AcceleratorPositionF extends Percentage {
    /**
     * Percent command for PID 014B.
     */
    public static final String CMD_ID = "014B";


    public AcceleratorPositionF() {
        super(CMD_ID);
    }

}
