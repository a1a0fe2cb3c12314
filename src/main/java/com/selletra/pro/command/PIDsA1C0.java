/*
 * Sends 01A0, whose reply bitmap marks support for PIDs A1–C0, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDsA1C0 extends PIDsSupport {

	public PIDsA1C0() {
		super("01A0");
	}

}
