package com.selletra.pro.command;

/**
 * PID 0141 is handled by the PIDsSupport parsing.
 */
public class DriveCycleStatus extends PIDsSupport{

	public DriveCycleStatus() {
		super("0141");
		
	}

}
