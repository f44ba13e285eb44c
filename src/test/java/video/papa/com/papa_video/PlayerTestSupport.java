package video.papa.com.papa_video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MediaPlayer_Audio;

/** The players' tests: an author with a video and an audio work, me signed in, media known to the MediaPlayer shadow. */
public abstract class PlayerTestSupport extends AppTestSupport {
    protected WeUser author, me;
    protected String videoId, audioId;
    protected final List<MediaPlayer> players = new ArrayList<>();
    protected MediaPlayer_Audio service;
    protected final Map<String, String> media = new HashMap<>(); // work id -> its media URL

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

    /** The shadow of the player the app made for the work's media (Contant.SERVER + path). */
    protected ShadowMediaPlayer player(String workId) {
        for (MediaPlayer p : players) {
            ShadowMediaPlayer s = shadowOf(p);
            if (DataSource.toDataSource(media.get(workId)).equals(s.getDataSource())) return s;
        }
        throw new AssertionError("no player for " + workId);
    }

    /** Opens MainActivity signed in, waits for the Discover tab list and taps its first card's picture. */
    protected <T extends Activity> T openCard(int listId, int card, Class<T> player) throws Exception {
        return openCard(Robolectric.buildActivity(MainActivity.class).setup().get(), listId, card, player);
    }

    protected static <T extends Activity> T openCard(Activity main, int listId, int card, Class<T> player) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        idleUntil(() -> list.getChildCount() > card);
        list.getChildAt(card).findViewById(R.id.findvideo_item_videothumimage).performClick();
        return next(main, player);
    }

    /** Hands the started MediaPlayer_Audio commands to the service, as the system would. */
    protected void runAudioService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(MediaPlayer_Audio.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(MediaPlayer_Audio.class).create().get();
            service.onStartCommand(i, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A comment stored on the server, as a player posts it, written ageMs ago. */
    protected void comment(String workId, WeUser by, String text, int votes, long ageMs) throws Exception {
        Map<String, Object> c = new HashMap<>();
        c.put("comment_video_audio_id", workId);
        c.put("comment_user_id", by.get_id());
        c.put("comment_reply_text", text);
        c.put("comment_praise", votes);
        c.put("user_nick", by.getNick());
        c.put("user_icon", "");
        c.put("time", String.valueOf(System.currentTimeMillis() - ageMs));
        post("Android_Add_Comment_Reply", "add_comment_reply", new Gson().toJson(c));
    }

    /** The user presses back; the activity finishes and the system takes it down. */
    protected static void leave(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!a.isFinishing()) throw new AssertionError("back did not finish " + a);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(a);
        system.callActivityOnStop(a);
        system.callActivityOnDestroy(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's own toast (view/ToasUtils), or of a plain one. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toas_tv);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
