/*
 * Looks up a camera's full RTSP URL off the UI thread. On a worker thread it asks CameraBusiness,
 * built for the current server, for the relative stream path, expands it to a full URL and stores
 * it on the Camera. onPostExecute then gives StatusResponse either the URL or the error message on
 * the UI thread.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;

import java.lang.ref.WeakReference;

public class TaskLoadStreamRtsp extends AsyncTask<Camera, Void, String> {

    /**
     * The weak reference lets the activity be collected while the task runs; in that case get()
     * yields null, and that null is what the business classes receive.
     */
    private final WeakReference<Activity> mWeakActivity;
    private StatusResponse mListenerResponse;
    private Exception mError;

    public interface StatusResponse {
        void requestCompleted(String requestResponse);

        void requestFailed(String errorMessage);
    }

    public TaskLoadStreamRtsp(Activity activity, StatusResponse listener) {
        mWeakActivity = new WeakReference<>(activity);
        mListenerResponse = listener;
    }

    @Override
    protected String doInBackground(Camera... params) {
        Camera currentCamera = params[0];

        try {
            ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(mWeakActivity.get());

            final CameraBusiness business = new CameraBusiness(servidorBusiness.getServidor(), mWeakActivity.get());
            String relativeUrl = business.getPathStreamRtsp(currentCamera.getId());
            String url = business.getFullRtspStream(relativeUrl);
            // Storing the URL on the Camera lets RtspPlayer.initPlayer skip this lookup next time,
            // since it only fetches when getStream_rtsp is null.
            currentCamera.setStream_rtsp(url);
            return url;
        } catch (Exception e) {
            // Reported in onPostExecute, on the UI thread, and not at all once cancelled.
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // An error takes precedence; otherwise the URL, even a null one, goes to requestCompleted,
        // and RtspPlayer plays nothing for null.
        if (mError != null) {
            this.mListenerResponse.requestFailed(mError.getMessage());
            return;
        }
        this.mListenerResponse.requestCompleted(response);
    }
}
