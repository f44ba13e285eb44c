/*
 * Drives the Discover screen of MainActivity under Robolectric against a local server that each
 * test seeds through HTTP posts. It covers the three tabs (newest, video, audio), what their cards
 * show, what a tap on a cover or an avatar starts, paging in steps of 45, pull-to-refresh, and the
 * error panel with its retry. The lists fill asynchronously, so every check first polls with
 * idleUntil or advances the main looper. The static helpers filled, scrollDown, opened and card
 * read the shared card layout and are also imported by FeedsListsTest.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.activity.Activity_QueryUser;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.view.LoadingDialog;

/** 发现: the three tabs of Fragment_Find against the stand-in, their paging, refresh and retry. */
@RunWith(RobolectricTestRunner.class)
public class FeedsDiscoverTest extends AppTestSupport {

    /**
     * Waits until the adapter holds exactly n items, then advances the main looper one second so
     * the rows are laid out. card relies on this, because findViewHolderForAdapterPosition returns
     * null for a row that has not been laid out. A list that settles at any other count keeps
     * idleUntil waiting.
     */
    static RecyclerView filled(Activity a, int listId, int n) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        idleUntil(() -> list.getAdapter().getItemCount() == n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame: the list lays out its rows
        return list;
    }

    /** A finger drag down the list's end, as far as it goes. */
    static void scrollDown(RecyclerView list) throws Exception {
        // Moving up 300 px first means the large downward scroll that follows always changes the
        // position, even if the list already rests at its end. RecyclerView clamps the huge value
        // at the last row.
        list.scrollBy(0, -300);
        list.scrollBy(0, 1000000);
        idle();
    }

    /** The started activity must be the given one; answers the _id of the work it was handed, "(own)" added for own works. */
    static String opened(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next activity started since the previous check. If nothing was started the intent is
        // null and the next line fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // The extra's key is not fixed, so the loop takes the first extra of type
        // Video_Audio_User. A user_works extra adds the " (own)" suffix: tapping one's own video
        // in My works answers "<id> (own)", while the same video in Discover answers just "<id>".
        for (String k : i.getExtras().keySet()) {
            if (i.getExtras().get(k) instanceof Video_Audio_User) return ((Video_Audio_User) i.getExtras().get(k)).get_id() + (i.hasExtra("user_works") ? " (own)" : "");
        }
        throw new AssertionError("no work handed to " + expected.getSimpleName());
    }

    /**
     * Finds a view inside the card at an adapter position. The row must already be laid out, as
     * filled ensures, or the view holder is null.
     */
    static View card(RecyclerView list, int position, int viewId) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Compares drawables by their constant state, because Resources.getDrawable builds a new
     * Drawable on each call, so comparing the instances would never match.
     */
    static boolean shows(ImageView v, int resId) {
        return v.getDrawable().getConstantState().equals(v.getResources().getDrawable(resId).getConstantState());
    }

    /**
     * Seeds an approved video by Anna, plus an approved song and an unapproved video by Bert. It
     * then adds 101 likes to the video, which makes its card carry the findvideo_item_hot badge
     * that the song, with 0 likes, lacks.
     */
    @Test
    public void discoverTabsShowApprovedWorksOfTheirType() throws Exception {
        WeUser anna = signUp("oa", "Anna");
        String annaVideo = upload(anna, "video", "harbour at dawn", true);
        // Bert's avatar is a picture the server holds
        WeUser bert = new com.google.gson.Gson().fromJson(post("Android_QQLogin", "openid", "ob", "nick", "Bert",
                "icon", server.getBaseUrl() + "upload/" + annaVideo + "_cover.jpg", "sex", "女"), WeUser.class);
        upload(bert, "mp3", "rain song", true);
        upload(bert, "video", "still under review", false);
        // Each like uses a distinct like_user_id, f0 to f100, which gives 101 likes. The card is
        // expected to show the count as " 101", with a leading space.
        for (int i = 0; i < 101; i++) {
            post("Android_AddLikeInfo", "addVideo_Audio_Like", "{\"like_video_audio_id\":\"" + annaVideo + "\",\"like_user_id\":\"f" + i + "\"}");
        }
        MainActivity main = home(anna);

        // The song was uploaded after the video, so newest-first puts it at position 0. The
        // unapproved video is left out, which gives 2 rows.
        RecyclerView newest = filled(main, R.id.findfragmeng_newfind_recycler_view, 2);
        assertEquals("<findvideo_item_videothumimage> <video_audio_play> <findvideo_item_user_icon> [rain song] [ 0] "
                + "<findvideo_item_videothumimage> <video_audio_play> <findvideo_item_hot> <findvideo_item_user_icon> [harbour at dawn] [ 101] ",
                screen(newest));
        // The play overlay depends on the work's type: music_03 for audio and play_03 for video.
        assertTrue(shows((ImageView) card(newest, 0, R.id.video_audio_play), R.mipmap.music_03));
        assertTrue(shows((ImageView) card(newest, 1, R.id.video_audio_play), R.mipmap.play_03));
        // Cover and avatar images load asynchronously. The wait ends only once both are bitmaps,
        // which for Bert means the server picture named in his sign-up icon URL was fetched and
        // decoded.
        idleUntil(() -> ((ImageView) card(newest, 0, R.id.findvideo_item_videothumimage)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) card(newest, 0, R.id.findvideo_item_user_icon)).getDrawable() instanceof BitmapDrawable);

