/*
 * Reports a maximum reading as text for each responding ECU frame. Each frame's parsed value is
 * scaled by ten and given a "g/s" suffix. Frames with a parse error get an empty string.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class MaxMAF extends Base {

    public MaxMAF() {
        super("0150");
    }

    @Override
    public void updateResult(OBDResponse response) {

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {

            EcuFrame frame = response.getFrameByHeader().get(header);

            String rlt = "";
            long value = parseResult(frame, 2, response.getCmd(), response.TAG_RESPONSE_TO);
            if (frame.getTypeErrorParse() <= 0) {
                // The raw value is multiplied by 10. For example, a parsed 25 becomes "250 g/s".
                rlt += value * 10 + " " + "g/s";
            }
            frame.setResult(rlt);
        }
    }

}
