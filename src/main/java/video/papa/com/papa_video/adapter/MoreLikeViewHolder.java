/*
 * Looks up the avatar, nickname and follow-button views of one morelike_item row;
 * AttentionUserRecyclerViewAdapter and MoreLikeRecyclerViewAdapter both use it.
 */
package video.papa.com.papa_video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import video.papa.com.papa_video.R;

public class MoreLikeViewHolder extends RecyclerView.ViewHolder {

    public ImageView morelike_user_icon, more_addattention_iv;
    public TextView morelike_user_nick, more_addattention_tv;
    /**
     * This LinearLayout, found under id morelike_user_add_attention, wraps the icon and label and
     * is the view both adapters attach the click listener to.
     */
    public LinearLayout morelike_adduseratten;

    public MoreLikeViewHolder(View itemView) {
        super(itemView);
        morelike_user_icon = (ImageView) itemView.findViewById(R.id.morelike_user_icon);
        morelike_user_nick = (TextView) itemView.findViewById(R.id.morelike_user_nick);
        morelike_adduseratten = (LinearLayout) itemView.findViewById(R.id.morelike_user_add_attention);
        more_addattention_iv = (ImageView) itemView.findViewById(R.id.more_addattention_iv);
        more_addattention_tv = (TextView) itemView.findViewById(R.id.more_addattentiom_tv);
    }
}
