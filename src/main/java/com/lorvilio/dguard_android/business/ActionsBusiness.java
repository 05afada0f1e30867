/*
 * Triggers a custom event on the server by GUID and reports the outcome to the user in dialogs.
 * invokeAction shows a progress dialog, then sends an authenticated GET to the trigger CGI through
 * OkHttp's background queue. Every callback ends in openDialog, which moves to the UI thread,
 * closes the progress dialog and shows a result dialog kept in the shared MiscUtil.mMaterialDialog
 * field.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.view.View;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

public class ActionsBusiness {

    private Servidor server;

    public ActionsBusiness(Servidor server) {
        this.server = server;
    }

    /**
     * guidTag must carry one wrapping character on each side: "{A1B2}" yields "A1B2". A tag
     * shorter than two characters makes the substring call throw.
     */
    public void invokeAction(String guidTag, final Activity activity) {

        MiscUtil.showProgressDialog(activity.getString(R.string.lbl_action_load), activity);

        // Strip the surrounding braces from the GUID
        String guid = guidTag.substring(1, guidTag.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("guid", guid);

        String url = NetworkUtils.getUrl(server,
                NetworkUtils.getCgiNameWithServidor(server, "customevents/triggercustomevent.cgi"), params);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // A new client is built on each call, with basic-level logging of request and response
        // lines.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.interceptors().add(logging);

        // The login and password go in a Basic Authorization header on every request.
        String authorization = Credentials.basic(server.getLogin(), server.getSenha());

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", "DGuard-Android").addHeader("Authorization", authorization)
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {

                openDialog(activity, R.string.lbl_error,
                        R.string.error_server_connection_unavailable);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // The HTTP status is not checked; only the exact body text chooses the dialog.
                // "OK" followed by a newline, or any error page, falls to the default case.
                String body = response.body().string();

                switch (body) {
                    case "OK":
                        openDialog(activity, R.string.msg_actions_running_title,
                                R.string.msg_actions_running_description);
                        break;
                    case "reNoActionsFound":
                        openDialog(activity, R.string.lbl_error, R.string.error_actions_running_notfound);
                        break;
                    default:
                        openDialog(activity, R.string.lbl_error, R.string.error_server_connection_unavailable);
                        break;
                }
            }
        });
    }

    /**
     * Runs on the UI thread because OkHttp's enqueue callbacks do not. The OK button dismisses
     * whatever dialog sits in the static field when it is clicked, which may be a later one.
     */
    private void openDialog(final Activity activity, final int title, final int description) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiscUtil.dismissProgressDialog();

                MiscUtil.mMaterialDialog = new MaterialDialog(activity)
                        .setTitle(activity.getString(title))
                        .setMessage(activity.getString(description))
                        .setNegativeButton("OK", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MiscUtil.mMaterialDialog.dismiss();
                            }
                        });
                MiscUtil.mMaterialDialog.show();
            }
        });
    }
}
