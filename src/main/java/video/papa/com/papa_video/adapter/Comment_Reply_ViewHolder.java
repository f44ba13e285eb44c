/*
 * Holds the six views of one reply row, looked up once when the row is inflated, so
 * Comment_Reply_Adapter.getView can reuse them through the row's tag.
 */
package video.papa.com.papa_video.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import video.papa.com.papa_video.R;

public class Comment_Reply_ViewHolder {

    /**
     * comment_reply_like is the clickable like icon; the adapter stores the row position on its
     * tag.
     */
    public ImageView comment_reply_icon, comment_reply_like;
    public TextView comment_reply_nick, comment_reply_text, comment_reply_praise, comment_reply_time;

    public Comment_Reply_ViewHolder(View itemView) {
        comment_reply_icon = (ImageView) itemView.findViewById(R.id.comment_reply_icon);
        comment_reply_like = (ImageView) itemView.findViewById(R.id.comment_reply_like);
        comment_reply_nick = (TextView) itemView.findViewById(R.id.comment_reply_nick);
        comment_reply_text = (TextView) itemView.findViewById(R.id.comment_reply_text);
        comment_reply_praise = (TextView) itemView.findViewById(R.id.comment_reply_praise);
        comment_reply_time = (TextView) itemView.findViewById(R.id.comment_reply_time);
    }
}
