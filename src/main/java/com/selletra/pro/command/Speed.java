/*
 * Reads speed from each ECU frame and reports the raw parsed value unscaled and with no decimals;
 * getMaxValue sets the gauge ceiling by distance unit.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.VirtualData;

public class Speed extends Base{

    public static final String CMD_ID = "010D";

    public Speed(){
        super(VirtualData.SPEED.getObdKey());
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        double maxSpeed = 200;

        // With unit_distanceMi the gauge tops out at 180 instead of 200.
        switch (BaseContext.unit_distance){
            case BaseContext.unit_distanceMi:
                maxSpeed = 180;
                break;
        }
        return maxSpeed;
    }

    @Override
    public void updateResult(OBDResponse result) {
        EcuFrame frame;
        double resultCalc;
        // A value is written only while isNumericReady is false and the frame's getTypeErrorParse
        // is 0 or below.
        for(String header : result.getFrameByHeader().keySet()){
            frame = result.getFrameByHeader().get(header);
            resultCalc = parseResult(frame, 2, result.getCmd(), result.TAG_RESPONSE_TO);
            if(frame.getTypeErrorParse() <= 0 && !result.isNumericReady()) {
                // No scaling is applied: a parse result of 88 is stored and shown as 88.
                result.setNumericResult(resultCalc);
                result.setDoubleFormatter("###");
                result.setDoubleFormatterConstLen("###");
            }
        }
    }
}
