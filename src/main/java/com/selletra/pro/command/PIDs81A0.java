/*
 * Sends 0180, whose reply bitmap marks support for PIDs 81–A0, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDs81A0 extends PIDsSupport {

	public PIDs81A0() {
		super("0180");
	}

}
