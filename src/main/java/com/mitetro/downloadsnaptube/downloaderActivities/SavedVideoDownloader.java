/*
 * Plays a saved video whose location arrives in the "urls" intent extra, and offers replay, delete
 * and share for that same file. Playback starts as soon as the screen opens, and the play button
 * calls start again. The one string is parsed as a URI for the player and also wrapped in a File
 * for deletion and for the FileProvider share URI, so it has to be a plain file path for all three
 * to work. A successful delete rescans the path so the media index drops it, then closes the
 * screen.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mitetro.downloadsnaptube.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;

public class SavedVideoDownloader extends AppCompatActivity {
    String from;
    View mBottomLayout;
    UniversalMediaController mMediaController;
    View mVideoLayout;
    UniversalVideoView mVideoView;
    ImageView shareImage;
    /**
     * File path of the video, read once in onCreate and used by every button.
     */
    String urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_full_videos);
        this.urls = getIntent().getStringExtra("urls");
        this.mVideoView = findViewById(R.id.videoView);
        this.mMediaController = findViewById(R.id.media_controller);
        this.mVideoView.setMediaController(this.mMediaController);
        this.mVideoView.setVideoURI(Uri.parse(this.urls));
        ImageView players = findViewById(R.id.play);

        this.shareImage = findViewById(R.id.shareImage);
        // Starts playback immediately; the callback below implements each method empty, so scale,
        // pause, start and buffering events are ignored.
        this.mVideoView.start();
        this.mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
                                    public void onScaleChange(boolean isFullscreen) {
                                    }



                                    public void onPause(MediaPlayer mediaPlayer) {
                                    }

                                    
                                    public void onStart(MediaPlayer mediaPlayer) {
                                    }

                                    
                                    public void onBufferingStart(MediaPlayer mediaPlayer) {
                                    }

                                    
                                    public void onBufferingEnd(MediaPlayer mediaPlayer) {
                                    }
                                });
        players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls start again on the same video view and URI.
                SavedVideoDownloader.this.mVideoView.start();
            }
        });
        findViewById(R.id.deleteImage).setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                File file = new File(SavedVideoDownloader.this.urls);
                // When the file is missing or delete fails, nothing happens: no toast appears and
                // the screen stays open.
                if (file.exists() && file.delete()) {
                    // API level 14 and above scans the single path; older devices instead get a
                    // media-mounted broadcast for the whole external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Rescans the deleted file's path so the media index drops its entry.
                        MediaScannerConnection.scanFile(SavedVideoDownloader.this, new String[]{SavedVideoDownloader.this.urls}, null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("ExternalStorage", "Scanned " + path + ":");
                                Log.e("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                    } else {
                        SavedVideoDownloader.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    Toast.makeText(SavedVideoDownloader.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    // Closes the screen, since the video it shows no longer exists.
                    SavedVideoDownloader.this.finish();
                }
            }
        });
        this.shareImage.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // The read grant lets the app that receives the share open the content URI, which
                // the provider would otherwise refuse.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws IllegalArgumentException when the authority does not match
                // a declared provider or the path lies outside its configured roots; nothing here
                // catches it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SavedVideoDownloader.this, "com.mitetro.downloadsnaptube.provider", new File(SavedVideoDownloader.this.urls)));
                SavedVideoDownloader.this.startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });
    }


}
