/*
 * Shows the comments passed in as the fragment argument "listCommentReply" and lets the user open
 * the video or audio each one belongs to. initView keeps only the entries that carry both a
 * "comment" and a "comment_VideoAudio" value, and puts them into two lists that share the same
 * index. Tapping a row records its index in reply_pos and opens a dialog; the dialog's 查看 action
 * reads the media at that index and starts a player. After the list is built, the whole list is
 * posted as JSON. The send handler prepends a new reply locally and then posts it.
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
import android.widget.LinearLayout;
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

public class Fragment_Comment_Reply_Cm extends BaseFragment{

    private ListView comment_reply_listview;//评论
    private EditText play_comment_edittext;//输入内容
    private TextView comment_reply_toas;//没有内容
    private Button play_send_comment;//发送
    private LinearLayout comment_reply_root; //弹窗中的回复布局
    private RelativeLayout comment_reply_input_root; //评论回复输入框
    private Dialog comment_reply_dialog; //回复弹窗
    private TextView dialog_queryuser_report;//查看
    /**
     * Rows shown by the adapter. Index i here always matches index i in listVideoAudio, because
     * initView fills both lists in the same loop.
     */
    private List<Comment_Reply> list = new ArrayList<Comment_Reply>();
    /**
     * Raw argument entries. Each one holds a comment map and a media map, both read by key.
     */
    private List<UserVideoAudio_Comment_Reply> listUVCR = null;
    private WeUser weUser;
    private Comment_Reply_Adapter comment_reply_adapter;
    private RequestQueue volley;
    private Gson gson = new Gson();
    /**
     * Quote prefix for the next sent reply. When it is empty or null, the typed text is sent
     * alone; it is reset to "" after each send.
     */
    private String reply;//回复提示
    /**
     * Index of the most recently tapped row. It is 0 until a row is tapped, and both the dialog
     * and sendComment_Reply read it.
     */
    private int reply_pos;
    private Intent intent;
    /**
     * Media of each row in list, at the same index.
     */
    private List<Video_Audio_User> listVideoAudio = new ArrayList<Video_Audio_User>();

    @Override
    public int setContentView() {
        return R.layout.fragment_comment_cm;
    }

    @Override
    public void initView() {
        // A queue is created here even when the argument is missing, so onDestroyView always has a
        // queue to stop.
        volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
        // The list is emptied before it is refilled, so rows from an earlier build are not shown
        // twice.
        list.clear();
        listUVCR = (List<UserVideoAudio_Comment_Reply>) getArguments().getSerializable(
                "listCommentReply");
        // A missing argument only shows a toast. No views are wired up and nothing is uploaded.
        if(listUVCR==null){
            Toast.makeText(activity,"数据为空",Toast.LENGTH_SHORT).show();
        }else {
            weUser = AppShareData.getUserDate();
            comment_reply_dialog = new Dialog(activity, R.style.MyDialogStyleTop);
            comment_reply_dialog.setContentView(R.layout.dialog_queryuser_more);
            dialog_queryuser_report = (TextView) comment_reply_dialog.findViewById(R.id.dialog_queryuser_report);
            comment_reply_root = (LinearLayout) comment_reply_dialog.findViewById(R.id.comment_reply_root);
            // The dialog's reply section is hidden, which leaves 查看 as the only action this
            // fragment offers.
            comment_reply_root.setVisibility(View.GONE);
            comment_reply_toas= (TextView) view.findViewById(R.id.comment_reply_toas);
            // An entry is kept only if both keys are present, which keeps the two lists aligned.
            // For example, with entries A (both keys), B (no comment) and C (both keys), list
            // becomes [A, C] and listVideoAudio becomes [mediaA, mediaC]. Tapping row 1 then opens
            // mediaC.
            for (int x = 0; x < listUVCR.size(); x++) {
                if (listUVCR.get(x).hashMapComment_Reply.get("comment") != null
                        && listUVCR.get(x).hashMapVideoAudioUser.get("comment_VideoAudio") != null) {
                    Comment_Reply cr = listUVCR.get(x).hashMapComment_Reply.get("comment");
                    list.add(cr);
                    listVideoAudio.add(listUVCR.get(x).hashMapVideoAudioUser.get("comment_VideoAudio"));
                }
            }
            // The empty-state text is shown only when no entry passed the filter.
            comment_reply_toas.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            play_comment_edittext = (EditText) view.findViewById(R.id.play_comment_edittext);
            play_send_comment = (Button) view.findViewById(R.id.play_send_comment);
            comment_reply_input_root = (RelativeLayout) view.findViewById(R.id.comment_reply_input_root);
            comment_reply_listview = (ListView) view.findViewById(R.id.comment_reply_listview);//评论列表
            // 评论列表
            comment_reply_adapter = new Comment_Reply_Adapter(activity,list);
            comment_reply_listview.setAdapter(comment_reply_adapter);
            comment_reply_adapter.notifyDataSetChanged();
            dialog_queryuser_report.setText("查看");
            dialog_queryuser_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comment_reply_dialog.dismiss();
                    // Type "video" opens the video player and "mp3" opens the audio player. Any
                    // other type just closes the dialog. Both players receive the same object
                    // under the "video_user" extra.
                    if (listVideoAudio.get(reply_pos).getType().equals("video") ) {
                        // intent播放
                        intent = new Intent(activity, Activity_PlayVideo.class);
                        intent.putExtra("video_user", (Serializable) listVideoAudio.get(reply_pos));
                        activity.startActivity(intent);
                    }else if(listVideoAudio.get(reply_pos).getType().equals("mp3")){
                        intent = new Intent(activity, Activity_PlayerAudio.class);
                        intent.putExtra("video_user", (Serializable) listVideoAudio.get(reply_pos));
                        activity.startActivity(intent);
                    }
                }
            });

            //评论列表
            comment_reply_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    comment_reply_dialog.show();
                    // The dialog's click listener reads this index later, once the user taps 查看.
                    reply_pos = position;
                }
            });
            // This runs only after the list is complete, so the upload holds exactly the rows on
            // screen. The response and any error are ignored.
            updateCommentReplyStatic();
        }
    }

    // 上传评论回复列表
    private void updateCommentReplyStatic(){
        HashMap<String,String> hashMap = new HashMap<String,String>();
        // The entire visible list is sent as one JSON array under the key "comment_reply_list".
        hashMap.put("comment_reply_list",gson.toJson(list));
        VolleyUtils volleyUtils = new VolleyUtils(Request.Method.POST,Contant.SERVER + "Android_UpdateCommentReplyStatic",new Response.Listener<String>() {
            public void onResponse(String response) {
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        },hashMap);
        volley.add(volleyUtils);
    }




    //评论发布
    private void addComment(){
        // 发表评论
        play_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so whitespace-only input counts as empty and gets the
                // error toast.
                String comment_text = play_comment_edittext.getText().toString().trim();
                if(!TextUtils.isEmpty(comment_text)){
                    // Only the typed text is HTML-encoded; reply is inserted as it is. For
                    // example, reply "回复:a: hi" with text "x<y" gives <font color="red">回复:a:
                    // hi</font><br/>x&lt;y.
                    if(!TextUtils.isEmpty(reply))
                        comment_text = "<font color=\"red\">"+reply+"</font><br/>"+TextUtils.htmlEncode(comment_text);
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so this closes the keyboard when
                    // it is open.
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is sent before the field is cleared, because comment_text holds the
                    // only copy.
                    sendComment_Reply(comment_text);
                    play_comment_edittext.setText("");
                    play_comment_edittext.setHint("亲，说点什么吧！");
                    reply="";
                }else{
                    ToasUtils.showToas("内容不能为空!",ToasUtils.Type_Error);
                }
            }
        });
    }

    /*发送评论*/
    private void sendComment_Reply(String comment_text){
        Comment_Reply cr = new Comment_Reply();
        // The new reply takes the media id of the row at reply_pos. list must be non-empty and
        // reply_pos in range, or get throws.
        cr.setComment_video_audio_id(list.get(reply_pos).getComment_video_audio_id());
        cr.setComment_user_id(weUser.get_id());
        cr.setComment_reply_text(comment_text);
        cr.setComment_praise(0);
        cr.setComment_spare("空");
        cr.setUser_icon(weUser.getIcon());
        cr.setUser_nick(weUser.getNick());
        // The time is stored as a string of epoch milliseconds.
        cr.setTime(System.currentTimeMillis()+"");
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("add_comment_reply",gson.toJson(cr));
        // The reply is added at the top and shown before the server answers. It stays in the list
        // even if the request fails.
        list.add(0,cr);
        comment_reply_adapter.notifyDataSetChanged();
        VolleyUtils volleyUtils = new VolleyUtils(Request.Method.POST,Contant.SERVER + "Android_Add_Comment_Reply",new Response.Listener<String>() {
            public void onResponse(String response) {
                // Success shows a toast; errors are ignored.
                ToasUtils.showToas("回复成功",ToasUtils.Type_Praise);
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        },hashMap);
        volley.add(volleyUtils);
    }




    @Override
    public void onDestroyView() {
        // Stopping the queue here ends the dispatching for the queue that initView made for this
        // view.
        super.onDestroyView();
        // initView starts a new queue each time the view is built
        volley.stop();
    }
}
