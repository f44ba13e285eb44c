/*
 * Plays one audio item passed in through the Intent and shows its social panel: author, follow
 * button, like count and gallery, comments and hot comments. Playback runs in the
 * MediaPlayer_Audio service, which is started and steered by Intents carrying an
 * AudioUtils.Control code. The service reports back through "MediaStatic" broadcasts, which the
 * receiver turns into seek bar, loading and time text updates. initView reads vau, weUser and
 * user_works, which onCreate takes from the Intent, so onCreate must run first. Each request built
 * here goes through one Volley queue to an endpoint under Contant.SERVER, with a Gson-encoded
 * model in a string map. New comments and likes are shown before the server answers.
 */
package video.papa.com.papa_video.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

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
import video.papa.com.papa_video.view.PlayVideoAudioScrollView_Bottom;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * Serves as the click listener for the play, collect, like, share and more-likes views; the switch
 * in onClick dispatches on the view id.
 */
public class Activity_PlayerAudio extends BaseActivity implements View.OnClickListener {
    private TextView play_user_nick, dialog_queryuser_report, dialog_comment_reply;
    private TextView play_loding_tv, play_title, morelike;
    private ImageView play_collent_tv, play_user_icon, play_shap_tv, playvideo_image;
    private TextView play_like_tv;
    private RelativeLayout play_root;
    private ProgressBar play_loding;
    private EditText play_comment_edittext;
    private ImageView play_play, play_like_iv;
    private TextView mediacontroller_time_current, mediacontroller_time_total;
    private SeekBar audio_seekbar;
    private LinearLayout play_user_info;
    private ImageView play_send_comment;
    private LikeVideoAudio_GalleryAdapter likeVideoAudio_galleryAdapter;
    private LinearLayout play_seekbar_root;
    private AbListView comment_audio_ListView;
    private LinearLayout play_like_root;
    private ListView play_comment_listview;
    private AbListView play_comment_hot_listView;
    private Comment_Reply_Adapter comment_reply_adapter;
    private Comment_Reply_Adapter hotComment_ReplyAdapter;
    private Gallery play_like_gallery;
    private Dialog comment_reply_dialog;
    private LinearLayoutManager linearLayoutManager;
    private RequestQueue volley;
    private Gson gson;
    /**
     * Comment feed shown by comment_reply_adapter. Pages from getCommentData are appended, and a
     * newly sent comment goes in at index 0. The reply dialog looks comments up by list position,
     * so list and adapter must stay in step.
     */
    private List<Comment_Reply> list;
    private LinearLayout comment_root;
    private boolean mIsRefreshing;
    private boolean isLoadingMore;
    private int pageStart;
    private int pageNext;
    private String str1;
    /**
     * Offset of the next comment page. Each scroll to the bottom adds pageCount, so requests ask
     * for offsets 0, 10, 20 and so on.
     */
    private int start;
    /**
     * Page size sent with both the comment query and, as a literal 10, the likes query.
     */
    private int pageCount;
    /**
     * Comments with at least 5 praises, re-sorted by praise, highest first, after each addition.
     */
    private List<Comment_Reply> hotList;
    private LinearLayout playvideo_new_comment;
    private LinearLayout playvideo_new_hot_comment;
    /**
     * Users who liked the item, shown in the gallery. addLike puts this user's like at index 0 and
     * deleteLike removes index 0.
     */
    private List<Like_Video_Audio> likeList;
    /**
     * Whether this screen last sent a like. It starts false each time the screen opens, so the
     * first tap on the like icon always adds a like.
     */
    private boolean isPriase;
    private LinearLayout add_user_attention;
    private PlayVideoAudioScrollView_Bottom play_scrollview;
    private TextView comment_listview_footerTextview;
    /**
     * Quoted header of the comment being answered. Null or empty means a plain comment; the reply
     * dialog sets it and sending clears it.
     */
    private String reply;
    /**
     * Created with this screen and used only to delay the likes query.
     */
    private Handler hand;
    private Video_Audio_User vau;
    private WeUser weUser;
    /**
     * The like built by the last addLike. deleteLike sends it back for deletion and sends nothing
     * while it is still null.
     */
    private Like_Video_Audio like_priase;

    @Override
    public int setLayoutView() {
        return R.layout.activity_playvideo;
    }

