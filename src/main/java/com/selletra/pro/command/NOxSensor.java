package com.selletra.pro.command;

/**
 * Command 0183 with Base's default decoding.
 */
public class NOxSensor extends Base {

    public NOxSensor() {
        super("0183");
    }
}
