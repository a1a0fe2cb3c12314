/*
 * Turns a minutes counter into a numeric result and a readable duration. The first usable frame
 * sets the numeric value. Its minutes are then split into days, hours and minutes. The text built
 * from these parts is stored both on that frame and as the response's string result.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Numeric result in minutes, plus a text form in days, hours and minutes.
 */
public class MILTime extends Base {

    public static final String CMD_ID = "014D";

    public MILTime() {
        super(CMD_ID);
    }

    @Override
    public void updateResult(OBDResponse response) {
        double rlt = 0.0;

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {
            EcuFrame frame = response.getFrameByHeader().get(header);
            rlt = parseResult(frame, 4, response.getCmd(), response.TAG_RESPONSE_TO);
            if (frame.getTypeErrorParse() > 0 || response.isNumericReady()) {
                continue;
            }

            response.setNumericResult(rlt);

            // The cast to long drops any fraction. The minutes are turned into seconds so that
            // each larger unit can be taken off in turn. For example, 1505 minutes is 90300 s;
            // taking off 1 day (86400 s) leaves 3900 s, taking off 1 hour leaves 300 s, and that
            // gives 5 minutes with 0 s left, so the text reads "1 d, 1 h, 5 m ".
            long value = TimeUnit.MINUTES.toSeconds((long) rlt);
            long days = TimeUnit.SECONDS.toDays(value);
            value -= TimeUnit.DAYS.toSeconds(days);
            long hours = TimeUnit.SECONDS.toHours(value);
            value -= TimeUnit.HOURS.toSeconds(hours);
            long minutes = TimeUnit.SECONDS.toMinutes(value);
            value -= TimeUnit.MINUTES.toSeconds(minutes);

            StringBuilder stringBuilder = new StringBuilder();
            // Zero-valued parts are left out, so 1500 minutes shows "1 d, 1 h, 0 s .". With zero
            // minutes the leftover seconds, always 0, are printed.
            if (days != 0) {
                stringBuilder.append(String.format("%d %s, ", days, "d"));
            }
            if (hours != 0) {
                stringBuilder.append(String.format("%d %s, ", hours, "h"));
            }
            if (minutes != 0) {
                stringBuilder.append(String.format("%d %s ", minutes, "m"));
            } else {
                stringBuilder.append(String.format("%d %s.", value, "s "));
            }

            // The same text is written to the frame and to the response, so readers of either one
            // see identical output.
            frame.setResult(stringBuilder.toString());
            response.setStringResult(stringBuilder.toString());

            response.setDoubleFormatter("#####");
            response.setDoubleFormatterConstLen("#####");
        }
    }

}
