/*
 * Passes command "0178" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class ExhaustGasTemperatureEGTBank1 extends Base{

	public ExhaustGasTemperatureEGTBank1() {
		super("0178");
		
	}

}
