/*
 * Passes command "014C" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class CommandedThrottleActuator extends Percentage{

	public static final String CMD_ID = "014C";
	
	public CommandedThrottleActuator() {
		super(CMD_ID);
		
	}

	
}
