/*
 * Shared decoder for the O2S1 to O2S8 commands. It splits each frame's four-byte value into two
 * 16-bit halves and scales each one. The two results are joined with a tab into the frame's text
 * result.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class O2SX_WR_lambda extends Base {

    private static final String SEPARATOR = "\t";

    public O2SX_WR_lambda(String cmd) {
        super(cmd);
    }

    @Override
    public void updateResult(OBDResponse response) {

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {

            EcuFrame frame = response.getFrameByHeader().get(header);

            String rlt = "";
            int value = (int) parseResult(frame, 8, response.getCmd(), response.TAG_RESPONSE_TO);
            if (frame.getTypeErrorParse() <= 0) {

                // The unsigned shift keeps a high word of 0x8000 or above positive after the
                // int cast.
                double ab = value >>> 16;
                // The low word is masked so that it stays in the range 0 to 65535.
                double cd = (value & 0x0000FFFF);
                // The high word is divided by 32768 and the low word by 8192. For example,
                // 0x80004000 gives 32768 / 32768 = 1.0 and 16384 / 8192 = 2.0, printed as
                // "1.0\t2.0".
                double erc = ab / 32768.0;
                double v = cd / 8192.0;
                rlt = erc + SEPARATOR + v;
            }
            frame.setResult(rlt);
        }
    }

}
