// Stand-in for the PieData class of the com.github.mikephil.charting chart library, written for
// this app: the slice names and the one slice set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
