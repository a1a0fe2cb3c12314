/*
 * Unpacks a four-byte reply into four maximum values for each responding ECU frame. These are
 * printed one per line: a bare number, then volts, milliamps and kilopascals. Frames with a parse
 * error get an empty string instead.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class MaxValues extends Base {

    public MaxValues() {
        super("014F");
    }

    @Override
    public void updateResult(OBDResponse response) {

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {

            EcuFrame frame = response.getFrameByHeader().get(header);

            String rlt = "";
            // The parsed long is cast to int, so all four bytes fit even when the top byte is 0x80
            // or above.
            int value = (int) parseResult(frame, 8, response.getCmd(), response.TAG_RESPONSE_TO);
            if (frame.getTypeErrorParse() <= 0) {

                // The unsigned shift keeps the top byte positive after masking. The lower bytes
                // are masked before shifting, so a signed shift is enough for them. For example,
                // 0x01020304 gives 1, 2, 3 and 4.
                int eq = (value & 0xFF000000) >>> 24;
                int vol = (value & 0x00FF0000) >> 16;
                int mA = (value & 0x0000FF00) >> 8;
                int kPa = value & 0x000000FF;

                rlt += eq + "\n";
                rlt += vol + " " + "V\n";
                rlt += mA + " " + "mA\n";
                // The last byte is multiplied by 10. With the example above, the output is "1\n2
                // V\n3 mA\n40 kPa".
                rlt += kPa * 10 + " " + "kPa";
            }
            frame.setResult(rlt);
        }
    }
}
