/*
 * Passes command "012F" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class FuelLevelInput extends Percentage {

	public static final String CMD_ID = "012F";
	
	public FuelLevelInput() {
		super(CMD_ID);
		
	}

}
