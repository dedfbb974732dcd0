/*
 * Sets up playback once and does nothing afterwards: onCreate attaches the layout's media
 * controller to its video view, points the view at the address from the extra and starts it
 * straight away, with no tap needed.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mitetro.downloadsnaptube.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

/**
 * Plays a found video from the URL in the "playurl" extra.
 */
public class PlayVideoDownloader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_play_video);
        UniversalVideoView videoView = findViewById(R.id.videoView);
        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        // Uri.parse throws on a null string, so whoever starts this screen must supply the extra;
        // the watch button in PageDownloadTest does so.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("playurl")));
        videoView.start();
    }
}
