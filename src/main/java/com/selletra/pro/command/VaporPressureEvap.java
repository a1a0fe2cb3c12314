/*
 * Handles the command "0154". It reports its min and max limits in the pressure unit chosen in
 * BaseContext. updateResult walks every header in the response and parses each frame. Only the
 * first frame that parses without error sets the numeric result.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class VaporPressureEvap extends Base {

	public static final String CMD_ID = "0154";

	public VaporPressureEvap() {
		super(CMD_ID);
	}

	@Override
	public double getMinValue() {
		double d;

		// Only unit_Pressure_Atm converts the base limit from pascal to atmosphere; unit_Pressure_Pa and any other
		// value return it unchanged.
		switch (BaseContext.unit_Pressure) {

		case BaseContext.unit_Pressure_Atm:
			d = MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.PASCAL,
					MetricsUnitConverter.Units.ATMOSPHERE);
			break;
		case BaseContext.unit_Pressure_Pa:
			d = super.getMinValue();
			break;

		default:
			d = super.getMinValue();
			break;

		}
		return d;
	}

	@Override
	public double getMaxValue() {
		double d;

		// Follows the same unit rule as getMinValue: only the atmosphere setting converts the
		// inherited limit from pascal.
		switch (BaseContext.unit_Pressure) {

		case BaseContext.unit_Pressure_Atm:
			d = MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.PASCAL,
					MetricsUnitConverter.Units.ATMOSPHERE);
			break;
		case BaseContext.unit_Pressure_Pa:
			d = super.getMaxValue();
			break;

		default:
			d = super.getMaxValue();
			break;

		}
		return d;
	}

	@Override
	public void updateResult(OBDResponse obdResponse) {

		for (String header : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame frame = obdResponse.getFrameByHeader().get(header);

			double largeBinaryValue = parseResult(frame, 4, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);
			// A frame counts only when its error type is zero or below. The isNumericReady check
			// keeps the first accepted value and stops later headers from overwriting it.
			if (frame.getTypeErrorParse() <= 0 && !obdResponse.isNumericReady()) {
				// The value is centred on 32768 and scaled by 1/1000. For example, 33768 gives
				// 1.0, 32768 gives 0.0 and 31768 gives -1.0.
				double c = (largeBinaryValue - 32768) / 1000.0;
				obdResponse.setNumericResult(c);
				obdResponse.setDoubleFormatter("##.##");
				obdResponse.setDoubleFormatterConstLen("##.00");
			}
		}
	}

}
