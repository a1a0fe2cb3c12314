/*
 * Scales each error-free response frame by doubling the raw value and dividing by 65536. The value
 * is written only while the response has no numeric result ready.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class CommandEquivalenceRatio extends Base{

	public static final String CMD_ID = "0144";
	
	public CommandEquivalenceRatio() {
		super(CMD_ID);
		
	}

	@Override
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
				// The raw value 32768 gives 2*32768/65536 = 1.0, and 16384 gives 0.5.
				resp.setNumericResult ( (2*result)/65536 );
				resp.setDoubleFormatter("#.#");
				resp.setDoubleFormatterConstLen("00000.00");
			}
		}
	}
}
