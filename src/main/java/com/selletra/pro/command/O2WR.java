/*
 * Splits a 32-bit reading from each ECU frame into two numbers joined by a tab: the upper 16 bits
 * divided by 32768 and the lower 16 bits divided by 8192, each cut to two decimals. A frame with a
 * parse error gets an empty string.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class O2WR extends Base {

	private static final String SEPARATOR = "\t";

	public O2WR(final String cmd) {
		super(cmd);
	}


	@Override
	public void updateResult(final OBDResponse obdResponse) {
		for (final String h : obdResponse.getFrameByHeader().keySet()) {
			final EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);
			String res = "";

			final int result = (int) this.parseResult(ecuFrame, 8, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);

			if (ecuFrame.getTypeErrorParse() <= 0) {

				// Example: result 0x80002000 gives eq_ratio 32768 -> 1.0 and voltage 8192 -> 1.0;
				// the logical shift fills the high bits with zeros.
				final int eq_ratio = (result >>> 16);
				final int voltage = (result & 65535);
				double ClearDouble = (double) (eq_ratio) / 32768;
				double res1 = 100 * ClearDouble;
				int HelpInt = (int) res1;
				// Multiplying by 100, casting to int and dividing by 100 cuts toward zero rather
				// than rounding: eq_ratio 40000 gives 1.2207..., then 122, then 1.22.
				double fres1 = (double) HelpInt /100;
								
			
				ClearDouble = (double) voltage / 8192;
				res1 = 100 * ClearDouble;
				HelpInt  = (int) res1;
				double fres2 = (double) HelpInt /100;
				res = "" + fres1 + SEPARATOR + fres2;
			}

			// This runs for every frame, so a frame with a parse error still gets a result, the
			// empty string.
			ecuFrame.setResult(res);

		}

	}

}
