/*
 * Works like O2WR for the upper 16 bits (divided by 32768). The lower 16 bits become a signed
 * value, divided by 256 and offset by 128. The two parts are joined by a tab and each is cut to
 * two decimals.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class O2WRC extends Base { //Oxygen Sensor Wideband a/f Ratio & Current
	private static final String SEPARATOR = "\t";


	public O2WRC(final String cmd) {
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
				
				final int eq_ratio = (result >>> 16);
				final int current = (result & 65535);
				double ClearDouble = (double) (eq_ratio) / 32768;
				double res1 = 100 * ClearDouble;
				int HelpInt = (int) res1;
				double fres1 = (double) HelpInt / 100;
				
			
				// Maps the low 16 bits onto -128 up to just under 128: 0 gives -128.0, 32768 gives
				// 0.0, and 33024 gives 1.0. The int cast below cuts toward zero, so 32767 (about
				// -0.0039) becomes 0.0.
				ClearDouble = (double) current / 256 - 128;
				res1 = 100 * ClearDouble;
				HelpInt = (int) res1;
				double fres2 = (double) HelpInt / 100;
				res = "" + fres1  + SEPARATOR + fres2;
			}

			ecuFrame.setResult(res);

		}

	}

}
