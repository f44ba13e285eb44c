/*
 * Robolectric tests of the audio player: playback through the MediaPlayer_Audio service on the
 * shadow MediaPlayer, the seek bar and time labels, buffering callbacks, play and pause, the
 * likers count, following the author, and a comment sent while the server is down. Robolectric
 * only records started services, so runAudioService must run after each action that sends the
 * service a command. The shadow player's state then shows what the service did.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.model.WeUser;

@RunWith(RobolectricTestRunner.class)
public class PlayerAudioTest extends PlayerTestSupport {
    @Test
    public void listenFromTheAudiosTab() throws Exception {
        // Eleven likes have no nick or icon; the strip shows a page of 10 while the count shows
        // all 11.
        for (int i = 1; i <= 11; i++) post("Android_AddLikeInfo", "addVideo_Audio_Like", json("like_video_audio_id", audioId, "like_user_id", "fan" + i));
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        ImageView cover = (ImageView) play.findViewById(R.id.playvideo_image);
        idleUntil(() -> cover.isShown() && cover.getDrawable() != null);
        runAudioService();
        // Finds the player made for the audio work's URL among those caught by the create
        // listener.
        ShadowMediaPlayer mp = shadowOf(player(audioId));
        assertEquals(State.STARTED, mp.getState());
        // The media lasts 8000 ms. After 3.1 s the bar's max is 8000, its progress is at least
        // 3000, and the labels read 00:03 and 00:08.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        SeekBar bar = (SeekBar) play.findViewById(R.id.play_audio_seekbar);
        View button = play.findViewById(R.id.play_play);
        assertEquals(8000, bar.getMax());
        assertTrue(bar.getProgress() >= 3000);
        assertEquals("00:03", text(play, R.id.play_audio_pos_text));
        assertEquals("00:08", text(play, R.id.play_audio_totle_time_text));
        // A selected play button marks playback as running.
        assertTrue(button.isShown() && button.isSelected());
        idleUntil(() -> ((Gallery) play.findViewById(R.id.play_like_gallery)).getAdapter().getCount() == 10);
        assertEquals("11", text(play, R.id.play_like_tv)); // all likes, not the first page of likers
        // A buffering start pauses the player and a buffering end resumes it.
        service.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(State.PAUSED, mp.getState());
        service.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(State.STARTED, mp.getState());
        service.onBufferingUpdate(null, 50); // the platform reports half of the media loaded
        idle();
        // 50 percent of 8000 ms gives a secondary progress of 4000.
        assertEquals(4000, bar.getSecondaryProgress());
        // The tap sends a pause command to the service and clears the button's selection.
        button.performClick();
        runAudioService();
        assertEquals(State.PAUSED, mp.getState());
        assertFalse(button.isSelected());
        service.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0); // a later buffering end keeps my pause
        assertEquals(State.PAUSED, mp.getState());
        button.performClick();
        runAudioService();
        assertEquals(State.STARTED, mp.getState());
        assertTrue(button.isSelected());
        // Leaving the player makes the service release the player, so the shadow ends in END.
        leave(play);
        runAudioService();
        assertEquals(State.END, mp.getState());
    }

    @Test
    public void followTheAuthorOnce() throws Exception {
        WeUser other = signUp("qq-other", "路人");
        // My following another user means my attention list is not empty, yet the button must
        // still show for the author.
        follow(me, other);
        Activity_PlayerAudio play = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        View follow = play.findViewById(R.id.add_user_attention);
        idleUntil(follow::isShown);
        follow.performClick();
        idleUntil(() -> "已关注".equals(toast()));
        assertFalse(follow.isShown());
        // The server now holds a follow from me to the author.
        assertNotEquals("[]", post("Android_QueryUserAttention", "attention", json("attention_user_id", me.get_id(), "attention_user_at_id", author.get_id())));
        leave(play);
        Activity_PlayerAudio again = openCard(R.id.findfragmeng_audio_find_recycler_view, 0, Activity_PlayerAudio.class);
        // Reopening waits two seconds; the button stays hidden because the follow is already
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(again.findViewById(R.id.add_user_attention).isShown());
        server.stop(); // a comment the server never gets is taken back
        ((EditText) again.findViewById(R.id.play_comment_edittext)).setText("断网");
        again.findViewById(R.id.play_send_comment).performClick();
        idleUntil(() -> "网络错误！".equals(toast()));
        // After the network error, the unsent comment must not stay in the list.
        assertFalse(screen(again.findViewById(R.id.comment_audio_find_recycler_view)).contains("[断网]"));
    }
}
