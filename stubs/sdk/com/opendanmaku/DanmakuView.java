// Stand-in for OpenDanmaku's view (com.opendanmaku.DanmakuView): while shown, draws the queued items
// right to left across free rows, one step per animation frame; items that have left are dropped.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DanmakuView extends View {

    private final LinkedList<IDanmakuItem> waiting = new LinkedList<IDanmakuItem>();
    private final List<IDanmakuItem> onScreen = new ArrayList<IDanmakuItem>();
    private boolean showing;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The item goes on screen before every queued one. */
    public void addItemToHead(IDanmakuItem item) {
        waiting.addFirst(item);
        invalidate();
    }

    /** backgroundLoad: nothing to load here, the items are queued at once. */
    public void addItem(List<IDanmakuItem> items, boolean backgroundLoad) {
        waiting.addAll(items);
        invalidate();
    }

    public void show() {
        showing = true;
        invalidate();
    }

    /** Stops drawing and moving; show() resumes where it stopped. */
    public void hide() {
        showing = false;
        invalidate();
    }

    public boolean isShowing() {
        return showing;
    }

    /** The items on screen now (queued items enter during drawing, when a row is free). */
    public List<IDanmakuItem> getShownItems() {
        return Collections.unmodifiableList(onScreen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing) {
            return;
        }
        for (Iterator<IDanmakuItem> it = onScreen.iterator(); it.hasNext(); ) {
            IDanmakuItem item = it.next();
            item.drawAndMove(canvas);
            if (item.getX() + item.getWidth() < 0) {
                it.remove();
            }
        }
        while (!waiting.isEmpty()) {
            IDanmakuItem next = waiting.getFirst();
            if (next.getY() == 0) {
                int top = freeRow(next.getHeight());
                if (top < 0) {
                    break;
                }
                next.setY(top);
            }
            onScreen.add(waiting.removeFirst());
        }
        if (!onScreen.isEmpty() || !waiting.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    /** Top of the first row whose last item has fully entered (with a gap), or -1. */
    private int freeRow(int rowHeight) {
        for (int top = getPaddingTop(); top + rowHeight <= getHeight(); top += rowHeight) {
            boolean free = true;
            for (IDanmakuItem item : onScreen) {
                if (item.getY() == top && item.getX() + item.getWidth() > getWidth() - rowHeight) {
                    free = false;
                }
            }
            if (free) {
                return top;
            }
        }
        return -1;
    }
}
