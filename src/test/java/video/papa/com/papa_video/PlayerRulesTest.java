/*
 * Checks the player's comment rules against the server's comments and
 * Comment_Reply_Adapter.getInterval. The hot list holds only comments with 5 votes or more, most
 * votes first: 9, 7, then 5, with the 4-vote comment left out. The full list runs oldest first,
 * each comment with an age label. getInterval is checked at each boundary where its label changes.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.adapter.Comment_Reply_Adapter;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends PlayerTestSupport {
    @Test
    public void hotCommentsHaveFiveVotesOrMoreMostFirstAndTimesReadAsAge() throws Exception {
        // old is two days back; it builds the expected date label of the oldest comment.
        long twoDays = 2 * 24 * 3600000L, old = System.currentTimeMillis() - twoDays;
        comment(audioId, author, "一般", 4, 5 * 60000);
        // One extra millisecond makes 精彩 older than 一般, which fixes their order in the full list.
        comment(audioId, me, "精彩", 9, 5 * 60000 + 1);
        comment(audioId, author, "还行", 5, 3 * 3600000);
        comment(audioId, me, "不错", 7, twoDays);
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        View hot = play.findViewById(R.id.playvideo_new_hot_comment), all = play.findViewById(R.id.playvideo_new_comment);
        idleUntil(() -> screen(all).contains("[一般]"));
        assertTrue(screen(hot), screen(hot).matches(".*\\[精彩].*\\[不错].*\\[还行].*") && !screen(hot).contains("[一般]"));
        String dated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old));
        // Only the date up to the minutes is compared; the seconds match any two digits, because
        // the stored time is taken a moment after old.
        assertTrue(screen(all), screen(all).matches(".*\\[" + dated.substring(0, 16) + ":\\d\\d] \\[不错].*\\[3小时前] \\[还行].*\\[5分钟前] \\[精彩].*\\[5分钟前] \\[一般].*"));
        Comment_Reply_Adapter times = new Comment_Reply_Adapter(play, new ArrayList<>());
        // Labels come from whole seconds, minutes or hours, rounded down: under 10000 ms reads 刚刚,
        // 59999 ms gives 59 seconds, 3599999 gives 59 minutes and 86399999 gives 23 hours.
        long[] ages = {0, 9999, 10000, 59999, 60000, 3599999, 3600000, 86399999};
        String[] labels = {"刚刚", "刚刚", "10秒前", "59秒前", "1分钟前", "59分钟前", "1小时前", "23小时前"};
        for (int i = 0; i < ages.length; i++) assertEquals(labels[i], times.getInterval(ages[i], "0"));
        // At a full day, 86400000 ms, the label becomes the timestamp in the second argument,
        // formatted as a date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old)), times.getInterval(86400000, String.valueOf(old)));
    }
}