    /**
     * The request queue is built on the application context, not on this Activity. Comment paging
     * starts at offset 0 with pages of 10, and no like has been sent yet.
     */
    public Activity_PlayerAudio() {
        volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
        gson = new Gson();
        list = new ArrayList<>();
        this.mIsRefreshing = false;
        this.isLoadingMore = true;
        this.pageStart = 0;
        this.pageNext = 45;
        this.str1 = null;
        this.start = 0;
        this.pageCount = 10;
        hotList = new ArrayList<>();
        likeList = new ArrayList<>();
        isPriase = false;
        hand = new Handler();
        // simpleDateFormat is already set here because field initializers run before the
        // constructor body, even though the field is declared further down.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // mm:ss of a duration, not a clock time
    }

    private String user_works = null;

    @Override
    public void onCreate() {
        // vau is the item to play, and nearly every later method reads it. When it is missing, no
        // user is loaded, no service is started and no receiver is registered.
        vau = (Video_Audio_User) getIntent().getSerializableExtra("video_user");
        user_works = getIntent().getStringExtra("user_works");
        if (vau != null) {
            weUser = AppShareData.getUserDate();
            // Starts the service with Control 1 and the item as Resource. The receiver registered
            // next receives its "MediaStatic" status broadcasts.
            Intent intent = new Intent(this, MediaPlayer_Audio.class);
            intent.putExtra(AudioUtils.Control, 1);
            intent.putExtra(AudioUtils.Resource, vau);
            startService(intent);
            IntentFilter filter = new IntentFilter();
            filter.addAction("MediaStatic");
            registerReceiver(audioPlay, filter);
        }
    }

    @Override
    public void initView() {
        play_user_info = (LinearLayout) findViewById(R.id.play_user_info);
        play_user_icon = (ImageView) findViewById(R.id.play_user_icon);
        playvideo_image = (ImageView) findViewById(R.id.playvideo_image);
        playvideo_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playvideo_image.setVisibility(View.VISIBLE);
        play_user_nick = (TextView) findViewById(R.id.play_user_nick);
        add_user_attention = (LinearLayout) findViewById(R.id.add_user_attention);
        play_loding_tv = (TextView) findViewById(R.id.play_loding_tv);
        play_collent_tv = (ImageView) findViewById(R.id.play_collent_tv);
        play_like_tv = (TextView) findViewById(R.id.play_like_tv);
        play_shap_tv = (ImageView) findViewById(R.id.play_shap_tv);
        play_root = (RelativeLayout) findViewById(R.id.play_root);
        play_loding = (ProgressBar) findViewById(R.id.play_loding);
        play_comment_edittext = (EditText) findViewById(R.id.play_comment_edittext);
        play_send_comment = (ImageView) findViewById(R.id.play_send_comment);
        play_play = (ImageView) findViewById(R.id.play_play);
        mediacontroller_time_current = (TextView) findViewById(R.id.play_audio_pos_text);
        mediacontroller_time_total = (TextView) findViewById(R.id.play_audio_totle_time_text);
        audio_seekbar = (SeekBar) findViewById(R.id.play_audio_seekbar);
        play_title = (TextView) findViewById(R.id.play_title);
        play_play.setOnClickListener(this);
        play_seekbar_root = (LinearLayout) findViewById(R.id.play_seekbar_root);
        play_seekbar_root.setVisibility(View.VISIBLE);
        comment_root = (LinearLayout) findViewById(R.id.comment_root);
        playvideo_new_comment = (LinearLayout) findViewById(R.id.playvideo_new_comment);
        comment_audio_ListView = (AbListView) findViewById(R.id.comment_audio_find_recycler_view);
        playvideo_new_hot_comment = (LinearLayout) findViewById(R.id.playvideo_new_hot_comment);
        play_comment_hot_listView = (AbListView) findViewById(R.id.play_comment_hot_listView);
        play_like_gallery = (Gallery) findViewById(R.id.play_like_gallery);
        // The reply dialog is built once and reused. Its reply button carries the tapped list
        // position in its view tag.
        comment_reply_dialog = new Dialog(this, R.style.MyDialogStyleTop);
        comment_reply_dialog.setContentView(R.layout.dialog_queryuser_more);
        dialog_queryuser_report = (TextView) comment_reply_dialog.findViewById(R.id.dialog_queryuser_report);
        dialog_comment_reply = (TextView) comment_reply_dialog.findViewById(R.id.dialog_comment_reply);
        play_like_root = (LinearLayout) findViewById(R.id.play_like_root);
        play_like_iv = (ImageView) findViewById(R.id.play_like_iv);
        morelike = (TextView) findViewById(R.id.morelike);
        play_scrollview = (PlayVideoAudioScrollView_Bottom) findViewById(R.id.play_scrollview);
        // The footer is inflated without a parent; initComment attaches it under the comment list
        // and getCommentData sets its text.
        comment_listview_footerTextview = (TextView) View.inflate(this, R.layout.comment_listview_footerview, null);

        //判断是否来自用户作品
        if (user_works != null){
            // When opened from a user's works, the follow button and the comment input area are
            // hidden. The attention query also leaves the button hidden in that case.
            add_user_attention.setVisibility(View.INVISIBLE);
            comment_root.setVisibility(View.GONE);
        }

        // setData fills the header from vau. initComment and initAttention then send requests that
        // depend on vau and weUser, both set in onCreate.
        setData();
        initComment();
        initAttention();
    }

