/*
 * Binds command ID 011A to the shared O2VS voltage and trim decoding.
 */
package com.selletra.pro.command;

public class O223 extends O2VS {

    public O223() {
        super("011A");
    }
}
