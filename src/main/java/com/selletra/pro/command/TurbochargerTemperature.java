package com.selletra.pro.command;

/**
 * A Base command bound to id 0175 with no overrides, so all behaviour is Base's.
 */
public class TurbochargerTemperature extends Base {
    public TurbochargerTemperature() {
        super("0175");
    }
}
