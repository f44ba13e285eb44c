/*
 * Main screen of the app after sign-in: it hosts a fragment area, a sliding side menu with the
 * user's profile and counters, and the entry points to messaging, collections, settings and
 * uploads. initView wires the views and calls initData. initData either sends the user to a setup
 * screen for result 99 or, with a stored user, builds the fragments, fills the profile, connects
 * to RongIM and starts MessageService. onActivityResult repeats that setup once setup returns a
 * user. The counters come from Volley POST requests whose callbacks update the menu views. Upload
 * progress and reward alerts arrive as broadcasts, and unread message counts come from RongIM
 * listeners.
 */
package video.papa.com.papa_video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import me.xiaopan.android.spear.Spear;
import me.xiaopan.android.spear.process.CircleImageProcessor;

import video.papa.com.papa_video.Interface.LoginGetUserInfo;
import video.papa.com.papa_video.R;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.common.RequestCode;
import video.papa.com.papa_video.fragment.Fragment_AddFind;
import video.papa.com.papa_video.fragment.Fragment_Find;
import video.papa.com.papa_video.fragment.Fragment_Me;
import video.papa.com.papa_video.fragment.Fragment_Works;
import video.papa.com.papa_video.greendao.DbService;
import video.papa.com.papa_video.greendao.Db_user;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.model.Comment_Reply;
import video.papa.com.papa_video.model.UserVideoAudio_Comment_Reply;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.result.RecordResult;
import video.papa.com.papa_video.service.MessageService;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.AudioUtils;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.Dialog_Add;
import video.papa.com.papa_video.view.SlidingMenu;
import video.papa.com.papa_video.view.ToasUtils;

