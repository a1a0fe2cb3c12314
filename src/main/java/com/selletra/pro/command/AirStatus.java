package com.selletra.pro.command;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * This command is Commanded Secondary Air Status.</BR>
 * This class enumerates the different Commanded Secondary Air Status that can be requested.</BR>
 * Value 01, 02, 04: upstream, downstream of catalytic converter, from the outside atmosphere or off<BR>
 * Formula: Byte 1 is the information ByteList
 * - Bit D0-- -- -- Upstream<BR>
 * - Bit -D1-- -- -- Downstream of catalytic converter<BR>
 * - Bit --D2-- -- From the outside atmosphere or off
 */
public class AirStatus extends Base {

    public AirStatus() {
        super("0112");
    }

    @Override
    public void updateResult(OBDResponse r){
        for (String int_dev: r.getFrameByHeader().keySet()){
            String res = "";
            EcuFrame frame = r.getFrameByHeader().get(int_dev);
            //Get the first element in the result
            long result = parseResult(frame, 2, r.getCmd(), r.TAG_RESPONSE_TO);
            Context context = OBDCardoctorApplication.context.get();
            // Without a context or on a parse error the frame's result is left empty.
            if (context != null && frame.getTypeErrorParse() <=0){
                if ((result & 0x01) == 0x01) {
                    res += context.getString(R.string.upstream_of_catalytic_converter);
                }
                if ((result & 0x02) == 0x02) {
                    res += context.getString(R.string.downstream_of_catalytic_converter);
                }
                if ((result & 0x04) == 0x04) {
                    res += context.getString(R.string.from_the_outside_atmosphere_or_off);
                }
            }
            frame.setResult(res);
        }
    }
}
