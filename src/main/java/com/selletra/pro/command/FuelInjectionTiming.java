/*
 * Converts each error-free frame into a timing value, the raw value divided by 128 minus 210. It
 * sets display limits that match the range of that formula.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class FuelInjectionTiming extends Base{

	public FuelInjectionTiming() {
		super("015D");
		
	}
	
	@Override
	public double getMinValue() {
		
		// Raw 0 gives 0/128 - 210 = -210.
		return -210;
	}

	@Override
	public double getMaxValue() {
		
		// Raw 65535 gives 65535/128 - 210, about 301.992.
		return 301.992;
	}

	@Override
	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			// A raw 26880 gives 26880/128 - 210 = 0.
			result = (result / 128) - 210;
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			if (!resp.isNumericReady()){
				resp.setNumericResult (result);
				resp.setDoubleFormatter("#.#");
				resp.setDoubleFormatterConstLen("00.00");
			}
		}
	}
}
