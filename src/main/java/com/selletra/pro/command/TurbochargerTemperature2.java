package com.selletra.pro.command;

/**
 * A Base command bound to id 0176 with no overrides, so all behaviour is Base's.
 */
public class TurbochargerTemperature2 extends Base {
    public TurbochargerTemperature2() {
        super("0176");
    }
}
