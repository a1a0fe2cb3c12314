/*
 * Turns the one-value reply to 011C into a localized text, chosen by value from string resources.
 * The text is stored on each ECU frame. Values 1 to 33 each have their own string. Values 34 to
 * 250 share one string. Any other value gets a fallback string with the number appended. When the
 * application context is unavailable, or the frame had a parse error, the frame gets an empty
 * string.
 */
package com.selletra.pro.command;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class ObdStandard extends Base {
	
	public ObdStandard() {
		// Mode 01 PID 1C is the standard OBD request for the standard the vehicle conforms to.
		super("011C");
	}
	
    @Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);
			String res = "";
			
			double result = this.parseResult(ecuFrame, 2, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);
			
			// The context is read once per frame. If it is null, no resource can be looked up and
			// the result stays empty.
			Context ctx = OBDCardoctorApplication.context.get();
			if (ctx != null && ecuFrame.getTypeErrorParse() <= 0) {
				// The double is truncated to int for the case labels, but the default branch still
				// tests and prints the double itself.
				switch ((int)result) {
				case 1:
					res = ctx.getString(R.string.obd_standart_1);
					break;
				case 2:
					res = ctx.getString(R.string.obd_standart_2);
					break;
				case 3:
					res = ctx.getString(R.string.obd_standart_3);
					break;
				case 4:
					res = ctx.getString(R.string.obd_standart_4);
					break;
				case 5:
					res = ctx.getString(R.string.obd_standart_5);
					break;
				case 6:
					res = ctx.getString(R.string.obd_standart_6);
					break;
				case 7:
					res = ctx.getString(R.string.obd_standart_7);
					break;
				case 8:
					res = ctx.getString(R.string.obd_standart_8);
					break;
				case 9:
					res = ctx.getString(R.string.obd_standart_9);
					break;
				case 10:
					res = ctx.getString(R.string.obd_standart_10);
					break;
				case 11:
					res = ctx.getString(R.string.obd_standart_11);
					break;
				case 12:
					res = ctx.getString(R.string.obd_standart_12);
					break;
				case 13:
					res = ctx.getString(R.string.obd_standart_13);
					break;
				case 14:
					res = ctx.getString(R.string.obd_standart_14);
					break;
				case 15:
					res = ctx.getString(R.string.obd_standart_15);
					break;
				case 16:
					res = ctx.getString(R.string.obd_standart_16);
					break;
				case 17:
					res = ctx.getString(R.string.obd_standart_17);
					break;
				case 18:
					res = ctx.getString(R.string.obd_standart_18);
					break;
				case 19:
					res = ctx.getString(R.string.obd_standart_19);
					break;
				case 20:
					res = ctx.getString(R.string.obd_standart_20);
					break;
				case 21:
					res = ctx.getString(R.string.obd_standart_21);
					break;
				case 22:
					res = ctx.getString(R.string.obd_standart_22);
					break;
				case 23:
					res = ctx.getString(R.string.obd_standart_23);
					break;
				case 24:
					res = ctx.getString(R.string.obd_standart_24);
					break;
				case 25:
					res = ctx.getString(R.string.obd_standart_25);
					break;
				case 26:
					res = ctx.getString(R.string.obd_standart_26);
					break;
				case 27:
					res = ctx.getString(R.string.obd_standart_27);
					break;
				case 28:
					res = ctx.getString(R.string.obd_standart_28);
					break;
				case 29:
					res = ctx.getString(R.string.obd_standart_29);
					break;
				case 30:
					res = ctx.getString(R.string.obd_standart_30);
					break;
				case 31:
					res = ctx.getString(R.string.obd_standart_31);
					break;
				case 32:
					res = ctx.getString(R.string.obd_standart_32);
					break;
				case 33:
					res = ctx.getString(R.string.obd_standart_33);
					break;
				default:
					// Example: 0 or 251 fail this range test, so the fallback string is followed
					// by the double as Java prints it, "0.0" or "251.0".
					if (result >= 34 && result <= 250)
						res = ctx.getString(R.string.obd_standart_34);
					else
						res = ctx.getString(R.string.obd_standart_250) + result;
					break;
				}

			}

			ecuFrame.setResult(res);

		}

	}	
}
