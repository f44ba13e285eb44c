/*
 * Robolectric tests of signing in with QQ and coming back as a stored user, the side menu's
 * account details and screen switching, logging out, and leaving the app with two presses of Back.
 * Users and follow relations are set up on the server before MainActivity is built. Assertions
 * wait on the looper for the server's answers.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import video.papa.com.papa_video.activity.Activity_SetUserInfo;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MediaPlayer_Audio;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.AudioUtils;

/** Sign-in, coming back signed in, the side menu's account, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    @Test
    public void signInWithQQSavesTheUserAndShowsTheHomeScreen() throws Exception {
        // Signs in through the app's QQ path as identity qq_a; the user the server returns is then
        // stored and read back through AppShareData.
        MainActivity main = signInWithQQ(Robolectric.buildActivity(MainActivity.class).setup().get(), "qq_a", "阿甲");
        WeUser me = AppShareData.getUserDate();
        assertEquals("阿甲", me.getNick());
        assertEquals("阿甲", text(main, R.id.left_user_nick));
        assertEquals("发现", text(main, R.id.title_tv));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_root));
        // a second identity is another user; signing in again as the first finds the same user
        signUp("qq_b", "阿乙");
        // The same QQ identity finds the same user id again, and a different identity gets a
        // different id.
        assertEquals(me.get_id(), signUp("qq_a", "阿甲").get_id());
        assertFalse(me.get_id().equals(signUp("qq_b", "阿乙").get_id()));
        // A new user follows nobody, so the attention query answers an empty JSON array.
        assertEquals("[]", post("Android_QueryUserAttention", "attention", "{\"attention_user_id\":\"" + me.get_id() + "\"}"));
    }

    @Test
    public void backOnTheSignInScreenClosesTheApp() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no stored user, MainActivity starts Activity_SetUserInfo, and that intent is used
        // to build the sign-in screen.
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        Activity_SetUserInfo signIn = Robolectric.buildActivity(Activity_SetUserInfo.class, ask).setup().get();
        signIn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the sign-in screen sets the result extra userInfo to back.
        assertEquals("back", shadowOf(signIn).getResultIntent().getStringExtra("userInfo"));
        // Delivering that result, with request code 99, to MainActivity makes it finish.
        deliver(main.get(), 99, shadowOf(signIn).getResultIntent());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aStoredUserComesBackThroughTheWelcomeScreen() throws Exception {
        MainActivity main = home(signUp("qq_a", "阿甲"));
        assertEquals("阿甲", text(main, R.id.left_user_nick));
    }

    @Test
    public void theSideMenuShowsTheAccountAndSwitchesScreens() throws Exception {
        WeUser me = signUp("qq_a", "阿甲");
        WeUser fan = signUp("qq_b", "阿乙");
        WeUser other = signUp("qq_c", "阿丙");
        follow(fan, me);
        follow(me, other);
        follow(me, fan);
        signIn(me);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fan's follow gives 粉丝：1, and the user's own two follows give 2; both counts arrive
        // from the server, so the test waits for them.
        idleUntil(() -> text(main, R.id.left_attention_count).equals("粉丝：1") && text(main, R.id.left_attention).equals("2"));
        // The sex icon is checked by the resource it was created from.
        assertEquals(R.mipmap.man, shadowOf(((android.widget.ImageView) main.findViewById(R.id.left_user_sex)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.left_works_root).performClick();
        idle();
        assertEquals("作品", text(main, R.id.title_tv));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_root) instanceof video.papa.com.papa_video.fragment.Fragment_Works);
        main.findViewById(R.id.left_find_root).performClick();
        idle();
        assertEquals("发现", text(main, R.id.title_tv));
    }

    @Test
    public void logOutForgetsTheUserAndAsksForSignInAgain() throws Exception {
        follow(signUp("qq_a", "阿甲"), signUp("qq_c", "阿丙"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = signInWithQQ(controller.get(), "qq_a", "阿甲");
        // Waits for the attention count so that request has finished before logging out.
        idleUntil(() -> text(main, R.id.left_attention).equals("1"));
        assertNotNull(AppShareData.getUserDate());
        main.findViewById(R.id.left_loginout).performClick();
        // Logging out clears the stored user and starts the sign-in screen again.
        assertNull(AppShareData.getUserDate());
        assertEquals(Activity_SetUserInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // and another QQ user can sign in now
        signInWithQQ(controller.get(), "qq_b", "阿乙");
        assertEquals("阿乙", AppShareData.getUserDate().getNick());
        assertEquals("阿乙", text(main, R.id.left_user_nick));
        idleUntil(() -> text(main, R.id.left_attention).equals("0")); // 阿乙 follows nobody
    }

    @Test
    public void backTwiceWithinTwoSecondsStopsMusicAndExits() throws Exception {
        signIn(signUp("qq_a", "阿甲"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("按两次退出程序", toast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // The replacement turns System.exit into a SecurityException carrying the status, and
        // allows every other permission check, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if the second Back did not call System.exit.
            throw new AssertionError("the second Back should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so later code runs under the previous security manager even if
            // an assertion fails.
            System.setSecurityManager(before);
        }
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other recorded service starts until it reaches the one for MediaPlayer_Audio.
        while (stop != null && !stop.getComponent().getClassName().equals(MediaPlayer_Audio.class.getName())) {
            stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // That start carries −1 under AudioUtils.Control, which the test takes as the stop command
        // for the music.
        assertEquals(-1, stop.getIntExtra(AudioUtils.Control, 0));
    }
}
