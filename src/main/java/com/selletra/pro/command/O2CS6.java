/*
 * Binds command ID 0139 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS6 extends O2WRC {

    public O2CS6() {
        super("0139");
    }
}
