/*
 * Binds command ID 0138 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS5 extends O2WRC {

    public O2CS5() {
        super("0138");
    }
}
