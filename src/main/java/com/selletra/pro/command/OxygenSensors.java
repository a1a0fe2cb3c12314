/*
 * Renders the low 8 bits of each frame's value as a string of '1' and '0', most significant bit
 * first. Frames with a parse error get an empty string.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class OxygenSensors  extends Base {
	
	public OxygenSensors(String cmd) {
		super(cmd);
	}
	
    @Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);
			String res = "";
			
			int result = (int) this.parseResult(ecuFrame, 2, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);
			
			if (ecuFrame.getTypeErrorParse() <= 0) {
				
				// Counting i down from 7 to 0 puts the high bit first: 0x13 (19) becomes
				// "00010011". Bits above bit 7 are ignored.
				for (int i = 7; i >= 0; i --){
					boolean f = ((result >> i) &  1) == 1;
					res += f ? "1":"0";
				}

			}

			ecuFrame.setResult(res);

		}

	}	
}
