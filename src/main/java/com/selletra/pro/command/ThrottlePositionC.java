package com.selletra.pro.command;

/**
 * A Percentage command bound to id 0148; it adds nothing beyond the id.
 */
public class ThrottlePositionC extends Percentage {

    public static final String CMD_ID = "0148";

    public ThrottlePositionC(){
        super(CMD_ID);
    }
}
