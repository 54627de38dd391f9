/*
 * Draws a fill gauge from two bitmaps: a water-drop outline stretched over the whole view, and a
 * filled drop of which only the bottom share given by progress is drawn. Setting progress triggers
 * a redraw.
 */
package com.galvidex.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galvidex.account.R;

public class CustomProgressBar extends ImageView {
    /**
     * Decoded once on construction and reused on every draw.
     */
    Bitmap foreground, background;
    /**
     * Percent filled; 100 shows the full drop.
     */
    private int progress = 100;

    public CustomProgressBar(Context context) {
        super(context);
        initBitmaps();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    private void initBitmaps() {
        foreground = BitmapFactory.decodeResource(getResources(), R.mipmap.water_drop_full);
        background = BitmapFactory.decodeResource(getResources(), R.mipmap.water_drop_outline);
    }

    /**
     * Expects a percent from 0 to 100; invalidate schedules onDraw with the new value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline bitmap is scaled to the view's full size.
        canvas.drawBitmap(background,
                new Rect(0, 0, background.getWidth(), background.getHeight()),
                new Rect(0, 0, getWidth(), getHeight()), null);
        // Both rectangles start at the same fraction from the top: with progress 40 and a 200px
        // bitmap the source top is 200 * 0.6 = 120, so the bottom 80 rows fill the bottom 40% of
        // the view.
        canvas.drawBitmap(foreground,
                new Rect(0, (int) (foreground.getHeight() * (1 - progress / 100.0f)), foreground.getWidth(),
                        foreground.getHeight()),
                new Rect(0, (int) (getHeight() * (1 - progress / 100.0f)), getWidth(), getHeight()), null);
    }
}
