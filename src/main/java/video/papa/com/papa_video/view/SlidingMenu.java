/*
 * A horizontal scroll view that acts as a slide-out menu. On the first measure it sizes the menu
 * to the screen width minus 80 dp and the content to the full screen width. On the first layout it
 * scrolls past the menu to hide it. When a touch is released it snaps open or closed depending on
 * how far it was scrolled.
 */
package video.papa.com.papa_video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 侧滑菜单: the only child is a horizontal LinearLayout holding the menu (first) and the content
 * (second). The menu is screen width minus a right margin; it starts closed.
 */
public class SlidingMenu extends HorizontalScrollView {
    private int screenWidth;
    private int menuRightPadding;
    private int menuWidth;
    /**
     * Stays false until the first layout. The sizes are set on every measure before then, and the
     * initial scroll to the closed position happens only once.
     */
    private boolean once = false;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 80 dp in pixels; at density 3.0 this is 240 px, making the menu the screen width minus
        // 240.
        menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!once) {
            // Requires exactly this structure: a LinearLayout as the only child, holding the menu
            // at index 0 and the content at index 1.
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            menuWidth = screenWidth - menuRightPadding;
            menu.getLayoutParams().width = menuWidth;
            content.getLayoutParams().width = screenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!once) {
            // 初始隐藏菜单
            scrollTo(menuWidth, 0);
            once = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 滑过一半则打开, 否则关闭
            if (getScrollX() >= menuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            // Consuming the release stops HorizontalScrollView from starting its own fling, which
            // would fight the snap.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        smoothScrollTo(0, 0);
    }

    public void closeMenu() {
        smoothScrollTo(menuWidth, 0);
    }
}
