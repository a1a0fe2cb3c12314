/*
 * Runs Pressure's parsing with an argument of 2 first, then triples the numeric result it left on
 * the response.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.OBDResponse;

public class FuelPressure extends Pressure{

	public static final String CMD_ID = "010A";
	
	public FuelPressure() {
		super(CMD_ID, 2);
		
	}

	@Override
	public void updateResult(OBDResponse resp){
		super.updateResult(resp);
		// This must follow super.updateResult, which sets the value being scaled.
		resp.setNumericResult (resp.getNumericResult() * 3);
	}
}
