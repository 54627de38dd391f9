// Stand-in for the BarEntry class of the com.github.mikephil.charting chart library, written for
// this app: the value of one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
