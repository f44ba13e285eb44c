// Stand-in for OpenDanmaku's text item (com.opendanmaku.DanmakuItem): text drawn with a shadow that
// starts at startX and moves left each frame.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextPaint;

public class DanmakuItem implements IDanmakuItem {

    private static final int DEFAULT_TEXT_SIZE_DIP = 18;
    private static final float SPEED_DIP_PER_FRAME = 1.5f;

    private final CharSequence content;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float speed;
    private float x;
    private int y;

    public DanmakuItem(Context context, CharSequence content, int startX) {
        this(context, new SpannableString(content), startX, 0, 0, 0, 1f);
    }

    /** textColorResId 0 = white, textSizeInDip 0 = default size. */
    public DanmakuItem(Context context, SpannableString content, int startX, int startY, int textColorResId,
                       int textSizeInDip, float speedFactor) {
        float density = context.getResources().getDisplayMetrics().density;
        this.content = content;
        this.x = startX;
        this.y = startY;
        this.speed = SPEED_DIP_PER_FRAME * density * speedFactor;
        paint.setColor(textColorResId == 0 ? Color.WHITE : context.getResources().getColor(textColorResId));
        paint.setTextSize((textSizeInDip == 0 ? DEFAULT_TEXT_SIZE_DIP : textSizeInDip) * density);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(paint.measureText(content, 0, content.length()));
    }

    @Override
    public int getHeight() {
        return Math.round(paint.getTextSize() * 1.4f);
    }

    @Override
    public void drawAndMove(Canvas canvas) {
        canvas.drawText(content, 0, content.length(), x, y + paint.getTextSize(), paint);
        x -= speed;
    }
}
