// Stand-in for MPAndroidChart 3.0's Description (no registry serves MPAndroidChart): the chart's
// description label; the stand-in charts only keep whether it is enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
