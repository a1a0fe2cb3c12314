/*
 * Passes command "0169" to Base and adds no behaviour of its own.
 */
package com.selletra.pro.command;

public class CommandedEGRandEGRError extends Base{

	public CommandedEGRandEGRError() {
		super("0169");
		
	}

}
