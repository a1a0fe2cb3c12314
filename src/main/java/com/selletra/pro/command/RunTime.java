/*
 * Reads a run time in seconds from the first error-free frame. It stores the raw seconds as the
 * numeric result, with formatters that show no decimals. The same frame gets a readable text of
 * days, hours, minutes and seconds. Frames skipped by the error or numeric-ready checks get no
 * text here.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.concurrent.TimeUnit;

public class RunTime extends Base {
    public static final String CMD_ID = "011F";

    public RunTime() {
        super(CMD_ID);
    }

    @Override
    public void updateResult(OBDResponse obdResponse) {

        for (String h : obdResponse.getFrameByHeader().keySet()) {
            EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);

            // A length-4 value, read as a whole number of seconds.
            double result = this.parseResult(ecuFrame, 4, obdResponse.getCmd(), obdResponse.TAG_RESPONSE_TO);

            if (ecuFrame.getTypeErrorParse() <= 0) {
                if (!obdResponse.isNumericReady()) {
                    obdResponse.setNumericResult(result);
                    
                    StringBuilder sb = new StringBuilder();
                    // The total is peeled into days, then hours, then minutes; the rest is
                    // seconds. For example, 90061 gives "1 day, 1 hour, 1 minute and 1 second."
                    long seconds = (long) result;
                    long days = TimeUnit.SECONDS.toDays(seconds);
                    long remaining = seconds - TimeUnit.DAYS.toSeconds(days);
                    long hours = TimeUnit.SECONDS.toHours(remaining);
                    remaining -= TimeUnit.HOURS.toSeconds(hours);
                    long minutes = TimeUnit.SECONDS.toMinutes(remaining);
                    remaining -= TimeUnit.MINUTES.toSeconds(minutes);
                    
                    // Zero units are left out, but seconds always appear: 3605 gives "1 hour, 5
                    // seconds." and 0 gives "0 seconds."
                    if ( days != 0 )
                    	sb.append(String.format("%d %s, ", days, days == 1 ? "day" : "days"));
                    if ( hours != 0 )
                    	sb.append(String.format("%d %s, ", hours, hours == 1 ? "hour" : "hours"));
                    if ( minutes != 0 )
                    	sb.append(String.format("%d %s and ", minutes, minutes == 1 ? "minute" : "minutes"));
                    sb.append(String.format("%d %s.", remaining, remaining == 1 ? "second" : "seconds"));
                    ecuFrame.setResult(sb.toString());
                    obdResponse.setDoubleFormatter("#####");
                    obdResponse.setDoubleFormatterConstLen("#####");                    
                    
                }

            }

        }
    }
}
