/*
 * Plays a camera's RTSP stream into a SurfaceView through LibVLC and reports progress to an
 * RtspListener. setupInstance is the entry point: it cancels any pending lookup and then either
 * starts TaskLoadStreamRtsp to fetch the camera's URL, whose answer returns through
 * requestCompleted or requestFailed, or plays a known URL directly. resetPlayer drops only the
 * MediaPlayer and keeps LibVLC, while releasePlayer frees both. MediaPlayer events are mapped to
 * the listener's loading, playing and finished callbacks.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class RtspPlayer implements MediaPlayer.EventListener, TaskLoadStreamRtsp.StatusResponse {

    public static final String TAG = "RtspPlayer";
    private static final String ASPECT_RATIO_IMAGE = "16:9";

    private boolean mIsFullscreenMode = false;

    private int mDisplayWidth;
    private int mDisplayHeight;

    private IVLCVout mVout;

    private RtspListener mListenerState;
    private Context mContext;
    private LibVLC mLibvlc;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurface;
    private Camera mCamera;
    private TaskLoadStreamRtsp mTaskLoadStream;

    /**
     * The size given here is passed to the video output; the two-argument constructor leaves it at
     * 0, so initializePlayer measures the screen instead.
     */
    public RtspPlayer(Context context, int displayWidth, int displayHeight, RtspListener listener) {
        this.mContext = context;
        this.mListenerState  = listener;
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;
        this.mIsFullscreenMode = false;
    }

    public RtspPlayer(Context context, RtspListener listener) {
        this.mContext = context;
        this.mListenerState  = listener;
    }

    public void setupInstance(SurfaceView surface, Camera camera){
        this.mCamera = camera;
        this.mSurface = surface;
        // The listener hears that loading started before any branch runs, including when the URL
        // is already known.
        this.mListenerState.onStartLoading();
        clearTaskStream();
        initPlayer();
    }

    private void initPlayer() {
        // There are three cases: with no URL yet, reset and fetch it asynchronously; with a player
        // that already has media, rebuild it only if the URL differs, then set the media again;
        // otherwise build a player and play.
        if(mCamera.getStream_rtsp() == null){
            resetPlayer();
            mTaskLoadStream = new TaskLoadStreamRtsp((Activity) mContext, this);
            mTaskLoadStream.execute(mCamera);
        } else if (mMediaPlayer != null && mMediaPlayer.getMedia() != null ) {
            if(!IsSameUrlPlayerAndCamera() && !mIsFullscreenMode){
                resetPlayer();
                initializePlayer();
            }
            setVideoMediaPlayer(mCamera.getStream_rtsp());
        } else{
            initializePlayer();
            setVideoMediaPlayer(mCamera.getStream_rtsp());
        }
    }

    private void clearTaskStream() {
        if(mTaskLoadStream != null){
            // cancel(true) keeps AsyncTask from calling onPostExecute, so a lookup for a previous
            // camera cannot start playing after a switch.
            mTaskLoadStream.cancel(true);
            mTaskLoadStream = null;
        }
    }

    private boolean IsSameUrlPlayerAndCamera(){
        return mMediaPlayer.getMedia().getUri().toString().equals(mCamera.getStream_rtsp());
    }

    @Override
    public void requestCompleted(String pathCameraRtsp) {
        // The player is usually null here because initPlayer reset it before starting the lookup.
        if (mMediaPlayer == null){
            initializePlayer();
        }
        if(pathCameraRtsp != null)
            setVideoMediaPlayer(pathCameraRtsp);
    }

    @Override
    public void requestFailed(String message) {
        this.mListenerState.onErrorLoading(message);
    }


    private void initializePlayer() {
        createLibVlc();
        createMediaPlayer();
        // Only the height is checked: a zero height replaces both dimensions with the full
        // screen's pixel size.
        if(mDisplayHeight == 0){
            setupMeasureDisplayVideo();
        }
        setupVout();
    }

    private void setupVout() {
        mVout = mMediaPlayer.getVLCVout();
        mVout.setWindowSize(mDisplayWidth, mDisplayHeight);
    }

    private void setupMeasureDisplayVideo() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDisplayHeight = metrics.heightPixels;
        mDisplayWidth = metrics.widthPixels;
    }

    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer(mLibvlc);
        mMediaPlayer.setEventListener(this);
        mMediaPlayer.setAspectRatio(ASPECT_RATIO_IMAGE);
    }

    private void createLibVlc() {
        ArrayList<String> options = new ArrayList<String>();
        // LibVLC is created once and reused across resetPlayer calls; the empty options list gives
        // the library defaults.
        if (mLibvlc == null) mLibvlc = new LibVLC(mContext, options);
    }

    public void releasePlayer() {
        // A null LibVLC means nothing was created or it was already released, so a second call
        // does nothing.
        if (mLibvlc == null)
            return;
        mVout.detachViews();
        if(mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = null;
        mLibvlc.release();
        mLibvlc = null;
    }

    public void resetPlayer() {
        if(mVout != null)
            mVout.detachViews();
        if(mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = null;
        // Setting the holder format to TRANSPARENT and then OPAQUE changes the surface format
        // twice and leaves it opaque for the next player.
        mSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurface.getHolder().setFormat(PixelFormat.OPAQUE);
    }

    private void setVideoMediaPlayer(String pathRtsp) {
        // A lookup can return null, in which case nothing plays.
        if(pathRtsp == null) return;
        try {
            // The views are detached and reattached, so a surface changed by setupInstance is the
            // one that gets drawn to.
            setVideoView();
            Media media = new Media(mLibvlc, Uri.parse(pathRtsp));
            mMediaPlayer.setMedia(media);
            mMediaPlayer.play();
        }
        catch (Exception e) {
            e.getStackTrace();
            // Any failure in building or playing the media reaches the listener as an error
            // message.
            mListenerState.onErrorLoading(e.getMessage());
        }
    }

    private void setVideoView() {
        mVout.detachViews();
        mVout.setVideoView(mSurface);
        mVout.attachViews();
    }

    public void stopPlayer() {
        if(mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    public void play() {
        if(mMediaPlayer != null)
            mMediaPlayer.play();
    }

    public boolean isPlaying() {
        if(mMediaPlayer == null){
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Buffering:
                // Buffering is a percentage: values below 100, such as 42.5, are reported as a
                // rate, and exactly 100 means loading is finished.
                if(event.getBuffering() != 100f){
                    mListenerState.onLoadingRate(event.getBuffering());
                }
                if(event.getBuffering() == 100f){
                    mListenerState.onFinishLoading();
                }
                break;
            // An error falls through to the end-of-stream case, so the listener hears that loading
            // finished rather than getting an error callback.
            case MediaPlayer.Event.EncounteredError:
            case MediaPlayer.Event.EndReached:
                mListenerState.onFinishLoading();
                break;
            case MediaPlayer.Event.Playing:
                mListenerState.onPlaying();
                break;
        }
    }

    public interface RtspListener{
        void onStartLoading();
        void onLoadingRate(float rate);
        void onPlaying();
        void onFinishLoading();
        void onErrorLoading(String message);
    }
}
