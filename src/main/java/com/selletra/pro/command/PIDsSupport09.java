/*
 * Sends 0900. For this command PIDsSupport parses at offset 2 when the protocol number is below 6.
 */
package com.selletra.pro.command;

public class PIDsSupport09  extends PIDsSupport {

	public PIDsSupport09() {
		super("0900");
	}

}
