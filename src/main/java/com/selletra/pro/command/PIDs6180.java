/*
 * Sends 0160, whose reply bitmap marks support for PIDs 61–80, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDs6180 extends PIDsSupport {

	public PIDs6180() {
		super("0160");
	}

}
