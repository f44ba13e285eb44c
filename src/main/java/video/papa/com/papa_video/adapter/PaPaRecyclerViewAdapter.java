/*
 * Shows a list of Video_Audio_User records as rows and picks which controls and text each row
 * shows from a mode string given to the constructor. Each bind loads a rounded thumbnail and a
 * circular user icon through Spear and stores the row position as a view tag. The click handlers
 * read that tag back to find the item: the thumbnail forwards to the registered listener, the user
 * icon opens Activity_QueryUser, and in "mp3" mode the comment icon opens Activity_PlayerAudio.
 * The delete icon posts the item as JSON to the server and removes it from the list on success.
 * The list is held by reference, so the caller and the adapter share it.
 */
package video.papa.com.papa_video.adapter;

import android.app.Activity;
import android.content.Intent;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;
import me.xiaopan.android.spear.process.RoundedCornerImageProcessor;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.activity.Activity_QueryUser;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class PaPaRecyclerViewAdapter extends RecyclerView.Adapter{
    /**
     * Serves as the Spear context, supplies colour resources and starts the detail activities.
     */
    private Activity activity;
    /**
     * Indexed by adapter position. A successful delete removes entries from this same list object.
     */
    private List<Video_Audio_User> mList;
    /**
     * The thumbnail click calls this without a null check, so setOnRecyclerViewListener must be
     * called before any thumbnail is tapped.
     */
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Four modes are recognised: "newfind", "newfind_works", "video" and "mp3". Any other value
     * leaves the mode-specific views as inflated. It must be non-null because equals is called on
     * it.
     */
    private String FindFragmentType;
    /**
     * Each adapter instance creates its own Volley queue on the application context.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private  Gson gson = new Gson();
    public   PaPaRecyclerViewAdapter(Activity activity, List<Video_Audio_User> mList,String FindFragmentType) {
        this.activity = activity;
        this.mList = mList;
        this.FindFragmentType = FindFragmentType;
    }
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener){
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the row is not attached here; RecyclerView attaches it later.
        View view = LayoutInflater .from(parent.getContext()).inflate(R.layout.findfragment_newfind_item, null);
        PaPaViewHolder holder = new PaPaViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PaPaViewHolder holder = (PaPaViewHolder) viewHolder;
        // Thumbnail paths are relative and get Contant.SERVER prepended, whereas the user icon URL
        // below is used as given.
        Spear.with(activity)
                .display(Contant.SERVER + mList.get(position).getImage(),holder.findvideo_item_videothumimage)
                .processor(new RoundedCornerImageProcessor(12))  // 显示圆角的Icon
                .fire();
        Spear.with(activity)
                .display(mList.get(position).getUser_icon(),holder.findvideo_item_user_icon)
                .maxsize(600, 600)              // 设置加载大图的最大尺寸
                .resize(300, 300)               // 调整要显示的图片的尺寸
                .processor(new CircleImageProcessor())  // 显示为圆形的Icon
                .fire();
        // Holds the position at bind time. The thumbnail click reads it back instead of capturing
        // position.
        holder.findvideo_item_videothumimage.setTag(position);
        if (FindFragmentType.equals("newfind")){
            holder.findaudio_comment.setVisibility(View.INVISIBLE);
            holder.findaudio_sharep.setVisibility(View.INVISIBLE);
            holder.findvideo_item_videoinfotext.setText(mList.get(position).getTitle());
            // Any type other than "video" gets the music icon.
            if (mList.get(position).getType().equals("video")){
            holder.video_audiao_play.setImageResource(R.mipmap.play_03);
            }else{
                holder.video_audiao_play.setImageResource(R.mipmap.music_03);
            }
        }else if (FindFragmentType.equals("newfind_works")){
            holder.findaudio_comment.setVisibility(View.INVISIBLE);
            holder.findaudio_sharep.setVisibility(View.INVISIBLE);
            holder.delete_works.setVisibility(View.VISIBLE);
            holder.delete_works.setTag(position);
            holder.findvideo_item_videoinfotext.setText(mList.get(position).getTitle());
            holder.audit_state.setVisibility(View.VISIBLE);
            // "new" shows the under-review text in the title's own colours, "pass" shows the
            // passed text in audio_pass, and any other value is shown verbatim in the report
            // colour.
            if (mList.get(position).getAudit_static().equals("new")){
                holder.audit_state.setText("正在审核状态");
                holder.audit_state.setTextColor(holder.findvideo_item_videoinfotext.getTextColors());
            }else if (mList.get(position).getAudit_static().equals("pass")){
                holder.audit_state.setText("审核已通过");
                holder.audit_state.setTextColor(activity.getResources().getColor(R.color.audio_pass));
            }else{
                holder.audit_state.setText(mList.get(position).getAudit_static());
                holder.audit_state.setTextColor(activity.getResources().getColor(R.color.report));
            }

            if (mList.get(position).getType().equals("video")){
                holder.video_audiao_play.setImageResource(R.mipmap.play_03);
            }else{
                holder.video_audiao_play.setImageResource(R.mipmap.music_03);
            }
        }else if (FindFragmentType.equals("video")){
            holder.video_audiao_play.setImageResource(R.mipmap.play_03);
            holder.findaudio_comment.setVisibility(View.INVISIBLE);
            holder.findaudio_sharep.setVisibility(View.INVISIBLE);
            holder.findvideo_item_videoinfotext.setText(mList.get(position).getUser_nick());
        }else if(FindFragmentType.equals("mp3")){
            holder.findvideo_item_videoinfotext.setText(mList.get(position).getTitle());
            holder.findaudio_comment.setVisibility(View.INVISIBLE);
            holder.findaudio_sharep.setVisibility(View.INVISIBLE);
            holder.video_audiao_play.setImageResource(R.mipmap.music_03);
            holder.findaudio_comment.setTag(position);
            // Sends the item as the Serializable extra "video_user". The cast throws
            // ClassCastException if Video_Audio_User is not Serializable.
            holder.findaudio_comment.setOnClickListener(new View.OnClickListener() { // 启动音乐
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    Intent intent = new Intent(activity, Activity_PlayerAudio.class);
                    intent.putExtra("video_user",(Serializable) mList.get(pos));
                    activity.startActivity(intent);
                }
            });

        }
        holder.findvideo_item_user_icon.setTag(position);
        // Opens the user page with the tapped item under the "USER" extra.
        holder.findvideo_item_user_icon.setOnClickListener(new View.OnClickListener() { // 启动用户介绍
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                Intent intent = new Intent(activity,Activity_QueryUser.class);
                intent.putExtra("USER",(Serializable)mList.get(pos));
                activity.startActivity(intent);
            }
        });
        // The leading space separates the count from whatever precedes it in the row.
        holder.findvideo_item_videolikecount.setText(" "+mList.get(position).getLike());
        holder.findvideo_item_videothumimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int   pos  = (int) v.getTag();
                onRecyclerViewListener.onItemClick(pos);
            }
        });
        // The like value is a string parsed here, so a non-numeric value throws
        // NumberFormatException during binding. For example, "101" shows the hot badge and "100"
        // hides it.
        if (Integer.parseInt(mList.get(position).getLike())>100){
            holder.findvideo_item_hot.setVisibility(View.VISIBLE);
        }else{
            holder.findvideo_item_hot.setVisibility(View.GONE);
        }
        // The item is fetched at click time and captured, so the callback removes that object
        // rather than an index that may have shifted.
        holder.delete_works.setOnClickListener(new View.OnClickListener() {     // 删除我的发布作品
            @Override
            public void onClick(View v) {
                final Video_Audio_User item = mList.get((int) v.getTag());
                HashMap<String,String> hashMap  = new HashMap<String, String>();
                // The server receives the whole item serialized by Gson under the form key
                // "deleteVideoAudio".
                hashMap.put("deleteVideoAudio",gson.toJson(item));
                volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_DeleteUser_Works", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Removes the clicked item itself, wherever earlier deletes have moved it,
                        // then rebinds every row so the stored position tags are renewed. On error
                        // nothing changes and no message is shown.
                        mList.remove(item);
                        notifyDataSetChanged();
                        ToasUtils.showToas("删除成功",ToasUtils.Type_Finsh);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },hashMap));
            }
        });
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * The host screen implements this. onItemClick receives the position tagged on the thumbnail.
     */
    public interface OnRecyclerViewListener{
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }
}
