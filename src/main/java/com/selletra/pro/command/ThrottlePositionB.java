package com.selletra.pro.command;

/**
 * A Percentage command bound to id 0147; it adds nothing beyond the id.
 */
public class ThrottlePositionB extends Percentage {

    public static final String CMD_ID = "0147";

    public ThrottlePositionB(){
        super(CMD_ID);
    }
}
