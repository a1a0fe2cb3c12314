/*
 * Sends 0113 and shows the reply as the eight-bit string built by OxygenSensors.
 */
package com.selletra.pro.command;

/**
 * Oxygen Sensor 1 
 */
public class OxygenSensors1 extends OxygenSensors {
	
	public OxygenSensors1() {
		super("0113");
	}	
	
}
