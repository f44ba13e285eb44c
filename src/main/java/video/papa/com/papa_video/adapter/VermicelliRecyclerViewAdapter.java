/*
 * Lists Attention records with a circular icon, a nick and a follow button. A row whose state is
 * "at_at" shows the mutual-follow text and has no click handler. Other rows get a follow button
 * that posts a new Attention record as JSON, linking userId to that row's user. hashMapPos records
 * each position tapped during this adapter's life, so a second tap on the same position shows a
 * toast and does not send again.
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

public class VermicelliRecyclerViewAdapter extends RecyclerView.Adapter {
    private List<Attention> mList;
    private Activity activity;
    private Gson gson = new Gson();
    /**
     * Each adapter instance owns its own Volley queue.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    /**
     * The current user's id, written as the follower in every record this adapter sends.
     */
    private  String  userId;
    /**
     * Keys look like "pos3" mapping to "3". An entry is added before the request is sent and is
     * never removed, so a failed request still blocks retrying that position. Entries are keyed by
     * list position, not by user.
     */
    private HashMap<String,String> hashMapPos = new HashMap<String,String>();
    public VermicelliRecyclerViewAdapter(Activity activity, List<Attention> mList, String userId) {
        this.activity = activity;
        this.mList = mList;
        this.userId = userId;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.morelike_item, null);
        MoreLikeViewHolder holder = new MoreLikeViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MoreLikeViewHolder holder = (MoreLikeViewHolder) viewHolder;
        final Attention item = mList.get(position);
        Spear.with(activity)
                .display(item.getUser_icon(),holder.morelike_user_icon)
                .maxsize(600, 600)              // 设置加载大图的最大尺寸
                .resize(300, 300)               // 调整要显示的图片的尺寸
                .processor(new CircleImageProcessor())  // 显示为圆形的Icon
                .fire();
        holder.morelike_user_nick.setText(item.getUser_nick());
        // The listener is cleared because holders are reused: a recycled holder that once bound a
        // follow row would otherwise keep its handler.
        if (item.getAttention_state().equals("at_at")){
            holder.more_addattention_tv.setText("已相互关注");
            holder.more_addattention_iv.setVisibility(View.INVISIBLE);
            holder.morelike_adduseratten.setOnClickListener(null);
        }else{
            holder.more_addattention_tv.setText("关注");
            holder.more_addattention_iv.setVisibility(View.VISIBLE);
            // Stores the bind-time position that the click handler reads back.
            holder.morelike_adduseratten.setTag(position);
            holder.morelike_adduseratten.setOnClickListener(new View.OnClickListener() { // 增加关注
                @Override
                public void onClick(View v) {
                    final int pos = (int) v.getTag();
                    // A null lookup means this position has not been tapped yet. Marking it first
                    // stops quick repeat taps from queuing duplicate requests.
                    if (hashMapPos.get("pos"+pos)==null){
                        hashMapPos.put("pos"+pos, pos+"");
                        final HashMap<String,String>  hashMap  = new HashMap<String, String>();
                        Attention at = mList.get(pos);
                        // Builds a fresh record with userId as follower and the row's
                        // attention_user_id as the followed user. The state is "attention", the
                        // spare is "空", the nick and icon are copied, and the time is the current
                        // milliseconds as a string.
                        Attention attention = new Attention();
                        attention.setAttention_user_id(userId);
                        attention.setAttention_user_at_id(at.getAttention_user_id());
                        attention.setAttention_state("attention");
                        attention.setAttention_spare("空");
                        attention.setUser_nick(at.getUser_nick());
                        attention.setUser_icon(at.getUser_icon());
                        attention.setTime(System.currentTimeMillis()+"");
                        // The server receives the record under the form key "addUserAttention".
                        hashMap.put("addUserAttention",gson.toJson(attention));
                        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddUserAttention", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Only a successful response changes the button, and only while
                                // the holder still shows the clicked row. A failure leaves it as it was.
                                if (holder.getAdapterPosition() == pos) {
                                    holder.more_addattention_tv.setText("已关注");
                                    holder.more_addattention_iv.setVisibility(View.INVISIBLE);
                                }
                                ToasUtils.showToas("已关注",ToasUtils.Type_Praise);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        },hashMap));
                    }else {
                        // Reached on any later tap of a position already recorded, whether or not
                        // its request succeeded.
                        ToasUtils.showToas("已经关注",ToasUtils.Type_Finsh);
                    }
                }
            });

        }
    }
    @Override
    public int getItemCount() {
        // Row count follows the shared list directly. Callers changing the list must notify the
        // adapter.
        return mList.size();
    }
}
