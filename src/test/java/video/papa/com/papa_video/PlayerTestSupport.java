package video.papa.com.papa_video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.opendanmaku.DanmakuView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.*;

import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MediaPlayer_Audio;

/** The players' tests: an author with a video and an audio work, me signed in, their media known to the MediaPlayer shadow. */
public abstract class PlayerTestSupport extends AppTestSupport {
    protected WeUser author, me;
    protected String videoId, audioId;
    protected final Map<String, String> media = new HashMap<>(); // work id -> media URL
    protected final List<MediaPlayer> players = new ArrayList<>();
    protected MediaPlayer_Audio service;

    @Before
    public void works() throws Exception {
        author = signUp("qq-author", "阿作");
        me = signUp("qq-me", "小听");
        videoId = upload(author, "video", "海边日落", true);
        audioId = upload(author, "mp3", "晚风", true);
        signIn(me);
        for (JsonElement w : JsonParser.parseString(post("Android_GetUserWorksVideoAudio", "userId", author.get_id())).getAsJsonArray()) {
            String url = Contant.SERVER + w.getAsJsonObject().get("path").getAsString();
            media.put(w.getAsJsonObject().get("_id").getAsString(), url);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The player the app made for the work's media. */
    protected MediaPlayer player(String workId) {
        for (MediaPlayer p : players) if (DataSource.toDataSource(media.get(workId)).equals(shadowOf(p).getDataSource())) return p;
        throw new AssertionError("no player for " + workId);
    }

    /** MainActivity (signed in) on its Discover tabs: taps the picture of a card of the given list. */
    protected <T extends Activity> T openCard(int listId, int card, Class<T> player) throws Exception {
        return openCard(Robolectric.buildActivity(MainActivity.class).setup().get(), listId, card, player);
    }

    protected static <T extends Activity> T openCard(Activity from, int listId, int card, Class<T> player) throws Exception {
        RecyclerView list = (RecyclerView) from.findViewById(listId);
        idleUntil(() -> list.getChildCount() > card);
        list.getChildAt(card).findViewById(R.id.findvideo_item_videothumimage).performClick();
        return next(from, player);
    }

    /** Hands the started MediaPlayer_Audio commands to the service, as the system would. */
    protected void runAudioService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(MediaPlayer_Audio.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(MediaPlayer_Audio.class).create().get();
            service.onStartCommand(i, 0, 1);
        }
        idle();
    }

    protected static String json(Object... kv) {
        Map<Object, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return new Gson().toJson(m);
    }

    /** A comment stored on the server as the players post it, written ageMs ago. */
    protected void comment(String workId, WeUser by, String text, int votes, long ageMs) throws Exception {
        post("Android_Add_Comment_Reply", "add_comment_reply", json("comment_video_audio_id", workId, "comment_user_id", by.get_id(),
                "comment_reply_text", text, "comment_praise", votes, "user_nick", by.getNick(), "user_icon", "",
                "time", String.valueOf(System.currentTimeMillis() - ageMs)));
    }

    protected String comments(String workId) throws Exception {
        return post("Android_GetVideo_AudioComment", "get_comment", json("comment_video_audio_id", workId));
    }

    /** Draws one frame of the danmaku view, which puts queued items on screen. */
    protected static DanmakuView danmaku(Activity play) {
        DanmakuView v = (DanmakuView) play.findViewById(R.id.papa_videoplay_danmakuView);
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return v;
    }

    /** The user presses back; the activity finishes and the system takes it down. */
    protected static void leave(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!a.isFinishing()) throw new AssertionError("back did not finish " + a);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnDestroy(a);
        idle();
    }

}
