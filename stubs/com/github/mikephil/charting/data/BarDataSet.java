// Stand-in for the BarDataSet class of the com.github.mikephil.charting chart library, written for
// this app: the bars of a bar chart, each in its own colour.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
