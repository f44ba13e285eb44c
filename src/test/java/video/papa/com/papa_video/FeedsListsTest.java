/*
 * Covers the user's own works, the feed of followed users, favourites and the audit screen. Each
 * of them reuses the list id findfragmeng_newfind_recycler_view, the card layout and the static
 * helpers of FeedsDiscoverTest. Tests seed the server over HTTP and open each screen from the side
 * menu or the bottom bar. They then check the rows, the review-state labels and colours, what a
 * tap on a cover starts, paging by 45, behaviour while offline, and refresh. audit sets a review
 * verdict directly on the server, so the lists can show a rejection text beside approved and
 * pending works.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static video.papa.com.papa_video.FeedsDiscoverTest.card;
import static video.papa.com.papa_video.FeedsDiscoverTest.filled;
import static video.papa.com.papa_video.FeedsDiscoverTest.opened;
import static video.papa.com.papa_video.FeedsDiscoverTest.scrollDown;

import android.app.Activity;
import android.content.ContextWrapper;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.papa.com.papa_video.activity.Activity_AttentionUserVideoAudio;
import video.papa.com.papa_video.activity.Activity_AuditVideoAudio;
import video.papa.com.papa_video.activity.Activity_Collect;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.model.WeUser;

/** My works, the followed feed, favourites and the audit screen, each from the side menu or the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class FeedsListsTest extends AppTestSupport {
    /**
     * All four screens name their list with this id.
     */
    private static final int LIST = R.id.findfragmeng_newfind_recycler_view;

    /** The reviewers' verdict on a work, as Admin_SetAuditStatic sets it; answers its id. */
    private String audit(String id, String state) throws Exception {
        // The audit_static string becomes the text shown in the card's audit_state label, for
        // example 画面不清晰 for the rejected take.
        post("Admin_SetAuditStatic", "_id", id, "audit_static", state);
        return id;
    }

    /**
     * Text of a card's review-state label; the row must already be laid out.
     */
    private static String state(RecyclerView list, int position) {
        return ((TextView) card(list, position, R.id.audit_state)).getText().toString();
    }

    /**
     * Colour of the same label, compared against resource colours by the tests.
     */
    private static int colour(RecyclerView list, int position) {
        return ((TextView) card(list, position, R.id.audit_state)).getCurrentTextColor();
    }

    /** Scrolls a list of 45 to its end: the next page adds the rest (toast 自动加载完成). */
    private static void secondPage(RecyclerView list, int total) throws Exception {
        // Waits for the count to reach total, so callers pass the size expected after the second
        // page, which is 46 for 46 works.
        scrollDown(list);
        idleUntil(() -> list.getAdapter().getItemCount() == total);
        assertEquals("自动加载完成", ShadowToast.getTextOfLatestToast());
    }

    /** Offline at the list's end: a toast, and no page is skipped. */
    private static void offlineScroll(RecyclerView list) throws Exception {
        // The list's context is its hosting activity. The NetworkInfo returned when going offline
        // is restored afterwards, so the next scroll can load the page this one did not.
        NetworkInfo on = network((Activity) list.getContext(), null);
        scrollDown(list);
        assertEquals("网络错误！", toast());
        network((Activity) list.getContext(), on);
    }

    /**
     * Anna owns three works: a pending song, a rejected video and an approved video. Newest first,
     * the approved harbour video sits at 0, the rejection at 1 and the pending song at 2. Bert's
     * video must not appear.
     */
    @Test
    public void myWorksShowTheirReviewStateOpenAsOwnAndDelete() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert");
        String song = upload(anna, "mp3", "rain song", false);
        audit(upload(anna, "video", "bad take", false), "画面不清晰");
        String video = upload(anna, "video", "harbour", true);
        upload(bert, "video", "not mine", true);
        MainActivity main = home(anna);
        main.findViewById(R.id.left_works_root).performClick(); // side menu 作品
        idle();
        RecyclerView works = filled(main, LIST, 3);
        assertEquals("作品", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("审核已通过 画面不清晰 正在审核状态", state(works, 0) + " " + state(works, 1) + " " + state(works, 2));
        // Approved works use the audio_pass colour and rejected ones the report colour.
        assertEquals(main.getResources().getColor(R.color.audio_pass), colour(works, 0));
        assertEquals(main.getResources().getColor(R.color.report), colour(works, 1));

        card(works, 0, R.id.findvideo_item_videothumimage).performClick();
        // Own works open with the user_works extra, hence the " (own)" suffix.
        assertEquals(video + " (own)", opened(main, Activity_PlayVideo.class));
        card(works, 2, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(song + " (own)", opened(main, Activity_PlayerAudio.class));

        // Two deletes in quick succession must both land, removing harbour and the rejected take,
        // so the count falls from 3 to 1.
        card(works, 0, R.id.delete_works).performClick();
        card(works, 1, R.id.delete_works).performClick(); // before the first reply
        idleUntil(() -> works.getAdapter().getItemCount() == 1);
        assertEquals("删除成功", toast());
        // The server's own list confirms the deletion, not just the adapter.
        assertFalse(post("Android_GetUserWorksVideoAudio", "userId", anna.get_id()).contains(video));
        // One more idle lets the list lay out again before row 0 is read.
        idle();
        assertEquals("正在审核状态", state(works, 0));
    }

    /**
     * Anna follows only Bert. His 46 approved works appear newest first in pages of 45, while his
     * pending work and Carl's work stay out.
     */
    @Test
    public void followedFeedShowsTheirApprovedWorksWithPagingAndRefresh() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert"), carl = signUp("oc", "Carl");
        for (int i = 1; i <= 46; i++) upload(bert, i % 2 == 0 ? "video" : "mp3", "bert " + i, true);
        upload(bert, "video", "under review", false);
        upload(carl, "video", "not followed", true);
        follow(anna, bert);
        MainActivity main = home(anna);
        main.findViewById(R.id.find_but).performClick();
        Activity followed = next(main, Activity_AttentionUserVideoAudio.class);
        RecyclerView list = filled(followed, LIST, 45);
        assertTrue(screen(list).startsWith("<findvideo_item_videothumimage> <video_audio_play> <findvideo_item_user_icon> [bert 46]"));
        offlineScroll(list);
        secondPage(list, 46);
        assertTrue(screen(list).endsWith("[bert 1] [ 0] "));
        // Position 45 is bert 1. An odd number means an mp3, so the tap opens the audio player.
        card(list, 45, R.id.findvideo_item_videothumimage).performClick();
        opened(followed, Activity_PlayerAudio.class);

        String fresh = upload(bert, "video", "bert new", true);
        list.scrollToPosition(0);
        pull(followed.findViewById(R.id.newSwipeRefresh));
        // After a refresh the first page again holds 45 rows, now including bert new.
        idleUntil(() -> list.getAdapter().getItemCount() == 45 && screen(list).contains("[bert new]"));
        card(list, 0, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(fresh, opened(followed, Activity_PlayVideo.class));
        failedPull(followed.findViewById(R.id.newSwipeRefresh), "网络错误！");
        // The network stays off from here to the end of the test.
        network(main, null);
        main.findViewById(R.id.find_but).performClick();
        next(main, Activity_AttentionUserVideoAudio.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // offline: the loader goes
    }

    /**
     * Of 47 works, only the first 46 are collected at first. Collecting the last one later must
     * bring it to the top of the first page after a refresh.
     */
    @Test
    public void favouritesShowCollectedWorksWithPagingAndRefresh() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert");
        String last = null;
        for (int i = 1; i <= 47; i++) {
            last = upload(bert, i % 2 == 0 ? "video" : "mp3", "bert " + i, true);
            if (i < 47) collect(anna, last);
        }
        MainActivity main = home(anna);
        main.findViewById(R.id.main_collect_root).performClick();
        Activity favourites = next(main, Activity_Collect.class);
        assertSame(favourites, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext()); // its own loading dialog
        RecyclerView list = filled(favourites, LIST, 45);
        assertTrue(screen(list).startsWith("<findvideo_item_videothumimage> <video_audio_play> <findvideo_item_user_icon> [bert 46]"));
        offlineScroll(list);
        secondPage(list, 46);
        assertTrue(screen(list).endsWith("[bert 1] [ 0] "));

        // The 47th work has an odd number, so it is an mp3, and as the newest favourite it opens
        // the audio player from row 0.
        collect(anna, last);
        list.scrollToPosition(0);
        pull(favourites.findViewById(R.id.newSwipeRefresh));
        idleUntil(() -> list.getAdapter().getItemCount() == 45 && screen(list).contains("[bert 47]"));
        card(list, 0, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(last, opened(favourites, Activity_PlayerAudio.class));
        failedPull(favourites.findViewById(R.id.newSwipeRefresh), "网络错误！");
    }

    private void collect(WeUser who, String work) throws Exception {
        // addCollect carries a JSON object that names the work and the collecting user.
        post("Android_AddUserCollect", "addCollect", "{\"video_audio_id\":\"" + work + "\",\"user_id\":\"" + who.get_id() + "\"}");
    }

    /**
     * The audit screen lists only Anna's works that are not approved, the rejected song and the
     * pending video, newest first. Her approved song and Bert's pending video stay out.
     */
    @Test
    public void auditScreenShowsMyWorksStillUnderReview() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert");
        String video = upload(anna, "video", "harbour", false);
        upload(anna, "mp3", "approved song", true);
        String rejected = audit(upload(anna, "mp3", "noisy song", false), "声音不清");
        upload(bert, "video", "bert under review", false);
        MainActivity main = home(anna);
        main.findViewById(R.id.left_audit_root).performClick(); // side menu 审核
        Activity audit = next(main, Activity_AuditVideoAudio.class);
        RecyclerView list = filled(audit, LIST, 2);
        // The decor view's text must begin with the back button and the 审核 title.
        assertTrue(screen(audit.getWindow().getDecorView()).startsWith("<title_back> [审核] "));
        assertEquals("声音不清 正在审核状态", state(list, 0) + " " + state(list, 1));
        card(list, 0, R.id.findvideo_item_videothumimage).performClick();
        // Works opened from the audit screen also carry the own-works extra.
        assertEquals(rejected + " (own)", opened(audit, Activity_PlayerAudio.class));
        card(list, 1, R.id.findvideo_item_videothumimage).performClick();
        assertEquals(video + " (own)", opened(audit, Activity_PlayVideo.class));
    }
}
