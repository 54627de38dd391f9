// Stand-in for the DataSet class of the com.github.mikephil.charting chart library, written for
// this app: a labelled list of entries with the colours they are drawn in.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    public List<T> getEntries() {
        return entries;
    }

    /** Entry i is drawn in colour i; the colours repeat when there are fewer of them. */
    public int getColor(int index) {
        return colors.isEmpty() ? DEFAULT_COLOR : colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
