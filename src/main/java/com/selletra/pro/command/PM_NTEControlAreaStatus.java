/*
 * Binds command 017E to Base's result handling, since nothing here overrides it.
 */
package com.selletra.pro.command;

/**
 * PM_NTE_Status
 */
public class PM_NTEControlAreaStatus extends Base {
	
	public PM_NTEControlAreaStatus() {
		super("017E");
	}	
	
}
