/*
 * Binds command ID 015B to the inherited Percentage result decoding.
 */
package com.selletra.pro.command;

public class HybridBatteryPackRemainingLife extends Percentage {

    public HybridBatteryPackRemainingLife() {
        super("015B");
    }
}
