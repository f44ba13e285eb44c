/*
 * Runs the play screen for one video: it plays the clip, overlays comments as scrolling danmaku,
 * and lets the viewer comment, reply, like, collect, share, follow the uploader and send a gold
 * reward. The video record and a works flag come from the launching intent, and the current user
 * comes from AppShareData. initView builds the player and then loads the follow state, comments
 * and likes from the server through Volley POSTs carrying Gson-encoded JSON. Responses land on the
 * main thread and update the lists that back the adapters (list, hotList, likeList), followed by
 * notifyDataSetChanged. Paging state (start, pageCount), the reply prefix and the like toggle
 * (isPriase, like_priase) are shared between the click handlers and these callbacks.
 */
package video.papa.com.papa_video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.opendanmaku.DanmakuItem;
import com.opendanmaku.DanmakuView;
import com.opendanmaku.IDanmakuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.Interface.InfoLoading;
import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.Comment_Reply_Adapter;
import video.papa.com.papa_video.adapter.LikeVideoAudio_GalleryAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.model.Collect;
import video.papa.com.papa_video.model.Comment_Reply;
import video.papa.com.papa_video.model.Like_Video_Audio;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MediaPlayer_Audio;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.AudioUtils;
import video.papa.com.papa_video.utils.SharedUtils;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.AbListView;
import video.papa.com.papa_video.view.Dialog_Reward;
import video.papa.com.papa_video.view.PaPaVideoPlayer;
import video.papa.com.papa_video.view.PlayVideoAudioScrollView_Bottom;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * 播放视频界面
 *
 **/
public class Activity_PlayVideo extends BaseActivity implements View.OnClickListener, Dialog_Reward.Dialog_Reward_SelectInput_Gold {
    //播放器
    private PaPaVideoPlayer papa_videoplay;
    //loding进度条
    private ProgressBar play_loding;
    //用户信息区域
    private LinearLayout play_user_info;
    //头像
    private ImageView play_user_icon;
    // 加载遍布
    private TextView play_loding_tv;
    //收藏
    private ImageView play_collent_tv;
    //点赞
    private TextView play_like_tv;
    //分享
    private ImageView play_shap_tv;
    //播放控件区域
    private RelativeLayout play_root;
    //点赞列表
    private Gallery play_like_gallery;
    //点赞列表父布局
    private LinearLayout play_like_root;
    //关注按钮
    private LinearLayout add_user_attention;
    //发送评论
    private EditText play_comment_edittext;
    //发送评论
    private ImageView play_send_comment;
    //播放按钮
    private ImageView play_play;
    //标题
    private TextView play_title;
    //用户昵称
    private TextView play_user_nick;
    //新评论控件
    private LinearLayout playvideo_new_comment;
    //热评控件
    private LinearLayout playvideo_new_hot_comment;
    //评论列表
    private AbListView comment_audio_ListView;
    //热评论列表
    private AbListView play_comment_hot_listView;
    //点赞按钮
    private ImageView play_like_iv;
    //评论列表父布局
    private LinearLayout comment_root;
    //回复底部弹窗
    private Dialog comment_reply_dialog;
    //回复底部弹窗 举报
    private TextView dialog_queryuser_report;
    //回复底部弹窗 回复
    private TextView dialog_comment_reply;
    //播放完成
    private LinearLayout playvideo_playfinsh;
    //单曲循环
    private ImageView playvideo_rest_play;

