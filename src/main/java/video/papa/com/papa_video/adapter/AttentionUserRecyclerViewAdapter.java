/*
 * Shows the users the current user follows in a RecyclerView, each row holding a round avatar, a
 * nickname and a "取消关注" button with the plus icon hidden. Tapping the button posts that row's
 * Attention record as JSON to the server's delete endpoint. Once the server answers, the record is
 * removed from the shared list and every row is redrawn. Rows reuse the morelike_item layout and
 * MoreLikeViewHolder that MoreLikeRecyclerViewAdapter also uses.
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
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class AttentionUserRecyclerViewAdapter extends RecyclerView.Adapter {

    private Gson gson = new Gson();
    /**
     * Each adapter instance builds its own request queue from the application context, not from
     * the activity.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());

    /**
     * The caller's list is kept by reference, so the removal in onResponse also changes the
     * caller's list.
     */
    private List<Attention> mList;
    private Activity activity;

    public AttentionUserRecyclerViewAdapter(Activity activity, List<Attention> mList) {
        this.activity = activity;
        this.mList = mList;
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
        final Attention attention = mList.get(i);
        Spear.with(activity).display(attention.getUser_icon(), holder.morelike_user_icon).maxsize(600, 600).resize(300, 300).processor(new CircleImageProcessor()).fire();
        holder.morelike_user_nick.setText(attention.getUser_nick());
        holder.more_addattention_iv.setVisibility(View.INVISIBLE);
        holder.more_addattention_tv.setText("取消关注");
        // The row index is stored on the button's tag and read back on click, so the listener
        // always uses the index from the latest bind.
        holder.morelike_adduseratten.setTag(i);
        holder.morelike_adduseratten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = (int) view.getTag();
                HashMap<String, String> hashMap = new HashMap<>();
                // The record is captured before the request so the response removes that same
                // object, even if positions shift while the request is in flight.
                final Attention at = mList.get(pos);
                hashMap.put("removeUserAttention", gson.toJson(at));
                volley.add(
                        new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_DeleteUserAttention", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                mList.remove(at);
                                ToasUtils.showToas("已取消", ToasUtils.Type_Finsh);
                                // A full refresh rebinds every row, which resets each button's tag
                                // to its new index after the removal.
                                notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }, hashMap)
                );

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
