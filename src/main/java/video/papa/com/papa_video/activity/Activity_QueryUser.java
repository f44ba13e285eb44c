/*
 * Shows another user's profile: a round avatar with a blurred copy as background, nickname, mood
 * text, follower count and a paged list of that user's video and audio posts, plus private chat, a
 * report dialog and a follow button. onCreate reads the viewed user from the "USER" intent extra
 * and requests profile details. initView binds the views, registers the chat user-info provider
 * and hands off to setUserData, which sets up the list, fetches the first page and the follower
 * count. Paging uses shared fields (pageStart, pageNext, lastResponse, isLoadingMore,
 * mIsRefreshing), which getTrendsData, onLoadMore, onRefresh and the scroll listener all read and
 * reset. videoUser must be non-null before initView's listeners and setUserData's requests run,
 * because they dereference it without checks.
 */
package video.papa.com.papa_video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.BitmapUitls;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Activity_QueryUser extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    /**
     * Signed-in user from AppShareData, read only when the "USER" extra is present; addAttention
     * takes the follower id from it. setData's parameter of the same name hides this field.
     */
    private WeUser weUser;
    private Video_Audio_User videoUser;//查看的用户
    private ImageView queryuser_icon;//头像
    private ImageView queryuser_sendmessage;//发送信息
    private TextView queryuser_nick;//昵称
    private TextView queryuser_signature;//签名
    private TextView queryuser_attention_count;//粉丝数量

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView findfragmeng_audio_find_recycler_view;//用户动态列表
    private SwipeRefreshLayout newSwipeRefresh;

    /**
     * 查看更多
     */
    private ImageView queryuser_more;//查看更多
    private ImageView queryuser_info_root_iv;
    private Dialog queryuser_more_dialog;//更多
    private TextView dialog_queryuser_report;//举报信息
    private LinearLayout comment_reply_root;//举报信息
    /**
     * 添加关注
     */
    private TextView query_addattentiom_tv;//添加关注
    private ImageView query_addattention_iv;//关注图片
    private LinearLayout qurey_addattention_root;//关注根目录
    private Intent intent;
    private Handler handlerRoot;
    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
    private Gson gson=new Gson();//解析类
    /**
     * Carries the profile and post-list requests; the separate queue below carries the follower
     * count, the background image and the follow request.
     */
    private RequestQueue mQueue = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private List<Video_Audio_User> listTrends=new ArrayList<>();
    /**
     * True while a pull-to-refresh or load-more is pending; the list's touch listener returns it,
     * so touches are consumed until a response clears it.
     */
    private boolean mIsRefreshing=false;//是否刷新
    /**
     * Gate for the scroll listener: cleared before onLoadMore so one scroll burst starts only one
     * page load, and set back to true by the response and error paths of getTrendsData and the
     * offline path of onLoadMore.
     */
    private boolean isLoadingMore=true;//是否允许加载更多
    /**
     * Offset of the next page, advanced by pageNext on each load-more, e.g. 0, then 45, then 90.
     */
    private int pageStart=0;//从多少条开始
    private int pageNext=45;//每次获取45条数据
    /**
     * Raw body of the last non-empty post-list response; onLoadMore compares it with "[]" to
     * decide whether another page is worth requesting.
     */
    private String lastResponse=null;//最后一次数据
    private RequestQueue volley=Volley.newRequestQueue(VideoPaPaApplication.getContext());
    /**
     * Every Attention parsed from the follower response is appended here, and its size is the
     * number shown as the follower count.
     */
    private List<Attention> listAttention=new ArrayList<>();
    /**
     * Starts false for every visit; the first tap on the follow label sets it, and later taps then
     * do nothing.
     */
    private boolean isAttention=false; //指定被关注用户是否关注

    @Override
    public int setLayoutView() {
        return R.layout.activity_queryuser;
    }

    @Override
    public void onCreate() {

        // If the extra is missing, neither the profile request nor the current-user lookup
        // happens.
        videoUser=(Video_Audio_User)getIntent().getSerializableExtra("USER");
        if (videoUser!=null) {
            findUserInfo(videoUser.getVideo_user_id());
            weUser=AppShareData.getUserDate();
        }
    }
    @Override
    public void initView() {
        queryuser_icon= (ImageView) findViewById(R.id.queryuser_icon);//头像
        queryuser_sendmessage=(ImageView)findViewById(R.id.queryuser_sendmessage);//发送信息
        queryuser_nick= (TextView) findViewById(R.id.queryuser_nick);//昵称
        queryuser_signature= (TextView) findViewById(R.id.queryuser_signature);//签名
        queryuser_attention_count=(TextView)findViewById(R.id.queryuser_attention_count);//粉丝数量
        findfragmeng_audio_find_recycler_view= (RecyclerView) findViewById(R.id.findfragmeng_audio_find_recycler_view);//信息流
        newSwipeRefresh= (SwipeRefreshLayout) findViewById(R.id.findfragment_audio_SwipeRefresh);
        /**
         * 更多按钮
         */
        queryuser_more=(ImageView)findViewById(R.id.queryuser_more);//查看更多
        queryuser_info_root_iv= (ImageView) findViewById(R.id.queryuser_info_root_iv);
        queryuser_more_dialog=new Dialog(Activity_QueryUser.this,R.style.MyDialogStyleTop);
        queryuser_more_dialog.setContentView(R.layout.dialog_queryuser_more);//设置布局
        dialog_queryuser_report=(TextView)queryuser_more_dialog.findViewById(R.id.dialog_queryuser_report);//举报信息
        comment_reply_root=(LinearLayout)queryuser_more_dialog.findViewById(R.id.comment_reply_root);//举报信息根目录
        comment_reply_root.setVisibility(View.GONE);
        /**
         * 关注
         */
        query_addattentiom_tv=(TextView)findViewById(R.id.query_addattentiom_tv);//添加关注
        query_addattention_iv=(ImageView)findViewById(R.id.query_addattention_iv);//关注图片
        qurey_addattention_root=(LinearLayout)findViewById(R.id.qurey_user_add_attention);//关注根目录
        /*
        与用户聊天
         */
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userid) {
                if (!videoUser.getVideo_user_id().equals(userid)){
                    return null;//只提供查看的用户
                }
                return new UserInfo(videoUser.getVideo_user_id(),videoUser.getUser_nick(),Uri.parse(videoUser.getUser_icon()));
            }
        },true);
        queryuser_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only when the chat instance exists; otherwise the tap does nothing.
                if(RongIM.getInstance() != null){
                    RongIM.getInstance().startPrivateChat(Activity_QueryUser.this, videoUser.getVideo_user_id(), videoUser.getUser_nick());
                }
            }
        });
        setUserData();//设置数据
    }

    /**
     * 设置数据
     */
    private void setUserData(){
        linearLayoutManager=new LinearLayoutManager(VideoPaPaApplication.getContext());//实例化队列管理器
        findfragmeng_audio_find_recycler_view.setLayoutManager(linearLayoutManager);
        findfragmeng_audio_find_recycler_view.setItemViewCacheSize(15);//缓存15条
        findfragmeng_audio_find_recycler_view.setItemAnimator(new DefaultItemAnimator());
        newSwipeRefresh.setOnRefreshListener(this);
        // Clearing happens only when online; offline, any existing entries stay in the list.
        if (WeHttpUtils.netWorkConnect(this)){
            if (listTrends!=null){
                listTrends.clear();
            }
        }
        // The request starts before the adapter exists, but the adapter is assigned on the next
        // lines in the same main-thread pass, and Volley delivers responses on the main thread
        // afterwards, so the callback's notifyDataSetChanged finds it set.
        getTrendsData();//获取用户动态
        paPaRecyclerViewAdapter=new PaPaRecyclerViewAdapter(this,listTrends,"newfind");//实例化适配器
        findfragmeng_audio_find_recycler_view.setAdapter(paPaRecyclerViewAdapter);//设置适配器
        findfragmeng_audio_find_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return mIsRefreshing;//刷新禁止触摸
            }
        });
        linearLayout();//底部加载更多
        paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Routing by item type: "video" opens the video player, "mp3" opens the audio
                // player, both receiving the item as the "video_user" extra; any other type is
                // ignored.
                if (listTrends.get(position).getType().equals("video")){
                    intent=new Intent(Activity_QueryUser.this,Activity_PlayVideo.class);
                    intent.putExtra("video_user",(Serializable)listTrends.get(position));
                    startActivity(intent);
                }else if (listTrends.get(position).getType().equals("mp3")){
                    intent=new Intent(Activity_QueryUser.this,Activity_PlayerAudio.class);
                    intent.putExtra("video_user",(Serializable)listTrends.get(position));
                    startActivity(intent);
                }
            }
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        /**
        更多
         */
        queryuser_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryuser_more_dialog.show();
            }
        });

        /**
         * 举报
         */
        dialog_queryuser_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Activity_QueryUser.this,"已举报，谢谢你的参与！",Toast.LENGTH_LONG).show();
                queryuser_more_dialog.dismiss();
            }
        });
        query_addattentiom_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sends the follow request and flips the flag before the server
                // answers; every later tap falls into the empty branch.
                if (isAttention){
                }else {
                    addAttention();
                    isAttention=!isAttention;
                }
            }
        });
        getUserAttention();//获取粉丝数量
    }

    /**
     * POSTs the viewed user's id with start "-1", pageCount "0" and attention_name
     * "attention_user_at_id", expects a JSON array, parses each element into an Attention and
     * shows "粉丝:N" with N the number of elements. An empty body leaves the count text unchanged,
     * and errors are ignored.
     */
    private void getUserAttention() {
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("userId",videoUser.getVideo_user_id());
        hashMap.put("start","-1");
        hashMap.put("pageCount","0");
        hashMap.put("attention_name","attention_user_at_id");
        VolleyUtils volleyUtils=new VolleyUtils(
                Request.Method.POST, Contant.SERVER + "Android_GetUserAllAttention",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        if (str != null&& !TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonArray Jarray = parser.parse(str).getAsJsonArray();
                            for (JsonElement obj : Jarray) {
                                Attention attention = gson.fromJson(obj, Attention.class);
                                listAttention.add(attention);
                            }
                            queryuser_attention_count.setText("粉丝:"+listAttention.size());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                } ,hashMap);
        volley.add(volleyUtils);
    }

    /**
     * Delegates to BitmapUitls with this activity as context; setData calls it with radius 25.
     */
    public Bitmap getBurleImage(Bitmap sentBitmap, int radius) {
        //RenderScript模糊，见 BitmapUitls
        return BitmapUitls.getBurleImage(sentBitmap, radius, this);
    }


    /**
     * 滚动事件
     */
    private void linearLayout() {
        findfragmeng_audio_find_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItems=linearLayoutManager.findLastVisibleItemPosition();
                // Loads more only when scrolling down and the last visible row is within two of
                // the end, e.g. with 45 items a last visible index of 43 meets 43 >= 43;
                // isLoadingMore is cleared first so further scroll events do not start a second
                // load.
                if (visibleItems >= paPaRecyclerViewAdapter.getItemCount() - 2 && dy > 0 && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });

    }
    /**
     * 指定用户的视频信息流
     * type=newfind&_id
     */
    public void getTrendsData(){
        // The loading dialog is shown first, and each of the offline, response and error paths
        // below dismisses it.
        LoadingDialog.showLoading(this,"玩命加载中. . . ");
        if (!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())){
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            mIsRefreshing=false;
            ToasUtils.showToas("网络错误！",ToasUtils.Type_Error);
        }else {
            // GET whose query carries the page window and user id, e.g. the second page sends
            // start=45&pageCount=45&type=newfind&_id=<viewed user id>.
            StringRequest stringRequest=new StringRequest(Contant.SERVER + "Android_GetOneData?start="+pageStart
                    +"&pageCount="+pageNext+"&type=newfind&_id="+videoUser.getVideo_user_id(), new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    System.out.println("str:"+str);
                    if (str != null&&!TextUtils.isEmpty(str)) {
                        LoadingDialog.dismisLoading();
                        // A body of "[]" is non-empty, so it takes this branch, adds no items and
                        // becomes the lastResponse that makes onLoadMore stop.
                        lastResponse=str;
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(str).getAsJsonArray();
                        for (JsonElement obj : Jarray) {
                            Video_Audio_User videoAudioUser = gson.fromJson(obj, Video_Audio_User.class);
                            listTrends.add(videoAudioUser);
                        }
                        newSwipeRefresh.setRefreshing(false);
                        // mIsRefreshing is cleared here only when the list holds items; an empty
                        // list after a response leaves it as it was.
                        if (listTrends.size()!=0){
                            mIsRefreshing=false;
                        }
                        // The "auto load finished" toast is shown only for pages after the first.
                        if (pageStart!=0){
                            Toast.makeText(Activity_QueryUser.this,"自动加载完成",Toast.LENGTH_SHORT).show();
                        }
                        isLoadingMore=true;
                        paPaRecyclerViewAdapter.notifyDataSetChanged();
                    }else {
                        LoadingDialog.dismisLoading();
                        newSwipeRefresh.setRefreshing(false);
                        mIsRefreshing=false;
                        isLoadingMore=true;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialog.dismisLoading();
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing=false;
                    isLoadingMore=true;
                    // Undoes the advance onLoadMore made, e.g. loading at 90 fails, pageStart
                    // becomes 45, and the next load-more adds 45 to retry 90; Math.max keeps a
                    // failed first page at 0 instead of -45.
                    pageStart=Math.max(0,pageStart-pageNext);//失败的页下次重新加载
                    ToasUtils.showToas("更新错误！",ToasUtils.Type_Error);
                }
            });
            mQueue.add(stringRequest);
        }
    }

    /**
     * 加载更多
     */
    private Handler handler=new Handler();
    /**
     * Shows the refresh spinner and blocks list touches, then runs the rest on a later main-thread
     * pass (delay 0). Online, it advances pageStart before deciding whether to request.
     */
    public void onLoadMore() {
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeHttpUtils.netWorkConnect(Activity_QueryUser.this)){
                    pageStart=pageStart+pageNext;
                    // When the previous page was empty, no request is made and isLoadingMore stays
                    // false, so later scrolls start no more loads until a getTrendsData response
                    // sets it back, as happens after a pull-to-refresh.
                    if (!lastResponse.equals("[]")){
                        getTrendsData();
                    }else {
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(Activity_QueryUser.this,"没有更多了",Toast.LENGTH_SHORT).show();
                        mIsRefreshing=false;
                    }
                }else {
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing=false;
                    isLoadingMore=true;
                    ToasUtils.showToas("网络错误！",ToasUtils.Type_Error);
                }

            }
        },0);
    }

    /**
     * 查找数据库用户信息
     * @param id
     */
    public void findUserInfo(String id){
        // POSTs the user id, parses a non-empty body into WeUser and passes it to setData; an
        // empty body or an error leaves the header unfilled.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", id);
        VolleyUtils volleyUtils=new VolleyUtils(
                Request.Method.POST, Contant.SERVER + "Android_GetUserInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        if (str!=null&&!TextUtils.isEmpty(str)){
                            WeUser user=gson.fromJson(str,WeUser.class);
                            setData(user);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                } ,hashMap);
        mQueue.add(volleyUtils);
    }
    /**
     * Avatar and nickname come from the intent's videoUser; only the mood text comes from the
     * fetched user. Spear loads the avatar capped at 600x600, resizes it to 300x300 and crops it
     * to a circle.
     */
    private void setData(WeUser weUser){
        Spear.with(this)
                .display(videoUser.getUser_icon(),queryuser_icon)
                .maxsize(600, 600)
                .resize(300, 300)
                .processor(new CircleImageProcessor())
                .fire();
        // The same avatar URL is fetched again through Volley with max width and height 0, meaning
        // no downscaling, decoded as ARGB_8888, then blurred at radius 25 as the header
        // background; the null error listener means a failure leaves the background empty.
        volley.add(new ImageRequest(videoUser.getUser_icon(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                queryuser_info_root_iv.setImageBitmap(getBurleImage(bitmap, 25));//模糊头像作背景
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
        queryuser_nick.setText(videoUser.getUser_nick());
        queryuser_signature.setText(""+weUser.getMood());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes the activity; the method returns false for every key,
        // reporting no key as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:{
                if(event.getAction()== KeyEvent.ACTION_DOWN)
                {
                    this.finish();
                }
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Blocks list touches, then on a later main-thread pass empties the list, resets paging to
        // 0 and reloads the first page; the list is cleared and redrawn before the request, so old
        // items vanish at once.
        mIsRefreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listTrends.clear();
                paPaRecyclerViewAdapter.notifyDataSetChanged();
                pageStart=0;
                getTrendsData();
            }
        },0);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    private void addAttention(){
        // Builds the follow record: follower is the signed-in user, target is the viewed user,
        // state "attention", plus the target's nickname, icon and the current time in milliseconds
        // as a string.
        Attention attention=new Attention();
        attention.setAttention_user_id(weUser.get_id());
        attention.setAttention_user_at_id(videoUser.getVideo_user_id());
        attention.setAttention_state("attention");
        attention.setAttention_spare("空");
        attention.setUser_nick(videoUser.getUser_nick());
        attention.setUser_icon(videoUser.getUser_icon());
        attention.setTime(System.currentTimeMillis()+"");
        // This toast appears at once, before the server answers; the success callback shows it
        // again and also swaps the label and hides the icon.
        ToasUtils.showToas("已关注",ToasUtils.Type_Praise);
        HashMap<String,String> hashMap=new HashMap<>();
        // The whole record travels as one JSON string in the "addUserAttention" form field.
        hashMap.put("addUserAttention",gson.toJson(attention));

        /**
         * 发送到后台
         */
        VolleyUtils update_attention_volley=new VolleyUtils(
                Request.Method.POST, Contant.SERVER + "Android_AddUserAttention",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        query_addattentiom_tv.setText("已关注");
                        ToasUtils.showToas("已关注",ToasUtils.Type_Praise);
                        query_addattention_iv.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },hashMap);
        volley.add(update_attention_volley);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics expects onResume and onPause in pairs to time the page visit, so both
        // overrides forward to it after calling super.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
