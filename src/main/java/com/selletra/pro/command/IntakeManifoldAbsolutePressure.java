/*
 * Registers command ID 0187 with Base and adds no result handling of its own.
 */
package com.selletra.pro.command;

public class IntakeManifoldAbsolutePressure extends Base {

    public IntakeManifoldAbsolutePressure() {
        super("0187");
    }
}
