/*
 * Immutable description of one series: its value range, display name and color.
 */
package com.galtania.chartbuilder.gui;

public class Item {
	public Item(double max, double min, String name, int color) {
		this.max = max;
		this.min = min;
		this.name = name;
		this.color = color;
	}
	public final double max, min;
	public final String name;
	public final int color;

}
