/*
 * Divides the parsed value of each error-free frame by four and stores it as the numeric result,
 * but only while none is ready yet.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class EngineRPM extends Base{

	public static final String CMD_ID = "010C";
	
	public EngineRPM() {
		super(CMD_ID);
		
	}

	@Override
	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			// A raw 3200 gives 800. The "#####" formatters below show the value without decimals.
			result /= 4;
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			if (!resp.isNumericReady()){
				resp.setNumericResult (result);
				resp.setDoubleFormatter("#####");
				resp.setDoubleFormatterConstLen("#####");
			}
		}
	}
}
