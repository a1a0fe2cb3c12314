/*
 * Holds one line's value range and paint, with scale_y precomputed as value units per pixel for
 * the given height.
 */
package com.galtania.chartbuilder.gui;

import android.graphics.Paint;

public class DescLine {
	public DescLine(double max, double min, Paint paint, int height) {
		this.max = max;
		this.min = min;
		this.paint = paint;
		scale_y=(max-min)/height;
	}
	public final double max, min;
	public final Paint paint;
	public final double scale_y;

}
