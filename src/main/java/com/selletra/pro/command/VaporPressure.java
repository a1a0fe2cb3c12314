/*
 * Reads each ECU frame with length argument 4 and passes the value through getSignedResult to read
 * it as a signed 16-bit count. The result is divided by 4 and shown with no decimals. The base
 * limits are treated as pascals and converted to atmospheres when unit_Pressure is
 * unit_Pressure_Atm. The reading itself is not converted here.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class VaporPressure extends Base {

    public static final String CMD_ID = "0132";

    public VaporPressure(){
        super(CMD_ID);
    }

    @Override
    public double getMinValue() {
        double result = 0d;
        // unit_Pressure_Atm converts the limits from pascals to atmospheres. Other units keep the base
        // limits.
        switch (BaseContext.unit_Pressure) {
            case BaseContext.unit_Pressure_Atm:
                result = MetricsUnitConverter.convert(super.getMinValue(),
                        MetricsUnitConverter.Units.PASCAL,
                        MetricsUnitConverter.Units.ATMOSPHERE);
                break;
            case BaseContext.unit_Pressure_Pa:
                result = super.getMinValue();
                break;
            default:
                result = super.getMinValue();
        }
        return result;
    }

    @Override
    public double getMaxValue() {
        double result = 0d;
        // Same unit handling as getMinValue, applied to the base maximum.
        switch (BaseContext.unit_Pressure) {
            case BaseContext.unit_Pressure_Atm:
                result = MetricsUnitConverter.convert(super.getMaxValue(),
                        MetricsUnitConverter.Units.PASCAL,
                        MetricsUnitConverter.Units.ATMOSPHERE);
                break;
            case BaseContext.unit_Pressure_Pa:
                result = super.getMaxValue();
                break;
            default:
                result = super.getMaxValue();
        }
        return result;
    }

    @Override
    public void updateResult(OBDResponse result) {
        EcuFrame frame;
        double resultCalc;
        for(String header : result.getFrameByHeader().keySet()){
            frame = result.getFrameByHeader().get(header);
            resultCalc = parseResult(frame, 4, result.getCmd(), result.TAG_RESPONSE_TO);
            if(frame.getTypeErrorParse() <= 0 && !result.isNumericReady()) {
                // The (int) cast drops any fraction before the sign check. Raw 0x0100 (256) gives
                // 64.0, and raw 0xFFFC (65532) becomes -4 and gives -1.0.
                result.setNumericResult((getSignedResult((int)resultCalc))/4);
                result.setDoubleFormatter("####");
                result.setDoubleFormatterConstLen("####");
            }
        }
    }

    /**
     * Converts a raw two-byte count to a signed 16-bit value.
     */
    private double getSignedResult(int resultCalc) {
        double result = 0;
        // A 16-bit value with bit 15 set minus 0x10000 gives its signed form. For example, 0x8000
        // gives -32768.
        if((resultCalc >> 15) == 1){
            resultCalc -= 0x10000;
        }
        // Values below 0x8000 pass unchanged. So do values of 0x10000 or more, since their shift
        // result is above 1.
        result = resultCalc;
        return result;
    }
}
