/*
 * Launch splash: it picks a layout from the configured application name, then after 3000 ms opens
 * the server list and finishes, so the splash does not stay in the back stack.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvilio.dguard_android.BuildConfig;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the application value "dguard" gets its own splash layout; any other value uses the
        // default one.
        setContentView(BuildConfig.application.equals("dguard") ?
                R.layout.activity_splash_main_dguard : R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent i = new Intent(SplashScreen.this, ServerListActivity_.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }, 3000);
    }
}
