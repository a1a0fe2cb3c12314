/*
 * Binds command ID 010F, also published as CMD_ID, to TemperatureNorm decoding.
 */
package com.selletra.pro.command;

public class IAT extends TemperatureNorm {

    public static final String CMD_ID = "010F";

    public IAT() {
        super(CMD_ID);
    }

}
