/*
 * Reuses the STSO decoding for command ID 0156 without any changes.
 */
package com.selletra.pro.command;

public class LTSO13 extends STSO {
    public LTSO13() {
        super("0156");
    }
}