    //评论listview的Footer
    private TextView comment_listview_footerTextview;
    //分享工具
    private ImageView playvideo_share_tool;
    //弹幕控件
    private DanmakuView papa_videoplay_danmakuView;
    //封面
    private ImageView playvideo_image;
    //打赏
    private ImageView play_video_audio_reward;
    //打赏弹窗
    private Dialog_Reward dialog_reward;
    //弹幕开关
    private ToggleButton playvideo_message_toogglenbutton;
    /**
     * Current user, read in onCreate and set to null in onDestroy; the comment, like, collect,
     * reward and follow-click paths read get_id() from it directly, so those actions need a
     * logged-in user.
     */
    private WeUser weUser;
    /**
     * Video record taken from the "video_user" extra; it supplies the id, path, image, title and
     * uploader id used by the player and by every request below.
     */
    private Video_Audio_User vau;
    /**
     * Created with the application context when the activity is instantiated; every server call in
     * this class is queued here.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private Gson gson = new Gson();
    /**
     * All loaded comments in display order: server pages are appended at the tail and the user's
     * own new comment is inserted at index 0. The main comment adapter wraps this same list, and
     * reply positions index into it.
     */
    private List<Comment_Reply> list = new ArrayList<>();
    private boolean mIsRefreshing = false;// 是否刷新的标记
    private boolean isLoadingMore = true;// 是否加载跟多
    private int pageStart = 0;
    private int pageNext = 45;
    private String str1 = null;
    /**
     * Offset of the next comment page; each scroll-to-bottom adds pageCount to it, so successive
     * requests ask for 0, 10, 20 and so on.
     */
    private int start = 0;
    private int pageCount = 10;
    /**
     * Loaded comments with at least 5 praises, re-sorted by praise in descending order after each
     * insert; the hot comment adapter wraps this list.
     */
    private List<Comment_Reply> hotList = new ArrayList<>();
    private boolean mIsScrollToUp = false;
    /**
     * Likes shown in the gallery; addLike puts the user's own like at index 0 and deleteLike
     * removes index 0.
     */
    private List<Like_Video_Audio> likeList = new ArrayList<>();
    /**
     * Decides whether the next tap on the like icon adds or removes a like. It starts false on
     * every open, whatever the server holds.
     */
    private boolean isPriase = false;
    private String user_works = null;
    //评论适配器
    private Comment_Reply_Adapter comment_reply_adapter, hotComment_ReplyAdapter;
    //点赞列表适配器
    private LikeVideoAudio_GalleryAdapter likeVideoAudio_galleryAdapter;
    /**
     * Hint text of the comment being replied to. Null or empty means the next send is a plain
     * comment; it is set by the reply dialog and cleared after each send.
     */
    private String reply;
    /**
     * Created during instantiation on the main thread, so posted runnables run on the UI thread;
     * it is used to delay the like request.
     */
    private Handler hand = new Handler();
    /**
     * Like record built by the last addLike. deleteLike sends it to the server, and while it is
     * still null an unlike only changes the local UI.
     */
    private Like_Video_Audio like_priase;
    //滑动
    private PlayVideoAudioScrollView_Bottom play_scrollview;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Initializes the share SDK with this activity and returns the layout resource for the screen.
     */
    @Override
    public int setLayoutView() {
        //分享
        ShareSDK.initSDK(this);
        return R.layout.activity_playvideo;
    }

    /**
     * Reads the user, the video and the works flag that initView depends on, then starts
     * MediaPlayer_Audio with control value -1 under the AudioUtils.Control key.
     */
    @Override
    public void onCreate() {
        weUser = AppShareData.getUserDate();
        vau = (Video_Audio_User) getIntent().getSerializableExtra("video_user");
        // Any non-null value hides the follow, comment and reward controls in initView and keeps
        // initAttention from showing the follow button.
        user_works = getIntent().getStringExtra("user_works");
        //向声音服务发送控制指令 -1
        Intent intent = new Intent(this, MediaPlayer_Audio.class);
        intent.putExtra(AudioUtils.Control, -1);
        startService(intent);
    }

