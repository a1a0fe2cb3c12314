/*
 * Passes command "0167" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class EngineCoolantTemperature2 extends Base{

	public EngineCoolantTemperature2() {
		super("0167");
		
	}

}
