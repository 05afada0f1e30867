/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc), which no registry serves: a player
 * that takes a Media and a video output and reports events to its listener on the main thread,
 * as the library does. It decodes nothing: play() opens the media's location on a background
 * thread (a plain socket connect) and reports Opening, then Playing and Buffering 100 when it
 * opens, EncounteredError when it can't, and EndReached when the other side closes the
 * connection. Whatever arrives is read and dropped.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float mBuffering;

        Event(int type) {
            this(type, 0f);
        }

        Event(int type, float buffering) {
            this.type = type;
            this.mBuffering = buffering;
        }

        public float getBuffering() {
            return mBuffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private String mAspectRatio;
    private boolean mPlaying = false;
    // From play() until stop, release, the end or an error.
    private boolean mActive = false;
    private boolean mReleased = false;
    // Bumped on every play/stop/release, so events of an earlier play are dropped.
    private int mSession = 0;
    private Socket mSocket;

    public MediaPlayer(LibVLC libVLC) {
        if (libVLC == null || libVLC.isReleased())
            throw new IllegalStateException("LibVLC is released");
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Kept but never applied, since nothing is drawn; libVLC scales the video to it.
     */
    public void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public Media getMedia() {
        return mMedia;
    }

    /** A new media stops the current one, as in the library. */
    public synchronized void setMedia(Media media) {
        if (mMedia != null)
            stop();
        mMedia = media;
    }

    public synchronized void play() {
        if (mReleased || mMedia == null || mActive)
            return;
        mActive = true;
        final int session = ++mSession;
        final Media media = mMedia;
        dispatch(session, new Event(Event.Opening));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket;
                try {
                    socket = media.open();
                } catch (IOException e) {
                    dispatch(session, new Event(Event.EncounteredError));
                    return;
                }
                synchronized (MediaPlayer.this) {
                    if (session != mSession) {
                        closeQuietly(socket);
                        return;
                    }
                    mSocket = socket;
                }
                dispatch(session, new Event(Event.Playing));
                dispatch(session, new Event(Event.Buffering, 100f));
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // Nothing is decoded.
                    }
                    dispatch(session, new Event(Event.EndReached));
                } catch (IOException e) {
                    // After stop() or release() the session has moved on and this is dropped.
                    dispatch(session, new Event(Event.EncounteredError));
                }
            }
        }, "MediaPlayer").start();
    }

    public synchronized void stop() {
        boolean active = mActive;
        int session = ++mSession;
        closeQuietly(mSocket);
        mSocket = null;
        mPlaying = false;
        mActive = false;
        if (active)
            dispatch(session, new Event(Event.Stopped));
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public synchronized void release() {
        mSession++;
        closeQuietly(mSocket);
        mSocket = null;
        mPlaying = false;
        mActive = false;
        mReleased = true;
        mListener = null;
    }

    /** Posts the event to the main thread unless its play session has ended meanwhile. */
    private void dispatch(final int session, final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    if (session != mSession)
                        return;
                    if (event.type == Event.Playing)
                        mPlaying = true;
                    if (event.type == Event.EndReached || event.type == Event.EncounteredError) {
                        mPlaying = false;
                        mActive = false;
                        closeQuietly(mSocket);
                        mSocket = null;
                    }
                    listener = mListener;
                }
                if (listener != null)
                    listener.onEvent(event);
            }
        });
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Keeps the view the video would be drawn on and the window size; draws nothing. */
    private static class VideoOutput implements IVLCVout {
        private SurfaceView mVideoView;
        private int mWidth;
        private int mHeight;
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void attachViews() {
            if (mAttached || mVideoView == null)
                throw new IllegalStateException("no view to attach or already attached");
            mAttached = true;
        }

        @Override
        public void detachViews() {
            mAttached = false;
            mVideoView = null;
        }
    }
}
