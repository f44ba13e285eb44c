/*
 * A ViewPager whose page transformer scales and rotates each page by its distance from the centre.
 * Every call of transformPage sets both the scale and the Y rotation of the page it is given.
 */
package video.papa.com.papa_video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a "jelly" page transition: side pages shrink and tilt slightly.
 */
public class JellyViewPager extends ViewPager {

    public JellyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first argument, false, keeps the normal drawing order of the pages.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position 0 is the current page and ±1 is a neighbour. The offset is capped at 1,
                // so the scale stays between 1 and 0.85; for example, 0.5 gives 0.925 and a
                // rotation of −7.5°.
                float offset = Math.min(Math.abs(position), 1f);
                float scale = 1f - 0.15f * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setRotationY(-15f * Math.max(-1f, Math.min(1f, position)));
            }
        });
    }
}
