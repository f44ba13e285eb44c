/*
 * Drives the people side of the app from MainActivity. It covers another user's profile, with
 * avatar, signature, fan count and paged works, and following, reporting and starting a private
 * chat from that profile. It also covers the unread badge and message sound driven by
 * RongIM.receiveMessage, the following and fans lists with paging, refresh and unfollow, and the
 * settings screen. Tests seed the server over HTTP. setMood edits the server's data file while the
 * server is stopped, because no request sets a signature. swipeUp sends real touch events to the
 * lists, and listenForSounds records each MediaPlayer the app creates.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import javax.imageio.ImageIO;
import video.papa.com.papa_video.activity.Activity_AttentionUser;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_QueryUser;
import video.papa.com.papa_video.activity.Activity_SetingApplication;
import video.papa.com.papa_video.activity.Activity_Vermicelli;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;

/** Profile, following, fans, chat and settings, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends AppTestSupport {

    // ---- tests ----

    @Test
    public void profileShowsAvatarSignatureFansAndPagedWorks() throws Exception {
        // A 64×64 PNG is written into the server's upload folder so that Bob's avatar URL serves a
        // real image. The wait below expects it at a width of 300, so the app must scale it.
        File upload = new File(tmp.getRoot(), "server/upload");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", new File(upload, "bob.png"));
        WeUser a = signUp("qa", "Alice"), b = user("qb", "Bob", server.getBaseUrl() + "upload/bob.png");
        // 46 works, with odd indexes as videos. The newest, work45, is therefore a video, which is
        // used at the end of the test.
        for (int i = 0; i < 46; i++) upload(b, i % 2 == 1 ? "video" : "mp3", "work" + i, true);
        setMood(b, "天天开心");
        Activity_QueryUser q = profile(a);
        RecyclerView works = (RecyclerView) q.findViewById(R.id.findfragmeng_audio_find_recycler_view);
        ImageView header = (ImageView) q.findViewById(R.id.queryuser_info_root_iv);
        ImageView avatar = (ImageView) q.findViewById(R.id.queryuser_icon);
        // Waits until the first page of 45 works, the header picture and the scaled avatar have
        // all arrived.
        idleUntil(() -> works.getAdapter().getItemCount() == 45 && header.getDrawable() != null
                && avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 300);
        assertTrue(screen(q.getWindow().getDecorView()).startsWith("<queryuser_info_root_iv> <queryuser_icon> [Bob] [天天开心] [粉丝:0]"));
        // Near the end, so the swipes that follow reach the last row.
        works.scrollToPosition(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        offlineSwipeUp(works);
        // The port is kept so the restarted server still answers at the base URL the app is using.
        int port = server.getPort();
        server.stop(); // a page that fails is asked for again
        swipeUp(works);
        idleUntil(() -> "更新错误！".equals(toast()));
        restartServer(port);
        works.scrollBy(0, -300);
        swipeUp(works); // to the end: the next page (a user without fans too: that answer is no end of the works)
        idleUntil(() -> works.getAdapter().getItemCount() == 46);
        assertTrue(ShadowToast.showedToast("自动加载完成"));
        pull(q.findViewById(R.id.findfragment_audio_SwipeRefresh)); // the first page again
        // The refresh brings back the first page of 45, and the list is taken to the top so that
        // row 0 can be read.
        works.scrollToPosition(0);
        idleUntil(() -> works.getAdapter().getItemCount() == 45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 0 is the newest work, work45, a video, so the video player opens with it as the
        // video_user extra.
        works.getChildAt(0).findViewById(R.id.findvideo_item_videothumimage).performClick();
        Intent play = shadowOf(q).getNextStartedActivity();
        assertEquals(Activity_PlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals("work45", ((Video_Audio_User) play.getSerializableExtra("video_user")).getTitle());
        // On this screen a failed refresh shows 更新错误！, whereas the follow and fan lists show
        // 网络错误！.
        failedPull(q.findViewById(R.id.findfragment_audio_SwipeRefresh), "更新错误！");
    }

    /**
     * After a follow from the profile, the label must read 已关注, the server's following list for
     * Alice must hold Bob with his nick, and a newly opened profile must count one fan.
     */
    @Test
    public void followFromTheProfileCountsAsAFan() throws Exception {
        WeUser a = signUp("qa", "Alice"), b = signUp("qb", "Bob");
        upload(b, "video", "clip", true);
        Activity_QueryUser q = profile(a);
        TextView follow = (TextView) q.findViewById(R.id.query_addattentiom_tv);
        follow.performClick();
        idleUntil(() -> follow.getText().toString().equals("已关注"));
        JsonArray mine = following(a, 0);
        assertEquals(1, mine.size());
        assertEquals(b.get_id(), field(mine.get(0), "attention_user_at_id"));
        assertEquals("Bob", field(mine.get(0), "user_nick"));
        TextView fans = (TextView) profile(a).findViewById(R.id.queryuser_attention_count); // opened again
        idleUntil(() -> fans.getText().toString().equals("粉丝:1"));
    }

    /**
     * The more button opens a dialog; its report item must show the thanks toast and close the
     * dialog.
     */
    @Test
    public void reportFromTheProfileMenu() throws Exception {
        WeUser a = signUp("qa", "Alice"), b = signUp("qb", "Bob");
        upload(b, "video", "clip", true);
        Activity_QueryUser q = profile(a);
        q.findViewById(R.id.queryuser_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.dialog_queryuser_report).performClick();
        assertEquals("已举报，谢谢你的参与！", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    /**
     * The chat button starts RongIM's private-chat intent, with Bob's id as target and his nick as
     * title.
     */
    @Test
    public void chatFromTheProfileAsksForAPrivateChat() throws Exception {
        WeUser a = signUp("qa", "Alice"), b = signUp("qb", "Bob");
        upload(b, "video", "clip", true);
        Activity_QueryUser q = profile(a);
        q.findViewById(R.id.queryuser_sendmessage).performClick();
        Intent chat = shadowOf(q).getNextStartedActivity();
        assertEquals("io.rong.intent.action.PRIVATE_CHAT", chat.getAction());
        assertEquals(b.get_id(), chat.getStringExtra("targetId"));
        assertEquals("Bob", chat.getStringExtra("title"));
    }

    @Test
    public void conversationsUnreadBadgeAndMessageSound() throws Exception {
        WeUser a = signUp("qa", "Alice"), b = signUp("qb", "Bob");
        // The listener is set before home opens, so players created at start are recorded too.
        List<MediaPlayer> sounds = listenForSounds();
        AppShareData.setShareData("seting_message", "on"); // as the sign-in stores it
        MainActivity main = home(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the chat connects, the listeners register
        sounds.clear(); // the connect sound
        TextView badge = (TextView) main.findViewById(R.id.main_message_count);
        main.findViewById(R.id.message_but).performClick(); // my conversations: all read
        assertEquals("io.rong.intent.action.CONVERSATION_LIST", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(View.GONE, badge.getVisibility());
        // One message must make the badge visible with 1 and create one started notification
        // sound.
        RongIM.receiveMessage(new Message(b.get_id(), "你好"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        // Messages 2 to 100 bring the unread count to 100, at which the badge text reads 99+.
        for (int i = 2; i <= 100; i++) RongIM.receiveMessage(new Message(b.get_id(), "第" + i + "条"));
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /**
     * Eleven followed users give a first page of 10, led by the newest follow, User11, and a
     * second page of 1.
     */
    @Test
    public void followingListPagesRefreshesAndUnfollows() throws Exception {
        WeUser a = signUp("qa", "Alice");
        for (int i = 1; i <= 11; i++) follow(a, signUp("q" + i, "User" + i));
        Activity_AttentionUser list = next(home(a).findViewById(R.id.main_attention_root), Activity_AttentionUser.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.morelikefind_recycler_view);
        // Rows must be laid out as well as counted, because screen reads the views.
        idleUntil(() -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() == 10);
        assertTrue(screen(rows).startsWith("<morelike_user_icon> [User11] [取消关注] <morelike_user_icon> [User10] [取消关注]"));
        // The offline swipe loads nothing. The same swipe online must then load the skipped page,
        // taking 10 to 11.
        offlineSwipeUp(rows);
        swipeUp(rows);
        idleUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals("自动加载完成", ShadowToast.getTextOfLatestToast());
        pull(list.findViewById(R.id.newSwipeRefresh));
        idleUntil(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // User11 and User10 are unfollowed in quick succession. Both rows must go, so the
        // refreshed 10 drops to 8 and User9 leads.
        rows.getChildAt(0).findViewById(R.id.morelike_user_add_attention).performClick();
        rows.getChildAt(1).findViewById(R.id.morelike_user_add_attention).performClick(); // before the first reply
        idleUntil(() -> screen(rows).startsWith("<morelike_user_icon> [User9] [取消关注]"));
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals("已取消", toast());
        // The server must report 9 follows left across pages 0 and 10, and User11 must be gone.
        assertEquals(9, following(a, 0).size() + following(a, 10).size());
        assertFalse(following(a, 0).toString().contains("User11"));
        failedPull(list.findViewById(R.id.newSwipeRefresh), "网络错误！");
    }

    /**
     * Eleven fans follow Alice. She follows Fan11 back first, so that row reads 已相互关注, while Fan10
     * still offers 关注.
     */
    @Test
    public void fansListShowsMutualFollowsBackAndScrollsAfterRefresh() throws Exception {
        WeUser a = signUp("qa", "Alice");
        List<WeUser> fans = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            fans.add(signUp("q" + i, "Fan" + i));
            follow(fans.get(i - 1), a);
        }
        follow(a, fans.get(10)); // Fan11 and I follow each other
        MainActivity main = home(a);
        TextView count = (TextView) main.findViewById(R.id.left_attention_count);
        idleUntil(() -> count.getText().toString().equals("粉丝：11"));
        // Tapping the fan count opens the fans list.
        Activity_Vermicelli list = next(count, Activity_Vermicelli.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.morelikefind_recycler_view);
        idleUntil(() -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() == 10);
        assertTrue(screen(rows).startsWith("<morelike_user_icon> [Fan11] [已相互关注] <morelike_user_icon> [Fan10] <more_addattention_iv> [关注]"));
        rows.getChildAt(1).findViewById(R.id.morelike_user_add_attention).performClick(); // follow Fan10 back
        TextView fan10 = (TextView) rows.getChildAt(1).findViewById(R.id.more_addattentiom_tv);
        idleUntil(() -> fan10.getText().toString().equals("已关注"));
        // The newest entry in Alice's following list, Fan10, must now carry attention_state at_at.
        assertEquals("at_at", field(following(a, 0).get(0), "attention_state"));
        pull(list.findViewById(R.id.newSwipeRefresh));
        // After the refresh both Fan11 and Fan10 read 已相互关注, and Fan9 still offers to follow.
        idleUntil(() -> screen(rows).startsWith("<morelike_user_icon> [Fan11] [已相互关注] <morelike_user_icon> [Fan10] [已相互关注] <morelike_user_icon> [Fan9] <more_addattention_iv> [关注]"));
        assertFalse(rows.getChildAt(1).findViewById(R.id.morelike_user_add_attention).performClick()); // a mutual row takes no tap
        offlineSwipeUp(rows);
        swipeUp(rows); // the list answers to touch again after the refresh: the next page
        idleUntil(() -> rows.getAdapter().getItemCount() == 11);
        rows.scrollToPosition(10); // rows scrolled off come back for the last fans
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String last = screen(rows); // none of these fans is mutual
        assertTrue(last.endsWith("[Fan1] <more_addattention_iv> [关注] ") && !last.contains("已相互关注"));
        assertEquals("自动加载完成", ShadowToast.getTextOfLatestToast());
        failedPull(list.findViewById(R.id.newSwipeRefresh), "网络错误！");
    }

    /**
     * The sound switch reads and writes seting_message in AppShareData: off must silence incoming
     * messages, and on must give one sound per message. Each folding section must start hidden,
     * then show and hide again on alternate taps.
     */
    @Test
    public void settingsStoreTheMessageSoundAndToggleSections() throws Exception {
        WeUser a = signUp("qa", "Alice"), b = signUp("qb", "Bob");
        List<MediaPlayer> sounds = listenForSounds();
        AppShareData.setShareData("seting_message", "on");
        MainActivity main = home(a);
        Activity_SetingApplication set = next(main.findViewById(R.id.left_seting_root), Activity_SetingApplication.class);
        ToggleButton sound = (ToggleButton) set.findViewById(R.id.message_toogglenbutton);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertEquals("off", AppShareData.getShareData("seting_message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Sounds created so far are dropped, so only the next message counts.
        sounds.clear();
        RongIM.receiveMessage(new Message(b.get_id(), "静音"));
        assertEquals(0, sounds.size());
        sound.performClick();
        assertEquals("on", AppShareData.getShareData("seting_message"));
        RongIM.receiveMessage(new Message(b.get_id(), "响铃"));
        assertEquals(1, sounds.size());
        // Each pair holds a toggle id and the id of the section it folds.
        for (int[] s : new int[][] {{R.id.seting_about_open_colse, R.id.seting_about_root}, {R.id.seting_suggest_open_colse, R.id.seting_suggest_root}}) {
            View section = set.findViewById(s[1]);
            assertEquals(View.GONE, section.getVisibility());
            set.findViewById(s[0]).performClick();
            assertEquals(View.VISIBLE, section.getVisibility());
            set.findViewById(s[0]).performClick();
            assertEquals(View.GONE, section.getVisibility());
        }
        // Clearing the cache must answer with the 清理完成 toast.
        set.findViewById(R.id.seting_cacheclen_root).performClick();
        assertEquals("清理完成", toast());
    }

    // ---- helpers ----

    private WeUser user(String openid, String nick, String icon) throws Exception {
        // Signs in through the Android_QQLogin endpoint with a chosen avatar URL and parses the
        // answer as a WeUser.
        return new Gson().fromJson(post("Android_QQLogin", "openid", openid, "nick", nick, "icon", icon, "sex", "男"), WeUser.class);
    }

    private JsonArray following(WeUser u, int start) throws Exception {
        // Queries the server directly for u's follows, 10 per page from the start offset; the
        // answer must be a JSON array.
        return JsonParser.parseString(post("Androit_GetAttentionUser", "attention", "{\"attention_user_id\":\"" + u.get_id() + "\"}",
                "start", "" + start, "pageCount", "10")).getAsJsonArray();
    }

    /** No endpoint sets a signature: the stand-in is restarted (same port) on its data file with one set. */
    private void setMood(WeUser u, String mood) throws Exception {
        // The port is kept so the app reaches the server again after the restart.
        int port = server.getPort();
        server.stop();
        // db.json under the temporary server folder holds the server's data. The users array is
        // searched by _id, and a mood property is added to the matching row.
        File dir = new File(tmp.getRoot(), "server"), db = new File(dir, "db.json");
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement row : state.getAsJsonArray("users")) {
            if (field(row, "_id").equals(u.get_id())) row.getAsJsonObject().addProperty("mood", mood);
        }
        // The file is written back while the server is stopped, and the server is then restarted
        // on it.
        Files.write(db.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        restartServer(port);
    }

    /** Taps v and builds the activity it starts. */
    private static <T extends Activity> T next(View v, Class<T> expected) {
        v.performClick();
        // The view's context is taken as its activity, and next then checks that activity for a
        // started activity of type expected.
        return next((Activity) v.getContext(), expected);
    }

    /** me opens the profile from the avatar on the newest card of the Discover feed. */
    private Activity_QueryUser profile(WeUser me) throws Exception {
        MainActivity main = home(me);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.findfragmeng_newfind_recycler_view);
        // Waits for the first card of the feed and taps its avatar, so the profile opened belongs
        // to the author of the newest approved work.
        idleUntil(() -> feed.getChildCount() > 0);
        return next(feed.getChildAt(0).findViewById(R.id.findvideo_item_user_icon), Activity_QueryUser.class);
    }

    /** A finger swipe up over the list: its content scrolls on towards the end. */
    private static void swipeUp(View list) {
        // The gesture starts 10 px above the bottom edge in the middle of the list.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px, 30 ms apart, drag the finger 400 px up. Every event shares the down
        // time t, so the list reads them as a single gesture.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 400, 0));
        // One second of main-looper time lets the scroll and any page request that follows run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Offline at the list's end: a toast, no page skipped; then back a little, online. */
    private static void offlineSwipeUp(View list) {
        NetworkInfo on = network((Activity) list.getContext(), null);
        swipeUp(list);
        assertEquals("网络错误！", toast());
        network((Activity) list.getContext(), on);
        // Moving 300 px back from the end means the next swipe travels to the end again.
        list.scrollBy(0, -300);
    }

    /** The notification sound as a player that Robolectric can host; answers the players the app creates. */
    private static List<MediaPlayer> listenForSounds() {
        // Registers the default notification URI with a duration of 300 ms and no preparation
        // delay, so ShadowMediaPlayer accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> created = new ArrayList<>();
        // Every MediaPlayer constructed from now on is added to the returned list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        return created;
    }

}