    @Override
    public void initView() {
        // Every view reference must be resolved before initVideo and initData at the end of this
        // method, because those calls attach listeners and adapters to these views.
        play_user_info = (LinearLayout) findViewById(R.id.play_user_info);
        play_user_icon = (ImageView) findViewById(R.id.play_user_icon);
        playvideo_image = (ImageView) findViewById(R.id.playvideo_image);
        play_user_nick = (TextView) findViewById(R.id.play_user_nick);
        add_user_attention = (LinearLayout) findViewById(R.id.add_user_attention);
        play_loding_tv = (TextView) findViewById(R.id.play_loding_tv);
        play_collent_tv = (ImageView) findViewById(R.id.play_collent_tv);
        play_like_tv = (TextView) findViewById(R.id.play_like_tv);
        play_shap_tv = (ImageView) findViewById(R.id.play_shap_tv);
        play_root = (RelativeLayout) findViewById(R.id.play_root);
        papa_videoplay = (PaPaVideoPlayer) findViewById(R.id.papa_videoplay);
        play_loding = (ProgressBar) findViewById(R.id.play_loding);
        play_comment_edittext = (EditText) findViewById(R.id.play_comment_edittext);
        play_send_comment = (ImageView) findViewById(R.id.play_send_comment);
        play_play = (ImageView) findViewById(R.id.play_play);
        play_title = (TextView) findViewById(R.id.play_title);
        //评论
        playvideo_new_comment = (LinearLayout) findViewById(R.id.playvideo_new_comment);
        comment_audio_ListView = (AbListView) findViewById(R.id.comment_audio_find_recycler_view);
        //热评论
        playvideo_new_hot_comment = (LinearLayout) findViewById(R.id.playvideo_new_hot_comment);
        play_comment_hot_listView = (AbListView) findViewById(R.id.play_comment_hot_listView);
        //点赞列表
        play_like_gallery = (Gallery) findViewById(R.id.play_like_gallery);
        //评论回复底部弹窗
        comment_reply_dialog = new Dialog(this, R.style.MyDialogStyleTop);
        comment_reply_dialog.setContentView(R.layout.dialog_queryuser_more);
        dialog_queryuser_report = (TextView) comment_reply_dialog.findViewById(R.id.dialog_queryuser_report);
        dialog_comment_reply = (TextView) comment_reply_dialog.findViewById(R.id.dialog_comment_reply);
        play_like_root = (LinearLayout) findViewById(R.id.play_like_root);
        play_like_iv = (ImageView) findViewById(R.id.play_like_iv);
        comment_root = (LinearLayout) findViewById(R.id.comment_root);
        findViewById(R.id.morelike).setOnClickListener(this);
        play_scrollview = (PlayVideoAudioScrollView_Bottom) findViewById(R.id.play_scrollview);
        //视频播放完成
        playvideo_playfinsh = (LinearLayout) findViewById(R.id.playvideo_playfinsh);
        // Footer view inflated without a parent; initComment later attaches it under the comment
        // list to show the paging status text.
        comment_listview_footerTextview = (TextView) View.inflate(this, R.layout.comment_listview_footerview, null);
        //分享
        playvideo_share_tool = (ImageView) findViewById(R.id.playvideo_share_tool);
        playvideo_rest_play = (ImageView) findViewById(R.id.playvideo_rest_play);
        //弹幕控件
        papa_videoplay_danmakuView = (DanmakuView) findViewById(R.id.papa_videoplay_danmakuView);
        //打赏
        play_video_audio_reward = (ImageView) findViewById(R.id.play_video_audio_reward);
        //弹幕开关
        playvideo_message_toogglenbutton = (ToggleButton) findViewById(R.id.playvideo_message_toogglenbutton);
        // In works mode the follow button stays invisible but keeps its space, while the comment
        // area and the reward button are removed from the layout.
        if (user_works != null) {
            add_user_attention.setVisibility(View.INVISIBLE);
            comment_root.setVisibility(View.GONE);
            play_video_audio_reward.setVisibility(View.GONE);
        }
        play_user_icon.setOnClickListener(this);
        // The player is configured first; initData then fills user info and starts the network
        // loads, which needs the views resolved above.
        initVideo();
        initData();
        //打赏
        dialog_reward = new Dialog_Reward(this, R.style.MyDialogStyleTop);
        setOnReward();
    }

