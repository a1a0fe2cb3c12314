/*
 * Binds command ID 0114 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O211 extends O2VS {
    public O211() {
        super("0114");
    }
}
