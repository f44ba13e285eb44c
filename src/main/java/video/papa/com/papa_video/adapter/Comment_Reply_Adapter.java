/*
 * Backs a ListView of replies to a comment, each row showing avatar, nickname, age, HTML text,
 * praise count and a like toggle. Each row's like state lives only in positionList, as Priase
 * entries whose key is "0" (not liked) or "-1" (liked). A tap flips that key, moves the reply's
 * praise count by one, redraws the list and posts the whole updated reply as JSON to the
 * praise-count endpoint. getInterval turns a reply's millisecond timestamp into a short relative
 * label, or a full date for older replies.
 */
package video.papa.com.papa_video.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.model.Comment_Reply;
import video.papa.com.papa_video.model.Priase;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Comment_Reply_Adapter extends BaseAdapter {

    private Activity activity;
    private List<Comment_Reply> list;
    private Gson gson = new Gson();
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ParsePosition pos = new ParsePosition(0);
    /**
     * Like flags are read by list position; the list is never cleared and only grows.
     */
    private List<Priase> positionList;

    public Comment_Reply_Adapter(Activity activity, List<Comment_Reply> list) {
        this.activity = activity;
        this.list = list;
        positionList = new ArrayList<>();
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Every getView call appends a new "0" entry, including calls that rebind a row already
        // drawn; the icon lookup below reads the entry at index i.
        Priase priase = new Priase();
        priase.setKeyPriase("0");
        positionList.add(priase);

        Comment_Reply_ViewHolder viewHolder = null;

        // A recycled row already carries its holder in its tag, so inflation and view lookup
        // happen only for new rows.
        if (view == null) {
            view = View.inflate(activity, R.layout.findfragment_comment_reply_item, null);
            viewHolder = new Comment_Reply_ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (Comment_Reply_ViewHolder) view.getTag();
        }
        Comment_Reply cr = list.get(i);
        Spear.with(activity).display(cr.getUser_icon(), viewHolder.comment_reply_icon).maxsize(600, 600).resize(300, 300).processor(new CircleImageProcessor()).fire();
        viewHolder.comment_reply_nick.setText(cr.getUser_nick());
        // The stored time is an epoch-millisecond string, so now minus it is the age in ms; the
        // raw string is also passed so old replies can be shown as a date.
        viewHolder.comment_reply_time.setText(getInterval(System.currentTimeMillis() - Long.parseLong(cr.getTime()), cr.getTime()));
        // Reply text is parsed as HTML and shown as styled text.
        viewHolder.comment_reply_text.setText(Html.fromHtml(cr.getComment_reply_text()));
        viewHolder.comment_reply_praise.setText(cr.getComment_praise() + "");
        // The icon comes from the local flag, not from server data, so a new adapter shows every
        // reply as not liked.
        viewHolder.comment_reply_like.setImageResource(positionList.get(i).getKeyPriase().equals("0") ? R.mipmap.priase : R.mipmap.like1);

        viewHolder.comment_reply_like.setTag(i);
        viewHolder.comment_reply_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) view;
                int pos = (int) imageView.getTag();
                // The count is changed before addUpdateLike so the JSON sent carries the new
                // count; the flag is flipped only after the request is queued.
                if (positionList.get(pos).getKeyPriase().equals("0")) {
                    imageView.setImageResource(R.mipmap.like1);
                    list.get(pos).setComment_praise(list.get(pos).getComment_praise() + 1);
                    ToasUtils.showToas("已顶", ToasUtils.Type_Praise);
                    // The icon is set directly for immediate feedback, while the redraw refreshes
                    // the count text.
                    notifyDataSetChanged();
                    addUpdateLike(list.get(pos));
                    positionList.get(pos).setKeyPriase("-1");
                } else {
                    imageView.setImageResource(R.mipmap.priase);
                    list.get(pos).setComment_praise(list.get(pos).getComment_praise() - 1);
                    ToasUtils.showToas("已取消", ToasUtils.Type_Connl_Praise);
                    notifyDataSetChanged();
                    addUpdateLike(list.get(pos));
                    positionList.get(pos).setKeyPriase("0");
                }
            }
        });

        return view;
    }

    /**
     * 更新点赞数
     */
    private void addUpdateLike(Comment_Reply comment_reply) {
        // The whole reply object, including its updated praise count, is sent; the response and
        // any error are both ignored, so a failed request leaves the local count changed.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("updatePraise", gson.toJson(comment_reply));
        volley.add(
                new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_Add_PrsCount", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, hashMap)
        );
    }

    /**
     * 时间判断
     */
    public String getInterval(long diff, String createTime) {
        // diff is in milliseconds and the branches are tried in order. For example, 5000 gives
        // "刚刚", 45000 gives "45秒前", 150000 gives "2分钟前" and 18000000 gives "5小时前". 24 hours or
        // more gives the formatted date. A negative diff above -3600000 truncates to 0 hours and
        // gives "0小时前"; lower values give the date.
        String time = null;
        if (diff / 1000 < 10 && diff / 1000 >= 0) {
            time = "刚刚";
        } else if (diff / 1000 < 60 && diff / 1000 > 0) {
            // Only 10–59 seconds reach this branch, so the modulo leaves diff/1000 unchanged.
            int se = (int) (diff % 60000 / 1000);
            time = se + "秒前";
        } else if (diff / 60000 < 60 && diff / 60000 > 0) {
            int m = (int) (diff % 3600000 / 60000);
            time = m + "分钟前";
        } else if (diff / 3600000 < 24 && diff / 3600000 >= 0) {
            int h = (int) (diff / 3600000);
            time = h + "小时前";
        } else {
            // The shared formatter prints "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
            time = sd.format(new Date(Long.parseLong(createTime)));
        }
        return time;
    }
}
