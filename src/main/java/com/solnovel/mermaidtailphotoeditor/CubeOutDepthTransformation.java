/*
 * Gives ViewPager pages a cube-like swing: a page leaving to the left hinges on its right edge, an
 * incoming page hinges on its left edge, and both shrink vertically as they move off-centre.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeOutDepthTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setPivotX(page.getWidth());
            page.setRotationY(-90 * Math.abs(position));
        } else if (position <= 1) {
            page.setAlpha(1);
            page.setPivotX(0);
            page.setRotationY(90 * Math.abs(position));
        } else {
            page.setAlpha(0);
        }
        // Height scale is one minus the distance from centre, floored at 0.4: position 0.3 gives
        // 0.7, and 0.8 gives 0.4.
        if (Math.abs(position) <= 0.5) {
            page.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        } else if (Math.abs(position) <= 1) {
            page.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        }
    }
}
