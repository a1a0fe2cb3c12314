/*
 * Reads each ECU frame with length argument 4, divides the value by 200 and shows it with one
 * decimal. The base limits are treated as pascals and converted to atmospheres when unit_Pressure
 * is unit_Pressure_Atm. The reading itself is not converted here.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class VaporPressureAbsEvap extends Base {

    public static final String CMD_ID = "0153";

    public VaporPressureAbsEvap(){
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
                // Raw 20000 gives 100.0 and raw 1 gives 0.005; the "###.0" pattern always prints
                // one decimal, while "###.#" omits a zero decimal.
                result.setNumericResult(resultCalc /200);
                result.setDoubleFormatter("###.#");
                result.setDoubleFormatterConstLen("###.0");
            }
        }
    }
}
