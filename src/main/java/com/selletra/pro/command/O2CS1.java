/*
 * Binds command ID 0134 to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS1 extends O2WRC {
    public O2CS1() {
        super("0134");
    }
}
