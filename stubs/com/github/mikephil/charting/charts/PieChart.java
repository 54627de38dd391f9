// Stand-in for the PieChart class of the com.github.mikephil.charting chart library, written for
// this app: slices sized by their share of the total, clockwise from the top, each with its value
// and its x label written on it. Under animateY the slices grow together from nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final RectF oval = new RectF();
    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    // Stored only: this small version neither turns nor flings.
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    /** Whether slices show their share of the total in percent instead of their values. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    /** The radius of the hole in the middle, in percent of the pie's radius. */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    public void setDragDecelerationFrictionCoef(float dragDecelerationFrictionCoef) {
        this.dragDecelerationFrictionCoef = dragDecelerationFrictionCoef;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        float total = 0f;
        for (Entry entry : entries) {
            total += Math.abs(entry.getVal());
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) * 0.4f;
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        // Each slice is a thick arc over the ring between the hole and the rim.
        float ring = (radius + hole) / 2f;
        float textRadius = drawHole ? ring : radius * 0.65f;
        oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - hole);
        setText(data.getValueTextColor(), data.getValueTextSize(), Paint.Align.CENTER);
        float lineHeight = textPaint.descent() - textPaint.ascent();
        float angle = -90f;
        for (int i = 0; i < entries.size() && total > 0f; i++) {
            Entry entry = entries.get(i);
            float share = Math.abs(entry.getVal()) / total;
            float sweep = share * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, false, paint);
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(middle) * textRadius;
            float y = cy + (float) Math.sin(middle) * textRadius;
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(format(usePercentValues ? share * 100f : entry.getVal()), x, y, textPaint);
            }
            if (entry.getXIndex() >= 0 && entry.getXIndex() < xVals.size()) {
                canvas.drawText(xVals.get(entry.getXIndex()), x, y + lineHeight, textPaint);
            }
            angle += sweep;
        }
    }
}
