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
		// Matches another SimpleItem with the same name, or a String equal to the
		// name.
		if (o instanceof SimpleItem) return name.equals(((SimpleItem) o).name);
		return name.equals(o);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public int getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return name;
	}
}
