// Stand-in for the Spear image loader's rounded-corner processor
// (me.xiaopan.android.spear.process.RoundedCornerImageProcessor): rounds the corners by roundPixels.
package me.xiaopan.android.spear.process;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornerImageProcessor implements ImageProcessor {

    private final int roundPixels;

    public RoundedCornerImageProcessor(int roundPixels) {
        this.roundPixels = roundPixels;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                roundPixels, roundPixels, paint);
        return out;
    }
}
