/*
 * Supplies square, circle-cropped avatars for a Gallery, one per Like_Video_Audio, each labelled
 * with the user's nick for accessibility. The pixel size is worked out once in the constructor.
 * getView reuses a recycled ImageView when one is given and hands the image load to Spear.
 */
package video.papa.com.papa_video.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.model.Like_Video_Audio;

/**
 * 点赞列表: one round avatar per user who liked the work. The list is the caller's, kept by
 * reference.
 */
public class LikeVideoAudio_GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<Like_Video_Audio> list;
    private int size;

    public LikeVideoAudio_GalleryAdapter(Context context, List<Like_Video_Audio> list) {
        this.context = context;
        this.list = list;
        // 40 dp in pixels, truncated: density 2.0 gives 80 px, density 1.5 gives 60 px.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if (view == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Recycled views come from this method, so they are always ImageViews.
            imageView = (ImageView) view;
        }
        Like_Video_Audio like = list.get(i);
        imageView.setContentDescription(like.getUser_nick());
        // Each bind starts a new load into the reused view, with the circle processor cropping the
        // avatar.
        Spear.with(context).display(like.getUser_icon(), imageView).processor(new CircleImageProcessor()).fire();
        return imageView;
    }
}
