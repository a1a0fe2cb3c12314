/*
 * Binds command ID 012B to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S8 extends O2SX_WR_lambda {

    public O2S8() {
        super("012B");
    }
}
