/*
 * Reuses the STSO decoding for command ID 0158 without any changes.
 */
package com.selletra.pro.command;

public class LTSO24 extends STSO {
    public LTSO24() {
        super("0158");
    }
}
