// Stand-in for the Spear image loader (me.xiaopan.android.spear.Spear): a small loader on Volley
// (one shared RequestQueue) that decodes, resizes, processes and sets the image on the ImageView.
package me.xiaopan.android.spear;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

import me.xiaopan.android.spear.process.ImageProcessor;

public class Spear {

    private static Spear instance;
    /** The request in flight per view, so a recycled view shows only its latest image. */
    private final Map<ImageView, Request<?>> pending = new WeakHashMap<ImageView, Request<?>>();
    private final RequestQueue queue;

    private Spear(RequestQueue queue) {
        this.queue = queue;
    }

    public static Spear with(Context context) {
        if (instance == null) {
            instance = new Spear(Volley.newRequestQueue(context.getApplicationContext()));
        }
        return instance;
    }

    public DisplayHelper display(String uri, ImageView imageView) {
        return new DisplayHelper(uri, imageView);
    }

    public class DisplayHelper {
        private final String uri;
        private final ImageView imageView;
        private int loadingResId;
        private int maxWidth;
        private int maxHeight;
        private int resizeWidth;
        private int resizeHeight;
        private ImageProcessor processor;

        DisplayHelper(String uri, ImageView imageView) {
            this.uri = uri;
            this.imageView = imageView;
        }

        public DisplayHelper loadingDrawable(int resId) {
            loadingResId = resId;
            return this;
        }

        public DisplayHelper maxsize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public DisplayHelper resize(int width, int height) {
            resizeWidth = width;
            resizeHeight = height;
            return this;
        }

        public DisplayHelper processor(ImageProcessor processor) {
            this.processor = processor;
            return this;
        }

        public void fire() {
            if (loadingResId != 0) {
                imageView.setImageResource(loadingResId);
            }
            Request<?> old = pending.remove(imageView);
            if (old != null) {
                old.cancel();
            }
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            // Every fire() goes through Volley and decodes the image again, with no in-memory
            // bitmap cache; the Spear library keeps one, so a URI it has already loaded can be
            // shown without a new request.
            Request<?> request = new ImageRequest(uri, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    pending.remove(imageView);
                    if (resizeWidth > 0 && resizeHeight > 0) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, resizeWidth, resizeHeight);
                    }
                    if (processor != null) {
                        bitmap = processor.process(bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
            pending.put(imageView, request);
            queue.add(request);
        }
    }
}
