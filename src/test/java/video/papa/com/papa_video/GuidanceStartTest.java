/*
 * Checks the first launch: the app opens a four-page guide, and the button on its last page starts
 * MainActivity, which in turn starts the sign-in screen. It also checks that a BubbleView can be
 * detached and attached again and ends up attached.
 */
package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import video.papa.com.papa_video.activity.Activity_Guidance;
import video.papa.com.papa_video.activity.Activity_SetUserInfo;
import video.papa.com.papa_video.activity.MainActivity;
import video.papa.com.papa_video.view.BubbleView;

@RunWith(RobolectricTestRunner.class)
public class GuidanceStartTest extends AppTestSupport {
    @Test
    public void firstStartShowsTheGuideAndItsLastPageOpensMain() throws Exception {
        Activity guide = launch().get();
        assertTrue(guide instanceof Activity_Guidance);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        idleUntil(() -> guide.findViewById(R.id.toMain).getAlpha() == 1f); // the guide's own thread brings the button in after 800 ms
        guide.findViewById(R.id.toMain).performClick();
        MainActivity main = next(guide, MainActivity.class);
        // Once MainActivity has started, the guide must be finishing.
        assertTrue(guide.isFinishing());
        // no stored user yet: the home screen asks for sign-in
        assertEquals(Activity_SetUserInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bubblesStartAgainWhenTheViewIsAttachedAgain() throws Exception {
        // The view is added, removed and added again within one frame; the test only needs it to
        // end attached without an exception.
        ViewGroup root = (ViewGroup) launch().get().findViewById(android.R.id.content);
        BubbleView bubbles = new BubbleView(root.getContext());
        root.addView(bubbles);
        root.removeView(bubbles); // as a pager page leaves and comes back
        root.addView(bubbles);
        assertTrue(bubbles.isAttachedToWindow());
        root.removeView(bubbles);
    }
}
