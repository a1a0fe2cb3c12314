/*
 * Passes command "0182" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class EngineRunTimeForAECD2 extends Base{

	public EngineRunTimeForAECD2() {
		super("0182");
		
	}

}
