/*
 * Binds command ID 0109, exposed as CMD_ID, to Percentage2 decoding.
 */
package com.selletra.pro.command;

public class LTFT2 extends Percentage2 {

    public static final String CMD_ID = "0109";

    public LTFT2() {
        super(CMD_ID);
    }

}
