// Stand-in for the LineData class of the com.github.mikephil.charting chart library, written for
// this app: the x labels and lines of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
