/*
 * Binds command 0186 to Base's result handling, since nothing here overrides it.
 */
package com.selletra.pro.command;

/**
 * PM_Status
 */
public class ParticulateMatterPMSensor extends Base {
	
	public ParticulateMatterPMSensor() {
		super("0186");
	}	
	
}
