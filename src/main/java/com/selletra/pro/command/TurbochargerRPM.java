package com.selletra.pro.command;

/**
 * A Base command bound to id 0174 with no overrides, so all behaviour is Base's.
 */
public class TurbochargerRPM extends Base {
    public TurbochargerRPM() {
        super("0174");
    }
}
