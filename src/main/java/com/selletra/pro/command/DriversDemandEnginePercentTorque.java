package com.selletra.pro.command;

/**
 * Reports PID 0161 through the Percentage3 scaling.
 */
public class DriversDemandEnginePercentTorque extends Percentage3{

	public DriversDemandEnginePercentTorque() {
		super("0161");
		
	}

}
