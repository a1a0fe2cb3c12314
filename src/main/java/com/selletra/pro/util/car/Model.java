/*
 * Gson model of a car model with id, brand id and names. It takes part in search through suits,
 * which stores a display hint that text then returns. The brand is set separately and must be
 * present for suits to build hints.
 */
package com.selletra.pro.util.car;

import com.selletra.pro.gui.view.Suitable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述:     车型
 */
public class Model implements Suitable {

	@SerializedName("ModelID")
	private long id;

	@SerializedName("BrandID")
	private long brandId;

	@SerializedName("ModelName")
	private String name;

	@SerializedName("ModelNameRus")
	private String nameRus;

	/**
	 * Written only by suits and read by text; while it is null, text falls back to the plain name.
	 */
	@Expose(serialize = false, deserialize = false)
	private String generatedHint;

	/**
	 * Not read from JSON, so setBrand must be called before suits matches, because the hint reads
	 * the brand name.
	 */
	private transient Brand brand;

	public Model(long id, long brandId, String name) {
		this.id = id;
		this.brandId = brandId;
		this.name = name;
	}

	public Model(String name) {
		this(-1, -1, name);
	}

	public Model() {
		this(-1, -1, "");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Model model = (Model) o;

		// Equality uses id and name; name must be non-null here, although hashCode tolerates null.
		return id == model.id && name.equals(model.name);
	}

	@Override
	public int hashCode() {
		return 31 * (int) (id ^ (id >>> 32)) + (name != null ? name.hashCode() : 0);
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public String text() {
		return generatedHint == null ? name : generatedHint;
	}

	public long getId() {
		return id;
	}

	public long getBrandId() {
		return brandId;
	}

	public String getName() {
		return name;
	}

	public String getNameRus() {
		return nameRus;
	}

	@Override
	public boolean suits(String query) {
		String lowerCaseQuery = query.toLowerCase();
		// An empty query matches every model. The hint is "name (brand name)".
		if (query.isEmpty()
				|| (name != null && name.toLowerCase().contains(lowerCaseQuery))) {
			generatedHint = String.format("%s (%s)", name, brand.getName());
			return true;
		} else if (nameRus != null && nameRus.toLowerCase().contains(lowerCaseQuery)) {
			// matched only by the Russian name, so show it in the hint
			generatedHint = String.format("%s, %s (%s)", name, nameRus, brand.getName());
			return true;
		} else {
			// Clearing the hint makes text show the plain name again after a failed match.
			generatedHint = null;
		}
		return false;
	}
}
