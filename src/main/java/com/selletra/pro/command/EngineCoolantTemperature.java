/*
 * Sets fixed display limits for PID 0105 on top of TemperatureNorm: a minimum of -40 and a maximum
 * that depends on the unit.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;

public class EngineCoolantTemperature extends TemperatureNorm{

	public static final String CMD_ID = "0105";

	public EngineCoolantTemperature() {
		super(CMD_ID);
		
	}
	
	@Override
	public double getMinValue() {
		// This lower limit is the same whatever unit_temperature holds.
		return -40;
	}

	/**
	 * The upper limit is 200 by default and 360 when unit_temperature is unit_temperatureFar.
	 */
	@Override
	public double getMaxValue() {
		double res = 200;
		switch (BaseContext.unit_temperature) {
		case BaseContext.unit_temperatureFar:
			res = 360;
			break;
		default:
			break;
		}
		return res;
	}
}
