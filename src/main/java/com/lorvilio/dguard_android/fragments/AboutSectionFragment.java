package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * About screen: the app's name and its version.
 */
@EFragment(R.layout.fragment_about_section)
public class AboutSectionFragment extends Fragment {

    /**
     * Filled by the generated subclass before afterInjected() runs.
     */
    @ViewById(R.id.text_version)
    TextView textVersion;

    /**
     * Runs once the views are injected, so textVersion is not null here.
     */
    @AfterViews
    void afterInjected() {
        final Activity activity = getActivity();

        // Same label as the settings screen: versionName "2.1" and versionCode 40 show as
        // "2.1.40". A missing package keeps the layout's text.
        try {
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            textVersion.setText(pInfo.versionName + "." + pInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            // The exception is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Returns null so the generated subclass inflates fragment_about_section.
        return null;
    }
}
