/*
 * A Percentage command bound to id 0111; it adds nothing beyond the id.
 */
package com.selletra.pro.command;

public class ThrottlePosition extends Percentage {

    public static final String CMD_ID = "0111";

    public ThrottlePosition(){
        super(CMD_ID);
    }
}
