/*
 * Publishes an unscaled counter as the numeric result, taken from the first ECU frame that parses
 * without error.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class NWarmUps extends Base {

    public static final String CMD_ID = "0130";

    public NWarmUps() {
        super(CMD_ID);
    }

    @Override
    public void updateResult(OBDResponse response) {
        double rlt = 0.0;

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {
            EcuFrame frame = response.getFrameByHeader().get(header);
            rlt = parseResult(frame, 2, response.getCmd(), response.TAG_RESPONSE_TO);
            // Frames with a parse error are skipped, and so are all frames after the response
            // reports a numeric result as ready. The "######" format allows up to six whole
            // digits.
            if (frame.getTypeErrorParse() > 0 || response.isNumericReady()) {
                continue;
            }

            response.setNumericResult(rlt);
            response.setDoubleFormatter("######");
            response.setDoubleFormatterConstLen("######");
        }
    }
}
