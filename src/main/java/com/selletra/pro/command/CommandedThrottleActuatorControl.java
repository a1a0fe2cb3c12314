/*
 * Passes command "016C" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class CommandedThrottleActuatorControl extends Base{

	public CommandedThrottleActuatorControl() {
		super("016C");
		
	}

}
