package video.papa.com.papa_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import android.os.Looper;

import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.view.PaPaVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerVideoTest extends PlayerTestSupport {
    @Test
    public void watchAVideoFromTheVideosTab() throws Exception {
        Activity_PlayVideo play = openCard(R.id.findfragmeng_video_find_recycler_view, Activity_PlayVideo.class);
        assertTrue(screen(play.getWindow().getDecorView()).contains("[阿作] [+关注] [海边日落]"));
        ImageView cover = (ImageView) play.findViewById(R.id.playvideo_image);
        idleUntil(() -> cover.getDrawable() != null);
        PaPaVideoPlayer video = (PaPaVideoPlayer) play.findViewById(R.id.papa_videoplay);
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(video.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer mp = player(videoId);
        assertEquals(State.STARTED, mp.getState());
        assertNotNull(ReflectionHelpers.getField(players.get(players.size() - 1), "mOnVideoSizeChangedListener"));
        View playButton = play.findViewById(R.id.play_play);
        video.performClick();
        assertEquals(State.PAUSED, mp.getState());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        assertEquals(State.STARTED, mp.getState());
        assertEquals(View.GONE, playButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        View finish = play.findViewById(R.id.playvideo_playfinsh);
        assertEquals(View.VISIBLE, finish.getVisibility());
        play.findViewById(R.id.playvideo_share_tool).performClick();
        Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("海边日落 " + media.get(videoId), share.getStringExtra(Intent.EXTRA_TEXT));
        play.findViewById(R.id.playvideo_rest_play).performClick();
        assertEquals(State.STARTED, mp.getState());
        assertTrue(mp.getCurrentPositionRaw() < 1000);
        assertEquals(View.GONE, finish.getVisibility());
    }
}
