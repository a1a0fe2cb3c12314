/*
 * Sends 0106 and decodes it with Percentage2 into a trim of about -100 to +99 percent.
 */
package com.selletra.pro.command;

public class STFT1 extends Percentage2 {

    public static final String CMD_ID = "0106";

    public STFT1() {
        super(CMD_ID);
    }

}
