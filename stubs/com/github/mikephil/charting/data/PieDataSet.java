// Stand-in for the PieDataSet class of the com.github.mikephil.charting chart library, written for
// this app: the slices of a pie chart, each in its own colour.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Stored only: this small version has no slice selection. */
    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }
}
