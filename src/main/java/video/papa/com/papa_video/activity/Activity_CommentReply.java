/*
 * Shows the comment and reply entries passed in the intent under three tabs, each a fragment that
 * gets the same list. initView builds the three fragments once, shows the first and marks its
 * button selected. onClick then swaps the container to the fragment that matches the pressed
 * button and moves the selection to that button. If the intent carries no list, nothing is set up
 * and the tab buttons get no listeners.
 */
package video.papa.com.papa_video.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.findgragment.Fragment_Comment_Reply_Cm;
import video.papa.com.papa_video.findgragment.Fragment_Comment_Reply_Re;
import video.papa.com.papa_video.findgragment.Fragment_Comment_Reply_Video_Audio;
import video.papa.com.papa_video.model.UserVideoAudio_Comment_Reply;

public class Activity_CommentReply extends BaseActivity implements View.OnClickListener {
    private LinearLayout comment_reply_root;
    private Button comment_reply_re_bt, comment_reply_cm_bt, comment_reply_video_audio_bt;
    /**
     * Entries from the listCommentReply extra; null leaves the screen without tabs or content.
     */
    private List<UserVideoAudio_Comment_Reply> list = null;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Tab fragments by index: 0 for comment_reply_re_bt, 1 for comment_reply_cm_bt, 2 for
     * comment_reply_video_audio_bt.
     */
    private List<Fragment> listFragment = new ArrayList<Fragment>();

    @Override
    public int setLayoutView() {
        return R.layout.activity_commentreply;
    }


    @Override
    public void onCreate() {
        list = (List<UserVideoAudio_Comment_Reply>) getIntent().getSerializableExtra("listCommentReply");
    }

    @Override
    public void initView() {
        if (list != null) {
            ((TextView) findViewById(R.id.title_tv)).setText("关于我的");
            findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            comment_reply_video_audio_bt = (Button) findViewById(R.id.comment_reply_video_audio_bt);
            comment_reply_video_audio_bt.setOnClickListener(this);
            comment_reply_re_bt = (Button) findViewById(R.id.comment_reply_re_bt);
            comment_reply_re_bt.setOnClickListener(this);
            comment_reply_cm_bt = (Button) findViewById(R.id.comment_reply_cm_bt);
            comment_reply_cm_bt.setOnClickListener(this);
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            // One Bundle instance is handed to all three fragments, so each reads the same list
            // under the same key.
            Bundle bundle = new Bundle();
            Fragment_Comment_Reply_Re fc = new Fragment_Comment_Reply_Re();
            Fragment_Comment_Reply_Cm ef = new Fragment_Comment_Reply_Cm();
            Fragment_Comment_Reply_Video_Audio er = new Fragment_Comment_Reply_Video_Audio();
            bundle.putSerializable("listCommentReply", (Serializable) list);
            fc.setArguments(bundle);
            ef.setArguments(bundle);
            er.setArguments(bundle);
            listFragment.add(fc);
            listFragment.add(ef);
            listFragment.add(er);
            // Starts on tab 0 with its button selected, the same state that onClick sets for that
            // button.
            ft.replace(R.id.comment_reply_root, listFragment.get(0));
            comment_reply_re_bt.setSelected(true);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three tab buttons use this listener, and only after initView has filled
        // listFragment. So every case begins a fresh transaction before the shared commit below,
        // and each switch reuses the same fragment instances.
        fm = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.comment_reply_re_bt:
                ft = fm.beginTransaction();
                ft.replace(R.id.comment_reply_root, listFragment.get(0));
                comment_reply_re_bt.setSelected(true);
                comment_reply_cm_bt.setSelected(false);
                comment_reply_video_audio_bt.setSelected(false);
                break;
            case R.id.comment_reply_cm_bt:
                ft = fm.beginTransaction();
                ft.replace(R.id.comment_reply_root, listFragment.get(1));
                comment_reply_re_bt.setSelected(false);
                comment_reply_cm_bt.setSelected(true);
                comment_reply_video_audio_bt.setSelected(false);
                break;
            case R.id.comment_reply_video_audio_bt:
                ft = fm.beginTransaction();
                ft.replace(R.id.comment_reply_root, listFragment.get(2));
                comment_reply_re_bt.setSelected(false);
                comment_reply_cm_bt.setSelected(false);
                comment_reply_video_audio_bt.setSelected(true);
                break;
        }
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press finishes the activity; returning false leaves the event unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics agent, paired with onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
