// Stand-in for the YAxis class of the com.github.mikephil.charting chart library, written for this
// app: a value axis on the left or right side of a bar or line chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The side whose axis a data set is read against. */
    public enum AxisDependency {
        LEFT
    }
}
