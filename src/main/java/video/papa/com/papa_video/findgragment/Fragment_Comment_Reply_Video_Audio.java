/*
 * Shows the comment replies tied to video or audio items, which arrive as a serialized argument,
 * and lets the user open an item or reply to a comment. initView unpacks each pair into two
 * parallel lists, comments in list and media in listVideoAudio, so index i in one matches index i
 * in the other. Tapping a row stores its position in reply_pos and opens a dialog. The dialog can
 * start a player chosen by media type, or open the input bar with the tapped comment quoted as a
 * hint. A send posts an HTML reply through Volley and inserts it at the top of both lists; setup
 * ends by posting the whole list back as JSON.
 */
package video.papa.com.papa_video.findgragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.adapter.Comment_Reply_Adapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.model.Comment_Reply;
import video.papa.com.papa_video.model.UserVideoAudio_Comment_Reply;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * Needs a Serializable "listCommentReply" argument; without it only the request queue is created
 * and a toast is shown.
 */
public class Fragment_Comment_Reply_Video_Audio extends BaseFragment {

    private ListView comment_reply_listview;
    private Comment_Reply_Adapter comment_reply_adapter;
    //评论对象集合
    private List<Comment_Reply> list = new ArrayList<Comment_Reply>();
    //对应音视频信息评论信息用户
    private List<UserVideoAudio_Comment_Reply> listUVCR = null;
    private Intent intent;
    private TextView comment_reply_toas;
    private RelativeLayout comment_reply_input_root;

    private EditText play_comment_edittext;
    private Button play_send_comment;

    private Dialog comment_reply_dialog;
    private TextView dialog_queryuser_report;

    private TextView dialog_comment_reply;
    /**
     * Row index of the last tapped comment. The view action reads it, and sendComment_Reply reads
     * it for the media id. Before any tap it holds the int default 0.
     */
    private int reply_pos;
    /**
     * Plain quote shown as the input hint; the send handler uses it only to check that a quote
     * exists.
     */
    private String reply;
    /**
     * The same quote with the nick HTML-escaped, which is the form put into the sent text. Both
     * quote fields are emptied after each send, so the next send carries no quote unless the reply
     * action runs again.
     */
    private String reply_html;
    /**
     * Supplies the id, icon and nick written into every new reply.
     */
    private WeUser weUser;

    private RequestQueue volley;
    /**
     * Turns the list and each new reply into the JSON strings carried in the POST bodies.
     */
    private Gson gson = new Gson();

    //用户视频音频集合
    private List<Video_Audio_User> listVideoAudio = new ArrayList<>();

    @Override
    public int setContentView() {
        return R.layout.fragment_comment_reply_video_audio;
    }

