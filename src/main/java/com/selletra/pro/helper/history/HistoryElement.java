/*
 * Accumulates statistics for one command's time series: sample count, minimum, maximum, first and
 * last time, and a time-weighted sum. addValue is called once per row in time order, and
 * updateValues then turns the sum into an average and a capped maximum. The object is serialized
 * as part of a HistoryFileDesc.
 */
package com.selletra.pro.helper.history;

import android.util.Log;

import java.io.Serializable;

public class HistoryElement implements Serializable {

	private static final long serialVersionUID = 8092081340958625977L;
	public int number = 0;
	/**
	 * Display order assigned by the caller, since listElements itself is not kept in this order.
	 */
	public int position = -1;
	String cmdName = "";
	String cdmID = "";
	/**
	 * Stays at Double.MAX_VALUE until a qualifying sample lowers it.
	 */
	double min_value = Double.MAX_VALUE;
	/**
	 * Double.MIN_VALUE marks that no sample was added yet; the first sample always replaces it, so
	 * a series of only negative or zero values gets its real maximum.
	 */
	double max_value = Double.MIN_VALUE;
	double max_value_patch = Double.MIN_VALUE;
	double aprox_value = 0;
	double sum_value = 0;
	protected long startTime;
	protected long endTime;
	long lastTime = 0;

	public HistoryElement(String id, String name, int position) {
		this.cmdName = name;
		this.cdmID = id;
		this.position = position;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public double getSum_value() {
		return sum_value;
	}

	public double getMax_value_patch() {
		return max_value_patch;
	}

	public void addValue(String stringTime, String stringValue) {
		try {
			double value = Double.parseDouble(stringValue);
			addValue(stringTime, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addValue(String time, double value) {
		addValue(Long.parseLong(time), value);
	}

	public void addValue(long time, double value) {
		addValue(time, value, true);
	}
	
	/**
	 * NaN values are ignored entirely. The sum adds the value times the seconds since the previous
	 * sample, so samples at 1000 ms (value 2) and 3000 ms (value 4) add 2000*4/1000 = 8. When
	 * fuelEcoMin is false, values within 0.01 of zero never lower the minimum.
	 */
	public void addValue(long time, double value, boolean fuelEcoMin) {
		if (!Double.isNaN(value)) {
			if (number == 0 || value > this.max_value) {
				this.max_value = value;
			}
			// Only the first sample with a positive time sets startTime.
			if(startTime < 1)
				startTime = time;
			endTime = time;
			if (value < this.min_value&&(fuelEcoMin||Math.abs(value)>0.01))
				this.min_value = value;
			// The first sample has no interval yet, so it adds nothing to the sum.
			if (this.lastTime != 0) {
				this.sum_value += ((double) (time - this.lastTime)) * value / 1000.;
			}
			this.lastTime = time;
			number++;
		}
	}

	/**
	 * In case cmd name has something in brackets, removes everything except content of brackets
     */
	public String getShortName() {
		// "Engine (RPM)" gives "RPM"; a bracket at index 0, as in "(RPM)", makes it return the
		// whole name.
		int i = cmdName.indexOf("(");
		int j = cmdName.indexOf(")");
		if (i > 0 && j > 0 && i < j) {
			return cmdName.substring(i + 1, j);
		} else
			return cmdName;
	}

	public int getNumber() {
		return number;
	}


	public String getCmdID() {
		return cdmID;
	}

	public String getCmdName() {
		return cmdName;
	}

	public double getMaxValue() {
		return max_value;
	}

	public double getMinValue() {
		return min_value;
	}

	public double getAprox_value() {
		return aprox_value;
	}

	/**
	 * Needs at least one sample and two distinct times. Continuing the addValue example,
	 * aprox_value = 8/(3000-1000)*1000 = 4. max_value_patch is then 4*5 = 20, or 4*1.3 for ids
	 * "0#03" and "0#04", and is capped at max_value, here 4.
	 */
	public void updateValues() {
		if (number>=1&&endTime != 0 && startTime != 0&&startTime != endTime) {
			Log.i(cdmID, sum_value + ":" + number);
			aprox_value = (sum_value / ((double) (endTime - startTime))) * 1000.;
			if (this.cdmID.equals("0#03")||this.cdmID.equals("0#04")){
				max_value_patch = aprox_value * 1.3;
			}else{
				max_value_patch = aprox_value * 5;
			}
			if (max_value < max_value_patch)
				max_value_patch = max_value;
			if (this.cdmID.equals("0#03")) {
				Log.i(cdmID, (endTime - startTime) + ":" + sum_value + ":" + number);
			}
		}
	}
}
