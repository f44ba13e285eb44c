// Stand-in for the Spear image loader's processor type (me.xiaopan.android.spear.process.ImageProcessor).
package me.xiaopan.android.spear.process;

import android.graphics.Bitmap;

public interface ImageProcessor {
    Bitmap process(Bitmap bitmap);
}
