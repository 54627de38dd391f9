// Stand-in for the BarData class of the com.github.mikephil.charting chart library, written for
// this app: the x labels and bar sets of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
