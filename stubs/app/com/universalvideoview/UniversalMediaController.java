/*
 * Stand-in for the universalvideoview library's UniversalMediaController, which no registry here
 * serves: a plain layer over the video that UniversalVideoView makes a play/pause control.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UniversalMediaController extends FrameLayout {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
