package video.papa.com.papa_video;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import papa.server.VideoManagerServer;
import video.papa.com.papa_video.activity.MainActivity;

/**
 * The start: runs the backend stand-in on 127.0.0.1 and the app in Robolectric, as its manifest declares it,
 * pointed at that server, and prints what each screen shows. Not a test (surefire does not pick it up).
 * mvn -B -q test-compile exec:exec@start [-Dport=8080]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        VideoManagerServer server = VideoManagerServer.start(port, new File("target/start-data"));
        System.setProperty("papa.server", server.getBaseUrl());
        System.out.println("backend stand-in: " + server.getBaseUrl());
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity guide = AppTestSupport.launch().get();
        show("start: " + guide.getClass().getSimpleName(), guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            int image = guide.getResources().getIdentifier("imageView" + (page + 1), "id", guide.getPackageName());
            show("guide page " + (page + 1), (android.view.View) guide.findViewById(image).getParent());
        }
        AppTestSupport.idleUntil(() -> guide.findViewById(R.id.toMain).getAlpha() == 1f); // the guide's own thread brings the button in
        show("last page", guide);
        System.out.println("tap toMain");
        guide.findViewById(R.id.toMain).performClick();
        MainActivity main = AppTestSupport.next(guide, MainActivity.class);
        show("MainActivity: asks for sign-in", main);
        String openid = System.getProperty("qq.openid", "qq_10001");
        System.out.println("tap the QQ image, as the QQ user " + openid);
        AppTestSupport.signInWithQQ(main, openid, System.getProperty("qq.nickname", "QQ用户"));
        TextView fans = (TextView) main.findViewById(R.id.left_attention_count); // home's answers: the following count, the fans count with its icon
        AppTestSupport.idleUntil(() -> !AppTestSupport.text(main, R.id.left_attention).isEmpty() && fans.getCompoundDrawables()[0] != null);
        show("home", main);
    }

    static void show(String title, Activity activity) {
        show(title, activity.getWindow().getDecorView());
    }

    static void show(String title, android.view.View view) {
        System.out.println("== " + title + " ==\n" + AppTestSupport.screen(view));
    }
}
