package video.papa.com.papa_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_Record;
import video.papa.com.papa_video.activity.Activity_VideoUpLoad;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.common.RequestCode;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.UploadingService;
import video.papa.com.papa_video.utils.BitmapUitls;
import video.papa.com.papa_video.utils.FileUtils;
import video.papa.com.papa_video.view.Dialog_Add;

/** The add dialog, recording a video or audio, picking a cover and uploading. */
@RunWith(RobolectricTestRunner.class)
public class CreateTest extends AppTestSupport {
    private WeUser me;
    private MainActivity main;

    /** A fresh process (the statics the app keeps) with a signed-in user on the home screen. */
    @Before
    public void signedInHome() throws Exception {
        ReflectionHelpers.setStaticField(Dialog_Add.class, "dialog_add", null);
        Contant.VIDEOPATH = FileUtils.newOutgoingFilePath();
        Contant.THUMBPATH = Contant.VIDEOPATH + ".jpg";
        me = signUp("qq_maker", "maker");
        signIn(me);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File[] doneFiles() {
        return new File(FileUtils.getDoneVideoPath()).listFiles();
    }

    private File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private File jpeg(String name, int width, int height) throws Exception {
        File f = new File(tmp.getRoot(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** What the Qupai record page returns: the video and its thumbnails in the "qupai.edit.result" bundle. */
    private static Intent recording(File video, File thumbnail) {
        Bundle result = new Bundle();
        result.putString("path", video.getAbsolutePath());
        result.putStringArray("thumbnail", new String[]{thumbnail.getAbsolutePath()});
        return new Intent().putExtra("qupai.edit.result", result);
    }

    /** Add dialog → video → the Qupai record page answers with this recording → the upload page. */
    private Activity_VideoUpLoad recordVideo(File video, File thumbnail) {
        openAddDialog().findViewById(R.id.dialog_add_video).performClick();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, recording(video, thumbnail));
        return next(main, Activity_VideoUpLoad.class);
    }

    /** Starts the services the app asked for, as the system does after the message that asked; answers the upload service. */
    private static UploadingService runStartedServices() {
        UploadingService service = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UploadingService.class.getName())) {
                service = Robolectric.buildService(UploadingService.class, i).create().startCommand(0, 1).get();
            }
        }
        return service;
    }

    /** Types the description, sends, and waits for MainActivity to report the upload done. */
    private void send(Activity_VideoUpLoad upload, String text) throws Exception {
        ((EditText) upload.findViewById(R.id.upload_video_infos)).setText(text);
        upload.findViewById(R.id.upload_send_video).performClick();
        assertTrue(upload.isFinishing());
        idleUntil(() -> "上传完成！".equals(toast()));
        idleUntil(() -> myWorks().size() > 0); // all bytes are sent before the server answers
        assertEquals("100%", ((TextView) main.findViewById(R.id.upload_pb_tv)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.uploadvideo_pb).getVisibility());
    }

    /** My works as the stand-in holds them. */
    private JsonArray myWorks() throws Exception {
        return new JsonParser().parse(post("Android_GetUserWorksVideoAudio", "userId", me.get_id(), "start", "0", "pageCount", "10")).getAsJsonArray();
    }

    private Activity_Record openRecorder() {
        openAddDialog().findViewById(R.id.dialog_add_voice).performClick();
        return next(main, Activity_Record.class);
    }

    /** One take: tap record, the microphone's bytes go into the recorder's file, wait, tap stop. Answers the joined file. */
    private static File take(Activity_Record rec, long ms, String sound) throws Exception {
        List<File> before = Arrays.asList(doneFiles());
        rec.findViewById(R.id.activity_record).performClick();
        for (File f : doneFiles()) if (!before.contains(f)) Files.write(f.toPath(), sound.getBytes("UTF-8"));
        idleFor(ms);
        before = Arrays.asList(doneFiles());
        rec.findViewById(R.id.activity_record).performClick();
        idleFor(1000);
        for (File f : doneFiles()) if (!before.contains(f)) return f;
        throw new AssertionError("no joined file");
    }

