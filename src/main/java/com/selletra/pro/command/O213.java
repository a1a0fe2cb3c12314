/*
 * Binds command ID 0116 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O213 extends O2VS {
    public O213() {
        super("0116");
    }
}
