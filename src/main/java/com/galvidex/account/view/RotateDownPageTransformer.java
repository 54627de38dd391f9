package com.galvidex.account.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns a page about the middle of its bottom edge as it slides: position -1 leans it 20 degrees
 * to the left, 1 leans it 20 degrees to the right. Pages outside that range are reset.
 */
public class RotateDownPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATION = 20.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setRotation(0);
        } else {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight());
            page.setRotation(position * MAX_ROTATION);
        }
    }
}
