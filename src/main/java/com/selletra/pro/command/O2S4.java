/*
 * Binds command ID 0127 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S4 extends O2SX_WR_lambda {
    public O2S4() {
        super("0127");
    }
}
