/*
 * Reads the status response from each ECU frame and gives the stored DTC count and MIL state. Each
 * frame gets its own text as its result, and the totals over all parsed frames become the
 * response's string result. Texts come from Android string resources when the application context
 * is set, and from fixed English strings otherwise.
 */
package com.selletra.pro.command;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class DTCStatus extends Base{

	private final boolean isCompression = false;
	private long errCodeCnt = 0;
	private boolean isMil = false;

	public DTCStatus() {
		super("0101");
	}

	@Override
	public void updateResult(OBDResponse resp){
		long nRet, bInt, aInt;
		boolean isMilResult = false;
		String res = "";
		EcuFrame f;

		// May be null, and then the English fallback strings below are used.
		Context ctx = OBDCardoctorApplication.context.get();
		int errCodeCntResult = 0;
		boolean isAnyFrameParsed = false;
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			res = "";
			nRet = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			// The byte above the low byte is byte A, so 0x8302 gives aInt 0x83.
			aInt = nRet >> 8;
			bInt = nRet & 0xff;


			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			isAnyFrameParsed = true;

			res += "MIL: ";

			// byte A: bit 7 is the MIL flag, bits 0-6 the number of stored DTCs
			boolean frameMil = (aInt & 0x80) == 0x80;
			// For example, aInt 0x83 gives MIL on and 3 stored codes.
			long frameErrCodeCnt = aInt & 0x7f;

			if (ctx != null) {
				res = ctx.getString(R.string.dtcs) + " " + frameErrCodeCnt + " " + ctx.getString(R.string.mil) + " "
						+ (frameMil ? ctx.getString(R.string.on_short) : ctx.getString(R.string.off_short));
			} else {
				res = "DTCs: " + frameErrCodeCnt + " MIL: " + (frameMil ? "on" : "off");
			}
			// Counts add up across ECUs, and the MIL shows on if any single frame reports it.
			errCodeCntResult += frameErrCodeCnt;
			isMilResult |= frameMil;

			// Each per-frame text ends with a newline.
			res += "\n";
			f.setResult(res);
		}

		// Without any parsed frame there is no status to report.
		if (!isAnyFrameParsed) {
			// Returning early leaves the string result of the response untouched.
			return;
		}

		String resultGlobal;
		if (ctx != null) {

			resultGlobal = ctx.getString(R.string.dtcs) + " " + errCodeCntResult + " " + ctx.getString(R.string.mil) + " "
					+ (isMilResult ? ctx.getString(R.string.on_short) : ctx.getString(R.string.off_short));
		} else {
			resultGlobal = "DTCs: " + errCodeCntResult + " MIL: " + (isMilResult ? "on" : "off");
		}
		resp.setStringResult(resultGlobal);
	}


}
