/*
 * Drives the app through Robolectric from the command line. System properties choose the incoming
 * intent, the screen to open and whether to press Download. Each stage prints an indented tree of
 * the views that have an app id or text. Control goes from the launcher to the chosen screen and
 * then to the background download, which the loop waits for by pumping the main looper.
 */
package com.mitetro.downloadsnaptube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitetro.downloadsnaptube.downloaderActivities.sharedDownloader;
import com.mitetro.downloadsnaptube.downloaderUtils.DownloaderConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import videolookup.VideoLookupServer;

/**
 * The README's start, not a test (surefire runs it only by name): Robolectric plays the host. It
 * launches sharedDownloader, with -Dlink=URL delivered as another app's shared text, taps the
 * -Dsite=facebook|likee|roposo button, taps Download with -Ddownload=true, and prints what the
 * screen shows. The lookup service is the stand-in from stubs/, on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before any screen is built, so every lookup the screens make goes to the local
        // VideoLookupServer.
        DownloaderConstants.lookupurl = VideoLookupServer.start();
        String link = System.getProperty("link", "");
        String site = System.getProperty("site", "");
        // With no -Dlink the launcher gets a plain MAIN intent and leaves sharedDownloader.url
        // alone. With a link it gets the same SEND text/plain form that other apps use, so the
        // link is stored and later pre-fills the screen's field.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        Activity screen = Robolectric.buildActivity(sharedDownloader.class, intent).setup().get();
        if (!site.isEmpty()) {
            // The -Dsite value is used as a resource id name, so -Dsite=likee resolves to
            // R.id.likee in the app's own package.
            screen.findViewById(screen.getResources().getIdentifier(site, "id", screen.getPackageName())).performClick();
            // Robolectric records the started Intent rather than launching it, so the chosen
            // screen is built by hand from that Intent's class name and given the same Intent.
            Intent opened = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        show(screen.findViewById(android.R.id.content), "");
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // any other value or an absent one skips the download stage.
        if (Boolean.getBoolean("download")) {
            screen.findViewById(R.id.download).performClick();
            // Until a toast or a dialog that can be closed shows (the progress dialog can't), 10 s at most.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null && !closable(ShadowDialog.getLatestDialog()); i++) {
                // Sleeping gives the background fetch time to run, and idling the main looper then
                // delivers whatever it posted, such as a toast or the link sheet.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            // Lists every request the screen handed to DownloadManager, by the address it will
            // fetch; a screen that showed the link sheet may have queued none.
            ShadowDownloadManager downloads = shadowOf(screen.getSystemService(DownloadManager.class));
            for (int i = 0; i < downloads.getRequestCount(); i++) {
                System.out.println("== queued: " + shadowOf(downloads.getRequest(i)).getUri());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is printed only while it is still showing and has a close button, which
            // the progress dialog lacks.
            if (closable(dialog)) {
                System.out.println("== dialog");
                show(dialog.findViewById(android.R.id.content), "");
            }
        }
    }

    /**
     * Shared by the wait loop and the final print, so both treat the same dialogs as the end of
     * the wait.
     */
    private static boolean closable(Dialog dialog) {
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.close) != null;
    }

    private static void show(View view, String indent) {
        // Only ids whose top byte is 0x7f, the app's own resource package, get a #name. NO_ID
        // (-1), generated ids and framework ids such as android.R.id.content print none.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an app id nor text is not printed, but its children still are, each
        // level indented two more spaces.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
