package com.selletra.pro.command;

/**
 * Sends PID 017A and relies on the parsing in Base.
 */
public class DieselParticulateFilterDPF extends Base{

	public DieselParticulateFilterDPF() {
		super("017A");
		
	}

}
