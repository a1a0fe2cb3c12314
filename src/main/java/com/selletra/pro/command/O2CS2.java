/*
 * Binds command ID 0135 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS2 extends O2WRC {
    public O2CS2() {
        super("0135");
    }
}
