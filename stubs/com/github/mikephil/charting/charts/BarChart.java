// Stand-in for the BarChart class of the com.github.mikephil.charting chart library, written for
// this app: bars at their x label slots, side by side when there are several sets, values on them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChart<BarData> {
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    /** Whether a grey shadow shows the full height behind each bar. */
    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    /** Whether values are written above their bars, else just inside their tops. */
    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    @Override
    protected void drawSets(Canvas canvas, BarData data) {
        List<BarDataSet> sets = data.getDataSets();
        float groupWidth = slotWidth * 0.8f;
        float barWidth = groupWidth / sets.size();
        float zero = yFor(0f);
        setText(data.getValueTextColor(), data.getValueTextSize(), Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float left = xFor(entry.getXIndex()) - groupWidth / 2f + s * barWidth;
                float top = yFor(entry.getVal());
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, plot.top, left + barWidth, plot.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, zero), left + barWidth, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) {
                    float gap = dp(4f);
                    float y = drawValueAboveBar ? top - gap - textPaint.descent() : top + gap - textPaint.ascent();
                    canvas.drawText(format(entry.getVal()), left + barWidth / 2f, y, textPaint);
                }
            }
        }
    }
}
