/*
 * Passes command "016D" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class FuelPressureControlSystem extends Base{

	public FuelPressureControlSystem() {
		super("016D");
		
	}

}
