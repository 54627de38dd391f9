// Stand-in for the Entry class of the com.github.mikephil.charting chart library, written for this
// app: one value of a data set, placed at the x label slot given by its index.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
