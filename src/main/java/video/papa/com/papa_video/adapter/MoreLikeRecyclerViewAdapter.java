/*
 * Lists users who liked a video or audio item, each row holding a round avatar, a nickname and a
 * "关注" button with a plus icon. Tapping builds an Attention record from the current user's id and
 * the liker's id, nickname and icon, then posts it as JSON to the add-attention endpoint. Tapping
 * one's own row only shows an error toast. On a response, the tapped row reads "已关注" and hides the
 * icon, provided its holder still shows that position. Follow state is not stored in mList, so a
 * rebound row shows "关注" again.
 */
package video.papa.com.papa_video.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.model.Like_Video_Audio;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class MoreLikeRecyclerViewAdapter extends RecyclerView.Adapter {

    private List<Like_Video_Audio> mList;
    private Activity activity;
    /**
     * The current user's id: it becomes the follower id and is compared with each liker's id.
     */
    private String userId;
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private Gson gson = new Gson();

    public MoreLikeRecyclerViewAdapter(Activity activity, List<Like_Video_Audio> mList, String userId) {
        this.activity = activity;
        this.mList = mList;
        this.userId = userId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.morelike_item, null);
        MoreLikeViewHolder viewHolder = new MoreLikeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final MoreLikeViewHolder holder = (MoreLikeViewHolder) viewHolder;
        final Like_Video_Audio lva = mList.get(i);
        Spear.with(activity).display(lva.getUser_icon(), holder.morelike_user_icon).maxsize(600, 600).resize(300, 300).processor(new CircleImageProcessor()).fire();
        holder.morelike_user_nick.setText(lva.getUser_nick());
        // Label and icon are reset on every bind because a recycled holder may still carry the
        // "已关注" look from another row.
        holder.more_addattention_tv.setText("关注");
        holder.more_addattention_iv.setVisibility(View.VISIBLE);
        holder.morelike_adduseratten.setTag(i);
        holder.morelike_adduseratten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = (int) view.getTag();
                HashMap<String, String> hashMap = new HashMap<>();
                Like_Video_Audio like_video_audio = mList.get(pos);
                // Comparing ids stops a user from following themselves; no request is sent in that
                // case.
                if (like_video_audio.getLike_user_id().equals(userId)) {
                    ToasUtils.showToas("亲，不能关注自己哦", ToasUtils.Type_Error);
                } else {
                    Attention attention = new Attention();
                    attention.setAttention_user_id(userId);
                    attention.setAttention_user_at_id(like_video_audio.getLike_user_id());
                    attention.setAttention_state("attention");
                    // The spare field is filled with the fixed text "空".
                    attention.setAttention_spare("空");
                    attention.setUser_nick(like_video_audio.getUser_nick());
                    attention.setUser_icon(like_video_audio.getUser_icon());
                    // The time is the current epoch milliseconds as a decimal string.
                    attention.setTime(System.currentTimeMillis() + "");

                    hashMap.put("addUserAttention", gson.toJson(attention));
                    volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddUserAttention", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // While the request was in flight the holder may have been rebound to
                            // another row; the position check keeps the label change on the tapped
                            // row, while the toast always shows.
                            if (holder.getAdapterPosition() == pos) {
                                holder.more_addattention_tv.setText("已关注");
                                holder.more_addattention_iv.setVisibility(View.INVISIBLE);
                            }
                            ToasUtils.showToas("已关注", ToasUtils.Type_Praise);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }, hashMap));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
