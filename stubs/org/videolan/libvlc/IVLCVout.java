/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc), which no registry serves: the video
 * output of a player, i.e. the view it would draw on and the window size.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
