package com.lorvilio.dguard_android.interfaces;

import android.net.Uri;

/**
 * Implemented by the activity that hosts the section fragments, so they can talk back to it.
 */
public interface OnFragmentInteractionListener {

    /**
     * Called by a section fragment with a Uri for the host activity.
     */
    void onFragmentInteraction(Uri uri);
}
