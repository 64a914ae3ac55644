package com.pelvivel.chenming.hupeng.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that shrinks and fades the pages beside the current one.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages further than one step away keep the smallest size and alpha, so neighbours that
        // show beside the current page stay visible.
        position = Math.max(-1, Math.min(1, position));
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        // Pull the shrunk page back towards the centre so the gap between pages stays small.
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
