/*
 * Robolectric tests of the files under Pictures/Downloader on shadow external storage. save writes
 * a three-byte file with a chosen modification time, and that time decides the grid order. The
 * grid test drives one RoposoDownloader through a download, completion broadcasts and a stop and
 * restart to pin down when the list is rebuilt. The other tests check the play, share and delete
 * controls of SavedVideoDownloader and the automatic start of PlayVideoDownloader.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetro.downloadsnaptube.LocalServer;
import com.mitetro.downloadsnaptube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The saved-files grid, and the screens that play, share and delete a saved or found video.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private static File save(String name, long modified) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Downloader");
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The times are milliseconds since the epoch, and only their order matters: a larger value
        // is newer and is listed first.
        file.setLastModified(modified);
        return file;
    }

    private static void assertGrid(RecyclerView grid, String... names) {
        grid.measure(0, 0);
        // The 1000 by 1000 layout is expected to fit every row, so child i corresponds to adapter
        // position i.
        grid.layout(0, 0, 1000, 1000);
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            // Labels are numbered from 1 in grid order, so the newest file is expected to be
            // "Saved Stories: 1".
            assertEquals("Saved Stories: " + (i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.filename)).getText().toString());
        }
    }

    @Test
    public void gridListsNewestFirstAndIsRebuiltWhenADownloadCompletesOrOnReturn() throws Exception {
        save("old.mp4", 1000000L);
        File newer = save("new.mp4", 2000000L);
        LocalServer server = new LocalServer();
        String page = server.serve("/r", "<html><head><meta property=\"og:video\" content=\"http://127.0.0.1/v.mp4\"></head></html>");
        ActivityController<RoposoDownloader> controller = Robolectric.buildActivity(RoposoDownloader.class).setup();
        Activity activity = PageDownloadTest.download(controller, page);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The grid is filled when the screen is created, before any download: new.mp4 (2000000)
        // comes before old.mp4 (1000000).
        assertGrid(grid, "new.mp4", "old.mp4");

        PageDownloadTest.assertQueued(activity, 1, "http://127.0.0.1/v.mp4");
        server.stop();
        // The shadow DownloadManager writes no file, so the test writes done.mp4 itself as the
        // completed download.
        save("done.mp4", 3000000L);
        Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L);
        activity.sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        // A completion broadcast with id 7 must leave the grid unchanged even though done.mp4 now
        // exists on disk.
        assertGrid(grid, "new.mp4", "old.mp4");
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // Id 0 is expected to match the request this screen queued, so the grid is rebuilt with
        // done.mp4, the newest, first.
        assertGrid(grid, "done.mp4", "new.mp4", "old.mp4");

        controller.pause().stop();
        save("later.mp4", 4000000L);
        // Stopping and restarting the screen also rebuilds the grid, picking up later.mp4, which
        // was saved while the screen was stopped.
        controller.restart().start().resume();
        assertGrid(grid, "later.mp4", "done.mp4", "new.mp4", "old.mp4");

        // In newest-first order, child 2 is new.mp4, so the opened Intent must carry the absolute
        // path of newer in "urls".
        grid.getChildAt(2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedVideoDownloader.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("urls"));
    }

    @Test
    public void savedVideoPlaysSharesAndDeletes() throws Exception {
        File file = save("clip.mp4", 1000000L);
        Intent intent = new Intent().putExtra("urls", file.getAbsolutePath());
        SavedVideoDownloader activity = Robolectric.buildActivity(SavedVideoDownloader.class, intent).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView));
        assertEquals(file.getAbsolutePath(), video.getVideoURIString());
        // Setup already starts the video, so it is paused first; the state can only return to
        // START if the play button restarts it.
        activity.mVideoView.pause();
        activity.findViewById(R.id.play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.shareImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share Intent, whose stream must be a content URI from the app's
        // provider rather than a plain file path.
        Uri stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mitetro.downloadsnaptube.provider", stream.getAuthority());

        activity.findViewById(R.id.deleteImage).performClick();
        // Deleting must remove the file from storage, confirm with a toast and close the screen.
        assertFalse(file.exists());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foundVideoPlaysFromItsUrl() {
        Intent intent = new Intent().putExtra("playurl", "http://127.0.0.1/found.mp4");
        Activity activity = Robolectric.buildActivity(PlayVideoDownloader.class, intent).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1/found.mp4", video.getVideoURIString());
        // PlayVideoDownloader starts in onCreate, so the state is START right after setup with no
        // tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
