/*
 * Binds command ID 0124 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S1 extends O2SX_WR_lambda {

    public O2S1() {
        super("0124");
    }
}
