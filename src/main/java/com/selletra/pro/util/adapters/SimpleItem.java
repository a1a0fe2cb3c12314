package com.selletra.pro.util.adapters;

/**
 * Labelled value with an integer tag; toString gives the name for list display.
 */
class SimpleItem {
	private final String name;
	private final Integer tag;
	SimpleItem(final String name, final int tag){
		this.name = name;
		this.tag = tag;
	}
	@Override
	public boolean equals(Object o) {
		// Compares the name with the other object itself, so it matches a String equal to the
		// name.
		return name.equals(o);
	}

	public int getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return name;
	}
}
