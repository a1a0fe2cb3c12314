/*
 * Passes command "0173" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class ExhaustPressure extends Base{

	public ExhaustPressure() {
		super("0173");
		
	}

}
