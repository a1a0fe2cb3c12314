/*
 * Binds command ID 0107, exposed as CMD_ID, to Percentage2 decoding.
 */
package com.selletra.pro.command;

public class LTFT1 extends Percentage2 {
    public static final String CMD_ID = "0107";

    public LTFT1() {
        super(CMD_ID);
    }

}
