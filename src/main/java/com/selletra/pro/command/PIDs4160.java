/*
 * Sends 0140, whose reply bitmap marks support for PIDs 41–60, decoded by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDs4160 extends PIDsSupport {
	
	public PIDs4160() {
		super("0140");
	}
	
}
