/*
 * Binds command ID 0125 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S2 extends O2SX_WR_lambda {
    public O2S2() {
        super("0125");
    }
}
