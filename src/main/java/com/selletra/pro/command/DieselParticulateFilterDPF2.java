package com.selletra.pro.command;

/**
 * Sends PID 017B and relies on the parsing in Base.
 */
public class DieselParticulateFilterDPF2 extends Base{

	public DieselParticulateFilterDPF2() {
		super("017B");
		
	}

	
}
