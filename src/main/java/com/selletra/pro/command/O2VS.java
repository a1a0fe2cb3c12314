/*
 * Shared decoder for the O211 to O224 commands. It splits each frame's two-byte value into a
 * voltage byte and a trim byte. It prints the voltage and, when the trim byte is meaningful, the
 * trim as a percentage, separated by a tab. Frames with a parse error get an empty string.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class O2VS extends Base {


    private static final String SEPARATOR = "\t";

    public O2VS(String cmd) {
        super(cmd);
    }

    @Override
    public void updateResult(OBDResponse response) {

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {

            EcuFrame frame = response.getFrameByHeader().get(header);

            String rlt = "";
            int value = (int) parseResult(frame, 4, response.getCmd(), response.TAG_RESPONSE_TO);

            if (frame.getTypeErrorParse() <= 0) {

                // The high byte is divided by 200, so a byte of 90 gives 0.45.
                int vol = value >> 8;
                int stft = value & 0x000000FF;
                double v = vol / 200.0;
                // A trim byte of 255 drops the trim and leaves only the voltage in the text.
                if (stft < 255) {
                    // The trim byte is centered on 128 and scaled to a percentage. It is then cut
                    // to one decimal by truncating toward zero. For example, 144 gives 12.5, while
                    // 100 gives -21.875, which truncates to -21.8 rather than rounding to -21.9.
                    double sl = (stft - 128) * 100.0 / 128.0;
                    sl = ((int) (sl * 10.0)) / 10.0;
                    rlt = v + SEPARATOR + sl;
                } else {
                    rlt = String.valueOf(v);
                }
            }
            frame.setResult(rlt);
        }
    }
}
