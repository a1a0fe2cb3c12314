/*
 * Binds command ID 0117 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O214 extends O2VS {
    public O214() {
        super("0117");
    }
}