    @Override
    public void initView() {
        // A new queue is made on each view build and stopped in onDestroyView, so requests never
        // outlive the view.
        volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
        // The list field outlives view recreation, so it is cleared here to keep entries from
        // being added twice.
        list.clear();
        //获取传递参数
        listUVCR = (List<UserVideoAudio_Comment_Reply>) getArguments().getSerializable("listCommentReply");
        // When the argument is null, none of the dialog, views, listeners or requests below are
        // set up.
        if (listUVCR == null) {
            Toast.makeText(activity, "数据为空", Toast.LENGTH_SHORT).show();
        } else {
            weUser = AppShareData.getUserDate();
            //提示框
            comment_reply_dialog = new Dialog(activity, R.style.MyDialogStyleTop);
            comment_reply_dialog.setContentView(R.layout.dialog_queryuser_more);
            //dialog查看
            dialog_queryuser_report = (TextView) comment_reply_dialog.findViewById(R.id.dialog_queryuser_report);
            //dialog回复
            dialog_comment_reply = (TextView) comment_reply_dialog.findViewById(R.id.dialog_comment_reply);
            //加载无数据提示
            comment_reply_toas = (TextView) view.findViewById(R.id.comment_reply_toas);
            for (int x = 0; x < listUVCR.size(); x++) {

                // An entry is kept only when both map values are present. This keeps list and
                // listVideoAudio the same length and aligned by index.
                if ((listUVCR.get(x).hashMapComment_Reply.get("comment_reply") != null) && (listUVCR.get(x).hashMapVideoAudioUser.get("video_audio") != null)) {

                    //拿到评论信息
                    Comment_Reply cr = listUVCR.get(x).hashMapComment_Reply.get("comment_reply");
                    // Each shown comment gets the spare value "pass"; these same objects are the
                    // ones serialized in updateCommentReplyStatic.
                    cr.setComment_spare("pass");
                    list.add(cr);


                    //listVideoAudio添加对象
                    listVideoAudio.add(listUVCR.get(x).hashMapVideoAudioUser.get("video_audio"));
                }
            }
            // The empty-state text appears only when no entry passed the filter above.
            comment_reply_toas.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

            //输入框
            play_comment_edittext = (EditText) view.findViewById(R.id.play_comment_edittext);
            //发送button
            play_send_comment = (Button) view.findViewById(R.id.play_send_comment);
            //评论输入框包围层
            comment_reply_input_root = (RelativeLayout) view.findViewById(R.id.comment_reply_input_root);

            comment_reply_listview = (ListView) view.findViewById(R.id.comment_reply_listview);
            // The adapter gets this same list instance, so rows inserted later by
            // sendComment_Reply appear after notifyDataSetChanged.
            comment_reply_adapter = new Comment_Reply_Adapter(activity, list);
            //适配
            comment_reply_listview.setAdapter(comment_reply_adapter);
            comment_reply_adapter.notifyDataSetChanged();
            dialog_queryuser_report.setText("查看");
            //查看对应音视频详情
            dialog_queryuser_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    comment_reply_dialog.dismiss();
                    //视频
                    if (listVideoAudio.get(reply_pos).getType().equals("video")) {
                        intent = new Intent(activity, Activity_PlayVideo.class);
                        // The media object is passed as a Serializable extra under the key
                        // "video_user".
                        intent.putExtra("video_user", (Serializable) listVideoAudio.get(reply_pos));
                        activity.startActivity(intent);
                    } else if (listVideoAudio.get(reply_pos).getType().equals("mp3")) {
                        intent = new Intent(activity, Activity_PlayerAudio.class);
                        intent.putExtra("video_user", (Serializable) listVideoAudio.get(reply_pos));
                        activity.startActivity(intent);
                    }

                }
            });
            //点击条目弹出dialog
            comment_reply_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    comment_reply_dialog.show();
                    // The row index goes on the reply view's tag for the reply action, and into
                    // reply_pos for the view action and for sending.
                    dialog_comment_reply.setTag(position);
                    reply_pos = position;
                }
            });
            //回复评论
            dialog_comment_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    comment_reply_dialog.dismiss();
                    //显示评论栏
                    comment_reply_input_root.setVisibility(View.VISIBLE);
                    comment_reply_dialog.dismiss();
                    //获取position
                    int position = (int) view.getTag();
                    //获取评论
                    Comment_Reply cr = list.get(position);
                    // The hint is the reply prefix, then the nick, then ": ", then the comment
                    // text.
                    reply = "回复:" + cr.getUser_nick() + ": " + cr.getComment_reply_text();
                    // Only the nick is escaped; the comment text goes in as stored, because it may
                    // already hold markup from an earlier reply.
                    reply_html = "回复:" + TextUtils.htmlEncode(String.valueOf(cr.getUser_nick())) + ": " + cr.getComment_reply_text();
                    //提示语
                    play_comment_edittext.setHint(reply);
                    //调出键盘
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling shows the keyboard when it is hidden; the send handler toggles it
                    // again to hide it.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    //获取焦点
                    play_comment_edittext.setFocusable(true);
                    // Focusable in touch mode must be set, or requestFocus does nothing on a touch
                    // screen.
                    play_comment_edittext.setFocusableInTouchMode(true);
                    play_comment_edittext.requestFocus();
                }
            });
            //发送信息
            addComment();
            //更新评论回复状态
            updateCommentReplyStatic();
        }
    }

    /**
     * 更新评论回复状态
     */
    private void updateCommentReplyStatic() {
        // The whole list, each entry now carrying the "pass" spare value, is sent as one JSON
        // string under "comment_reply_list".
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("comment_reply_list", gson.toJson(list));
        // Success and error callbacks are both empty, so the outcome of this request never reaches
        // the user.
        volley.add(new VolleyUtils(Request.Method.POST,
                Contant.SERVER + "Android_UpdateCommentReplyStatic",
                new Response.Listener<String>() {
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
     * 评论并发送服务端
     */
    private void addComment() {
        // Only registers the send handler; nothing is sent until the button is pressed.
        play_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //评论内容
                String comment_text = play_comment_edittext.getText().toString().trim();
                // Input that is blank after trimming shows an error toast and sends nothing.
                if (!TextUtils.isEmpty(comment_text)) {
                    // The user's text is escaped first, so the only live HTML in the sent text is
                    // the red font wrapper added below.
                    comment_text = TextUtils.htmlEncode(comment_text);
                    //回复内容展示
                    if (!TextUtils.isEmpty(reply) && !TextUtils.isEmpty(reply_html)) {
                        // With a quote set, the result is the red-font quote, a line break, then
                        // the escaped text; without one, only the escaped text is sent.
                        comment_text = "<font color=\"red\">" + reply_html + "</font><br/>" + comment_text;
                    }
                    //切换键盘
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    //发送后台
                    sendComment_Reply(comment_text);
                    //恢复默认
                    play_comment_edittext.setText("");
                    play_comment_edittext.setHint("亲，说点什么吧！");
                    reply = "";
                    reply_html = "";
                } else {
                    ToasUtils.showToas("内容不能为空!", ToasUtils.Type_Error);
                }

            }
        });
    }

    /**
     * 保存评论
     */
    private void sendComment_Reply(String comment_text) {
        // Builds the new reply from the current user's data and the media id of the comment at
        // reply_pos.
        Comment_Reply cr = new Comment_Reply();
        //放入video_audio_id
        cr.setComment_video_audio_id(list.get(reply_pos).getComment_video_audio_id());
        cr.setComment_user_id(weUser.get_id());
        cr.setComment_reply_text(comment_text);
        cr.setComment_praise(0);
        // New replies get a different spare value from the "pass" given to the loaded comments.
        cr.setComment_spare("空");
        cr.setUser_icon(weUser.getIcon());
        cr.setUser_nick(weUser.getNick());
        // The time is stored as epoch milliseconds in string form.
        cr.setTime(System.currentTimeMillis() + "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("add_comment_reply", gson.toJson(cr));
        //插入列表顶部，音视频列表保持同步
        list.add(0, cr);
        // The media object at reply_pos is repeated at index 0 so the two lists stay aligned after
        // the insert above.
        listVideoAudio.add(0, listVideoAudio.get(reply_pos));
        //选中的评论下移了一行
        reply_pos++;
        // The row shows at once, before the server answers; the error listener only shows a toast
        // and does not remove the row.
        comment_reply_adapter.notifyDataSetChanged();
        Request<String> request = new VolleyUtils(Request.Method.POST,
                Contant.SERVER + "Android_Add_Comment_Reply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ToasUtils.showToas("回复成功", ToasUtils.Type_Praise);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, hashMap);
        volley.add(request);
    }

    @Override
    public void onDestroyView() {
        // Stops the queue this view created, which drops its pending requests.
        super.onDestroyView();
        // initView starts a new queue each time the view is built
        volley.stop();
    }
}
