// Stand-in for the LineChart class of the com.github.mikephil.charting chart library, written for
// this app: each set as a line through its points over their x label slots, a circle on each point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each line set as straight segments through its points in the set's first colour, then a
 * circle on each point with an optional white hole and its value above; unlike the library, this
 * stub never draws fills or cubic curves.
 */
public class LineChart extends BarLineChart<LineData> {
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawSets(Canvas canvas, LineData data) {
        setText(data.getValueTextColor(), data.getValueTextSize(), Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                float x = xFor(entries.get(i).getXIndex());
                float y = yFor(entries.get(i).getVal());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);

            float radius = dp(set.getCircleSize());
            paint.setStyle(Paint.Style.FILL);
            for (Entry entry : entries) {
                float x = xFor(entry.getXIndex());
                float y = yFor(entry.getVal());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(entry.getVal()), x, y - radius - dp(3f) - textPaint.descent(), textPaint);
                }
            }
        }
    }
}
