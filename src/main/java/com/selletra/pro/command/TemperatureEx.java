/*
 * Reads each ECU frame with length argument 4, scales the value as raw / 10 - 40 and shows it with
 * one decimal. When unit_temperature is unit_temperatureFar, the gauge limits from the base class
 * are converted from Celsius to Fahrenheit. The reading itself is not converted here.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class TemperatureEx extends Base {


    public TemperatureEx(String cmdId){
        super(cmdId);
    }

    @Override
    public double getMinValue() {
        double result = 0d;
        // unit_temperatureFar converts the Celsius limits to Fahrenheit. All other units keep the base limits.
        switch (BaseContext.unit_temperature) {
            case BaseContext.unit_temperatureFar:
                result = MetricsUnitConverter.convert(super.getMinValue(),
                        MetricsUnitConverter.Units.CELSIUS,
                        MetricsUnitConverter.Units.FAHRENHEIT);
                break;
            case BaseContext.unit_temperatureCel:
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
        switch (BaseContext.unit_temperature) {
            case BaseContext.unit_temperatureFar:
                result = MetricsUnitConverter.convert(super.getMaxValue(),
                        MetricsUnitConverter.Units.CELSIUS,
                        MetricsUnitConverter.Units.FAHRENHEIT);
                break;
            case BaseContext.unit_temperatureCel:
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
        // The parse result is cast to int before scaling, so any fraction it had is dropped.
        int resultCalc;

        for(String header : result.getFrameByHeader().keySet()){
            frame = result.getFrameByHeader().get(header);
            resultCalc = (int)parseResult(frame, 4, result.getCmd(), result.TAG_RESPONSE_TO);
            if(frame.getTypeErrorParse() <= 0 && !result.isNumericReady()) {
                // The division is done in double, so tenths are kept: raw 655 gives 65.5 - 40 =
                // 25.5, and raw 0 gives -40.0.
                double temp = ((double)resultCalc) /  10 - 40;
                result.setNumericResult(temp);
                result.setDoubleFormatter("####.#");
                result.setDoubleFormatterConstLen("####.#");
            }
        }
    }
}
