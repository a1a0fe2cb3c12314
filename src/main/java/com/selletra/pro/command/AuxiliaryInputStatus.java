package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * This command is AuxiliaryInputStatus.</BR>
 * Bit 0 of the first byte tells whether the auxiliary input is active.</BR>
 */
public class AuxiliaryInputStatus extends Base {

    public AuxiliaryInputStatus() {
        super("011E");
    }

    @Override
    public void updateResult(OBDResponse r){
        for (String int_dev: r.getFrameByHeader().keySet()){
            String res = "";
            EcuFrame frame = r.getFrameByHeader().get(int_dev);
            //Get the first element in the result
            long result = parseResult(frame, 2, r.getCmd(), r.TAG_RESPONSE_TO);

            if (frame.getTypeErrorParse() <= 0) {
                if ((result & 0x01) == 0x01) {
                    res += "active";
                } else {
                    res += "not active";
                }
            }
            frame.setResult(res);
        }
    }
}
