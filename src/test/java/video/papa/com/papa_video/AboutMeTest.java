/*
 * Robolectric tests of the about-me comment screen, the side menu's news badge and the gold and
 * reward screen. Most tests start from story, a shared setup with two users, one video, one audio
 * and three comments, all posted directly to server endpoints. Helpers post comments and rewards
 * in the form the app's screens send them, read a user's comment feed and rewards back as JSON,
 * and open screens from MainActivity. Assertions wait with idleUntil because the app's Volley
 * answers arrive asynchronously on the main looper. MessageService is started by hand, because
 * Robolectric only records that a service was started.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import video.papa.com.papa_video.activity.Activity_CommentReply;
import video.papa.com.papa_video.activity.Activity_Gold;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MessageService;

/** About me (comments and replies), gold and reward notices, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeTest extends AppTestSupport {
    /**
     * a is Alice and b is Bob, the two users that story signs up.
     */
    private WeUser a, b;
    private String wa, wb; // Alice's video, Bob's audio
    /**
     * Added to the current time on each comment, so comments posted in the same millisecond still
     * get distinct, increasing times (t, t+1, t+2), keeping the feed order fixed.
     */
    private int clock;

    /** Bob comments on Alice's video; Alice comments on Bob's audio and Bob replies to her there. */
    private void story() throws Exception {
        a = signUp("qa", "Alice");
        b = signUp("qb", "Bob");
        wa = upload(a, "video", "Alice的视频", true);
        wb = upload(b, "mp3", "Bob的歌", true);
        comment(b, wa, "好看");
        comment(a, wb, "好听");
        // Bob's reply uses the app's reply text format: a red font prefix naming the user replied
        // to, then a line break, then the text. Rows later show it as 回复:Alice: 好听 followed by 谢谢
        // on a new line.
        comment(b, wb, "<font color=\"red\">回复:Alice: 好听</font><br/>谢谢");
    }

    // ---- tests ----

    @Test
    public void sideMenuBadgeCountsWhatIsNewAboutMe() throws Exception {
        story();
        TextView badge = (TextView) home(a).findViewById(R.id.left_user_comment);
        // The badge becomes visible only after Alice's feed arrives from the server, so the test
        // waits for that before reading the count.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString()); // Bob's comment on my video and his reply; my own comment is no news
    }

    @Test
    public void aboutMeTabsShowTheirItemsAndOpeningMarksThemRead() throws Exception {
        story();
        Activity_CommentReply about = aboutMe();
        // The screen opens on the replies tab; the last block of this test switches back to that
        // tab and sees the same row.
        assertTrue(rows(about).contains("[Bob] [回复:Alice: 好听\n谢谢]"));
        assertFalse(about.findViewById(R.id.comment_reply_toas).isShown()); // 暂无数据 only on an empty tab
        about.findViewById(R.id.comment_reply_cm_bt).performClick();
        assertTrue(rows(about).contains("[Alice] [好听]"));
        assertFalse(about.findViewById(R.id.comment_reply_toas).isShown());
        about.findViewById(R.id.comment_reply_video_audio_bt).performClick();
        assertTrue(rows(about).contains("[Bob] [好看]"));
        assertFalse(about.findViewById(R.id.comment_reply_toas).isShown());
        about.findViewById(R.id.comment_reply_re_bt).performClick();
        assertTrue(rows(about).contains("[Bob] [回复:Alice: 好听\n谢谢]"));
        // Opening the tabs is expected to mark the other users' items read on the server, leaving
        // only Alice's own comment in her feed.
        idleUntil(() -> keys(feed(a)).equals("[comment]"));
        MainActivity later = home(a); // after a restart: my own comment comes, no news
        // listUVCR is private, so its size is read by reflection; one entry means the feed answer
        // has arrived on the restarted home screen.
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(later, "listUVCR")).size() == 1);
        assertEquals(View.GONE, later.findViewById(R.id.left_user_comment).getVisibility());
        assertEquals("[comment, comment_reply, comment]", keys(feed(b))); // my comment is still news for Bob
    }

    @Test
    public void rowsOpenTheWorkAndTakeAReply() throws Exception {
        story();
        comment(b, upload(a, "video", "Alice的新视频", true), "不错");
        Activity_CommentReply about = aboutMe();
        // Row 0 of the replies tab is Bob's reply on his audio, so its view action opens the audio
        // player.
        assertEquals(Activity_PlayerAudio.class, view(about, 0)); // Bob's reply is on his audio
        ListView list = (ListView) about.findViewById(R.id.comment_reply_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Choosing the reply action in the row dialog shows the input bar for replying to that
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_reply).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.comment_reply_input_root).getVisibility());
        about.findViewById(R.id.play_send_comment).performClick();
        // An empty reply is rejected on the device with a toast and no request is sent.
        assertEquals("内容不能为空!", toast());
        ((EditText) about.findViewById(R.id.play_comment_edittext)).setText("不客气");
        about.findViewById(R.id.play_send_comment).performClick();
        idleUntil(() -> "回复成功".equals(toast()));
        // The new reply comes first with the reply icon. Its text nests the earlier reply after
        // the prefix 回复:Bob:, and the new words follow on the next line.
        assertTrue(rows(about).startsWith("<comment_reply_icon> [Alice] [回复:Bob: 回复:Alice: 好听\n谢谢\n不客气]"));
        assertEquals(Activity_PlayerAudio.class, view(about, 1)); // the row replied to still opens its work
        assertTrue(keys(feed(b)).startsWith("[comment_reply,")); // news for Bob: on his audio
        JsonObject reply = item(feed(b).get(0));
        assertTrue(reply.get("comment_reply_text").getAsString().endsWith("</font><br/>不客气"));
        // The reply is stored under the work of the row it answers, Bob's audio wb.
        assertEquals(wb, reply.get("comment_video_audio_id").getAsString());
        about.findViewById(R.id.comment_reply_video_audio_bt).performClick();
        assertEquals(Activity_PlayVideo.class, view(about, 0)); // Bob's comment is on my video
        ListView va = (ListView) about.findViewById(R.id.comment_reply_listview);
        // Row 1 is chosen because Bob's comment 不错 on Alice's newer video is newer and comes
        // first.
        va.performItemClick(va.getChildAt(1), 1, 1); // 好看, under Bob's newer comment
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_reply).performClick();
        for (String t : new String[] {"谢谢", "再谢"}) { // the second without choosing again: the rows moved down
            ((EditText) about.findViewById(R.id.play_comment_edittext)).setText(t);
            int shown = ShadowToast.shownToastCount();
            about.findViewById(R.id.play_send_comment).performClick();
            // Each send waits for its own answer toast, so the second reply is not sent before the
            // first has been answered.
            idleUntil(() -> ShadowToast.shownToastCount() > shown); // its answer came (回复成功)
        }
        idleUntil(() -> feed(a).toString().contains("再谢"));
        // Every feed item that carries 再谢 must be on Alice's video wa, which shows the second
        // reply still used the row chosen before the list grew.
        for (JsonElement e : feed(a)) if (item(e).toString().contains("再谢")) assertEquals(wa, item(e).get("comment_video_audio_id").getAsString());
    }

    @Test
    public void goldScreenShowsBalanceAndRewardsAndMarksThemRead() throws Exception {
        Robolectric.buildActivity(Activity_Gold.class).setup(); // no stored user yet: no crash
        story();
        // The reward post is expected to answer "0".
        assertEquals("0", reward(b, wa, "10"));
        MainActivity main = home(a);
        // MainActivity only asked for the notice service to start; running it here lets it fetch
        // rewards and light the red dot.
        runNoticeService();
        View dot = main.findViewById(R.id.left_reward_notification_color);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.left_gold_count).performClick();
        Activity_Gold gold = next(main, Activity_Gold.class);
        // Tapping the gold count hides the dot at once, before the gold screen has loaded
        // anything.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        ListView list = (ListView) gold.findViewById(R.id.activity_gold_list);
        // 110金币 is the balance expected after Bob's 10-gold reward, and the list holds that single
        // reward.
        idleUntil(() -> screen(gold.findViewById(R.id.activity_gold_count)).equals("[110金币] ") && list.getChildCount() == 1);
        // A row shows the giver, the work title, the amount with a plus sign, and a time in the
        // form yyyy-MM-dd HH:mm.
        assertTrue(screen(list).matches("\\[Bob] \\[Alice的视频] \\[\\+10金币] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d] "));
        assertEquals("read", field(rewardsTo(a).get(0), "state"));
        // The port is saved so the server can be brought back on the address the app already uses.
        int port = server.getPort();
        failedPull(gold.findViewById(R.id.activity_gold_reaward_swiperefresh), "网络错误！");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the refresh fails with 网络错误！ and the looper runs for a second, the list is
        // expected to be empty.
        assertEquals(0, list.getChildCount());
        restartServer(port);
        assertEquals("0", reward(b, wa, "5"));
        pull(gold.findViewById(R.id.activity_gold_reaward_swiperefresh));
        idleUntil(() -> list.getChildCount() == 2);
        // The newer 5-gold reward is listed first.
        assertTrue(screen(list).startsWith("[Bob] [Alice的视频] [+5金币]"));
        // Both buttons only show the 暂未实现！ toast.
        for (int button : new int[] {R.id.activity_gold_uprmb, R.id.activity_gold_toprecharge}) {
            gold.findViewById(button).performClick();
            assertEquals("暂未实现！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unreadRewardRaisesTheRedDot() throws Exception {
        story();
        reward(b, wa, "10");
        View dot = home(a).findViewById(R.id.left_reward_notification_color);
        runNoticeService();
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        post("Android_UpdateReward_History_State", "userId", a.get_id()); // read (the gold count's tap)
        View later = home(a).findViewById(R.id.left_reward_notification_color);
        // A fresh service run after the rewards were marked read; its list field is read by
        // reflection to tell when its answer has arrived.
        MessageService service = runNoticeService();
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(service, "list")).size() == 1); // its answer came: one reward, read
        // Idling one more second lets any posted UI updates run before checking that the dot
        // stayed hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, later.getVisibility());
    }

    // ---- helpers ----

    private void comment(WeUser by, String work, String text) throws Exception {
        // Builds the comment JSON the add-comment endpoint takes. Praise starts at 0, the spare
        // field is 空 and the icon is empty.
        JsonObject c = new JsonObject();
        c.addProperty("comment_video_audio_id", work);
        c.addProperty("comment_user_id", by.get_id());
        c.addProperty("comment_reply_text", text);
        c.addProperty("comment_praise", 0);
        c.addProperty("comment_spare", "空");
        c.addProperty("user_nick", by.getNick());
        c.addProperty("user_icon", "");
        c.addProperty("time", String.valueOf(System.currentTimeMillis() + clock++));
        post("Android_Add_Comment_Reply", "add_comment_reply", c.toString());
    }

    /** from tips Alice's video, as the video player's reward dialog posts it. */
    private String reward(WeUser from, String work, String gold) throws Exception {
        // The reward always names Alice as the one rewarded and uses the title Alice的视频, whatever
        // work is passed.
        return post("Android_RewardVideoAudio", "user_id", from.get_id(), "video_audio_id", work, "reward_by_user_id", a.get_id(),
                "reward_gold", gold, "video_audio_title", "Alice的视频");
    }

    private JsonArray feed(WeUser u) throws Exception {
        // The feed query carries only the user id, nick and zero praise, in the form the app's
        // about-me request sends.
        return JsonParser.parseString(post("Android_GetUserVideoAudioCommentReply", "get_comment",
                "{\"comment_user_id\":\"" + u.get_id() + "\",\"user_nick\":\"" + u.getNick() + "\",\"comment_praise\":0}")).getAsJsonArray();
    }

    private JsonArray rewardsTo(WeUser u) throws Exception {
        return JsonParser.parseString(post("Android_GetReward_By_User_All", "userId", u.get_id())).getAsJsonArray();
    }

    /** The comment keys of a feed, in its order. */
    private static String keys(JsonArray feed) {
        StringBuilder k = new StringBuilder();
        // Each feed element wraps a single entry under hashMapComment_Reply, and its key (comment
        // or comment_reply) is the kind of item; the keys are joined in feed order.
        for (JsonElement e : feed) k.append(k.length() == 0 ? "" : ", ").append(e.getAsJsonObject().getAsJsonObject("hashMapComment_Reply").keySet().iterator().next());
        return "[" + k + "]";
    }

    private static JsonObject item(JsonElement e) {
        // Returns the body of that single entry, the comment JSON itself.
        return e.getAsJsonObject().getAsJsonObject("hashMapComment_Reply").entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** Alice's side menu → 关于我的, once her feed has arrived. */
    private Activity_CommentReply aboutMe() throws Exception {
        MainActivity main = home(a);
        TextView badge = (TextView) main.findViewById(R.id.left_user_comment);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_comment_root).performClick();
        return next(main, Activity_CommentReply.class);
    }

    /** The rows the shown tab lists (without their age: 刚刚, N秒前). */
    private static String rows(Activity about) {
        // Waits 500 ms so the list reflects the last answer, then removes age labels such as "
        // [刚刚]" or " [12秒前]" that change from run to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen(about.findViewById(R.id.comment_reply_listview)).replaceAll(" \\[(刚刚|\\d+秒前)]", "");
    }

    /** A row's 查看: answers the player it opens, with that row's work. */
    private static Class<?> view(Activity about, int row) throws Exception {
        rows(about);
        ListView list = (ListView) about.findViewById(R.id.comment_reply_listview);
        list.performItemClick(list.getChildAt(row), row, row);
        // The dialog's view button opens the player for the row's work.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_queryuser_report).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertTrue(open.getSerializableExtra("video_user") instanceof Video_Audio_User);
        // The player class is read from the started intent's component, so callers can compare it
        // with a player class.
        return Class.forName(open.getComponent().getClassName());
    }

    /** Runs the notice service MainActivity started (Robolectric records a start; it does not run it). */
    private static MessageService runNoticeService() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
        // The service is created and given one start command (flags 0, start id 1), and the
        // running instance is returned.
        return Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1).get();
    }

}
