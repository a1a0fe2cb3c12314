/*
 * Turns each error-free frame into a fuel rate of 0.05 per raw count and stores it as the numeric
 * result. That happens only while no result is ready. Its display limits come from Base and are
 * converted from litres to the volume unit chosen in BaseContext.unit_volume, so a gauge range
 * follows the user's unit setting.
 */
package com.selletra.pro.command;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class EngineFuelRate extends Base{

	public static final String CMD_ID = "015E";
	
	public EngineFuelRate() {
		super(CMD_ID);
		
	}
		
	@Override
	public void updateResult(OBDResponse resp){
		double result;
		EcuFrame f;
		
		for (String sHeader: resp.getFrameByHeader().keySet()){
			f = resp.getFrameByHeader().get(sHeader);
			result = parseResult(f, 4, resp.getCmd(), resp.TAG_RESPONSE_TO);
			// A raw 400 gives 20.0. The scaling runs before the error check, but frames with an
			// error are skipped anyway.
			result *= 0.05;
			if (f.getTypeErrorParse() > 0) {
				continue;
			}
			if (!resp.isNumericReady()){
				// The value is stored as parsed and scaled, and no unit conversion is applied to
				// it here.
				fuelRate(resp, result);
				resp.setDoubleFormatter("#.#");
				resp.setDoubleFormatterConstLen("00000.00");
			}
		}
	}

	/**
	 * Converts the litre-based upper limit from Base to the selected volume unit: unit_volumeG is US gallons,
	 * unit_volumeG_UK is UK gallons, and unit_volumeL or any other value stays in litres.
	 */
	@Override
	public double getMaxValue() {
		double res;
		
		switch(BaseContext.unit_volume){
		case BaseContext.unit_volumeG:
			res = MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.LITRES,
					MetricsUnitConverter.Units.GALLONS_US);
			break;
		case BaseContext.unit_volumeL:
			res = super.getMaxValue();
			break;
		case BaseContext.unit_volumeG_UK:
			res = MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.LITRES,
					MetricsUnitConverter.Units.GALLONS_UK);
			break;
		default:
			res = super.getMaxValue();
			break;
		}
		
		return res;
	}

	/**
	 * Uses the same unit choice as getMaxValue, so both limits are always in the same unit.
	 */
	@Override
	public double getMinValue() {
		
		double res;
		
		switch(BaseContext.unit_volume){
		case BaseContext.unit_volumeG:
			res = MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.LITRES,
					MetricsUnitConverter.Units.GALLONS_US);
			break;
		case BaseContext.unit_volumeL:
			res = super.getMinValue();
			break;
		case BaseContext.unit_volumeG_UK:
			res = MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.LITRES,
					MetricsUnitConverter.Units.GALLONS_UK);
			break;
		default:
			res = super.getMinValue();
			break;
		}
		
		return res;
	}

	/**
	 * Stores the value unchanged as the numeric result of the response.
	 */
	private void fuelRate(OBDResponse resp, double result){

		resp.setNumericResult (result);
	}
}
