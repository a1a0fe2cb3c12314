/*
 * Binds command ID 0136 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS3 extends O2WRC {

    public O2CS3() {
        super("0136");
    }
}
