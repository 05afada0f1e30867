/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc), which no registry serves: the library
 * instance that media and players are made from. Nothing is decoded here, so the context and the
 * options are taken but not used.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    private boolean mReleased = false;

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