        ViewPager pager = (ViewPager) main.findViewById(R.id.find_viewpager);
        // lit reads the colours of the tab titles. "+--" means only the newest tab is highlighted,
        // and each ViewPager switch must move the highlight along.
        assertEquals("+--", lit(main));
        pager.setCurrentItem(1);
        assertEquals("-+-", lit(main));
        // the video tab names the author, the audio tab lists the audio only
        assertTrue(screen(filled(main, R.id.findfragmeng_video_find_recycler_view, 1)).contains("[Anna] [ 101]"));
        pager.setCurrentItem(2);
        assertEquals("--+", lit(main));
        assertTrue(screen(filled(main, R.id.findfragmeng_audio_find_recycler_view, 1)).contains("[rain song] [ 0]"));
    }

    /** Which tab titles are lit, in order. */
    private static String lit(Activity a) {
        String out = "";
        for (int id : new int[] {R.id.new_find_imageview, R.id.video_find_imageview, R.id.audio_find_imageview}) {
            // A title counts as lit only when its text colour exactly equals find_tv_true_color;
            // any other colour gives "-".
            out += ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.find_tv_true_color) ? "+" : "-";
        }
        return out;
    }

    /**
     * Checks which activity each tap starts and which work it carries. Position 0 is Bert's song
     * because it was uploaded last.
     */
    @Test
    public void cardCoverOpensItsPlayerAndAvatarOpensTheAuthor() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert");
        String video = upload(anna, "video", "harbour", true), song = upload(bert, "mp3", "rain song", true);
        MainActivity main = home(anna);
        RecyclerView newest = filled(main, R.id.findfragmeng_newfind_recycler_view, 2);
        card(newest, 0, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(song, opened(main, Activity_PlayerAudio.class));
        card(newest, 1, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(video, opened(main, Activity_PlayVideo.class));
        card(newest, 0, R.id.findvideo_item_user_icon).performClick();
        assertEquals(song, opened(main, Activity_QueryUser.class)); // Bert's work: the profile reads its author

        ((ViewPager) main.findViewById(R.id.find_viewpager)).setCurrentItem(1);
        // Each tab has its own RecyclerView, so the list must be waited for again after every page
        // switch.
        card(filled(main, R.id.findfragmeng_video_find_recycler_view, 1), 0, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(video, opened(main, Activity_PlayVideo.class));
        ((ViewPager) main.findViewById(R.id.find_viewpager)).setCurrentItem(2);
        card(filled(main, R.id.findfragmeng_audio_find_recycler_view, 1), 0, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(song, opened(main, Activity_PlayerAudio.class));
    }

    /**
     * 46 approved works, alternating audio and video, exceed one page of 45. The first load
     * therefore shows 45, and the next page adds the single remaining row, work 1, which is the
     * oldest.
     */
    @Test
    public void newestPagesBy45ToTheEndAndRefreshStartsOver() throws Exception {
        WeUser anna = signUp("oa", "Anna");
        for (int i = 1; i <= 46; i++) upload(anna, i % 2 == 0 ? "video" : "mp3", "work " + i, true);
        MainActivity main = home(anna);
        RecyclerView newest = filled(main, R.id.findfragmeng_newfind_recycler_view, 45);
        // The NetworkInfo returned here is kept and passed back later to go online again. With no
        // network, scrolling to the end must send no request and must show the network-error
        // toast.
        NetworkInfo on = network(main, null);
        scrollDown(newest); // offline: nothing asked, the spinner stops
        assertEquals("网络错误！", toast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.newSwipeRefresh)).isRefreshing());
        network(main, on);
        scrollDown(newest);
        // Back online, the same scroll loads the next page, taking the count from 45 to 46, and
        // the 自动加载完成 toast follows.
        idleUntil(() -> newest.getAdapter().getItemCount() == 46);
        assertEquals("自动加载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(newest).endsWith("[work 1] [ 0] "));
        scrollDown(newest); // asks past the end: the server answers []
        idleUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.newSwipeRefresh)).isRefreshing());
        // Once the server has answered an empty page, a further scroll must only show 没有更多了 and
        // leave the count at 46.
        scrollDown(newest);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(46, newest.getAdapter().getItemCount());

        upload(anna, "video", "work 47", true);
        // SwipeRefreshLayout starts a refresh only when its list cannot scroll further up, so the
        // list is brought to the top before the pull.
        newest.scrollToPosition(0);
        idle();
        pull(main.findViewById(R.id.newSwipeRefresh));
        // A refresh reloads the first page. Work 47, uploaded after the list loaded, now leads the
        // list, and the count drops from 46 back to 45.
        idleUntil(() -> screen(newest).startsWith("<findvideo_item_videothumimage> <video_audio_play> <findvideo_item_user_icon> [work 47]"));
        assertEquals(45, newest.getAdapter().getItemCount());
    }

    /**
     * With the server down at start, every tab must show its error panel. Each panel's retry is
     * then tried twice. The first try goes to an endpoint that answers an object, and the panel
     * must stay. The second try goes to the base URL, and it must fill the list and hide both the
     * panel and the loading dialog.
     */
    @Test
    public void withTheServerDownEachListShowsTheErrorPanelAndTappingItRetries() throws Exception {
        WeUser anna = signUp("oa", "Anna");
        upload(anna, "video", "harbour", true);
        upload(anna, "mp3", "rain song", true);
        ReflectionHelpers.setStaticField(LoadingDialog.class, "mLoadingDialog", null); // as in a new process: the app's one loading dialog, built on an earlier test's activity, goes
        // The server is stopped before home opens, so the very first loads fail.
        server.stop();
        MainActivity main = home(anna);
        int[] tabs = {R.id.findfragmeng_newfind_recycler_view, R.id.findfragmeng_video_find_recycler_view, R.id.findfragmeng_audio_find_recycler_view};
        // The waits check all three panels without switching pages, so every tab must attempt its
        // first load as soon as home opens.
        for (int tab : tabs) idleUntil(() -> panel(main, tab).getVisibility() == View.VISIBLE);

        restartServer(0);
        int[] sizes = {2, 1, 1};
        for (int i = 0; i < 3; i++) {
            ((ViewPager) main.findViewById(R.id.find_viewpager)).setCurrentItem(i);
            View panel = panel(main, tabs[i]);
            // The list's parent is its SwipeRefreshLayout; the spinner stopping marks that the
            // retried request has ended.
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(tabs[i]).getParent();
            // Overwriting the static Contant.SERVER redirects the app's next list request. It is
            // set back to the server's base URL before the second tap.
            Contant.SERVER = server.getBaseUrl() + "Android_GetUserInfo?"; // answers an object, not a list
            panel.findViewById(R.id.loading_error).performClick();
            idleUntil(() -> !swipe.isRefreshing());
            assertEquals(View.VISIBLE, panel.getVisibility());
            Contant.SERVER = server.getBaseUrl();
            panel.findViewById(R.id.loading_error).performClick();
            filled(main, tabs[i], sizes[i]);
            assertEquals(View.GONE, panel.getVisibility());
            // After a good load, the latest dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        NetworkInfo on = network(main, null);
        // Offline, a pull on each tab must empty its list and stop both the spinner and the
        // dialog.
        for (int tab : tabs) offlinePull(main, tab);
        network(main, on);

        server.stop();
        // The side-menu works screen reuses the newest list id for the user's own works, so the
        // same error panel and retry are checked there.
        main.findViewById(R.id.left_works_root).performClick(); // side menu 作品
        idle();
        idleUntil(() -> panel(main, R.id.findfragmeng_newfind_recycler_view).getVisibility() == View.VISIBLE);
        restartServer(0);
        panel(main, R.id.findfragmeng_newfind_recycler_view).findViewById(R.id.loading_error).performClick();
        filled(main, R.id.findfragmeng_newfind_recycler_view, 2);
        assertEquals(View.GONE, panel(main, R.id.findfragmeng_newfind_recycler_view).getVisibility());
        network(main, null);
        offlinePull(main, R.id.findfragmeng_newfind_recycler_view);
    }

    /** Pull to refresh without a network: the list empties, the spinner and the loading dialog go. */
    private static void offlinePull(Activity a, int listId) throws Exception {
        // The list's parent is the SwipeRefreshLayout that receives the pull.
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        pull((View) list.getParent());
        // One second of main-looper time lets the refresh handling and the layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // getChildCount counts rows laid out on screen, so 0 means the adapter was emptied and the
        // frame has been applied.
        assertEquals(0, list.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The error panel next to a list (both live in the same fragment layout). */
    private static View panel(Activity a, int listId) {
        // Climbs from the list to the nearest ancestor whose subtree holds loading_error_root.
        // With three tabs, each list therefore finds the panel of its own fragment and not another
        // tab's.
        View root = a.findViewById(listId);
        while (root.findViewById(R.id.loading_error_root) == null) root = (View) root.getParent();
        return root.findViewById(R.id.loading_error_root);
    }
}
