/*
 * Builds each of the three downloader activities with Robolectric and clicks their buttons to
 * check the link field: the paste button toggles between pasting and clearing, an empty download
 * shows a toast, and YouTube or Blogger links open a dialog that its close button dismisses. Each
 * test builds a fresh activity per screen, so nothing typed on one screen carries into the next.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitetro.downloadsnaptube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the three downloader screens do alike with the link field, before any page is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The array is raw because Java can't create an array of a parameterized type; a screen added
     * here runs through every test below.
     */
    static final Class<? extends Activity>[] SCREENS = new Class[]{facebookDownloader.class, LikeeDownloader.class, RoposoDownloader.class};

    @Test
    public void pasteFillsAnEmptyFieldAndClearsAFilledOne() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The clip is placed on the built activity's clipboard before the first paste click,
            // so that click reads this link.
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", "https://likee.video/v/1"));
            EditText url = activity.findViewById(R.id.url);
            activity.findViewById(R.id.past).performClick();
            assertEquals("https://likee.video/v/1", url.getText().toString());
            // A second click on the now-filled field empties it, even though the clipboard still
            // holds the link.
            activity.findViewById(R.id.past).performClick();
            assertEquals("", url.getText().toString());
        }
    }

    @Test
    public void emptyLinkAsksForOne() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Nothing was typed, so the field is empty when download is clicked.
            activity.findViewById(R.id.download).performClick();
            assertEquals("Please enter link", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void youtubeAndBloggerLinksShowTheirDialogsUntilClosed() {
        // The links and messages arrays are parallel: index 0 pairs the youtu.be link with the
        // YouTube message, and index 1 pairs the blogspot link with the Blogger message.
        String[] links = {"https://youtu.be/abc", "https://someone.blogspot.com/post"};
        int[] messages = {R.string.youtube_not_supported, R.string.blogger_not_supported};
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            for (int i = 0; i < links.length; i++) {
                ((EditText) activity.findViewById(R.id.url)).setText(links[i]);
                activity.findViewById(R.id.download).performClick();
                // Running the main looper's pending work lets the dialog reach its shown state
                // before it is inspected.
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
                // The message is read from the second child, at index 1, of the dialog's own view.
                assertEquals(activity.getString(messages[i]), ((TextView) content.getChildAt(1)).getText().toString());
                // The close button is looked up inside the dialog's view, and the looper is run
                // again so the dismissal takes effect.
                content.findViewById(R.id.close).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(dialog.isShowing());
            }
        }
    }
}
