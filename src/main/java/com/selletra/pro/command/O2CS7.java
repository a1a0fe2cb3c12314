/*
 * Binds command ID 013A to the inherited O2WRC result handling.
 */
package com.selletra.pro.command;

public class O2CS7 extends O2WRC {

    public O2CS7() {
        super("013A");
    }
}
