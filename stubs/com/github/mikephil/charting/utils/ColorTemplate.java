// Stand-in for the ColorTemplate class of the com.github.mikephil.charting chart library, written
// for this app: ready-made chart colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    private ColorTemplate() {
    }

    /** The light blue of the holo theme, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
