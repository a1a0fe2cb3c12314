/*
 * Passes command "017F" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class EngineRunTime extends Base{

	public EngineRunTime() {
		super("017F");
		
	}

	
}
