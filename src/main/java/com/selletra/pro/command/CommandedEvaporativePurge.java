/*
 * Passes command "012E" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class CommandedEvaporativePurge extends Percentage{

	public static final String CMD_ID = "012E";
	
	public CommandedEvaporativePurge() {
		super(CMD_ID);
		
	}

}
