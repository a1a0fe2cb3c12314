/*
 * Splits each frame's 16-bit value into two bytes and turns each into a percent offset around 128.
 * The two are shown together as text. Error frames get an empty string.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class STSO extends Base { //Short Term Secondary Oxygen Sensor Trim
	
	
	public STSO(String cmd) {
		super(cmd);
	}
	
    @Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);
			String res = "";

			final int result = (int) this.parseResult(ecuFrame, 4, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);

			if (ecuFrame.getTypeErrorParse() <= 0) {
				
				final int trim_1 = (result >> 8);
				final int trim_2 = (result & 255);
				// Integer division cuts toward zero. For example, 0x8040 gives "0 % -50 %", and a
				// byte of 127 gives 0 rather than -0.78.
				int percent1 = (trim_1 - 128) * 100 / 128;
				int percent2 = (trim_2 - 128) * 100 / 128;
				res = "" + percent1 + " % " + percent2 + " %"; 
			}

			ecuFrame.setResult(res);

		}

	}	
}
