/*
 * Sends 0108 and decodes it with Percentage2 into a trim of about -100 to +99 percent.
 */
package com.selletra.pro.command;

public class STFT2 extends Percentage2 {

    public static final String CMD_ID = "0108";

    public STFT2() {
        super(CMD_ID);
    }

}
