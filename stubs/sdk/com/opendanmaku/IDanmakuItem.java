// Stand-in for OpenDanmaku's item type (com.opendanmaku.IDanmakuItem): one line of scrolling text.
package com.opendanmaku;

import android.graphics.Canvas;

public interface IDanmakuItem {
    CharSequence getContent();

    float getX();

    /** Top of the item's row; 0 = not placed yet (the view picks a row). */
    int getY();

    void setY(int y);

    int getWidth();

    int getHeight();

    /** Draws the item at its position, then moves it left by one frame's step. */
    void drawAndMove(Canvas canvas);
}
