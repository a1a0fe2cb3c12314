/*
 * Binds command ID 0129 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S6 extends O2SX_WR_lambda {

    public O2S6() {
        super("0129");
    }
}
