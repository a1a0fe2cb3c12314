/*
 * Gson holder that pairs a model id with its list of years, filled only from JSON keys ModelId and
 * Years.
 */
package com.selletra.pro.util.car;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Описание: из json формата будет формироваться объект com.selletra.pro.util.car.ModelYears
 */

public class ModelYears {
	@SerializedName("ModelId")
	private long modelId;

	@SerializedName("Years")
	private List<Year> years;

	public long getModelId() {
		return modelId;
	}

	public List<Year> getYears() {
		return years;
	}
}
