package com.selletra.pro.command;

/**
 * Command 010B via Pressure, passing 2 as its second argument.
 */
public class MAP extends Pressure {

    public static final String CMD_ID = "010B";

    public MAP() {
        super(CMD_ID, 2);
    }
}
