package com.selletra.pro.command;

/**
 * Command 017D with Base's default decoding.
 */
public class NOxNTEControlAreaStatus extends Base {

    public NOxNTEControlAreaStatus() {
        super("017D");
    }
}
