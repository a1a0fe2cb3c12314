/*
 * Binds command ID 0119 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O222 extends O2VS {
    public O222() {
        super("0119");
    }
}
