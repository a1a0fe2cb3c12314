package com.selletra.pro.command;

/**
 * Command 0184 with Base's default decoding.
 */
public class ManifoldSurfaceTemperature extends Base {

    public ManifoldSurfaceTemperature() {
        super("0184");
    }
}
