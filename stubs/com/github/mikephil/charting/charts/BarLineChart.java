// Part of the stand-in for the com.github.mikephil.charting chart library, written for this app:
// the base of bar and line charts, which draw on axes. There is one slot per x label across the
// plot, and values go up from the lowest of 0 and the data; both y axes share that scale.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChart<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat axisFormat = new DecimalFormat("0.##");
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    /** The plot area, and the value range and slot width it shows, as of the current draw. */
    protected final RectF plot = new RectF();
    private float yMin;
    private float yMax;
    protected float slotWidth;

    public BarLineChart(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Stored only: this small version does not zoom. */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    @Override
    protected void drawData(Canvas canvas, T data) {
        yMin = 0f;
        yMax = 0f;
        for (DataSet<?> set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                yMin = Math.min(yMin, entry.getVal());
                yMax = Math.max(yMax, entry.getVal());
            }
        }
        // Headroom above the highest value leaves space for its text. The axis steps are 1, 2 or 5
        // times a power of ten, and the range is widened to whole steps.
        yMax = yMax > yMin ? yMax * 1.1f : yMin + 1f;
        float raw = (yMax - yMin) / 5f;
        float step = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        step *= raw <= step ? 1 : raw <= 2 * step ? 2 : raw <= 5 * step ? 5 : 10;
        yMin = (float) Math.floor(yMin / step) * step;
        yMax = (float) Math.ceil(yMax / step) * step;
        int steps = Math.round((yMax - yMin) / step);
        setText(Color.DKGRAY, 10f, Paint.Align.CENTER);
        float labelWidth = 0f;
        for (int i = 0; i <= steps; i++) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(axisFormat.format(yMin + i * step)));
        }
        labelWidth += dp(8f);
        float labelHeight = textPaint.descent() - textPaint.ascent() + dp(4f);
        plot.set(axisLeft.isEnabled() ? labelWidth : dp(8f),
                dp(16f),
                getWidth() - (axisRight.isEnabled() ? labelWidth : dp(8f)),
                getHeight() - labelHeight);
        List<String> xVals = data.getXVals();
        slotWidth = plot.width() / Math.max(1, xVals.size());

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(dp(1f));
        for (int i = 0; i <= steps; i++) {
            float value = yMin + i * step;
            float y = plot.bottom - plot.height() * i / steps;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisFormat.format(value), plot.left - dp(4f), centredBaseline(y), textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisFormat.format(value), plot.right + dp(4f), centredBaseline(y), textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = plot.bottom + labelHeight / 2f;
        for (int i = 0; xAxis.isEnabled() && i < xVals.size(); i += xAxis.getSpaceBetweenLabels() + 1) {
            canvas.drawText(xVals.get(i), xFor(i), centredBaseline(labelY), textPaint);
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawLine(xFor(i), plot.top, xFor(i), plot.bottom, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, yFor(0f), plot.right, yFor(0f), paint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        drawSets(canvas, data);
    }

    /** Draws the data sets in the plot area, with xFor and yFor placing them. */
    protected abstract void drawSets(Canvas canvas, T data);

    /** The centre of the slot of the given x index. */
    protected float xFor(int xIndex) {
        return plot.left + (xIndex + 0.5f) * slotWidth;
    }

    /** The height of a value, scaled by the animation phase. */
    protected float yFor(float value) {
        return plot.bottom - (value * phase - yMin) / (yMax - yMin) * plot.height();
    }
}
