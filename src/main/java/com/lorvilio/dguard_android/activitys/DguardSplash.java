/*
 * Splash for one server: it loads that server's logo over HTTP, using the server's headers, from
 * its address, port and a path given in the "url_img" extra. If the image loads, it is shown and
 * the main activity opens 5000 ms later; if loading fails, the main activity opens at once. Both
 * paths pass the current server's id to the main activity.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;

public class DguardSplash extends Activity {
    // Splash screen timer
    private static int SPLASH_TIME_OUT = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_splash_dguard);
        final ServidorBusiness servidor = ServidorBusiness.getCurrentInstance(this);
        final ImageView view = (ImageView) findViewById(R.id.image_dguard_splash);
        String logotipo = getIntent().getStringExtra("url_img");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Uri.Builder builder = buildURL(logotipo, servidor);

        // The server's request headers go to the image loader so the logo request carries them.
        PabloPicasso.with(this, servidor.getHeaders())
                .load(builder.build())
                .noPlaceholder()
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        view.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gotoDguardMainActivity(servidor);
                            }
                        }, SPLASH_TIME_OUT);
                    }

                    @Override
                    public void onError() {
                        gotoDguardMainActivity(servidor);
                    }
                });
    }

    @NonNull
    private Uri.Builder buildURL(String logotipo, ServidorBusiness servidor) {
        Uri.Builder builder = new Uri.Builder();
        builder
                .scheme("http")
                .encodedAuthority(
                        String.format("%s:%s",
                                servidor.getServidor().getEnderecoIp(),
                                servidor.getServidor().getPorta()));
        builder.appendPath(logotipo);
        return builder;
    }

    private void gotoDguardMainActivity(ServidorBusiness servidor) {
        final Intent i = new Intent(DguardSplash.this, DGuardMainActivity.class);
        i.putExtra("id_server", servidor.getProperties().getServerId());
        // CLEAR_TOP removes activities above an existing main activity in the task, and finish
        // drops the splash, so back never returns to it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
