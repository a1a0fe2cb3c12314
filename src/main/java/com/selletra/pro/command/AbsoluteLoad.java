package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

/**
 * This command is Absolute Load Value.</BR>
 * Typically engine load (0 to 100%) </BR>
 * Formula: A*100/255
 */
public class AbsoluteLoad extends Base {
    public static final String CMD_ID = "0143";

    public AbsoluteLoad() {
        super(CMD_ID);
    }

    @Override
    public void updateResult(OBDResponse r){
        for (String int_dev: r.getFrameByHeader().keySet()){
            EcuFrame frame = r.getFrameByHeader().get(int_dev);
            //Get the first element in the result
            double result = parseResult(frame, 4, r.getCmd(), r.TAG_RESPONSE_TO);
            // Only the first frame that parses without error sets the numeric result; frames from
            // other ECUs are then ignored.
            if(frame.getTypeErrorParse() <=0  && !r.isNumericReady()){
                // For example, a raw value of 255 gives 100 and 128 gives about 50.2.
                r.setNumericResult(result * 100/255);
                r.setDoubleFormatter("##.##");
                r.setDoubleFormatterConstLen("0000.00");
            }
        }
    }
}
