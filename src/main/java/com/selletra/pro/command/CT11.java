package com.selletra.pro.command;

/**
 * This command is Catalyst temperature. Each PID returns 4 pieces of information.</BR>
 * The presented information is the average of 2 values.</BR>
 * The first value is temp for the first catalytic converter, the second value is for the second catalytic converter. (11)</BR>
 * The minus 40 conversion and conversion in state temperature units is done automatically. (from −40 ... 6513.5° C)
 */
public class CT11 extends TemperatureEx {
    public static final String CMD_ID = "013C";

    public CT11() {
        super(CMD_ID);
    }
}
