/*
 * Passes command "012C" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class CommandedEGR extends Percentage{

	public static final String CMD_ID = "012C";
	
	public CommandedEGR() {
		super(CMD_ID);
		
	}

}
