package com.selletra.pro.command;

/**
 * ActualEnginePercentTorque Command</BR>
 * This command is Actual Engine %Torque.</BR>
 * Formula: A1-125
 */
public class ActualEnginePercentTorque extends Percentage3 {

    public ActualEnginePercentTorque(){
        // Uses the Percentage3 conversion for PID 0162.
        super("0162");
    }
}
