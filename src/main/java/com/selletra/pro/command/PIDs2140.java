/*
 * Sends 0120, whose reply bitmap marks support for PIDs 21–40, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDs2140 extends PIDsSupport {

	public PIDs2140() {
		super("0120");
	}

}
