package com.selletra.pro.command;

/**
 * This command is Throttle.</BR>
 * This class enumerates the different Throttle that can be requested.</BR>
 * Typically accelerator pedal position D (0 to 100%) </BR>
 * Formula: A*100/255
 */
public class AcceleratorPositionD extends Percentage {
    /**
     * Percent command for PID 0149.
     */
    public static final String CMD_ID = "0149";

    public AcceleratorPositionD() {
        super(CMD_ID);
    }

}
