/*
 * Sends 01C0, whose reply bitmap marks support for PIDs C1–E0, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDsC1E0 extends PIDsSupport {

	public PIDsC1E0() {
		super("01C0");
	}

}
