/*
 * Reads each ECU frame with length argument 2, subtracts 40 and shows the result with no decimals.
 * When unit_temperature is unit_temperatureFar, the gauge limits from the base class are converted
 * from Celsius to Fahrenheit. The reading itself is not converted here.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class TemperatureNorm extends Base {

    public TemperatureNorm(String cmdId){
        super(cmdId);
    }

    @Override
    public double getMinValue() {
        double result = 0d;
        // unit_temperatureFar shows Fahrenheit limits. unit_temperatureCel and any other value use the base limits.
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
        long resultCalc;

        for(String header: result.getFrameByHeader().keySet()){
            frame = result.getFrameByHeader().get(header);
            resultCalc = parseResult(frame, 2, result.getCmd(), result.TAG_RESPONSE_TO);
            if(frame.getTypeErrorParse() <= 0 && !result.isNumericReady()) {
                // Raw 130 gives 90 and raw 0 gives -40; the subtraction is done on the long before
                // the cast to double.
                result.setNumericResult((double) (resultCalc - 40));
                result.setDoubleFormatter("###");
                result.setDoubleFormatterConstLen("###");
            }
        }
    }
}
