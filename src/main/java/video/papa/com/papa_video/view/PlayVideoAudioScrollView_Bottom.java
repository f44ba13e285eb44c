/*
 * A ScrollView that calls a listener with true when the scroll reaches the end of its first child
 * and with false when it leaves. It keeps the last reported state so that repeated scroll events
 * at the same position are not reported again.
 */
package video.papa.com.papa_video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports reaching the bottom (true, once per arrival) and leaving it (false).
 */
public class PlayVideoAudioScrollView_Bottom extends ScrollView {
    private OnScrollToBottomListener onScrollToBottomListener;
    /**
     * Holds the last reported state. It starts false, so the first arrival at the bottom is
     * reported as a change.
     */
    private boolean isBottom = false;

    public PlayVideoAudioScrollView_Bottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // Until a listener is set, isBottom is not updated, so the first change after setting one
        // is compared against the initial false.
        if (child == null || onScrollToBottomListener == null) {
            return;
        }
        // Example: with a child 2000 px tall and a view 800 px tall, t = 1200 reaches 2000 and
        // counts as the bottom; t = 1199 does not.
        boolean atBottom = t + getHeight() >= child.getMeasuredHeight();
        if (atBottom != isBottom) {
            isBottom = atBottom;
            onScrollToBottomListener.onScrollBottomListener(atBottom);
        }
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