    private Dialog openAddDialog() {
        main.findViewById(R.id.addfind_but).performClick();
        idleFor(1400);
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof Dialog_Add) return d;
        throw new AssertionError("no add dialog");
    }

    @Test
    public void addDialogButtonsFlyInAndBackFliesThemOut() throws Exception {
        Dialog dialog = openAddDialog();
        assertTrue(dialog.isShowing());
        View video = dialog.findViewById(R.id.dialog_add_video), voice = dialog.findViewById(R.id.dialog_add_voice);
        int height = main.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(-(height / 2), video.getTranslationY(), 0.5);
        assertEquals(-(height / 2), voice.getTranslationY(), 0.5);
        assertEquals(-150, video.getTranslationX(), 0.5);
        assertEquals(150, voice.getTranslationX(), 0.5);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        idleFor(1400);
        assertFalse(dialog.isShowing());
        assertEquals(height, video.getTranslationY(), 0.5);
        assertEquals(0, voice.getTranslationX(), 0.5);
        main.finish(); // a new home screen gets its own dialog
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openAddDialog();
        assertEquals(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void recordedVideoMovesToTheAppFolderAndOpensTheUploadAsVideo() throws Exception {
        openAddDialog().findViewById(R.id.dialog_add_video).performClick();
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity(); // the same start, from the other list
        assertEquals("com.duanqu.qupai.action.RECORD", page.intent.getAction());
        assertEquals(RequestCode.RECORDE_SHOW, page.requestCode);
        // the recorder answers with a video that is not there: nothing opens
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, recording(new File(tmp.getRoot(), "gone.mp4"), jpeg("t0.jpg", 40, 30)));
        assertEquals("拷贝失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        File video = file("rec.mp4", "a recorded video"), thumb = jpeg("t1.jpg", 40, 30);
        Activity_VideoUpLoad upload = recordVideo(video, thumb); // the user records again
        assertFalse(video.exists() || thumb.exists());
        assertEquals("a recorded video", new String(Files.readAllBytes(new File(Contant.VIDEOPATH).toPath()), "UTF-8"));
        assertTrue(new File(Contant.THUMBPATH).isFile());
        assertEquals("<title_back> [分享视频] <upload_video_image> [发送] ", screen(upload.getWindow().getDecorView()));
        assertTrue(((ImageView) upload.findViewById(R.id.upload_video_image)).getDrawable() != null);
    }

    @Test
    public void recordAudioInTakesPlayDeleteAndFinish() throws Exception {
        ValueAnimator.setDurationScale(0); // a running animation would move Robolectric's clock to its end
        Activity_Record rec = openRecorder();
        TextView mesg = (TextView) rec.findViewById(R.id.activity_record_mesg);
        View finish = rec.findViewById(R.id.activity_record_finsh);
        take(rec, 2000, "#!AMR\nshort");
        assertEquals("时间过短，还可继续录音！", mesg.getText().toString());
        assertEquals(View.INVISIBLE, finish.getVisibility());
        rec.findViewById(R.id.activity_record_delete).performClick();
        assertEquals(0, doneFiles().length);
        assertEquals(View.INVISIBLE, mesg.getVisibility());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.activity_record_play).getVisibility());

        take(rec, 2000, "#!AMR\none ");
        assertEquals("时间过短，还可继续录音！", mesg.getText().toString());
        File mix = take(rec, 4000, "#!AMR\ntwo");
        assertEquals("可以上传了！", mesg.getText().toString());
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals("#!AMR\none two", new String(Files.readAllBytes(mix.toPath()), "UTF-8"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mix.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        rec.findViewById(R.id.activity_record_play).performClick();
        assertTrue(player[0].isPlaying() && rec.findViewById(R.id.activity_record_play).isSelected());
        rec.findViewById(R.id.activity_record_play).performClick(); // pause: the recorded seconds stay
        View record = rec.findViewById(R.id.activity_record);
        record.performClick();
        idleFor(0);
        assertEquals(View.INVISIBLE, finish.getVisibility()); // no finish while a take records
        assertEquals("7秒", text(rec, R.id.record_audio_pos_text));
        record.performClick();
        record.performClick(); // stopped and started again within the second: still one counter
        idleFor(1500);
        assertEquals("9秒", text(rec, R.id.record_audio_pos_text));
        record.performClick();

        finish.performClick();
        assertTrue(rec.isFinishing());
        for (File f : doneFiles()) assertTrue(f.getName().startsWith("mix")); // the takes are gone
        Activity_VideoUpLoad upload = next(rec, Activity_VideoUpLoad.class);
        assertEquals("<title_back> [分享声音] <upload_video_image> [点击添加封面] [发送] ", screen(upload.getWindow().getDecorView()));
    }

    @Test
    public void audioUploadNeedsTextAndCoverAndReachesTheServerIntact() throws Exception {
        ValueAnimator.setDurationScale(0);
        Activity_VideoUpLoad noAudio = Robolectric.buildActivity(Activity_VideoUpLoad.class, new Intent().putExtra("type", "mp3")).setup().get();
        noAudio.findViewById(R.id.upload_video_image).performClick();
        assertEquals("声音地址为空！", toast());
        Activity_Record rec = openRecorder();
        File mix = take(rec, 6000, "#!AMR\nan audio work");
        rec.findViewById(R.id.activity_record_finsh).performClick();
        Activity_VideoUpLoad upload = next(rec, Activity_VideoUpLoad.class);
        runStartedServices();
        upload.findViewById(R.id.upload_send_video).performClick();
        assertEquals("视频信息不能为空", toast());
        ((EditText) upload.findViewById(R.id.upload_video_infos)).setText("x");
        upload.findViewById(R.id.upload_send_video).performClick();
        assertEquals("为你的作品添加一张封面", toast());

        // a cover from the camera, written where the app asked
        upload.findViewById(R.id.upload_video_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_getpic_selectcamera).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(camera, Activity.RESULT_CANCELED, null); // the user takes no photo
        upload.findViewById(R.id.upload_send_video).performClick();
        assertFalse(upload.isFinishing()); // still no cover
        upload.findViewById(R.id.upload_video_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_getpic_selectcamera).performClick();
        camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("<title_back> [分享声音] <upload_video_image> [x] [发送] ", screen(upload.getWindow().getDecorView()));
        assertTrue(((ImageView) upload.findViewById(R.id.upload_video_image)).getDrawable() != null);
        // then one from the album instead: it is compressed to at most 800 px
        upload.findViewById(R.id.upload_video_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_getpic_selectphoto).performClick();
        Intent album = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.getAction() + " " + album.getType());
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("album.jpg", 1600, 1200))));

        send(upload, "我的声音 & more");
        JsonObject work = myWorks().get(0).getAsJsonObject();
        assertEquals("我的声音 & more mp3 new", work.get("title").getAsString() + " " + work.get("type").getAsString() + " " + work.get("audit_static").getAsString());
        assertArrayEquals(Files.readAllBytes(mix.toPath()), get(work.get("path").getAsString()));
        byte[] cover = get(work.get("image").getAsString());
        assertArrayEquals(Files.readAllBytes(BitmapUitls.getImageFile().toPath()), cover);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(cover, 0, cover.length, size);
        assertEquals("800x600", size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void uploadedVideoIsKeptUnderReviewInMyWorksAndPlaysFromTheServer() throws Exception {
        File video = file("rec.mp4", "video bytes \u0000\u00ff\r\n--"), thumb = jpeg("t.jpg", 64, 48);
        byte[] videoBytes = Files.readAllBytes(video.toPath()), thumbBytes = Files.readAllBytes(thumb.toPath());
        Activity_VideoUpLoad upload = recordVideo(video, thumb);
        runStartedServices();
        send(upload, "第一个视频");
        JsonObject work = myWorks().get(0).getAsJsonObject();
        assertEquals("第一个视频 video " + me.get_id(), work.get("title").getAsString() + " " + work.get("type").getAsString() + " " + work.get("video_user_id").getAsString());
        String media = Contant.SERVER + work.get("path").getAsString();
        assertArrayEquals(videoBytes, get(work.get("path").getAsString()));
        assertArrayEquals(thumbBytes, get(work.get("image").getAsString()));

        main.findViewById(R.id.left_works_root).performClick();
        idleUntil(() -> screen(main.findViewById(R.id.fragment_root)).contains("[正在审核状态]"));
        assertEquals("<findvideo_item_videothumimage> <video_audio_play> [正在审核状态] <delete_works> <findvideo_item_user_icon> [第一个视频] [ 0] ", screen(main.findViewById(R.id.fragment_root)));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_root).findViewById(R.id.findfragmeng_newfind_recycler_view);
        list.getChildAt(0).findViewById(R.id.findvideo_item_videothumimage).performClick();
        Activity_PlayVideo player = next(main, Activity_PlayVideo.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 100));
        final MediaPlayer[] playing = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> playing[0] = mp);
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.papa_videoplay);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        idleFor(200);
        assertEquals(DataSource.toDataSource(media), shadowOf(playing[0]).getDataSource());
        assertTrue(playing[0].isPlaying());
    }

    @Test
    public void anUploadTheServerNeverGetsIsReportedAsFailed() throws Exception {
        Activity_VideoUpLoad upload = recordVideo(file("rec.mp4", "a video"), jpeg("t.jpg", 8, 8));
        ((com.loopj.android.http.AsyncHttpClient) ReflectionHelpers.getField(runStartedServices(), "httpClient")).setMaxRetriesAndTimeout(0, 0);
        server.stop();
        ((EditText) upload.findViewById(R.id.upload_video_infos)).setText("x");
        upload.findViewById(R.id.upload_send_video).performClick();
        idleUntil(() -> "上传失败！".equals(toast()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.uploadvideo_pb).getVisibility());
    }
}
