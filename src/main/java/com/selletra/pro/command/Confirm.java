/*
 * Passes the string "Y" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class Confirm extends Base{

	public Confirm() {
		super("Y");
		
	}

}
