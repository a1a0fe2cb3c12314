package com.selletra.pro.command;

/**
 * Sends PID 015F and relies on the parsing in Base.
 */
public class EmissionRequirements extends Base{

	public EmissionRequirements() {
		super("015F");
		
	}

}
