/*
 * Passes command "0181" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class EngineRunTimeForAECD extends Base{

	public EngineRunTimeForAECD() {
		super("0181");
		
	}

}
