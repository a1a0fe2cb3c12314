package com.selletra.pro.command;

/**
 * Sends PID 017C and relies on the parsing in Base.
 */
public class DieselParticulateFilterDPF3 extends Base{

	public DieselParticulateFilterDPF3() {
		super("017C");
		
	}

	
}
