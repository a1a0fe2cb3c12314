/*
 * Binds command ID 011B to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O224 extends O2VS {

    public O224() {
        super("011B");
    }
}
