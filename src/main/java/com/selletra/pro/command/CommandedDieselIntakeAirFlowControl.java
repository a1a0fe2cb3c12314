/*
 * Passes command "016A" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class CommandedDieselIntakeAirFlowControl extends Base{

	public CommandedDieselIntakeAirFlowControl() {
		super("016A");
		
	}

}
