// Part of the stand-in for the com.github.mikephil.charting chart library, written for this app:
// what the x axis and the y axes share, whether their labels and their grid lines show.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
