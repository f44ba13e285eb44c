package video.papa.com.papa_video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import video.papa.com.papa_video.activity.Activity_WelcomeToMain;
import java.time.Duration;
import video.papa.com.papa_video.activity.Activity_SetUserInfo;
import video.papa.com.papa_video.activity.MainActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import papa.server.VideoManagerServer;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.greendao.DbService;
import video.papa.com.papa_video.greendao.Db_user;
import video.papa.com.papa_video.model.WeUser;

/** Shared by the tests and the start: the backend stand-in on 127.0.0.1, looper idling, screen dumps. */
public abstract class AppTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected VideoManagerServer server;

    @Before
    public void startServer() throws Exception {
        server = VideoManagerServer.start(0, tmp.newFolder("server"));
        Contant.SERVER = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        if (RuntimeEnvironment.getApplication() != null) { // the app's DB service outlives a test: sign out
            DbService.getInstance(RuntimeEnvironment.getApplication()).deleteOneNote(1L);
        }
    }

    /** POSTs form fields (name, value, ...) to the stand-in, as the app does; answers the body. */
    public String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
    }

    /** The stand-in's media file at the path (relative to video_manager/). */
    public byte[] get(String path) throws Exception {
        return read(new URL(server.getBaseUrl() + path).openStream());
    }

    private String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new String(read(c.getInputStream()), "UTF-8");
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A user, as the QQ sign-in registers one on the server. */
    public WeUser signUp(String openid, String nick) throws Exception {
        return new Gson().fromJson(post("Android_QQLogin", "openid", openid, "nick", nick, "icon", "", "sex", "男"), WeUser.class);
    }

    /** Stores the user as the signed-in one, as MainActivity does after sign-in (row 1). */
    public static void signIn(WeUser user) {
        Db_user row = new Db_user();
        row.setId(1L);
        row.setUser_info(new Gson().toJson(user));
        row.setSpare("空");
        row.setVersion("1");
        DbService.getInstance(RuntimeEnvironment.getApplication()).saveNote(row);
    }

    /** Uploads a work through Android_Add_Video (type "video" or "mp3"); pass = approved by the reviewers. Answers its _id. */
    public String upload(WeUser user, String type, String title, boolean pass) throws Exception {
        String boundary = "----papa" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] parts = {{"videoInfo", title}, {"user_id", user.get_id()}, {"type", type}};
        for (String[] p : parts) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
        }
        String[][] files = {{"videoThumbnailFile", "cover.jpg"}, {"videoFile", type.equals("video") ? "work.mp4" : "work.arm"}};
        for (String[] f : files) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + f[1]
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write((title + f[1]).getBytes("UTF-8"));
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        String id = new Gson().fromJson(send("Android_Add_Video", "multipart/form-data; boundary=" + boundary, body.toByteArray()), JsonObject.class).get("_id").getAsString();
        if (pass) post("Admin_SetAuditStatic", "_id", id, "audit_static", "pass");
        return id;
    }

    /** MainActivity asks for sign-in; the QQ image signs in the QQ identity named by the setting. */
    public static MainActivity signInWithQQ(MainActivity main, String openid, String nick) throws Exception {
        System.setProperty("qq.openid", openid);
        System.setProperty("qq.nickname", nick);
        Intent ask = shadowOf(main).getNextStartedActivity();
        final Activity_SetUserInfo signIn = Robolectric.buildActivity(Activity_SetUserInfo.class, ask).setup().get();
        android.app.Dialog login = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof video.papa.com.papa_video.view.Dialog_Login) login = d;
        login.findViewById(R.id.qq_login_image).performClick();
        idleUntil(() -> shadowOf(signIn).getResultIntent() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(signIn.isFinishing());
        return deliver(main, 99, shadowOf(signIn).getResultIntent());
    }

    /** Hands an activity result to MainActivity as the system does when the started screen finishes. */
    static MainActivity deliver(MainActivity main, int requestCode, Intent data) throws Exception {
        java.lang.reflect.Method result = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(main, requestCode, Activity.RESULT_OK, data);
        idle();
        return main;
    }

    /** Runs the main looper until the condition holds (Volley and the SDK stand-ins post to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            idle();
            Thread.sleep(10);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Starts the launcher activity that the manifest declares. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, main).setup();
    }

    /** The next activity the given one started, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !expected.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + started);
        }
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The text of the latest toast; the app's own toasts (view/ToasUtils) carry it in their view. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) t.getView().findViewById(R.id.toas_tv)).getText().toString();
    }

    /** The app's start for a signed-in user: guide → welcome (3 s) → MainActivity. */
    public static MainActivity home() throws Exception {
        Activity welcome = next(launch().get(), Activity_WelcomeToMain.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(welcome, MainActivity.class);
    }

    /** Signed in as me, the app started as from the launcher: guide, welcome (3 s), home. */
    public static MainActivity home(WeUser me) throws Exception {
        signIn(me);
        return home();
    }

    /** The stand-in started again on the port it had (0: any free one), with the data it kept; the app pointed at it. */
    public void restartServer(int port) throws Exception {
        server = VideoManagerServer.start(port, new java.io.File(tmp.getRoot(), "server"));
        Contant.SERVER = server.getBaseUrl();
    }

    /** from follows to, as the app's follow buttons post it. */
    public void follow(WeUser from, WeUser to) throws Exception {
        JsonObject at = new JsonObject();
        at.addProperty("attention_user_id", from.get_id());
        at.addProperty("attention_user_at_id", to.get_id());
        at.addProperty("attention_state", "attention");
        at.addProperty("user_nick", to.getNick());
        post("Android_AddUserAttention", "addUserAttention", at.toString());
    }

    /** What the app sees as the network (null: none); answers the one before. */
    public static NetworkInfo network(Activity a, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of a JSON row the stand-in answered. */
    public static String field(com.google.gson.JsonElement row, String name) {
        return row.getAsJsonObject().get(name).getAsString();
    }

    /** Pull to refresh: what SwipeRefreshLayout calls when a pull is let go (its spinner animation never ends here). */
    public static void pull(View layout) throws Exception {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idle();
    }

    /** With the stand-in stopped, a pull to refresh fails: the spinner stops and the toast tells. */
    public void failedPull(View layout, String toast) throws Exception {
        server.stop();
        pull(layout);
        idleUntil(() -> !((SwipeRefreshLayout) layout).isRefreshing());
        org.junit.Assert.assertEquals(toast, toast());
    }

    /** What a person sees: the shown texts and the names of the shown images, in layout order. */
    public static String screen(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, out);
        return out.toString();
    }

    private static void dump(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("[").append(((TextView) v).getText()).append("] ");
        } else if (v instanceof ImageView && !id.isEmpty()) {
            out.append("<").append(id).append("> ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
