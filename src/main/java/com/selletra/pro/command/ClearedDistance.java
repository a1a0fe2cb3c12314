/*
 * Reads the distance driven since trouble codes were cleared, a two-byte value from command 0131.
 * It converts the reported bounds from kilometres to miles when the distance unit setting is
 * miles. Parsing goes through Base.parseResult, and the numeric and string results are set only
 * from frames that parsed without error.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

/**
 * This command is Distance traveled since codes cleared.</BR>
 * Formula: (A * 256 + B) &plusmn; 0 km
 */
public class ClearedDistance extends Base {

    public static final String CMD_ID = "0131";

    public ClearedDistance() {
        super(CMD_ID);
    }

    @Override
    public double getMaxValue() {
        double ret;
        // When unit_distance is unit_distanceMi the bound is converted from kilometres to miles; any other value
        // keeps it unchanged.
        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                ret = MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.KILOMETERS, MetricsUnitConverter.Units.MILES);
                break;
            case BaseContext.unit_distanceKm:
                ret = super.getMaxValue();
                break;
            default:
                ret = super.getMaxValue();
                break;
        }
        return ret;
    }

    @Override
    public double getMinValue() {
        double ret;
        // Mirrors getMaxValue for the lower bound, converting kilometres to miles only under the
        // miles setting.
        switch (BaseContext.unit_distance) {
            case BaseContext.unit_distanceMi:
                ret = MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.KILOMETERS, MetricsUnitConverter.Units.MILES);
                break;
            case BaseContext.unit_distanceKm:
                ret = super.getMinValue();
                break;
            default:
                ret = super.getMinValue();
                break;
        }
        return ret;
    }

    @Override
    public void updateResult(OBDResponse r) {
        for (String int_dev: r.getFrameByHeader().keySet()){
            EcuFrame frame = r.getFrameByHeader().get(int_dev);
            // Reads the four hex digits after the "4131" header, e.g. raw "41310102" gives 0x0102
            // = 258, taken as A*256+B.
            double result = parseResult(frame, 4, r.getCmd(), r.TAG_RESPONSE_TO);
            // Frames with a parse error are skipped, and a value is set only while the response is
            // not yet marked numeric-ready.
            if (frame.getTypeErrorParse() <= 0 && !r.isNumericReady()) {
                r.setNumericResult(result);
                // Concatenating the double gives text such as "258.0", not the formatted value.
                r.setStringResult("" + result);
                r.setDoubleFormatter("#####");
                r.setDoubleFormatterConstLen("#####");
            }
        }
    }
}
