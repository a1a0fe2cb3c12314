/*
 * Binds command ID 013B to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS8 extends O2WRC {

    public O2CS8() {
        super("013B");
    }
}
