/*
 * Scales each frame's value from 0–255 to 0–100 percent. It publishes the value of the first
 * error-free frame as the response's numeric result, cut to two decimals, with one-decimal display
 * formatting. Later frames leave the result untouched.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class Percentage extends Base {

	public Percentage(String cmd) {
		super(cmd);
	}

	@Override
	public double getMinValue() {
		return 0;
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
			// Example: a raw 128 gives 50.196..., which is stored as 50.19.
			result = (result * 100) / 255;

			if (ecuFrame.getTypeErrorParse() <= 0) {
				// Once the response holds a numeric result, later frames are skipped, so with
				// several ECUs the first error-free frame wins.
				if (!obdResponse.isNumericReady()) {
					obdResponse.setNumericResult((int)(100 * result) / 100.0);
					obdResponse.setDoubleFormatter("#.#");
					obdResponse.setDoubleFormatterConstLen("00.00");
						
				}

			}

		}

	}

}
