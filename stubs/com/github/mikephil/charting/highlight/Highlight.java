// Stand-in for MPAndroidChart 3.0's Highlight (no registry serves MPAndroidChart): a selected value;
// the stand-in charts select nothing, so it is only the type that OnChartValueSelectedListener
// names.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
