package com.selletra.pro.command;

/**
 * Command 0185 with Base's default decoding.
 */
public class NOxReagentSystem extends Base {

    public NOxReagentSystem() {
        super("0185");
    }
}
