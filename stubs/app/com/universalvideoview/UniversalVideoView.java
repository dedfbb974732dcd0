/*
 * Stand-in for the universalvideoview library's UniversalVideoView, which no registry here serves.
 * Playback is android.widget.VideoView's; only the members that the app calls are here.
 */
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap on the controller pauses or resumes playback.
     */
    public void setMediaController(UniversalMediaController controller) {
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    /**
     * Kept for the caller; this stand-in reports no scale or buffering changes.
     */
    public void setVideoViewCallback(VideoViewCallback callback) {
    }
}
