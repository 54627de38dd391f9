// Stand-in for the Chart class of the com.github.mikephil.charting chart library, written for this
// app: the base of the three charts, a view that draws its data, or its no-data text centred while
// it has none. animateY grows the drawing: a phase from 0 to 1 scales the values drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final DecimalFormat defaultFormat = new DecimalFormat("0.0");
    private final Legend legend = new Legend();
    private T data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private ValueAnimator animator;
    /** How far the drawing has grown, from 0 to 1. */
    protected float phase = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        if (animator != null) {
            animator.cancel();
        }
        data = null;
        phase = 1f;
        invalidate();
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    /** A text drawn small in the bottom right corner; an empty one draws nothing. */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the values from 0 to their size over the given time. */
    public void animateY(int millis) {
        if (animator != null) {
            animator.cancel();
        }
        phase = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getYValCount() == 0) {
            setText(Color.GRAY, 14f, Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, centredBaseline(getHeight() / 2f), textPaint);
            return;
        }
        drawData(canvas, data);
        setText(Color.GRAY, 10f, Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(4f), getHeight() - dp(4f), textPaint);
    }

    /** Draws the data, which has at least one entry. */
    protected abstract void drawData(Canvas canvas, T data);

    /** The value as the data's formatter writes it, else with one decimal. */
    protected String format(float value) {
        ValueFormatter formatter = data.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : defaultFormat.format(value);
    }

    /** Sets the text paint up: colour, size in dp and alignment. */
    protected void setText(int color, float sizeDp, Paint.Align align) {
        textPaint.setColor(color);
        textPaint.setTextSize(dp(sizeDp));
        textPaint.setTextAlign(align);
    }

    /** The baseline that centres the text paint's text on the given y. */
    protected float centredBaseline(float y) {
        return y - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
