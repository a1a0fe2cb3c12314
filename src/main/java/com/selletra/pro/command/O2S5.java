/*
 * Binds command ID 0128 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S5 extends O2SX_WR_lambda {

    public O2S5() {
        super("0128");
    }
}
