/*
 * Passes command "0179" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class ExhaustGasTemperatureEGTBank2 extends Base{

	public ExhaustGasTemperatureEGTBank2() {
		super("0179");
		
	}

	
}
