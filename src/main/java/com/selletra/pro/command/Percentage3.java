/*
 * Stores the raw value minus 125 as the response's numeric result, without the percent scaling of
 * its parent class. As in Percentage, only the first error-free frame counts, and the reported
 * bounds are -125 and 125.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * @Notes: Raw value offset by 125, with the range [-125,125].
 * 
 * 
 */
public class Percentage3 extends Percentage {

	public Percentage3(String cmd) {
		super(cmd);
	}

	@Override
	public double getMinValue() {
		return -125;
	}

	@Override
	public double getMaxValue() {
		return 125;
	}

	@Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);

			// The offset is applied straight to the parsed value: a raw 200 gives 75 and a raw 0
			// gives -125.
			double result = this.parseResult(ecuFrame, 2, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO) - 125;

			if (ecuFrame.getTypeErrorParse() <= 0) {
				if (!obdResponse.isNumericReady()) {
					obdResponse.setNumericResult((int)(100 * result) / 100.0);
					obdResponse.setDoubleFormatter("#.#");
					obdResponse.setDoubleFormatterConstLen("00.00");
				}

			}

		}

	}

}
