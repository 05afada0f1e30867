/*
 * Stand-in for libVLC's Media (org.videolan.libvlc), which no registry serves: the location of a
 * stream. Opening it is a plain socket connect to the URI's host and port; nothing is read or
 * decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Media {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || libVLC.isReleased())
            throw new IllegalStateException("LibVLC is released");
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Connects to the URI's host and port (the scheme's default port when none is given). Throws
     * when the host is unknown, the connection is refused or the scheme has no known port.
     */
    Socket open() throws IOException {
        String host = mUri.getHost();
        int port = mUri.getPort() != -1 ? mUri.getPort() : defaultPort(mUri.getScheme());
        if (host == null || port == -1)
            throw new IOException("cannot open " + mUri);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static int defaultPort(String scheme) {
        if ("rtsp".equalsIgnoreCase(scheme))
            return 554;
        if ("http".equalsIgnoreCase(scheme))
            return 80;
        if ("https".equalsIgnoreCase(scheme))
            return 443;
        return -1;
    }
}
