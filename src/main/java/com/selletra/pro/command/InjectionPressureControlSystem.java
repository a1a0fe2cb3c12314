/*
 * Registers command ID 016E with Base and adds no result handling of its own.
 */
package com.selletra.pro.command;

public class InjectionPressureControlSystem extends Base {

    public InjectionPressureControlSystem() {
        super("016E");
    }
}
