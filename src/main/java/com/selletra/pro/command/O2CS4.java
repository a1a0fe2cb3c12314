/*
 * Binds command ID 0137 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS4 extends O2WRC {

    public O2CS4() {
        super("0137");
    }
}
