/*
 * Passes command "015C" to TemperatureNorm and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class EngineOilTemperature extends TemperatureNorm{

	public EngineOilTemperature() {
		super("015C");
		
	}

	
}
