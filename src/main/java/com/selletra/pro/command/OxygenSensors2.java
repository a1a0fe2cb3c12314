/*
 * Sends 011D and shows the reply as the eight-bit string built by OxygenSensors.
 */
package com.selletra.pro.command;

/**
 * Oxygen Sensor 2 
 */
public class OxygenSensors2 extends OxygenSensors {
	
	public OxygenSensors2() {
		super("011D");
	}	
	
}
