/*
 * Passes command "0104" to Percentage and inherits all other behaviour unchanged.
 */
package com.selletra.pro.command;

public class EngineLoad extends Percentage{

	public static final String CMD_ID = "0104";
	
	public EngineLoad() {
		super(CMD_ID);
		
	}

}
