package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.concurrent.TimeUnit;

/**
 * Converts PID 014E, the minutes since trouble codes were cleared, into a short text in days,
 * hours, minutes and seconds.
 */
public class ClearedTime extends Base{

	public static final String CMD_ID = "014E";
	
	public ClearedTime() {
		super(CMD_ID);

	}

	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			// Only the first frame that parses without error sets the numeric and text result;
			// later ECUs only skip this block.
			if (!resp.isNumericReady()){
				resp.setNumericResult (result);
				long minutes = (long) result;
				long seconds = TimeUnit.MINUTES.toSeconds(minutes);
				
				long days = TimeUnit.SECONDS.toDays(seconds);
				seconds -= TimeUnit.DAYS.toSeconds(days);
				
				long hours = TimeUnit.SECONDS.toHours(seconds);
				seconds -= TimeUnit.HOURS.toSeconds(hours);
				
				long minLost = TimeUnit.SECONDS.toMinutes(seconds);
				seconds -= TimeUnit.MINUTES.toSeconds(minLost);

				StringBuilder b = new StringBuilder();
				// Zero-valued parts are left out, but seconds are always written. For example,
				// 1501 minutes gives "1 d, 1 h, 1 m and 0 s.".
				if (days != 0) {
					b.append(String.format("%d %s, ", days, "d"));
				}
				if (hours != 0) {
					b.append(String.format("%d %s, ", hours, "h"));
				}
				if (minLost != 0) {
					b.append(String.format("%d %s and ", minLost, "m"));
				}
				b.append(String.format("%d %s.", seconds, "s"));
				resp.setStringResult(b.toString());
				f.setResult(b.toString());
				resp.setDoubleFormatter("#####");
				resp.setDoubleFormatterConstLen("#####");
			}
		}
	}
}