/**
 * Acts as its own click listener for the Find and Works side-menu entries, and as the RongIM
 * listener for unread counts and incoming messages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, LoginGetUserInfo, RongIM.OnReceiveUnreadCountChangedListener, RongIMClient.OnReceiveMessageListener {

    private SlidingMenu slidingMenu;
    private ImageView find, message, addVideo;
    /**
     * Signed-in user; click handlers read it at click time, so they see whichever user initData or
     * onActivityResult last set.
     */
    private WeUser weUser;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Order matters: index 0 is Find, 1 is Works, 2 is AddFind and 3 is Me, and onClick swaps
     * between indexes 0 and 1 only.
     */
    private List<Fragment> listFragments = new ArrayList<>();
    /**
     * Filled by getUserComment and handed as a Serializable extra to the comment-reply screen when
     * the comment row is tapped.
     */
    private List<UserVideoAudio_Comment_Reply> listUVCR = new ArrayList<>();


    private TextView main_message_count;

    private LinearLayout main_attention_root, main_comment_root, main_collect_root;
    private Gson gson = new Gson();
    /**
     * The five conversation types whose unread total drives the message badge; APP_PUBLIC_SERVICE
     * is registered in a separate call in connIMService.
     */
    private final Conversation.ConversationType[] conversationTypes = {
            Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
            Conversation.ConversationType.PUBLIC_SERVICE};
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * used to delay the unread-count registration.
     */
    private Handler handler = new Handler();
    private TextView left_attention, left_collect, left_user_comment, title_tv, upload_pb_tv, left_gold_count, left_reward_notification_color;
    private View main_top_title;
    private LinearLayout main_bootom_menu, left_works_root, left_find_root, left_seting_root, left_audit_root;
    private RelativeLayout main_bootom_menu_relativelayout, upload_reLayout;
    private ImageView title_back_menu;
    private ImageView left_user_icon;
    private TextView left_user_nick, left_loginout, left_attention_count;
    private ImageView left_user_sex;
    private int time = 60 * 1000;
    private int timeAttention = 30 * 1000;
    private int comment_reply_static_time = 10 * 1000;
    /**
     * Cancelled and cleared both on logout and in onDestroy.
     */
    private Timer timer = null;


    /**
     * One queue shared by every server request in this class; it is built from the application
     * context.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private List<Attention> listAttention = new ArrayList<>();
    /**
     * Recomputed from zero on each comment-reply response and shown as the badge on the comment
     * row.
     */
    private int commentreply_count = 0;
    private int isStateCommentReply = 0;
    private DbService dbService;
    private Tencent tencent;

    @Override
    public int setLayoutView() {
        return R.layout.activity_main;
    }

    /**
     * Gets the DbService instance used by logout and daoSave, then starts a Umeng update check
     * that may run on any network, not only Wi-Fi.
     */
    @Override
    public void onCreate() {
        dbService = DbService.getInstance(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    /**
     * Shared argument bundle holding the user under the key "user". The same instance is given to
     * the Find and Works fragments on every rebuild.
     */
    private Bundle bundle = new Bundle();

    /**
     * Rebuilds all four fragments and shows Find. Only Find and Works receive the bundle as
     * arguments.
     */
    public void initFragment(Bundle bun) {
        // Clearing first keeps indexes 0 and 1 pointing at the newest fragments when initData runs
        // again after logout or setup.
        listFragments.clear();
        Fragment_Works fragment_works = new Fragment_Works();
        Fragment_Find fragment_find = new Fragment_Find();
        fragment_find.setArguments(bun);
        fragment_works.setArguments(bun);
        listFragments.add(fragment_find);
        listFragments.add(fragment_works);
        listFragments.add(new Fragment_AddFind());
        listFragments.add(new Fragment_Me());
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // replace removes whatever is in fragment_root, so the screen always starts on the Find
        // fragment, matching the selected Find entry in the menu.
        ft.replace(R.id.fragment_root, listFragments.get(0));
        ft.commit();
    }

    @Override
    public void initView() {
        // Looks up the views, wires the click handlers, runs initData and registers the broadcast
        // receiver, in that order.
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        find = (ImageView) findViewById(R.id.find_but);
        message = (ImageView) findViewById(R.id.message_but);
        addVideo = (ImageView) findViewById(R.id.addfind_but);
        main_message_count = (TextView) findViewById(R.id.main_message_count);
        main_attention_root = (LinearLayout) findViewById(R.id.main_attention_root);
        main_comment_root = (LinearLayout) findViewById(R.id.main_comment_root);
        main_collect_root = (LinearLayout) findViewById(R.id.main_collect_root);
        left_attention = (TextView) findViewById(R.id.left_attention);
        left_collect = (TextView) findViewById(R.id.left_collect);
        left_user_comment = (TextView) findViewById(R.id.left_user_comment);
        left_collect = (TextView) findViewById(R.id.left_collect);
        main_top_title = findViewById(R.id.main_top_title);
        main_bootom_menu = (LinearLayout) findViewById(R.id.main_bootom_menu);
        main_bootom_menu_relativelayout = (RelativeLayout) findViewById(R.id.main_bootom_menu_relativelayout);
        title_back_menu = (ImageView) findViewById(R.id.title_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        left_works_root = (LinearLayout) findViewById(R.id.left_works_root);
        left_works_root.setOnClickListener(this);
        left_find_root = (LinearLayout) findViewById(R.id.left_find_root);
        left_find_root.setOnClickListener(this);
        left_seting_root = (LinearLayout) findViewById(R.id.left_seting_root);
        left_audit_root = (LinearLayout) findViewById(R.id.left_audit_root);
        left_reward_notification_color = (TextView) findViewById(R.id.left_reward_notification_color);
        // Marks Find as selected to match the fragment that initFragment shows first.
        left_find_root.setSelected(true);
        upload_reLayout = (RelativeLayout) findViewById(R.id.uploadvideo_pb);
        upload_pb_tv = (TextView) findViewById(R.id.upload_pb_tv);
        left_loginout = (TextView) findViewById(R.id.left_loginout);
        find.setOnClickListener(this);
        left_gold_count = (TextView) findViewById(R.id.left_gold_count);
        // Opening the gold screen also hides the reward dot and tells the server the reward
        // history has been seen, so the dot stays hidden until the next reward broadcast.
        left_gold_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_Gold.class);
                startActivity(intent);
                left_reward_notification_color.setVisibility(View.INVISIBLE);
                updateRewardRecord();
                slidingMenu.closeMenu();
            }
        });

        // The title's back button is reused as the menu opener.
        title_back_menu.setImageResource(R.mipmap.menu1);
        title_back_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.openMenu();
            }
        });
        left_user_icon = (ImageView) findViewById(R.id.left_user_icon);
        left_user_nick = (TextView) findViewById(R.id.left_user_nick);
        left_user_sex = (ImageView) findViewById(R.id.left_user_sex);
        left_attention_count = (TextView) findViewById(R.id.left_attention_count);


        // initData runs before the remaining handlers are wired. The handlers below read weUser
        // only when tapped, so wiring them after setup starts is enough.
        initData();
        addVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Add.showDialog_add(MainActivity.this);
            }
        });
        // Replaces the listener set on find a few lines earlier, so tapping it opens the
        // followed-users video screen instead of going through onClick.
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_AttentionUserVideoAudio.class);
                intent.putExtra("user", weUser);
                startActivity(intent);
            }
        });
        main_attention_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_AttentionUser.class);
                intent.putExtra("userid", weUser.get_id());
                startActivity(intent);
            }
        });
        main_comment_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comment row resets the reply state and passes the current reply list
                // to the reply screen.
                isStateCommentReply = 0;
                Intent intent = new Intent(MainActivity.this, Activity_CommentReply.class);
                intent.putExtra("listCommentReply", (Serializable) listUVCR);
                startActivity(intent);
            }
        });
        main_collect_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_Collect.class);
                intent.putExtra("user", weUser);
                startActivity(intent);
            }
        });
        left_seting_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_SetingApplication.class);
                startActivity(intent);
            }
        });
        // Logout deletes the stored user row with id 1 (the id daoSave writes), stops the timer
        // and logs out of RongIM. It then re-runs initData, which either shows the setup screen or
        // rebuilds the screen for whatever user is still stored.
        left_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbService.deleteOneNote(1l);
                slidingMenu.closeMenu();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().logout();
                }
                initData();
            }
        });
        left_audit_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Activity_AuditVideoAudio.class));
                slidingMenu.closeMenu();
            }
        });
        // Registered here and unregistered in onDestroy; the three actions must stay in step with
        // the receiver's switch.
        initIntentFilter();
    }

    /**
     * Posts the user id to mark the reward history as read. Both callbacks are empty, so a failure
     * is silent and the local dot has already been hidden.
     */
    private void updateRewardRecord() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", weUser.get_id());
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_UpdateReward_History_State", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }


    /**
     * Handles the three upload and reward actions on the main thread. Upload progress shows the
     * percent bar; for example, "upload" = 42 shows "42%". At 100 the bar is hidden and a
     * completion toast appears. A missing extra reads as 1 and shows "1%".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "UPLOAD_POSITION":
                    int pb = intent.getIntExtra("upload", 1);
                    upload_reLayout.setVisibility(View.VISIBLE);
                    upload_pb_tv.setText(pb + "%");
                    if (pb == 100) {
                        upload_reLayout.setVisibility(View.INVISIBLE);
                        ToasUtils.showToas("上传完成！", ToasUtils.Type_Finsh);
                    }
                    break;
                // A failed upload hides the progress bar and shows an error toast, whatever
                // percent was last shown.
                case "UPLOAD_FAIL":
                    upload_reLayout.setVisibility(View.INVISIBLE);
                    ToasUtils.showToas("上传失败！", ToasUtils.Type_Error);
                    break;
                // Reveals the reward dot in the menu; the gold entry's click hides it again.
                case "GET_REWARD_NOTIFICATION":
                    left_reward_notification_color.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    /**
     * Matches exactly the action strings the receiver switches on; an action added there must be
     * added here too.
     */
    public void initIntentFilter() {
        IntentFilter filter = new IntentFilter("UPLOAD_POSITION");
        filter.addAction("UPLOAD_FAIL");
        filter.addAction("GET_REWARD_NOTIFICATION");
        registerReceiver(receiver, filter);
    }

    /**
     * Reads the stored user. With none, it opens the setup screen for request code 99 and waits
     * for onActivityResult. With one, it runs the full setup directly.
     */
    private void initData() {
        weUser = AppShareData.getUserDate();
        if (weUser == null) {
            Intent intent = new Intent(this, Activity_SetUserInfo.class);
            startActivityForResult(intent, 99);
        } else {
            // putSerializable overwrites any earlier "user" entry, so the bundle always carries
            // the current user.
            bundle.putSerializable("user", weUser);
            initFragment(bundle);
            setUserData();
            connIMService();
            openIM();
            startNotificationService(weUser);
        }
    }

    /**
     * Loads the avatar as a circle scaled to 300x300 with the app icon as placeholder, then sets
     * nickname and sex icon. Any sex value other than "男" gets the woman icon. It then fires three
     * independent requests whose responses may arrive in any order, each updating its own view.
     */
    private void setUserData() {
        Spear.with(this).display(weUser.getIcon(), left_user_icon).loadingDrawable(R.mipmap.app_icon).maxsize(600, 600).resize(300, 300).processor(new CircleImageProcessor()).fire();
        left_user_nick.setText(weUser.getNick());
        if (weUser.getSex().equals("男")) {
            left_user_sex.setImageResource(R.mipmap.man);
        } else {
            left_user_sex.setImageResource(R.mipmap.woman);
        }

        getUserAttention();
        getUserComment();
        getUserAttentionAtUser();
    }

    //查询是否有评论回复的状态
    private void getUserComment() {
        listUVCR.clear();
        final Comment_Reply cr = new Comment_Reply();
        cr.setComment_user_id(weUser.get_id());
        cr.setUser_nick(weUser.getNick());

        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get_comment", gson.toJson(cr));
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserVideoAudioCommentReply", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                // Counters reset on every response. An empty or null body leaves the badge as it
                // was.
                commentreply_count = 0;
                isStateCommentReply = 0;
                if (null != str && !str.equals("")) {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(str).getAsJsonArray();
                    // Each item adds one for each of the keys "comment_reply", "reply" and
                    // "reply_VideoAudio" that maps to a non-null value, so it adds 0 to 3. For
                    // example, two items, one with comment_reply and reply and one with
                    // reply_VideoAudio, give 3.
                    for (JsonElement obj : Jarray) {
                        UserVideoAudio_Comment_Reply uvcr = gson.fromJson(obj, UserVideoAudio_Comment_Reply.class);
                        listUVCR.add(uvcr);

                        if (null != uvcr.hashMapComment_Reply.get("comment_reply")) {
                            commentreply_count = commentreply_count + 1;
                        }
                        if (null != uvcr.hashMapComment_Reply.get("reply")) {
                            commentreply_count = commentreply_count + 1;
                        }
                        if (null != uvcr.hashMapComment_Reply.get("reply_VideoAudio")) {
                            commentreply_count = commentreply_count + 1;
                        }
                    }
                    // A count of zero hides the badge rather than showing "0".
                    if (commentreply_count == 0) {
                        left_user_comment.setVisibility(View.GONE);
                    } else {
                        left_user_comment.setVisibility(View.VISIBLE);
                        left_user_comment.setText(commentreply_count + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));
    }

    /**
     * Starts MessageService with the reward-notification action and the user; each login or setup
     * sends another start request to the service.
     */
    public void startNotificationService(WeUser weUser) {
        Intent intent = new Intent(this, MessageService.class).setAction("GET_REWARD_NOTIFICATION");
        intent.putExtra("user", weUser);
        startService(intent);
    }

    /**
     * Without a network it only shows an error toast. Otherwise it posts the user id as the
     * followed user and shows the number of returned entries on the attention row.
     */
    private void getUserAttentionAtUser() {
        if (!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())) {
            ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
        } else {
            final Attention atten = new Attention();
            atten.setAttention_user_id(weUser.get_id());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("attention", gson.toJson(atten));
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_QueryUserAttention", new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    if (null != str && !str.equals("")) {
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonArray Jarray = parser.parse(str).getAsJsonArray();
                            // Only the array's size is used; the entries themselves are not
                            // parsed.
                            left_attention.setText(Jarray.size() + "");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, hashMap));
        }
    }

    /**
     * Fetches the user's followers and shows their count on the fans label. The start and
     * pageCount values are sent as given.
     */
    private void getUserAttention() {
        listAttention.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", weUser.get_id());
        hashMap.put("start", "-1");
        hashMap.put("pageCount", "0");
        hashMap.put("attention_name", "attention_user_at_id");

        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserAllAttention", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {

                // Any parse or lookup failure is swallowed, so a malformed response leaves the
                // label unchanged.
                try {
                    if (null != str && !TextUtils.isEmpty(str)) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray Jarray = parser.parse(str).getAsJsonArray();
                        for (JsonElement obj : Jarray) {
                            Attention attention = gson.fromJson(obj, Attention.class);
                            listAttention.add(attention);
                        }
                        left_attention_count.setText("粉丝：" + listAttention.size());
                        Drawable img = getResources().getDrawable(R.mipmap.like1);
                        // setCompoundDrawables draws nothing for a drawable without bounds, so the
                        // bounds are set to the icon's minimum size first.
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        left_attention_count.setCompoundDrawables(img, null, null, null);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, hashMap));

        // Set on every call, replacing the previous listener; the follower screen gets the user id
        // read at click time.
        left_attention_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Activity_Vermicelli.class);
                intent.putExtra("userid", weUser.get_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Only the Find and Works menu entries reach this method, since find's listener is replaced in
     * initView. Each case swaps the fragment, moves the selection across the three menu entries,
     * retitles the bar and closes the menu. The transaction is committed once after the switch.
     */
    @Override
    public void onClick(View v) {
        fm = getSupportFragmentManager();
        int id = v.getId();
        switch (id) {
            case R.id.left_find_root:
                ft = fm.beginTransaction();
                ft.replace(R.id.fragment_root, listFragments.get(0));
                left_find_root.setSelected(true);
                left_works_root.setSelected(false);
                left_audit_root.setSelected(false);
                title_tv.setText("发现");
                slidingMenu.closeMenu();
                break;
            case R.id.left_works_root:
                ft = fm.beginTransaction();
                ft.replace(R.id.fragment_root, listFragments.get(1));
                left_find_root.setSelected(false);
                left_works_root.setSelected(true);
                left_audit_root.setSelected(false);
                title_tv.setText("作品");

                slidingMenu.closeMenu();
                break;
        }
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A recording result moves the video and its first thumbnail to the fixed paths in
        // Contant, then opens the upload screen with those paths. A failed move shows a
        // copy-failure toast and no upload screen.
        if (requestCode == RequestCode.RECORDE_SHOW) {
            // 处理录制界面返回的结果
            if (data != null) {
                RecordResult result = new RecordResult(data);
                String videoPath = result.getPath();
                String[] thum = result.getThumbnail();

                try {
                    File video_file = new File(Contant.VIDEOPATH);
                    // Guava's Files.move takes the source first and the destination second; the
                    // upload screen reads the moved files, not the recorder's originals.
                    Files.move(new File(videoPath), video_file);
                    File video_image = new File(Contant.THUMBPATH);
                    Files.move(new File(thum[0]), video_image);

                    Intent intent = new Intent(this, Activity_VideoUpLoad.class);
                    intent.putExtra("type", "video");
                    intent.putExtra("video_file_path", video_file.getAbsolutePath());
                    intent.putExtra("video_image_path", video_image.getPath());
                    startActivity(intent);

                } catch (IOException e) {
                    Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 99) {
            // No result intent means setup was left without data, so nothing is set up and the
            // screen stays empty.
            if (null != data) {
                String userJson = data.getStringExtra("userInfo");
                // The setup screen returns "back" when the user leaves it, and the main screen
                // closes with it.
                if (userJson.equals("back")) {
                    this.finish();
                } else {
                    // A fresh login turns message sounds on, which onReceived checks before
                    // playing a sound.
                    AppShareData.setShareData("seting_message", "on");
                    weUser = gson.fromJson(userJson, WeUser.class);
                    // The raw JSON is stored before the null check, so a body that parses to null
                    // is still saved.
                    daoSave(userJson);
                    if(null != weUser){
                        // Same setup as initData, except the bundle is cleared first and IM
                        // connects before the profile is filled.
                        bundle.clear();
                        bundle.putSerializable("user", weUser);
                        initFragment(bundle);
                        connIMService();
                        setUserData();
                        openIM();
                        startNotificationService(weUser);
                    }
                }
            }
        }

    }

    /**
     * Empty body, so calls through LoginGetUserInfo change nothing here.
     */
    @Override
    public void getPapaUserInfo(String userJson) {

    }


    /**
     * Always writes row id 1, so there is at most one stored user; logout deletes that same row.
     */
    public void daoSave(String userInfo) {
        Db_user db_user = new Db_user();
        db_user.setId(1l);
        db_user.setUser_info(userInfo);
        db_user.setSpare("空");
        db_user.setVersion("1");
        dbService.saveNote(db_user);
    }

    /**
     * Wires the message button to open RongIM's conversation list. A null RongIM instance makes
     * the tap do nothing.
     */
    private void openIM() {
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversationList(MainActivity.this);
                }
            }
        });
    }

    /**
     * Connects with the user's token. On success it installs this activity as the message listener
     * and plays the message sound. A bad token or an error is ignored.
     */
    private void connIMService() {
        RongIM.connect(weUser.getToken(), new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                RongIM.setOnReceiveMessageListener(MainActivity.this);
                AudioUtils.playMessateAudio(MainActivity.this);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        // The unread-count listeners are registered 500 ms later whether or not the connection
        // succeeds, first for the five listed types and then for APP_PUBLIC_SERVICE.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(MainActivity.this, conversationTypes);
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(MainActivity.this, Conversation.ConversationType.APP_PUBLIC_SERVICE);
            }
        }, 500);

    }

    /**
     * Relies on initView having registered the receiver, because unregistering one that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceiver(receiver);
    }

    /**
     * Maps the unread total to the badge. For example, 0 hides it, 7 shows "7", 99 shows "99" and
     * 150 shows "99+".
     */
    @Override
    public void onMessageIncreased(int count) {
        if (count == 0) {
            main_message_count.setVisibility(View.GONE);
        } else if (count > 0 && count < 100) {
            main_message_count.setVisibility(View.VISIBLE);
            main_message_count.setText(count + "");
        } else {
            main_message_count.setVisibility(View.VISIBLE);
            main_message_count.setText("99+");
        }
    }

    /**
     * Plays the message sound only when the stored setting is exactly "on"; an empty setting stays
     * silent.
     */
    @Override
    public boolean onReceived(Message message, int i) {
        String seting_message = AppShareData.getShareData("seting_message");
        if (!TextUtils.isEmpty(seting_message) && seting_message.equals("on")) {
            AudioUtils.playMessateAudio(this);
        }
        return true;
    }

    /**
     * The hardware menu key opens the side menu, and the event still goes to the base class
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            slidingMenu.openMenu();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Umeng session tracking needs onResume and onPause paired on every screen, so both overrides
     * call through.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
