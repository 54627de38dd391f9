// Stand-in for the PercentFormatter class of the com.github.mikephil.charting chart library,
// written for this app: writes a value that already is a percentage with one decimal and a percent
// sign, "30.0 %".
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
