package com.lorvilio.dguard_android.util.network;

/**
 * A failed server request; the message is already the text to show the user.
 */
public class NetworkException extends Exception {

    /**
     * The message is shown as is, as in SensoresFragment's error dialog.
     */
    public NetworkException(String message) {
        super(message);
    }
}
