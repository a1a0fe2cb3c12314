/*
 * Binds command ID 0118 to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O221 extends O2VS {

    public O221() {
        super("0118");
    }
}