    /**
     * 打赏
     */
    private void setOnReward() {
        // Tapping the reward icon only opens the dialog; the request is sent later from selectGold
        // once an amount has been picked.
        play_video_audio_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_reward.show();
            }
        });
        // Routes the chosen gold amount back to selectGold in this activity.
        dialog_reward.setDialog_Reward_SelectInput_GoldListen(this);
    }

    /**
     * When no video record arrived, the screen keeps its empty layout: no like, share or collect
     * listeners are attached and no comments, likes or follow state are loaded.
     */
    private void initData() {
        if (vau != null) {
            // The avatar URL is used as given, capped at 600x600 on decode, resized to 300x300 and
            // cropped to a circle.
            Spear.with(this).display(vau.getUser_icon(), play_user_icon)
                    .maxsize(600, 600)
                    .resize(300, 300)
                    .processor(new CircleImageProcessor())
                    .fire();
            // The cover image path is relative, so the server base is prefixed, unlike the avatar
            // URL.
            Spear.with(this).display(Contant.SERVER + vau.getImage(), playvideo_image).fire();
            //用户昵称
            play_user_nick.setText(vau.getUser_nick());
            play_title.setText("" + vau.getTitle());
            // This text is the counter base that addLike and deleteLike parse with
            // Integer.parseInt and rewrite, so it has to stay a plain integer.
            play_like_tv.setText("" + vau.getLike());
            //点赞
            play_like_iv.setOnClickListener(this);
            //分享
            play_shap_tv.setOnClickListener(this);
            //收藏
            play_collent_tv.setOnClickListener(this);
            //请求数据 评论,点赞
            initComment();
            //加载关注数据
            initAttention();
        }
    }

    /**
     * 加载关注数据
     */
    private void initAttention() {
        // The follow query is sent only for a logged-in user; the follow click listener below is
        // attached in every case.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        final Attention attention = new Attention();
        if (weUser != null) {
            attention.setAttention_user_id(weUser.get_id());
            attention.setAttention_user_at_id(vau.getVideo_user_id());
            hashMap.put("attention", gson.toJson(attention));
            // Posts the viewer and the uploader as one JSON Attention record; the response is
            // expected to be a JSON array of matching follow records.
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_QueryUserAttention", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // An empty array means no follow relation, so the follow button is shown
                    // unless the screen is in works mode.
                    if (s.equals("[]") && user_works == null) {
                        add_user_attention.setVisibility(View.VISIBLE);
                    } else if (s == null || s.equals("")) {
                        return;
                    } else {
                        // Scans the returned records for one whose target is this uploader. For
                        // example, records targeting A and B with uploader B set followed to true,
                        // so the button keeps its layout visibility.
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(s).getAsJsonArray();
                        boolean followed = false;
                        for (JsonElement obj : Jarray) {
                            Attention attention = gson.fromJson(obj, Attention.class);
                            if (attention.getAttention_user_at_id().equals(vau.getVideo_user_id())) {
                                followed = true;
                            }
                        }
                        if (!followed && user_works == null) {
                            add_user_attention.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Query failures surface the Volley error message as an error toast.
                    ToasUtils.showToas(volleyError.getMessage(),
                            ToasUtils.Type_Error);
                }
            }, hashMap));
        }
        add_user_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a full follow record with state "attention" and a millisecond timestamp
                // string; on success the button is hidden, and failures are silent.
                Attention attention = new Attention();
                attention.setAttention_user_id(weUser.get_id());
                attention.setAttention_user_at_id(vau.getVideo_user_id());
                attention.setAttention_state("attention");
                attention.setAttention_spare("空");
                attention.setUser_nick(vau.getUser_nick());
                attention.setUser_icon(vau.getUser_icon());
                attention.setTime(System.currentTimeMillis() + "");
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("addUserAttention", gson.toJson(attention));
                volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddUserAttention", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ToasUtils.showToas("已关注", ToasUtils.Type_Praise);
                        add_user_attention.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, hashMap));
            }
        });
    }

    /**
     * 初始化评论
     */
    private void initComment() {
        //有网络时清空评论list集合
        if (WeHttpUtils.netWorkConnect(this)) {
            // The existing comments are cleared only when a network is available, so an offline
            // reopen keeps whatever the list already holds.
            if (list != null) {
                list.clear();
            }
        }
        //热评置顶
        hotComment_ReplyAdapter = new Comment_Reply_Adapter(this, hotList);
        play_comment_hot_listView.setAdapter(hotComment_ReplyAdapter);
        comment_reply_adapter = new Comment_Reply_Adapter(this, list);
        comment_audio_ListView.setAdapter(comment_reply_adapter);
        //弹幕开关
        playvideo_message_toogglenbutton.setSelected(true);
        playvideo_message_toogglenbutton.setChecked(true);
        playvideo_message_toogglenbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //开启时显示弹幕，关闭时隐藏
                if (isChecked) {
                    playvideo_message_toogglenbutton.setSelected(true);
                    papa_videoplay_danmakuView.show();
                } else {
                    papa_videoplay_danmakuView.hide();
                    playvideo_message_toogglenbutton.setSelected(false);
                }
            }
        });
        //点赞列表
        likeVideoAudio_galleryAdapter = new LikeVideoAudio_GalleryAdapter(this, likeList);
        play_like_gallery.setAdapter(likeVideoAudio_galleryAdapter);
        //评论列表监听
        comment_audio_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                comment_reply_dialog.show();
                dialog_comment_reply.setTag(position);
            }
        });
        dialog_comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment_reply_dialog.dismiss();
                // The position indexes list directly. The footer is added as non-selectable and
                // the list has no header, so clickable positions fall inside the list.
                int pos = (Integer) v.getTag();
                Comment_Reply cr = list.get(pos);
                // For a comment by A saying "hi", this builds "回复:A: hi". It becomes the input
                // hint and is kept in reply for the next send.
                reply = "回复:" + cr.getUser_nick() + ": " + cr.getComment_reply_text();
                play_comment_edittext.setHint(reply);
                //弹起软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //输入法管理器
                //切换键盘
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                play_comment_edittext.setFocusable(true);
                play_comment_edittext.setFocusableInTouchMode(true);
                play_comment_edittext.requestFocus();
            }
        });
        //发送评论监听，加载评论数据
        addComment();
        // The first comment page loads immediately, and the like list follows one second later
        // through the main-thread handler.
        getCommentData();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                //加载点赞信息
                getLikeVideoAudio();
            }
        }, 1000);
        //加载更多在底部
        comment_audio_ListView.addFooterView(comment_listview_footerTextview, null, false);
        //滑动到底监听加载评论
        play_scrollview.setOnScrollToBottomLintener(new PlayVideoAudioScrollView_Bottom.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Each bottom event advances the offset before fetching, so the request carries
                // the next page; the footer shows a loading text until the response replaces it.
                if (isBottom) {
                    start += pageCount;
                    comment_listview_footerTextview.setText("正在加载...");
                    getCommentData();
                }
            }
        });
    }


    /**
     * 初始化弹幕List
     *
     * @param listCR
     * @return
     */
    private List<IDanmakuItem> initIDanmakuList(List<Comment_Reply> listCR) {
        // Turns each comment into a danmaku line "nick:text" sized to the danmaku view's current
        // width; an empty input gives an empty list.
        List<IDanmakuItem> listIDanmaku = new ArrayList<>();
        for (int i = 0; i < listCR.size(); i++) {
            IDanmakuItem item = new DanmakuItem(this, listCR.get(i).getUser_nick() + ":" + listCR.get(i).getComment_reply_text(), papa_videoplay_danmakuView.getWidth());
            listIDanmaku.add(item);
        }
        return listIDanmaku;
    }

    /**
     * 获取点赞信息
     */
    private void getLikeVideoAudio() {
        // Asks only for the first 10 likes (start 0, pageCount 10) and appends them to likeList;
        // the like row is shown once the list is non-empty.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        Like_Video_Audio getLike = new Like_Video_Audio();
        getLike.setLike_video_audio_id(vau.get_id());
        hashMap.put("getVideo_Audio_Like", gson.toJson(getLike));
        hashMap.put("start", 0 + "");
        hashMap.put("pageCount", 10 + "");
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetLikeInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                // A null or empty body is ignored; otherwise the body is parsed as a JSON array of
                // like records.
                if (str == null || str.equals("")) {
                    return;
                } else {
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(str).getAsJsonArray();
                    for (JsonElement obj : Jarray) {
                        Like_Video_Audio likes = gson.fromJson(obj, Like_Video_Audio.class);
                        likeList.add(likes);
                    }
                    if (likeList.size() != 0) {
                        play_like_root.setVisibility(View.VISIBLE);
                    }
                    likeVideoAudio_galleryAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }

    /**
     * 发送评论
     */
    private void addComment() {
        // The send button handles both plain comments and replies, depending on whether reply
        // holds text.
        play_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment_text = play_comment_edittext.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text counts as empty and only shows
                // the error toast.
                if (!TextUtils.isEmpty(comment_text)) {
                    if (!TextUtils.isEmpty(reply)) {
                        //设置回复字体红色
                        comment_text = "<font color=\"red\">" + TextUtils.htmlEncode(reply) + "</font><br/>" + comment_text;
                    }
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //隐藏
                    //隐藏键盘
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // The comment is sent before the field, hint and reply are reset, so the next
                    // send starts as a plain comment.
                    sendComment_Reply(comment_text);//发送评论/回复
                    play_comment_edittext.setText("");
                    play_comment_edittext.setHint("亲，说点什么吧！");
                    reply = "";
                } else {
                    ToasUtils.showToas("内容不能为空!", ToasUtils.Type_Error);
                    return;
                }
            }
        });
    }

    /**
     * 发送评论/回复
     *
     * @param comment_text
     */
    private void sendComment_Reply(String comment_text) {
        // Builds the comment with 0 praise, so it never enters hotList, and with the current
        // user's icon, nick and a millisecond timestamp.
        final Comment_Reply cr = new Comment_Reply();
        cr.setComment_video_audio_id(vau.get_id());
        cr.setComment_user_id(weUser.get_id());
        cr.setComment_reply_text(comment_text);
        cr.setComment_praise(0);
        cr.setComment_spare("空");
        cr.setUser_icon(weUser.getIcon());
        cr.setUser_nick(weUser.getNick());
        cr.setTime(System.currentTimeMillis() + "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("add_comment_reply", gson.toJson(cr));
        // The comment is shown before the server answers: inserted at the head of list, the
        // section made visible, and a red danmaku added at the head of the overlay.
        list.add(0, cr);
        comment_reply_adapter.notifyDataSetChanged();
        playvideo_new_comment.setVisibility(View.VISIBLE);
        //添加穿梭弹幕出来
        IDanmakuItem item = new DanmakuItem(this, new SpannableString(comment_text), papa_videoplay_danmakuView.getWidth(), 0, R.color.red, 0, 1.0F);
        papa_videoplay_danmakuView.addItemToHead(item);
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_Add_Comment_Reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ToasUtils.showToas("评论成功", ToasUtils.Type_Praise);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the entry inserted above is removed and the list refreshed; the
                // danmaku item already added stays in the overlay.
                list.remove(cr);
                comment_reply_adapter.notifyDataSetChanged();
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, hashMap));
    }

    /**
     * 获取评论数据
     */
    private void getCommentData() {
        // Requests one page of comments for this video at the current start offset with pageCount
        // entries, using the JSON comment as the filter.
        Comment_Reply cr = new Comment_Reply();
        cr.setComment_video_audio_id(vau.get_id());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("get_comment", gson.toJson(cr));
        hashMap.put("start", start + "");
        hashMap.put("pageCount", pageCount + "");
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetVideo_AudioComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if (str == null || str.equals("")) {
                    return;
                }
                JsonParser parser = new JsonParser();
                JsonArray Jarray = parser.parse(str).getAsJsonArray();
                for (JsonElement obj : Jarray) {
                    Comment_Reply comment_reply = gson.fromJson(obj, Comment_Reply.class);
                    list.add(comment_reply);
                    // A comment with 5 or more praises goes into both lists; hotList is re-sorted
                    // after each insert, so it stays ordered as it grows.
                    if (comment_reply.getComment_praise() >= 5) {
                        hotList.add(comment_reply);
                        //热评按点赞数排序
                        Collections.sort(hotList, new Comparator<Comment_Reply>() {
                            @Override
                            public int compare(Comment_Reply lhs, Comment_Reply rhs) {
                                // Praise counts are compared as Integer values with rhs before
                                // lhs, which sorts in descending order: praises 5, 9 and 7 come
                                // out as 9, 7, 5.
                                Integer i1 = new Integer(rhs.getComment_praise() + "");//按数值比较
                                Integer i2 = new Integer(lhs.getComment_praise() + "");
                                return i1.compareTo(i2);//降序
                            }
                        });
                    }
                }
                // The footer is hidden only when no comments are loaded at all; otherwise the
                // new-comment section is shown.
                if (list.size() != 0) {
                    playvideo_new_comment.setVisibility(View.VISIBLE);
                } else {
                    comment_listview_footerTextview.setVisibility(View.GONE);
                }
                if (hotList.size() != 0) {
                    playvideo_new_hot_comment.setVisibility(View.VISIBLE);
                }
                // After every successful response the footer reads "没有更多了", whatever the size of
                // the returned page.
                comment_listview_footerTextview.setText("没有更多了");
                hotComment_ReplyAdapter.notifyDataSetChanged();
                comment_reply_adapter.notifyDataSetChanged();
                // The last Jarray.size() entries are exactly the ones appended in this callback.
                // For example, with 10 comments before and 10 returned, subList(10, 20) turns only
                // the new page into danmaku, shuffled so the overlay order differs from the list.
                List<IDanmakuItem> itemList = initIDanmakuList(list.subList(list.size() - Jarray.size(), list.size()));
                Collections.shuffle(itemList);
                papa_videoplay_danmakuView.addItem(itemList, true);
                papa_videoplay_danmakuView.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }


    /**
     * 初始化播放器
     */
    private void initVideo() {
        // The clip path is relative to the server base. The loading callback shows percent text
        // and hides both progress views once it reports 100 or more.
        papa_videoplay.setPath(Contant.SERVER + vau.getPath());
        papa_videoplay.setInfoLoading(new InfoLoading() {
            @Override
            public void loading(int to) {
                play_loding_tv.setText(to + "%");
                if (to >= 100) {
                    play_loding.setVisibility(View.INVISIBLE);
                    play_loding_tv.setVisibility(View.INVISIBLE);
                }
            }
        });
        videoPlayOperation();
    }

    /**
     * 播放器播放、暂停按钮业务
     */
    private void videoPlayOperation() {
        // Tapping the video surface pauses it and shows the play button; tapping that button
        // starts playback and hides the button again.
        papa_videoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                papa_videoplay.pause();
                play_play.setVisibility(View.VISIBLE);
            }
        });
        play_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                papa_videoplay.startPlay();
                play_play.setVisibility(View.GONE);
            }
        });
        // On completion the finish overlay appears; its replay button restarts through restPlay
        // and hides the overlay.
        papa_videoplay.setOnComplete(new PaPaVideoPlayer.OnComplete() {
            @Override
            public void playFinsh() {
                playvideo_playfinsh.setVisibility(View.VISIBLE);
            }
        });
        playvideo_rest_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                papa_videoplay.restPlay();
                playvideo_playfinsh.setVisibility(View.GONE);
            }
        });
        //分享
        playvideo_share_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedVideoAudio();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The user reference is dropped after the base class teardown.
        weUser = null;
        releaseMediaPlayer();
    }

    @Override
    protected void onPause() {
        // Analytics pause and resume calls are paired across onPause and onResume; the danmaku
        // overlay is hidden while the screen is not in front.
        super.onPause();
        MobclickAgent.onPause(this);
        papa_videoplay_danmakuView.hide();  //暂停弹幕
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On return the play button is hidden and the danmaku overlay shown again.
        play_play.setVisibility(View.GONE);
        papa_videoplay_danmakuView.show();  //显示弹幕
    }

    private void releaseMediaPlayer() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered with this activity as the listener: the avatar,
        // collect, like, share and the more-likes entry.
        switch (v.getId()) {
            case R.id.play_user_icon:
                gotoQuseryUser();
                break;
            case R.id.play_collent_tv:
                addCollect();
                break;
            case R.id.play_like_iv:
                // Like alternates with each tap: with isPriase false the first tap calls addLike
                // and sets it true, and the second calls deleteLike and sets it false.
                if (isPriase) {
                    deleteLike();
                    isPriase = false;
                } else {
                    addLike();
                    isPriase = !isPriase;
                }
                break;
            case R.id.play_shap_tv:
                sharedVideoAudio();
                break;
            case R.id.morelike:
                gotoMoreLikeActivity();
                break;
        }
    }

    public void gotoQuseryUser() {
        // Opens the uploader's profile, passing the whole video record under "USER".
        Intent intent = new Intent(this, Activity_QueryUser.class);
        intent.putExtra("USER", vau);
        startActivity(intent);
    }

    private void sharedVideoAudio() {
        // Sharing is delegated with the user, the request queue, this activity and the video.
        SharedUtils.showShare(weUser, volley, this, vau);
    }

    private void addCollect() {
        // Builds a collect record with the uploader's nick and icon and the viewer's id. No local
        // state is kept, so each tap sends a new request; failures are silent.
        Collect collect = new Collect();
        collect.setVideo_audio_id(vau.get_id());
        collect.setUser_id(weUser.get_id());
        collect.setUser_nick(vau.getUser_nick());
        collect.setUser_icon(vau.getUser_icon());
        collect.setTime(System.currentTimeMillis() + "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("addCollect", gson.toJson(collect));
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddUserCollect", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ToasUtils.showToas("已收藏", ToasUtils.Type_Finsh);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }

    private void gotoMoreLikeActivity() {
        // Opens the full liker list, passing the viewer id under "userid" and the video under
        // "vau".
        Intent intent = new Intent(this, Activity_MoreLikeVideoAudioUser.class);
        intent.putExtra("userid", weUser.get_id());// 用户id
        intent.putExtra("vau", vau);
        startActivity(intent);
    }

    /**
     * 取消点赞
     */
    private void deleteLike() {
        // Assumes the user's own like is at index 0, where addLike put it. The displayed count is
        // parsed and decremented before the server call.
        likeList.remove(0);
        likeVideoAudio_galleryAdapter.notifyDataSetChanged();
        play_like_tv.setText("" + (Integer.parseInt(play_like_tv.getText().toString()) - 1));
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The delete request is sent only when a like record exists from this session; the icon
        // switches back only after the server answers.
        if (like_priase != null) {
            hashMap.put("deleteVideo_Audio_Like", gson.toJson(like_priase));
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_DeleteLikeInfo", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ToasUtils.showToas("已取消", ToasUtils.Type_Connl_Praise);
                    play_like_iv.setImageResource(R.mipmap.priase);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }, hashMap));
        }
    }

    /**
     * 点赞
     */
    private void addLike() {
        // Builds a new like record each time and keeps it in like_priase for a later unlike. It is
        // shown at the head of the gallery and the count is incremented before the server replies.
        like_priase = new Like_Video_Audio();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        like_priase.setLike_video_audio_id(vau.get_id());
        like_priase.setLike_user_id(weUser.get_id());
        like_priase.setUser_icon(weUser.getIcon());
        like_priase.setUser_nick(weUser.getNick());
        like_priase.setTime(System.currentTimeMillis() + "");
        hashMap.put("addVideo_Audio_Like", gson.toJson(like_priase));
        likeList.add(0, like_priase);
        likeVideoAudio_galleryAdapter.notifyDataSetChanged();
        play_like_tv.setText("" + (Integer.parseInt(play_like_tv.getText().toString()) + 1));
        play_like_root.setVisibility(View.VISIBLE);
        // On success the icon changes to the liked image; failures are silent, so the local list
        // and count keep the optimistic change.
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddLikeInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ToasUtils.showToas("已赞", ToasUtils.Type_Finsh);
                play_like_iv.setImageResource(R.mipmap.like_video_audio);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, hashMap));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen on its down event. The method returns false for every key, so
        // none is reported as consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        }
        return false;
    }

    @Override
    public void selectGold(String selectGold) {
        // Posts form fields rather than JSON: payer, video, uploader as recipient, the chosen
        // amount as given by the dialog, and the title.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", weUser.get_id());
        hashMap.put("video_audio_id", vau.get_id());
        hashMap.put("reward_by_user_id", vau.getVideo_user_id());
        hashMap.put("reward_gold", selectGold);
        hashMap.put("video_audio_title", vau.getTitle());
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_RewardVideoAudio", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The server answer is a status code: "1" shows the insufficient-gold toast, "0"
                // the success toast, and any other body is ignored.
                if (s == null) {
                    return;
                } else if (s.equals("1")) {
                    ToasUtils.showToas("金币不足!", ToasUtils.Type_Error);
                } else if (s.equals("0")) {
                    ToasUtils.showToas("打赏成功!", ToasUtils.Type_Finsh);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }
}
