package com.selletra.pro.command;

/**
 * This command is BoostPressureControl.</BR>
 * Formula: A
 */
public class BoostPressureControl extends Base {

    /**
     * Uses the plain Base parsing for PID 0170.
     */
    public BoostPressureControl() {
        super("0170");
    }
}
