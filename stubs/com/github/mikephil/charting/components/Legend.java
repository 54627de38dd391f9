// Stand-in for the Legend class of the com.github.mikephil.charting chart library, written for this
// app: whether a chart shows its legend. Only stored: this small version draws no legend, which
// every chart of the app turns off.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
