/*
 * Robolectric tests that drive the video playback screen end to end, from a card in a list through
 * playback, comments, danmaku, sharing and rewards. Each test opens a card through the helpers
 * inherited from PlayerTestSupport, then acts on views and checks the results three ways: shadow
 * MediaPlayer states, rendered text and toasts, and the server's stored data. Robolectric runs
 * nothing by itself here, so surface callbacks and media listeners are called by hand. Waits run
 * through idle, idleUntil or idleFor on the main looper.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.opendanmaku.DanmakuView;
import com.opendanmaku.IDanmakuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import video.papa.com.papa_video.activity.*;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.view.Dialog_Reward;
import video.papa.com.papa_video.view.PaPaVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerVideoTest extends PlayerTestSupport {
    @Test
    public void watchAVideoFromTheVideosTab() throws Exception {
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, 0, Activity_PlayVideo.class);
        assertEquals("阿作", text(play, R.id.play_user_nick));
        assertEquals("海边日落", text(play, R.id.play_title));
        ImageView cover = (ImageView) play.findViewById(R.id.playvideo_image);
        idleUntil(() -> cover.getDrawable() != null);
        PaPaVideoPlayer video = (PaPaVideoPlayer) play.findViewById(R.id.papa_videoplay);
        // Robolectric's fake SurfaceHolder never reports a surface on its own, so the test calls
        // surfaceCreated on each registered callback and only then expects the player to be
        // STARTED.
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(video.getHolder());
        idle();
        ShadowMediaPlayer mp = shadowOf(player(videoId));
        assertEquals(State.STARTED, mp.getState());
        // MediaPlayer has no getters for its listeners, so the test reads them from private fields
        // by reflection and calls the buffering one directly to simulate download progress.
        assertNotNull(ReflectionHelpers.getField(player(videoId), "mOnVideoSizeChangedListener"));
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player(videoId), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player(videoId), 40);
        assertEquals("40%", text(play, R.id.play_loding_tv));
        // At 40 the label reads "40%"; at 100 both the spinner and the label must be hidden.
        buffering.onBufferingUpdate(player(videoId), 100);
        assertFalse(play.findViewById(R.id.play_loding).isShown() || play.findViewById(R.id.play_loding_tv).isShown());
        View playButton = play.findViewById(R.id.play_play), finish = play.findViewById(R.id.playvideo_playfinsh);
        video.performClick();
        assertEquals(State.PAUSED, mp.getState());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        assertEquals(State.STARTED, mp.getState());
        assertEquals(View.GONE, playButton.getVisibility());
        // Moves the main looper clock 9 seconds forward so the shadow player can reach the end of
        // its media and the finish overlay can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, finish.getVisibility());
        play.findViewById(R.id.playvideo_share_tool).performClick();
        // The started activity is the system chooser, so the real ACTION_SEND intent sits inside
        // its EXTRA_INTENT; its text is the title, a space, then the media URL.
        Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("海边日落 " + media.get(videoId), share.getStringExtra(Intent.EXTRA_TEXT));
        play.findViewById(R.id.playvideo_rest_play).performClick();
        assertEquals(State.STARTED, mp.getState());
        // A position under one second shows that replay seeks back to the start rather than
        // resuming where playback stopped.
        assertTrue(mp.getCurrentPositionRaw() < 1000);
        assertEquals(View.GONE, finish.getVisibility());
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(video.getHolder());
        video.performClick(); // a tap after the surface went: no released player
        assertEquals(0, video.getDuration());
    }

    @Test
    public void commentsLoadTenAtATimeAndFlyAsDanmaku() throws Exception {
        // Creates 12 comments whose last argument falls from 720000 for 评论1 to 60000 for 评论12; the
        // first page of ten must hold 评论12 down to 评论3, leaving 评论2 and 评论1 for the next page.
        for (int i = 1; i <= 12; i++) comment(videoId, author, "评论" + i, 0, (13 - i) * 60000L);
        Activity_PlayVideo play = openCard(R.id.findfragmeng_newfind_recycler_view, 1, Activity_PlayVideo.class);
        View list = play.findViewById(R.id.playvideo_new_comment);
        idleUntil(() -> screen(list).contains("[评论12]"));
        assertTrue(screen(list).contains("[评论3]") && !screen(list).contains("[评论2]"));
        ScrollView scroll = (ScrollView) play.findViewById(R.id.play_scrollview);
        // Scrolling the ScrollView to the bottom of its only child is what triggers the second
        // page load.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idleUntil(() -> screen(list).contains("[评论1]"));
        assertTrue(screen(list).endsWith("[没有更多了] "));
        ListView rows = (ListView) play.findViewById(R.id.comment_audio_find_recycler_view);
        assertFalse(rows.getAdapter().isEnabled(rows.getCount() - 1)); // the footer is no comment to reply to
        DanmakuView danmaku = danmaku(play);
        assertFalse(danmaku.getShownItems().isEmpty());
        // Each flying item is written as "nick:text", for example "阿作:评论7".
        for (IDanmakuItem item : danmaku.getShownItems()) assertTrue(item.getContent().toString().matches("阿作:评论\\d+"));
        View toggle = play.findViewById(R.id.playvideo_message_toogglenbutton);
        toggle.performClick();
        assertFalse(danmaku.isShowing());
        toggle.performClick();
        assertTrue(danmaku.isShowing());
    }

    @Test
    public void commentAndReplyOnAVideoButNotOnMyOwnWork() throws Exception {
        // One existing comment by the author means the new comment should take row 0, leaving 好看
        // at row 1 for the reply step.
        comment(videoId, author, "好看", 0, 60000);
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, 0, Activity_PlayVideo.class);
        ListView list = (ListView) play.findViewById(R.id.comment_audio_find_recycler_view);
        idleUntil(() -> screen(list).contains("[好看]"));
        EditText box = (EditText) play.findViewById(R.id.play_comment_edittext);
        View send = play.findViewById(R.id.play_send_comment);
        send.performClick();
        assertEquals("内容不能为空!", toast());
        box.setText("真不错");
        send.performClick();
        idle();
        // The new comment goes to the top as the signed-in user's, stamped 刚刚, and also enters the
        // danmaku ahead of the others.
        assertTrue(screen(list).startsWith("<comment_reply_icon> [小听] [刚刚] [真不错]"));
        assertEquals("真不错", danmaku(play).getShownItems().get(0).getContent().toString());
        idleUntil(() -> "评论成功".equals(toast()));
        // Row 1 is the author's earlier 好看; tapping it opens a dialog whose reply button puts a 回复
        // prefix into the box's hint.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_reply).performClick();
        assertEquals("回复:阿作: 好看", box.getHint().toString());
        box.setText("同意");
        send.performClick();
        idleUntil(() -> comments(videoId).contains("同意"));
        // The stored reply carries the quoted comment as red HTML followed by a line break and the
        // reply text; a plain comment stores its text alone.
        assertTrue(comments(videoId).contains("\"comment_reply_text\":\"<font color=\\\"red\\\">回复:阿作: 好看</font><br/>同意\""));
        assertTrue(comments(videoId).contains("\"comment_reply_text\":\"真不错\""));
        // the author opens the work from My works: no comment box, no follow button
        signIn(author);
        // After signing in as the author, a fresh MainActivity opens the author's own works list;
        // that card opens Activity_PlayerAudio.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_works_root).performClick();
        idle();
        Activity_PlayerAudio own = openCard(main, R.id.findfragmeng_newfind_recycler_view, 0, Activity_PlayerAudio.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, own.findViewById(R.id.comment_root).getVisibility());
        assertFalse(own.findViewById(R.id.add_user_attention).isShown());
        server.stop(); // a comment the server never gets is taken back
        // The box and send button still belong to the first playback screen, which stays alive
        // alongside the author's screen.
        box.setText("断网");
        send.performClick();
        idleUntil(() -> "网络错误！".equals(toast()));
        assertFalse(screen(list).contains("[断网]"));
    }

    /**
     * Returns the two gold balances as "mine author" by asking the server for each user and
     * reading the gold field from the JSON.
     */
    private String golds() throws Exception { // mine and the author's
        Gson gson = new Gson();
        return gson.fromJson(post("Android_GetUserInfo", "userId", me.get_id()), WeUser.class).getGold() + " "
                + gson.fromJson(post("Android_GetUserInfo", "userId", author.get_id()), WeUser.class).getGold();
    }

    @Test
    public void rewardTheAuthor() throws Exception {
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, 0, Activity_PlayVideo.class);
        play.findViewById(R.id.play_video_audio_reward).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof Dialog_Reward && reward.isShowing());
        View ok = reward.findViewById(R.id.dialog_reward_ok);
        EditText amount = (EditText) reward.findViewById(R.id.dialog_reward_input_gold);
        // The 85 and 115 checked next fit 15 gold moving from a start of 100 each, since 100 − 15
        // = 85 and 100 + 15 = 115.
        reward.findViewById(R.id.dialog_reward_radio15).performClick();
        ok.performClick();
        assertFalse(reward.isShowing());
        idleUntil(() -> "打赏成功!".equals(toast()));
        assertEquals("85 115", golds());
        // Reopening reuses the same dialog instance, so the ok and amount references taken earlier
        // still point at live views.
        play.findViewById(R.id.play_video_audio_reward).performClick();
        amount.setText("7");
        // Typing and then clearing leaves the field empty, so ok must reject it with the
        // empty-amount toast.
        amount.setText("");
        ok.performClick();
        assertEquals("请输入金币！", toast());
        amount.setText("0");
        ok.performClick();
        assertEquals("不能打赏0金币！", toast());
        // 200 is more than the 85 left, so the dialog closes, the server refuses the reward and
        // neither balance changes.
        amount.setText("200");
        ok.performClick();
        assertFalse(reward.isShowing());
        idleUntil(() -> "金币不足!".equals(toast()));
        assertEquals("85 115", golds());
    }
}
