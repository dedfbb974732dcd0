/*
 * Robolectric tests of navigation. They check that each launcher button opens its screen, that a
 * shared link travels through the static sharedDownloader.url into the url field of the opened
 * screen, and that every screen in ScreensTest.SCREENS closes with the same animation.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mitetro.downloadsnaptube.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void forgetSharedLink() {
        // sharedDownloader.url is static and outlives the activity, so it is cleared after each
        // test; otherwise a link shared in one test would pre-fill screens in the next.
        sharedDownloader.url = null;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        sharedDownloader launcher = Robolectric.buildActivity(sharedDownloader.class).setup().get();
        int[] buttons = {R.id.facebook, R.id.likee, R.id.roposo};
        Class<?>[] screens = {facebookDownloader.class, LikeeDownloader.class, RoposoDownloader.class};
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the recorded Intent, so each pass of the loop checks
            // only the button just clicked.
            assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            // Checked after every click, because each launch must set bottom_up again through
            // overridePendingTransition.
            assertEquals(R.anim.bottom_up, shadowOf(launcher).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void sharedLinkShowsOnTheScreenOpened() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.roposo.com/story/1");
        sharedDownloader launcher = Robolectric.buildActivity(sharedDownloader.class, send).setup().get();
        launcher.findViewById(R.id.roposo).performClick();
        // The Intent built from the launcher carries no link; the screen gets it from the static
        // field set when the SEND intent arrived.
        Activity screen = Robolectric.buildActivity(RoposoDownloader.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals("https://www.roposo.com/story/1", ((EditText) screen.findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void backButtonAndBackKeyCloseEachScreen() {
        for (Class<? extends Activity> screen : ScreensTest.SCREENS) {
            Activity tapped = Robolectric.buildActivity(screen).setup().get();
            // Leaving through the back button and leaving through the back key are both checked:
            // each must finish the screen and set bottom_down as the exit animation.
            tapped.findViewById(R.id.backBtn).performClick();
            Activity pressed = Robolectric.buildActivity(screen).setup().get();
            pressed.onBackPressed();
            for (Activity activity : new Activity[]{tapped, pressed}) {
                assertTrue(activity.isFinishing());
                assertEquals(R.anim.bottom_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
            }
        }
    }
}
