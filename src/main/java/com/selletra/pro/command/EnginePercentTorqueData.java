/*
 * Passes command "0164" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class EnginePercentTorqueData extends Base{

	public EnginePercentTorqueData() {
		super("0164");
		
	}

}
