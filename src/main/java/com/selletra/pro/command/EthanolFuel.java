/*
 * Passes command "0152" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class EthanolFuel extends Percentage{

	public static final String CMD_ID = "0152";
	
	public EthanolFuel() {
		super(CMD_ID);
		
	}

}
