package com.selletra.pro.command;

/**
 * A Base command bound to id 016F with no overrides, so all behaviour is Base's.
 */
public class TurbochargerCompressorInletPressure extends Base {
    public TurbochargerCompressorInletPressure() {
        super("016F");
    }
}
