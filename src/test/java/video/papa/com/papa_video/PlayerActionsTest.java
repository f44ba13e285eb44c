/*
 * Robolectric tests of the actions on the player screens, run against the server set up by
 * PlayerTestSupport: voting on comments, liking and unliking a work, paging the likers and
 * following one, collecting a work, and sharing it. Each test puts its data on the server with
 * post helpers, opens a player by tapping a card on MainActivity's Discover lists, and clicks
 * views. It then checks the toast, the screen text, which mipmap an icon shows and what the server
 * stored. The main looper is idled until loads settle, because results are handled on the main
 * thread.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import video.papa.com.papa_video.activity.*;
import video.papa.com.papa_video.model.WeUser;

@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest extends PlayerTestSupport {
    /**
     * Returns the server's raw response for a work's likes, so tests can search it for a user id.
     */
    private String likes(String work) throws Exception {
        return post("Android_GetLikeInfo", "getVideo_Audio_Like", json("like_video_audio_id", work));
    }

    /**
     * Stores a like by the given user directly on the server, with an empty icon, without going
     * through the screens.
     */
    private void like(String work, WeUser by) throws Exception {
        post("Android_AddLikeInfo", "addVideo_Audio_Like", json("like_video_audio_id", work, "like_user_id", by.get_id(), "user_nick", by.getNick(), "user_icon", ""));
    }

    /**
     * Reads the resource id that the ImageView's current drawable was created from, through the
     * Robolectric shadow; tests use this to tell which mipmap an icon shows.
     */
    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voteACommentUpAndDown() throws Exception {
        // One comment has 0 votes and is two minutes old; the other has 4 votes and is one minute
        // old. The 4-vote comment is expected in the first row, so the first vote button found
        // belongs to it.
        comment(audioId, author, "还行", 0, 120000);
        comment(audioId, author, "好听", 4, 60000);
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_newfind_recycler_view, 0, Activity_PlayerAudio.class);
        View list = play.findViewById(R.id.comment_audio_find_recycler_view);
        idleUntil(() -> screen(list).contains("[好听]"));
        View vote = list.findViewById(R.id.comment_reply_like);
        // Each step holds the expected toast, vote count and icon: the first click raises 4 to 5
        // and the second takes it back to 4.
        Object[][] steps = {{"已顶", 5, R.mipmap.like1}, {"已取消", 4, R.mipmap.priase}};
        for (Object[] step : steps) {
            vote.performClick();
            assertEquals(step[0], toast());
            // The server must hold the new count before the list is checked; the following idle
            // lets the row redraw.
            idleUntil(() -> comments(audioId).contains("\"comment_praise\":" + step[1]));
            idle();
            assertTrue(screen(list).contains("[好听] <comment_reply_like> [" + step[1] + "]"));
            assertEquals(step[2], icon(vote));
        }
        ListView rows = (ListView) list;
        rows.getChildAt(1).findViewById(R.id.comment_reply_like).performClick(); // 还行; its row view then shows 好听
        // The row view from position 1 holds the vote just made on 还行. Rebinding it to position 0
        // must show 好听's unvoted icon, so the icon state from the clicked row must not carry over
        // into the reused view.
        assertEquals(R.mipmap.priase, icon(rows.getAdapter().getView(0, rows.getChildAt(1), rows).findViewById(R.id.comment_reply_like)));
    }

    @Test
    public void likeAndUnlikeAWork() throws Exception {
        // The author's like makes the strip start with one liker and a count of 1.
        like(videoId, author);
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, 0, Activity_PlayVideo.class);
        Gallery likers = (Gallery) play.findViewById(R.id.play_like_gallery);
        TextView count = (TextView) play.findViewById(R.id.play_like_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the strip loads a second after opening
        idleUntil(() -> likers.isShown() && likers.getAdapter().getCount() == 1);
        assertEquals("1", count.getText().toString());
        View heart = play.findViewById(R.id.play_like_iv);
        heart.performClick();
        idleUntil(() -> "已赞".equals(toast()));
        // My like switches the heart icon and raises the count to 2; a second later the strip's
        // first child carries my nick.
        assertEquals(R.mipmap.like_video_audio, icon(heart));
        assertEquals("2", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("小听", likers.getChildAt(0).getContentDescription());
        assertTrue(likes(videoId).contains(me.get_id()));
        heart.performClick();
        idleUntil(() -> "已取消".equals(toast()));
        assertEquals(R.mipmap.priase, icon(heart));
        // After unliking, the count, the strip and the server's likes all drop back to the author
        // alone.
        assertEquals("1", count.getText().toString());
        assertEquals(1, likers.getAdapter().getCount());
        assertFalse(likes(videoId).contains(me.get_id()));
    }

    @Test
    public void moreLikersPageRefreshAndFollow() throws Exception {
        // Eleven fans plus me make 12 likes, more than the 10 rows the likers list loads at first,
        // so the more link appears and paging can be tested.
        for (int i = 1; i <= 11; i++) like(videoId, signUp("qq-fan" + i, "粉丝" + i));
        like(videoId, me);
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, 0, Activity_PlayVideo.class);
        View more = play.findViewById(R.id.morelike);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(more::isShown);
        assertEquals("12", text(play, R.id.play_like_tv));
        more.performClick();
        Activity_MoreLikeVideoAudioUser likers = next(play, Activity_MoreLikeVideoAudioUser.class);
        RecyclerView list = (RecyclerView) likers.findViewById(R.id.morelikefind_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        idleUntil(() -> screen(list).startsWith("<morelike_user_icon> [小听] <more_addattention_iv> [关注] <morelike_user_icon> [粉丝11]"));
        list.getChildAt(0).findViewById(R.id.morelike_user_add_attention).performClick();
        // Following yourself is refused with a toast that is checked at once, without idling.
        assertEquals("亲，不能关注自己哦", toast());
        list.getChildAt(1).findViewById(R.id.morelike_user_add_attention).performClick();
        idleUntil(() -> "已关注".equals(toast()));
        assertTrue(screen(list).contains("[粉丝11] [已关注]"));
        assertTrue(post("Android_QueryUserAttention", "attention", json("attention_user_id", me.get_id())).contains("粉丝11"));
        // Connectivity is cut; the previous NetworkInfo is kept and passed back later to restore
        // it.
        android.net.NetworkInfo on = network(likers, null);
        // Scrolling to the end asks for the next page, which fails offline with the network-error
        // toast.
        list.scrollBy(0, 10000);
        idle();
        assertEquals("网络错误！", toast());
        network(likers, on);
        // Scrolling up and down again asks for the next page once more; it now loads the last 2
        // likers, for 12 rows.
        list.scrollBy(0, -300);
        list.scrollBy(0, 10000);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("自动加载完成", toast());
        // A refresh reloads from the first page, back to 10 rows.
        likers.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        failedPull(likers.findViewById(R.id.newSwipeRefresh), "网络错误！");
    }

    @Test
    public void collectAWorkAndFindItInMyFavourites() throws Exception {
        // Card 0 of the audio list is the author's audio work, 晚风.
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        play.findViewById(R.id.play_collent_tv).performClick();
        idleUntil(() -> "已收藏".equals(toast()));
        // The player is finished before a new MainActivity opens the favourites.
        leave(play);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_collect_root).performClick();
        Activity_Collect favourites = next(main, Activity_Collect.class);
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.findfragmeng_newfind_recycler_view);
        idleUntil(() -> screen(list).contains("[晚风]"));
        assertEquals(1, list.getAdapter().getItemCount());
        // Opening the collected card shows the work's title and the author's nick.
        Activity_PlayerAudio again = openCard(favourites, R.id.findfragmeng_newfind_recycler_view, 0, Activity_PlayerAudio.class);
        assertEquals("晚风", text(again, R.id.play_title));
        assertEquals("阿作", text(again, R.id.play_user_nick));
    }

    @Test
    public void shareAWork() throws Exception {
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        // The share button starts a chooser wrapping an intent. Its subject is the title, and its
        // text is the title, a space and the media URL kept in media for the work.
        play.findViewById(R.id.play_shap_tv).performClick();
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("晚风", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("晚风 " + media.get(audioId), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
