/*
 * Maps each raw byte onto about -100 to +100 percent around 128. Like Percentage, it stores only
 * the first error-free frame's value, cut to two decimals.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * @Notes: Percentage centred on 128, with the range [-100,100].
 * 
 * 
 */
public class Percentage2 extends Percentage {

	public Percentage2(String cmd) {
		super(cmd);
	}

	@Override
	public double getMinValue() {
		return -100;
	}

	@Override
	public double getMaxValue() {
		return 100;
	}

	@Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);

			double result = this.parseResult(ecuFrame, 2, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);
			result = result - 128;
			// Examples: 0 gives -100, 128 gives 0, and 255 gives 99.21875, which is stored as
			// 99.21.
			result = (result * 100) / 128;

			if (ecuFrame.getTypeErrorParse() <= 0) {
				if (!obdResponse.isNumericReady()) {
					// The int cast cuts toward zero, so a raw 127 (-0.78125) becomes -0.78, not
					// -0.79.
					obdResponse.setNumericResult((int)(100 * result) / 100.0);
					obdResponse.setDoubleFormatter("#.#");
					obdResponse.setDoubleFormatterConstLen("00.00");
				}

			}

		}

	}

}
