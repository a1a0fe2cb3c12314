/*
 * Sends 01E0, the last supported-PID bitmap request, decoded into bit strings by PIDsSupport.
 */
package com.selletra.pro.command;

public class PIDsE1FF  extends PIDsSupport {

	public PIDsE1FF() {
		super("01E0");
	}

}
