/*
 * Gson model of a model year with its id, usable in search through suits and text, which both use
 * the plain year number.
 */
package com.selletra.pro.util.car;

import com.selletra.pro.gui.view.Suitable;
import com.google.gson.annotations.SerializedName;

public class Year implements Suitable {

	@SerializedName("YearID")
	private long id;

	@SerializedName("Year")
	private int year;

	public Year(long id, int year) {
		this.id = id;
		this.year = year;
	}

	/**
	 * Leaves year at 0 and marks the id as unset.
	 */
	public Year() {
		this.id = -1;
	}

	public Year(int year) {
		this(-1, year);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Year year1 = (Year) o;

		return id == year1.id && year == year1.year;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (id ^ (id >>> 32)) + year;
	}

	public long getId() {
		return id;
	}

	public int getYear() {
		return year;
	}

	@Override
	public String toString() {
		return String.valueOf(year);
	}

	@Override
	public String text() {
		return toString();
	}

	@Override
	public boolean suits(String query) {
		// Plain substring match on the digits: "19" matches both 2019 and 1995, and an empty query
		// matches every year.
		return String.valueOf(year).contains(query);
	}
}
