/*
 * Converts a fuel-system status reply into text for each responding ECU. Each frame in the
 * response is parsed through the inherited parseResult, and its low five bits are tested. The
 * localized string for each set bit is added to that frame's result. Frames are handled one by
 * one, so a parse error in one frame leaves the others untouched.
 */
package com.selletra.pro.command;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class FuelSystemStatus extends Base {

    public FuelSystemStatus() {
        super("0103");
    }

    @Override
    public void updateResult(OBDResponse response) {
        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {
            EcuFrame frame = response.getFrameByHeader().get(header);
            String rlt = "";
            long value = parseResult(frame, 2, response.getCmd(), response.TAG_RESPONSE_TO);
            // The application context is held behind a reference that may be empty. When it is
            // empty, or the frame reports a parse error above zero, the frame still gets an empty
            // result rather than keeping an older one.
            Context cnt = OBDCardoctorApplication.context.get();
            if (cnt != null && frame.getTypeErrorParse() <= 0) {

                // Bits are appended in ascending order with no separator. For example, a value of
                // 18 (binary 10010) sets bits 2 and 16, giving closed_loop_1 followed directly by
                // closed_loop_2.
                if ((1 & value) == 1) {
                    rlt += cnt.getString(R.string.open_loop_1);
                }
                if ((2 & value) == 2) {
                    rlt += cnt.getString(R.string.closed_loop_1);
                }
                if ((4 & value) == 4) {
                    rlt += cnt.getString(R.string.open_loop_2);
                }
                if ((8 & value) == 8) {
                    rlt += cnt.getString(R.string.open_loop_3);
                }
                if ((16 & value) == 16) {
                    rlt += cnt.getString(R.string.closed_loop_2);
                }

            }
            frame.setResult(rlt);
        }
    }

}
