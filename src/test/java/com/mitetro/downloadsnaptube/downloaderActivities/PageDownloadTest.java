/*
 * Each test serves a page from LocalServer, types its address into a screen's url field and
 * presses Download. It then pumps the main looper until the outcome appears: a DownloadManager
 * request, the bottom sheet of links, or the "Invalid URL" toast. Pages with an og:video address
 * are expected to queue it directly. When that content is empty, the facebook screen is expected
 * to list the page's source tags in a sheet, so the lookup service's address is written into
 * DownloaderConstants.lookupurl before any screen is built.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitetro.downloadsnaptube.LocalServer;
import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderUtils.DownloaderConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import videolookup.VideoLookupServer;

/**
 * Each screen fetches the page behind a link and queues the video it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {
    /**
     * A new server for each test on an ephemeral port, so paths one test registers cannot answer
     * another.
     */
    private LocalServer server;

    @Before
    public void startServers() throws Exception {
        server = new LocalServer();
        // Written before any activity exists, so every screen created afterwards sends its lookups
        // to the local service.
        DownloaderConstants.lookupurl = VideoLookupServer.start();
    }

    @After
    public void stopServer() {
        // Only the page server is stopped here; the lookup server started in startServers is not
        // stopped in this class.
        server.stop();
    }

    /**
     * Opens the screen and asks it to download the page.
     */
    static Activity download(Class<? extends Activity> screen, String page) {
        // setup() runs create, start and resume, so the layout and its listeners exist before a
        // page address is typed in.
        return download(Robolectric.buildActivity(screen).setup(), page);
    }

    /**
     * Takes a controller so the caller can keep driving the lifecycle afterwards, as
     * SavedFilesTest does with pause and restart.
     */
    static Activity download(ActivityController<? extends Activity> controller, String page) {
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.url)).setText(page);
        // The click only starts the fetch, which runs off the main thread, so callers must wait
        // before checking results.
        activity.findViewById(R.id.download).performClick();
        return activity;
    }

    static ShadowDownloadManager downloads(Activity activity) {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    /**
     * Waits for the screen's next queued request and checks that it fetches url to the saved
     * folder.
     */
    static void assertQueued(Activity activity, int count, String url) throws InterruptedException {
        // count is the total expected so far, for example 2 for the second download on the same
        // screen, so getRequest(count - 1) is the newest request.
        LocalServer.idleUntil(() -> downloads(activity).getRequestCount() == count);
        DownloadManager.Request request = downloads(activity).getRequest(count - 1);
        assertEquals(url, shadowOf(request).getUri().toString());
        // Every video is saved under the same name, downloader.mp4, whatever the file name in its
        // address; both a.mp4 and b.mp4 below are checked against it.
        assertTrue(new File(shadowOf(request).getDestination().getPath()).getPath().endsWith("Pictures/Downloader/downloader.mp4"));
        // ShadowToast keeps only the latest toast, so this passes only if no other toast followed
        // the confirmation.
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeeQueuesTheVideoUrlOfWindowData() throws Exception {
        String page = server.serve("/likee", "<html><head><script>window.data = {\"id\":1,\"video_url\":\"http://127.0.0.1/v/clip_4.mp4\"};</script></head></html>");
        // The page's JSON names clip_4.mp4, but the expected request is clip.mp4, so the likee
        // screen must queue video_url with the _4 suffix removed.
        assertQueued(download(LikeeDownloader.class, page), 1, "http://127.0.0.1/v/clip.mp4");
    }

    @Test
    public void roposoQueuesOgVideoElseOgVideoUrl() throws Exception {
        String withVideo = server.serve("/a", "<html><head><meta property=\"og:video\" content=\"http://127.0.0.1/a.mp4\"></head></html>");
        // This page's og:video tag has empty content, so the screen must not queue that and must
        // go on to og:video:url.
        String withVideoUrl = server.serve("/b", "<html><head><meta property=\"og:video\" content=\"\"><meta property=\"og:video:url\" content=\"http://127.0.0.1/b.mp4\"></head></html>");
        Activity activity = download(RoposoDownloader.class, withVideo);
        assertQueued(activity, 1, "http://127.0.0.1/a.mp4");
        ((EditText) activity.findViewById(R.id.url)).setText(withVideoUrl);
        // A second download on the same activity must add a second request rather than replace the
        // first.
        activity.findViewById(R.id.download).performClick();
        assertQueued(activity, 2, "http://127.0.0.1/b.mp4");
    }

    @Test
    public void facebookQueuesOgVideo() throws Exception {
        String page = server.serve("/fb", "<html><head><meta property=\"og:video\" content=\"http://127.0.0.1/fb.mp4\"></head></html>");
        assertQueued(download(facebookDownloader.class, page), 1, "http://127.0.0.1/fb.mp4");
    }

    @Test
    public void facebookListsTheLookedUpLinksAndQueuesTheTappedOne() throws Exception {
        String high = server.serve("/high.mp4", "0123456789");
        String low = server.serve("/low.webm", "01234");
        // One source address starts with "/" and the other is bare; both resolve against /watch to
        // the server's root, which is why the rows are expected to match the served high and low
        // addresses.
        String page = server.serve("/watch", "<html><head><meta property=\"og:video\" content=\"\"></head><body><video>"
                + "<source src=\"/high.mp4\" type=\"video/mp4\" label=\"720p\"><source src=\"low.webm\" label=\"360p\">"
                + "</video></body></html>");
        Activity activity = download(facebookDownloader.class, page);
        // The sheet only appears after the lookup returns, so the test waits until a showing
        // BottomSheetDialog is the latest dialog.
        LocalServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        // The progress dialog, an AlertDialog, must already be dismissed once the sheet is up.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView links = sheet.findViewById(R.id.recycler);
        // Robolectric lays nothing out on its own, so the list is measured and laid out by hand to
        // create its rows.
        links.measure(0, 0);
        links.layout(0, 0, 1000, 1000);
        assertEquals(2, links.getChildCount());
        assertRow(links.getChildAt(0), "720p", "video/mp4", "10");
        // Sizes are the byte lengths the server reports, 10 and 5; quality comes from the label
        // attribute, and low.webm, which has no type attribute, is expected to show "webm".
        assertRow(links.getChildAt(1), "360p", "webm", "5");

        View second = links.getChildAt(1);
        float x = second.getLeft() + 5;
        float y = second.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed 10 ms later by an UP at the same point counts as a single tap for the
        // GestureDetector in RecyclerTouchListener, which reports position 1.
        links.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        links.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Tapping a row queues that row's own address, here the 360p link rather than the first
        // one.
        assertQueued(activity, 1, low);

        // The watch button plays instead of downloading, and the test expects it to hand
        // PlayVideoDownloader the first listed link, the 720p one, not the row that was tapped.
        sheet.findViewById(R.id.watch).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoDownloader.class.getName(), play.getComponent().getClassName());
        assertEquals(high, play.getStringExtra("playurl"));
    }

    private static void assertRow(View row, String quality, String type, String size) {
        assertEquals(quality, ((TextView) row.findViewById(R.id.quality)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals(size, ((TextView) row.findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void facebookPageWithoutVideoSourceIsAnInvalidUrl() throws Exception {
        String page = server.serve("/none", "<html><head><meta property=\"og:video\" content=\"\"></head><body>text</body></html>");
        download(facebookDownloader.class, page);
        // An empty og:video tag with no video sources on the page is expected to end in this toast
        // rather than a sheet or a request.
        LocalServer.idleUntil(() -> "Invalid URL".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog must also be dismissed on this failure path.
        assertFalse(progress.isShowing());
    }
}
