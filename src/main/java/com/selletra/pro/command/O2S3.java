/*
 * Binds command ID 0126 to the shared O2SX_WR_lambda two-value decoding.
 */
package com.selletra.pro.command;

public class O2S3 extends O2SX_WR_lambda {

    public O2S3() {
        super("0126");
    }
}
