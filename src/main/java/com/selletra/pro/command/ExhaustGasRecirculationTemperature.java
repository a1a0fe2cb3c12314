/*
 * Passes command "016B" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class ExhaustGasRecirculationTemperature extends Base{

	public ExhaustGasRecirculationTemperature() {
		super("016B");
		
	}

}
