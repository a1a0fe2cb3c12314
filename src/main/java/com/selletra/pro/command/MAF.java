/*
 * Produces a numeric reading from the first usable ECU frame of a reply. The command ID comes from
 * VirtualData.MAF rather than from the CMD_ID constant declared here.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.VirtualData;

import java.util.Set;

public class MAF extends Base {

    public static final String CMD_ID = "0110";

    public MAF() {
        super(VirtualData.MAF.getObdKey());
    }

    @Override
    public void updateResult(OBDResponse response) {
        double rlt = 0.0;

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {
            EcuFrame frame = response.getFrameByHeader().get(header);
            // The parsed raw value is divided by 100. For example, a raw 2550 becomes 25.5, shown
            // with one decimal place by the formatter.
            rlt = parseResult(frame, 4, response.getCmd(), response.TAG_RESPONSE_TO) / 100.0;

            // Frames with a parse error are skipped. So are all frames once the response already
            // reports a numeric result as ready. This keeps a later frame from overwriting a
            // reading that was already accepted.
            if (frame.getTypeErrorParse() > 0 || response.isNumericReady()) {
                continue;
            }

            response.setNumericResult(rlt);
            response.setDoubleFormatter("###.#");
            response.setDoubleFormatterConstLen("###.#");
        }
    }
}
