package com.selletra.pro.command;

/**
 * This command is Catalyst temperature. Each PID returns 4 pieces of information.</BR>
 * The presented information is the average of 2 values.</BR>
 * The first value is temp for the first catalytic converter, the second value is for the second catalytic converter. (12)</BR>
 * The minus 40 conversion and conversion in state temperature units is done automatically. (from −40 ... 6513.5° C)
 */
public class CT12 extends TemperatureEx {
    public static final String CMD_ID = "013E";


    public CT12() {
        super(CMD_ID);
    }
}
