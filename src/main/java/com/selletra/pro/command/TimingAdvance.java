/*
 * Reads each ECU frame with length argument 2 and scales the value as raw / 2 - 64, shown with one
 * decimal; limits come unchanged from Base.
 */
package com.selletra.pro.command;

import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

public class TimingAdvance extends Base{

    public static final String CMD_ID = "010E";

    public TimingAdvance(){
        super(CMD_ID);
    }

    @Override
    public void updateResult(OBDResponse result) {
        EcuFrame frame;
        double resultCalc;
        for(String header : result.getFrameByHeader().keySet()){
            frame = result.getFrameByHeader().get(header);
            resultCalc = parseResult(frame, 2, result.getCmd(), result.TAG_RESPONSE_TO);
            if(frame.getTypeErrorParse() <= 0 && !result.isNumericReady()) {
                // Raw 140 gives 70 - 64 = 6.0, raw 129 gives 0.5, and raw 0 gives -64.0.
                resultCalc = (resultCalc /2 - 64);
                result.setNumericResult(resultCalc);
                result.setDoubleFormatter("##.#");
                // The "##.0" pattern always prints one decimal, while "##.#" omits a zero decimal.
                result.setDoubleFormatterConstLen("##.0");
            }
        }
    }
}
