// Stand-in for MPAndroidChart 3.0's LineData (no registry serves MPAndroidChart): the line data sets
// of a chart.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super();
    }

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
