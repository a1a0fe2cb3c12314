package com.selletra.pro.command;

/**
 * Reports PID 012D through the Percentage2 scaling.
 */
public class EGRError extends Percentage2{

	public static final String CMD_ID = "012D";
	
	public EGRError() {
		super(CMD_ID);
		
	}

}
