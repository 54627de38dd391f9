// Stand-in for the XAxis class of the com.github.mikephil.charting chart library, written for this
// app: the axis of x labels, where they sit and how many slots are skipped between drawn labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels sit under the chart, the one position that the app sets. */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private int spaceBetweenLabels = 0;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** A label is drawn at every (space + 1)th slot, so 0 draws them all. */
    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
        this.spaceBetweenLabels = Math.max(0, spaceBetweenLabels);
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
