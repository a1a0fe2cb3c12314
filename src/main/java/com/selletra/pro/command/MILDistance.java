/*
 * Reports a distance counter as a numeric result. It also adapts the inherited minimum and maximum
 * to the global distance unit held in BaseContext.unit_distance. The reply value goes through the
 * inherited parseResult without scaling. Only the range bounds are converted, from kilometers to
 * miles when miles are selected. Because BaseContext.unit_distance is read on every call, changing
 * it changes the bounds at once.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.util.Set;

public class MILDistance extends Base {

    public static final String CMD_ID = "0121";

    public MILDistance() {
        super(CMD_ID);
    }


    @Override
    public double getMinValue() {
        double value = 0.0;
        // unit_distanceMi converts the base range from kilometers to miles; unit_distanceKm and any other value keep
        // it unchanged.
        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                value = MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.KILOMETERS,
                        MetricsUnitConverter.Units.MILES);
                break;
            case BaseContext.unit_distanceKm:
                value = super.getMinValue();
                break;
            default:
                value = super.getMinValue();
        }

        return value;
    }

    /**
     * Follows the same unit rule as getMinValue. The inherited maximum is converted from
     * kilometers to miles only for unit_distanceMi, and is returned unchanged otherwise.
     */
    @Override
    public double getMaxValue() {
        double value = 0.0;
        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                value = MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.KILOMETERS,
                        MetricsUnitConverter.Units.MILES);
                break;
            case BaseContext.unit_distanceKm:
                value = super.getMaxValue();
                break;
            default:
                value = super.getMaxValue();
        }

        return value;
    }

    @Override
    public void updateResult(OBDResponse response) {
        double rlt = 0.0;

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {
            EcuFrame frame = response.getFrameByHeader().get(header);
            // The raw parsed value is used as is. updateResult applies no unit conversion, so a
            // reading of 120 stays 120 whatever unit the bounds use.
            rlt = parseResult(frame, 4, response.getCmd(), response.TAG_RESPONSE_TO);
            // The first frame without a parse error supplies the result. Later frames are skipped
            // once the response reports a numeric result as ready.
            if (frame.getTypeErrorParse() > 0 || response.isNumericReady()) {
                continue;
            }

            response.setNumericResult(rlt);
            // The "#####" pattern shows whole numbers only.
            response.setDoubleFormatter("#####");
            response.setDoubleFormatterConstLen("#####");
        }
    }

}
