/*
 * Runs Pressure's parsing with an argument of 4 first, then multiplies the numeric result it left
 * by 10.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.OBDResponse;

public class FuelRailPressure2 extends Pressure{

	public static final String CMD_ID = "0123";
	
	public FuelRailPressure2() {
		super(CMD_ID, 4);
		
	}

	@Override
	public void updateResult(OBDResponse resp){
		super.updateResult(resp);
		// This must follow super.updateResult, which sets the value being scaled.
		resp.setNumericResult (resp.getNumericResult() * 10);
	}
}
