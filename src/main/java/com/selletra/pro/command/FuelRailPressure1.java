/*
 * Runs Pressure's parsing with an argument of 4 first, then multiplies the numeric result it left
 * by 0.079.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.OBDResponse;

public class FuelRailPressure1 extends Pressure{

	public static final String CMD_ID = "0122";
	
	public FuelRailPressure1() {
		super(CMD_ID, 4);
		
	}
	@Override
	public void updateResult(OBDResponse resp){
		super.updateResult(resp);
		// For example, a value of 1000 from Pressure becomes 79.
		resp.setNumericResult (resp.getNumericResult() * 0.079);
	}
}
