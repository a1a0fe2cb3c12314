/*
 * Turns each error-free response frame into a value by dividing the parsed number by 1000. The
 * value is set only while no numeric result is ready.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class ControlModuleVoltage extends Base{

	public static final String CMD_ID = "0142";
	
	public ControlModuleVoltage() {
		super(CMD_ID);
		
	}

	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			if (!resp.isNumericReady()){
				// A raw 12600 gives 12.6, shown with one decimal by "#.#".
				resp.setNumericResult (result/1000.0);
				resp.setDoubleFormatter("#.#");
				resp.setDoubleFormatterConstLen("00000.00");
			}
		}
	}
}
