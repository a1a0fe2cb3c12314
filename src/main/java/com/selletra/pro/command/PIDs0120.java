/*
 * Sends 0100, whose reply bitmap marks support for PIDs 01–20, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDs0120 extends PIDsSupport {

	public PIDs0120() {
		super("0100");
	}

}
