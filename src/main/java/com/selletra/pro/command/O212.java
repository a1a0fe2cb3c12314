/*
 * Binds command ID 0115 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O212 extends O2VS {
    public O212() {
        super("0115");
    }
}