    /*
    初始化关注状态
     */
    private void initAttention() {
        //查询是否关注
        HashMap<String, String> hashMap = new HashMap<>();
        // The query record carries only the follower id (current user) and the followed id (item
        // author).
        final Attention attention = new Attention();
        attention.setAttention_user_id(weUser.get_id());
        attention.setAttention_user_at_id(vau.getVideo_user_id());
        hashMap.put("attention", gson.toJson(attention));

        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_QueryUserAttention", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // An empty array means no follow record, so the button is shown unless the screen
                // came from a user's works. "[]" parses to a zero-size array, so the block below
                // adds nothing.
                if (s.equals("[]") && user_works == null) {
                    add_user_attention.setVisibility(View.VISIBLE);
                }
                if (s != null && !s.equals("")) {
                    //将json数组 变成Jsonarray数组
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(s).getAsJsonArray();
                    //遍历json数组, 逐个转换为bean
                    boolean followed = false;
                    // Any returned record whose followed id matches the author counts as already
                    // following.
                    for (JsonElement obj : Jarray) {
                        Attention attention1 = gson.fromJson(obj, Attention.class);
                        if (attention1.getAttention_user_at_id().equals(vau.getVideo_user_id())) {
                            followed = true;
                        }
                    }
                    // Example: two records for other authors leave followed false with size 2, so
                    // the button shows. A match anywhere keeps it at its layout default.
                    if (!followed && Jarray.size() != 0) {
                        add_user_attention.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Query failures only show the Volley error message; the button is not shown.
                ToasUtils.showToas(volleyError.getMessage(), ToasUtils.Type_Error);
            }
        }, hashMap));

        //用户关注
        add_user_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow record adds state "attention", the author's nick and icon, and the
                // current time in milliseconds as a string.
                Attention attention = new Attention();
                attention.setAttention_user_id(weUser.get_id());
                attention.setAttention_user_at_id(vau.getVideo_user_id());
                attention.setAttention_state("attention");
                attention.setAttention_spare("空");
                attention.setUser_nick(vau.getUser_nick());
                attention.setUser_icon(vau.getUser_icon());
                attention.setTime(System.currentTimeMillis() + "");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("addUserAttention", gson.toJson(attention));
                volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_AddUserAttention", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ToasUtils.showToas("已关注", ToasUtils.Type_Praise);
                        // The button is hidden only after the server answers. With an empty error
                        // listener, a failed follow leaves it visible for another tap.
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

    private void initComment() {
        // Old comments are dropped only when the network is up. Offline, the list keeps whatever
        // it already held.
        if (WeHttpUtils.netWorkConnect(this) && list != null) {
            list.clear();
        }

        // Each adapter wraps the same list object that the request callbacks fill, so new items
        // appear once notifyDataSetChanged is called.
        hotComment_ReplyAdapter = new Comment_Reply_Adapter(this, hotList);
        play_comment_hot_listView.setAdapter(hotComment_ReplyAdapter);

        comment_reply_adapter = new Comment_Reply_Adapter(this, list);
        comment_audio_ListView.setAdapter(comment_reply_adapter);

        likeVideoAudio_galleryAdapter = new LikeVideoAudio_GalleryAdapter(this, likeList);
        play_like_gallery.setAdapter(likeVideoAudio_galleryAdapter);


        // Opens the reply dialog and stores the tapped position for the reply button to read.
        comment_audio_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                comment_reply_dialog.show();
                dialog_comment_reply.setTag(position);
            }
        });

        //设置弹框
        dialog_comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment_reply_dialog.dismiss();
                // The tag holds the position set by the item click listener, so it indexes list
                // directly.
                int pos = (int) view.getTag();
                Comment_Reply cr = list.get(pos);
                String quoted = cr.getComment_reply_text();
                // Html.fromHtml strips the markup from a comment that was itself a reply, so only
                // plain text is quoted. Example: nick "A" and text "hi" give "回复:A: hi".
                reply = "回复:" + cr.getUser_nick() + ": " + (quoted != null ? Html.fromHtml(quoted).toString().trim() : null);
                play_comment_edittext.setHint(reply);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard and moves focus to the input, so the user can type the
                // answer under the quoted hint.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                play_comment_edittext.setFocusable(true);
                play_comment_edittext.setFocusableInTouchMode(true);
                play_comment_edittext.requestFocus();
            }
        });

        // addComment only wires the send button. getCommentData fetches the first page at the
        // current offset, which starts at 0.
        addComment();
        getCommentData();

        //查询点赞
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLikeVideoAudio();
            }
        }, 1000);


        // The footer stays under the comment list and shows the load state: loading text while a
        // page is fetched, a no-more text once it arrives.
        comment_audio_ListView.addFooterView(comment_listview_footerTextview);


        //当滚动条到最低部开始加载数据
        play_scrollview.setOnScrollToBottomLintener(new PlayVideoAudioScrollView_Bottom.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isBottom) {
                    // Each bottom reach moves the offset one page ahead before fetching; the first
                    // moves it from 0 to 10.
                    start += pageCount;
                    comment_listview_footerTextview.setText("正在加载...");
                    getCommentData();
                }
            }
        });
    }

    private void getLikeVideoAudio() {
        HashMap<String, String> hashMap = new HashMap<>();
        final Like_Video_Audio getLike = new Like_Video_Audio();
        // Asks for the first 10 likes of this item. Results are appended to likeList, not
        // replacing it.
        getLike.setLike_video_audio_id(vau.get_id());
        hashMap.put("getVideo_Audio_Like", gson.toJson(getLike));
        hashMap.put("start", 0 + "");
        hashMap.put("pageCount", 10 + "");
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetLikeInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if (str != null && !str.equals("")) {
                    //将json数组 变成Jsonarray数组
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(str).getAsJsonArray();
                    //遍历json数组, 逐个转换为bean
                    for (JsonElement obj : Jarray) {
                        Like_Video_Audio likes = gson.fromJson(obj, Like_Video_Audio.class);
                        likeList.add(likes);
                    }

                    // The likes row is shown only when at least one like exists, whether loaded
                    // here or added by addLike.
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

    private void addComment() {
        play_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment_text = play_comment_edittext.getText().toString().trim();
                if (!TextUtils.isEmpty(comment_text)) {
                    // When answering, the quote and the text are both HTML-encoded, then joined as
                    // a red quote line, a line break and the answer. The result is what later
                    // displays as quoted markup.
                    if (!TextUtils.isEmpty(reply)) {
                        comment_text = "<font color=\"red\">" + TextUtils.htmlEncode(reply) + "</font><br/>" + TextUtils.htmlEncode(comment_text);
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    sendComment_Reply(comment_text);
                    play_comment_edittext.setText("");
                    play_comment_edittext.setHint("亲，说点什么吧！");
                    // Clears the quote so the next comment is sent as a plain one.
                    reply = "";
                } else {
                    ToasUtils.showToas("内容不能为空!", ToasUtils.Type_Error);
                }
            }
        });
    }

    /**
     * Builds the comment from the current user and this item with praise 0, then posts it under
     * the key "add_comment_reply".
     */
    private void sendComment_Reply(String comment_text) {
        final Comment_Reply cr = new Comment_Reply();
        cr.setComment_video_audio_id(vau.get_id());
        cr.setComment_user_id(weUser.get_id());
        cr.setComment_reply_text(comment_text);
        cr.setComment_praise(0);
        cr.setComment_spare("空");
        cr.setUser_icon(weUser.getIcon());
        cr.setUser_nick(weUser.getNick());
        cr.setTime(System.currentTimeMillis() + "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("add_comment_reply", gson.toJson(cr));
        // Inserted at the top and shown before the request returns. The error listener removes
        // this same object, so a failed post disappears again.
        list.add(0, cr);
        comment_reply_adapter.notifyDataSetChanged();
        playvideo_new_comment.setVisibility(View.VISIBLE);

        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_Add_Comment_Reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ToasUtils.showToas("评论成功", ToasUtils.Type_Praise);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                list.remove(cr);
                comment_reply_adapter.notifyDataSetChanged();
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, hashMap));
    }

    /**
     * Fetches one page of this item's comments at offset start with size pageCount and merges it
     * into the normal and hot lists.
     */
    private void getCommentData() {
        Comment_Reply cr = new Comment_Reply();
        cr.setComment_video_audio_id(vau.get_id());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get_comment", gson.toJson(cr));
        hashMap.put("start", start + "");
        hashMap.put("pageCount", pageCount + "");
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetVideo_AudioComment", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                if (str != null && !str.equals("")) {
                    //将json数组 变成Jsonarray数组
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(str).getAsJsonArray();
                    //遍历json数组, 逐个转换为bean
                    for (JsonElement obj : Jarray) {
                        // Every parsed comment is appended to the feed. Those with 5 or more
                        // praises also go to hotList.
                        Comment_Reply cr = gson.fromJson(obj, Comment_Reply.class);
                        list.add(cr);
                        if (cr.getComment_praise() >= 5) {
                            hotList.add(cr);
                            Collections.sort(hotList, new Comparator<Comment_Reply>() {
                                @Override
                                public int compare(Comment_Reply comment_reply, Comment_Reply t1) {
                                    // Compares the second against the first, so order is by
                                    // praise, highest first. Praises 5, 9, 7 sort to 9, 7, 5.
                                    return new Integer(t1.getComment_praise() + "").compareTo(new Integer(comment_reply.getComment_praise() + ""));
                                }
                            });
                        }
                    }
                    // The comments section shows once any comment exists. With none, the footer is
                    // hidden.
                    if (list.size() != 0) {
                        playvideo_new_comment.setVisibility(View.VISIBLE);
                    } else {
                        comment_listview_footerTextview.setVisibility(View.GONE);
                    }
                    if (hotList.size() != 0) {
                        playvideo_new_hot_comment.setVisibility(View.VISIBLE);
                    }
                    // The footer text is replaced after every page that arrives, including ones
                    // that add nothing.
                    comment_listview_footerTextview.setText("没有更多了");
                    hotComment_ReplyAdapter.notifyDataSetChanged();
                    comment_reply_adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }

    private void setData() {
        if (vau != null) {
            // The author's icon is drawn as a circle. The cover path from vau is resolved against
            // Contant.SERVER.
            Spear.with(this).display(vau.getUser_icon(), play_user_icon).processor(new CircleImageProcessor()).fire();
            Spear.with(this).display(Contant.SERVER + vau.getImage(), playvideo_image).fire();
            play_user_nick.setText(vau.getUser_nick());
            // This text is later parsed as an int by addLike and deleteLike, so it must stay a
            // plain number.
            play_like_tv.setText(vau.getLike() + "");
            play_shap_tv.setOnClickListener(this);
            play_collent_tv.setOnClickListener(this);
            play_title.setText(vau.getTitle());
            play_like_iv.setOnClickListener(this);
            morelike.setOnClickListener(this);
        }
    }

    /**
     * Handles the service's "MediaStatic" broadcasts. Every broadcast updates the seek bar and
     * percent text; the playing and paused codes add button and time changes.
     */
    private BroadcastReceiver audioPlay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "MediaStatic":
                        // Max is the total time and progress is the position. Both are read as int
                        // extras that default to 0.
                        audio_seekbar.setMax(intent.getIntExtra(AudioUtils.MediaPlayerTotlaTiem, 0));
                        audio_seekbar.setProgress(intent.getIntExtra(AudioUtils.MediaPlayerPosition, 0));
                        play_loding_tv.setText(intent.getIntExtra(AudioUtils.MediaPlayerLoding, 0) + "%");
                        if (intent.getIntExtra("MediaStatic", -1) == AudioUtils.PlayIng) {
                            play_play.setVisibility(View.VISIBLE);
                            play_play.setSelected(true);
                            // Scales the buffer percent to the seek bar range. With max 200000 and
                            // 40 percent, secondary progress is 40 * 200000 / 100 = 80000.
                            audio_seekbar.setSecondaryProgress(intent.getIntExtra(AudioUtils.MediaPlayerLoding, 0) * audio_seekbar.getMax() / 100);
                            play_loding.setVisibility(View.INVISIBLE);
                            play_loding_tv.setVisibility(View.INVISIBLE);
                            // Millisecond values are shown as mm:ss in UTC. For example, 185000
                            // gives "03:05".
                            mediacontroller_time_total.setText("" + simpleDateFormat.format(new Date(intent.getIntExtra(AudioUtils.MediaPlayerTotlaTiem, 0))));
                            mediacontroller_time_current.setText("" + simpleDateFormat.format(new Date(intent.getIntExtra(AudioUtils.MediaPlayerPosition, 0))));
                        }
                        if (intent.getIntExtra("MediaStatic", -1) == AudioUtils.Pasue) {
                            play_play.setSelected(false);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Shared by both time labels and set to UTC in the constructor.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening for status broadcasts, then sends the service Control -1.
        unregisterReceiver(audioPlay);
        Intent intent = new Intent(this, MediaPlayer_Audio.class);
        intent.putExtra(AudioUtils.Control, -1);
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen on key down. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_play:
                Intent intent = new Intent(this, MediaPlayer_Audio.class);
                // Sends Control 3 to the service. The button's selected state changes only when
                // the next status broadcast arrives.
                intent.putExtra(AudioUtils.Control, 3);
                startService(intent);
                break;
            case R.id.play_collent_tv:
                addCollect();
                break;
            case R.id.play_like_iv:
                // Alternates between removing and adding the like, flipping isPriase right after
                // the call rather than after the server answers.
                if (isPriase) {
                    //取消点赞
                    deleteLike();
                    isPriase = false;
                } else {
                    //点赞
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

    private void sharedVideoAudio() {
        // SharedUtils receives the user, the queue and the item for its share flow.
        SharedUtils.showShare(weUser, volley, this,vau);
    }

    /**
     * 收藏
     */
    private void addCollect() {
        // The collect record takes the user id from weUser but the nick and icon from the item's
        // author.
        Collect collect = new Collect();
        collect.setVideo_audio_id(vau.get_id());
        collect.setUser_id(weUser.get_id());
        collect.setUser_nick(vau.getUser_nick());
        collect.setUser_icon(vau.getUser_icon());
        collect.setTime(System.currentTimeMillis() + "");
        HashMap<String, String> hashMap = new HashMap<>();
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

    /**
     * 更多喜欢
     */
    private void gotoMoreLikeActivity() {
        // Opens the full likes list with the current user's id and the item.
        Intent intent = new Intent(this, Activity_MoreLikeVideoAudioUser.class);
        intent.putExtra("userid", weUser.get_id());
        intent.putExtra("vau", vau);
        startActivity(intent);
    }

    private void deleteLike() {
        // Removes the gallery's first entry, where addLike put this user's like, and lowers the
        // count text, for example "13" to "12".
        likeList.remove(0);
        likeVideoAudio_galleryAdapter.notifyDataSetChanged();
        play_like_tv.setText(Integer.parseInt(play_like_tv.getText().toString()) - 1 + "");
        HashMap<String, String> hashMap = new HashMap<>();
        // A delete is sent only for a like made in this screen; the icon is reset after the server
        // answers.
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

    private void addLike() {
        // Builds a fresh like on every add and replaces the record that deleteLike will later
        // send.
        like_priase = new Like_Video_Audio();
        HashMap<String, String> hashMap = new HashMap<>();
        like_priase.setLike_video_audio_id(vau.get_id());
        like_priase.setLike_user_id(weUser.get_id());
        like_priase.setUser_icon(weUser.getIcon());
        like_priase.setUser_nick(weUser.getNick());
        like_priase.setTime(System.currentTimeMillis() + "");
        hashMap.put("addVideo_Audio_Like", gson.toJson(like_priase));
        // Shown at the front and counted before the server answers, for example "12" becomes "13".
        // The icon changes only on success.
        likeList.add(0, like_priase);
        likeVideoAudio_galleryAdapter.notifyDataSetChanged();
        play_like_tv.setText(Integer.parseInt(play_like_tv.getText().toString()) + 1 + "");
        play_like_root.setVisibility(View.VISIBLE);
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
    public void onResume() {
        super.onResume();
        // Reports this page's resume to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports this page's pause to the analytics agent.
        MobclickAgent.onPause(this);
    }
}
