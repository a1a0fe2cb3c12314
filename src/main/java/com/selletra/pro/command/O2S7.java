/*
 * Binds command ID 012A to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S7 extends O2SX_WR_lambda {

    public O2S7() {
        super("012A");
    }
}
