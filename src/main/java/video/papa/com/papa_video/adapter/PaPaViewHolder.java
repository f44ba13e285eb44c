/*
 * Holds the child views of one findfragment_newfind_item row so the adapter can set them on every
 * bind without looking them up again. Each view is found once by id in the constructor.
 */
package video.papa.com.papa_video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import video.papa.com.papa_video.R;

public  class PaPaViewHolder extends RecyclerView.ViewHolder{
    /**
     * The field video_audiao_play is bound to the layout id video_audio_play.
     */
    public ImageView findvideo_item_videothumimage, findvideo_item_user_icon,findaudio_sharep,findaudio_comment,video_audiao_play,findvideo_item_hot ,delete_works;
    public TextView findvideo_item_videoinfotext, findvideo_item_videolikecount,audit_state;
    public int position;
    public  View view;
    /**
     * findViewById returns null for an id that the inflated layout lacks. Any of these fields the
     * adapter then touches would fail with a NullPointerException, so the row layout must contain
     * all ten ids.
     */
    public PaPaViewHolder(View itemView) {
        super(itemView);
        findvideo_item_videothumimage = (ImageView) itemView.findViewById(R.id.findvideo_item_videothumimage);
        findvideo_item_user_icon = (ImageView) itemView.findViewById(R.id.findvideo_item_user_icon);
        findvideo_item_videoinfotext = (TextView) itemView.findViewById(R.id.findvideo_item_videoinfotext);
        findvideo_item_videolikecount = (TextView) itemView.findViewById(R.id.findvideo_item_videolikecount);
        findaudio_sharep = (ImageView) itemView.findViewById(R.id.findaudio_sharep);
        findaudio_comment = (ImageView) itemView.findViewById(R.id.findaudio_comment);
        video_audiao_play = (ImageView) itemView.findViewById(R.id.video_audio_play);
        findvideo_item_hot = (ImageView)itemView.findViewById(R.id.findvideo_item_hot);
        delete_works = (ImageView)itemView.findViewById(R.id.delete_works);
        audit_state = (TextView)itemView.findViewById(R.id.audit_state);
    }
}
