// Part of the stand-in for the com.github.mikephil.charting chart library, written for this app:
// turns a value into the text a chart draws for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
