/*
 * A lazily created single instance hands a connection request, made of a server id and the calling
 * activity, to the listener that was registered last. setListenerConnect must be called before
 * startConnectServer, because the request goes straight to the stored listener.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;

public class ServerConnect {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static ServerConnect mInstance = null;
    private OnConnectServerInterface mListenerConnect;

    public static ServerConnect getInstance() {
        if (mInstance == null) {
            mInstance = new ServerConnect();
        }

        return mInstance;
    }

    private ServerConnect() {
    }

    /**
     * Replaces any earlier listener, so only one receives requests.
     */
    public void setListenerConnect(OnConnectServerInterface listenerConnect) {
        this.mListenerConnect = listenerConnect;
    }

    public void startConnectServer(String idServer, Activity activity) {
            notifyConnectServer(idServer, activity);
    }

    private void notifyConnectServer(String idServer, Activity activity) {
        mListenerConnect.connectServer(idServer, activity);
    }

    public interface OnConnectServerInterface {
        void connectServer(String idServer, Activity activity);
    }
}
