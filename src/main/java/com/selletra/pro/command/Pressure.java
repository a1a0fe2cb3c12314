/*
 * Stores each error-free frame's pressure as the response's numeric result, up to the first stored
 * value. The frame is parsed with the length given at construction. The reported min and max come
 * from Base; they are converted from pascal to atmosphere when BaseContext.unit_Pressure selects
 * atmospheres. The stored reading is not converted.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class Pressure extends Base {

	private int current_unit_pressure = 0;
	
	/**
	 * Length passed to parseResult, so each subclass can parse a value of a different width.
	 */
	int length;
	
	public Pressure(String cmd, int length) {
		super(cmd);
		this.length = length;
	}

	@Override
	public void updateResult(OBDResponse obdResponse) {
		for (String h : obdResponse.getFrameByHeader().keySet()) {
			EcuFrame ecuFrame = obdResponse.getFrameByHeader().get(h);

			double result = this.parseResult(ecuFrame, length, obdResponse.getCmd(),
					obdResponse.TAG_RESPONSE_TO);
			

			if (ecuFrame.getTypeErrorParse() <= 0) {
				if (!obdResponse.isNumericReady()) {
					getPressureMetrics(obdResponse, result);
					obdResponse.setDoubleFormatter("0.0");
					obdResponse.setDoubleFormatterConstLen("00000.00");
				}
			}

		}

	}
	
	/**
	 * Package-level entry point that simply runs updateResult on the given response.
	 */
	void getValue(final OBDResponse obdResponse) {
		updateResult(obdResponse);
	}

	@Override
	public double getMaxValue() {
		double value;
		// unit_Pressure_Atm converts the inherited limit from pascal to atmosphere; unit_Pressure_Pa and any other value
		// keep it as is.
		switch (BaseContext.unit_Pressure) {
		case BaseContext.unit_Pressure_Atm:
			value = MetricsUnitConverter.convert(super.getMaxValue(),
					MetricsUnitConverter.Units.PASCAL, MetricsUnitConverter.Units.ATMOSPHERE);
			break;
		case BaseContext.unit_Pressure_Pa:
				value = super.getMaxValue();
			break;
		default:
			value = super.getMaxValue();
			break;
		}
		return value;
	}

	@Override
	public double getMinValue() {
		double value;
		// Same unit choice as getMaxValue, so both bounds are always in the same unit.
		switch (BaseContext.unit_Pressure) {
		case BaseContext.unit_Pressure_Atm:
			value = MetricsUnitConverter.convert(super.getMinValue(),
					MetricsUnitConverter.Units.PASCAL, MetricsUnitConverter.Units.ATMOSPHERE);
			break;
			
		case BaseContext.unit_Pressure_Pa:
				value = super.getMinValue();
			break;
			
		default:
			value = super.getMinValue();
			break;
		}
		return value;
	}
	
	/**
	 * Stores the parsed value as is; no unit conversion happens here.
	 */
	private void getPressureMetrics(OBDResponse obdResponse, double result) {
		obdResponse.setNumericResult(result);
	}
	
}
