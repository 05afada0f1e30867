/*
 * Shows the settings screen: the app version, two per-server switches, a dark theme switch, a
 * language radio group and a countdown of the session time left. Once the views are bound,
 * afterInjected runs doInUiThread. That method reads each saved value from Prefs, sets the control
 * to it, and then attaches a listener that writes changes back under the same key. Keys that
 * depend on the server end with the current server's toString(), so each server keeps its own
 * values. The countdown is held in a field so onDestroyView can cancel it, and when it finishes it
 * hands off to doFakeRequest, which runs off the UI thread.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LanguageSpinnerListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Language;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.Date;
import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Use the {@link ConfigurationSectionFragment#newInstance} factory method to create an
 * instance of this fragment.
 *
 */
@EFragment(R.layout.fragment_configuration_section)
public class ConfigurationSectionFragment extends RotateFragmentListener implements View.OnClickListener {

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_configurations";

    private OnFragmentInteractionListener mListener;

    @ViewById(R.id.keep_proportion)
    Switch keepProportion;

    @ViewById(R.id.keep_server_name)
    Switch keepServerName;

    @ViewById(R.id.dark_theme)
    Switch userDarkTheme;

    @ViewById(R.id.radioLanguages)
    RadioGroup radioLanguages;

    @ViewById(R.id.linear_timeleft)
    LinearLayout linearTimeleft;

    @ViewById(R.id.ll_keepProportion)
    LinearLayout llKeepProportion;

    @ViewById(R.id.ll_cameras)
    LinearLayout llSettingCameras;

    @ViewById(R.id.ll_keepServerName)
    LinearLayout llKeepServerName;

    @ViewById(R.id.tv_camera)
    TextView tvCamera;

    @ViewById(R.id.text_timeleft)
    TextView textTimeleft;

    @ViewById(R.id.version)
    TextView version;

    /**
     * Null until doInUiThread finds a last update date; onDestroyView cancels it only when it was
     * set.
     */
    private CountDownTimer countDownTimer;

    /**
     * Creates the subclass, which binds the views and moves doFakeRequest onto a background
     * thread, and stores the section number in the arguments. onAttach reads that number back, so
     * the arguments must be present.
     */
    public static ConfigurationSectionFragment newInstance(final int sectionNumber) {
        final ConfigurationSectionFragment fragment = new ConfigurationSectionFragment_();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterInjected() {
        doInUiThread();
    }

    void doInUiThread() {

        final Activity activity = getActivity();

        try {
            // The label is versionName, a dot, then versionCode; for example 2.1 and 45 give
            // "2.1.45". If the package is not found, the label keeps its layout text.
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version.setText(pInfo.versionName + "." + pInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(activity);

        // An unset key reads as false. Each listener is attached after the initial setChecked, so
        // loading the saved state does not trigger a save.
        keepProportion.setChecked(Prefs.with(activity).getBoolean("KP" + servidorBusiness.getServidor().toString(), false));
        keepProportion
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        Prefs.with(activity).save("KP" + servidorBusiness.getServidor().toString(), isChecked);
                    }
                });

        // The theme key is not tied to a server, so it applies to every server.
        userDarkTheme.setChecked(Prefs.with(activity).getBoolean(getString(R.string.prefs_key_theme_dark), false));
        userDarkTheme
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        Prefs.with(activity).save(getString(R.string.prefs_key_theme_dark), isChecked);
                        // The activity is rebuilt, and this fragment with it, right after the new
                        // value is saved.
                        getActivity().recreate();
                    }
                });

        // The default here is true, unlike keep proportion, so a server with no saved value shows
        // this switch on.
        keepServerName.setChecked(Prefs.with(activity).getBoolean(
                "KP_SERVER_" + servidorBusiness.getServidor().toString(), true));
        keepServerName
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        Prefs.with(activity).save("KP_SERVER_" + servidorBusiness.getServidor().toString(), isChecked);
                    }
                });

        // On a cloud server the camera heading and the three camera rows are hidden; otherwise all
        // four are made visible, so both branches set every one of them.
        if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), activity)) {
            tvCamera.setVisibility(View.GONE);
            llKeepProportion.setVisibility(View.GONE);
            llKeepServerName.setVisibility(View.GONE);
            llSettingCameras.setVisibility(View.GONE);
        } else {
            tvCamera.setVisibility(View.VISIBLE);
            llKeepProportion.setVisibility(View.VISIBLE);
            llKeepServerName.setVisibility(View.VISIBLE);
            llSettingCameras.setVisibility(View.VISIBLE);
        }

        // LANGUAGE_ID holds the view id of the checked radio button, not its position; when
        // nothing is saved, 0 is passed.
        radioLanguages.check(Prefs.with(activity).getInt("LANGUAGE_ID", 0));
        radioLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checked) {
                // The adapter position is the checked button's index among the group's children
                // plus one, so the first button maps to item 1 and the third button (index 2) maps
                // to item 3.
                Language language = (Language) new LanguageSpinnerListAdapter(activity).getItem(radioLanguages.indexOfChild(activity.findViewById(radioLanguages.getCheckedRadioButtonId())) + 1);
                // A language with an empty code saves nothing and leaves the locale unchanged.
                if (!language.getCode().equals("")) {
                    Prefs.with(activity).save("LANGUAGE_ID", radioLanguages.getCheckedRadioButtonId());
                    changeLanguage(language.getCode());
                }
            }

            // Sets the locale on the resources' configuration and saves the code under "language".
            // It then finishes the activity and starts its own intent again, so the screens are
            // built once more with the new locale.
            private void changeLanguage(String lang) {
                Locale locale = new Locale(lang);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = locale;
                res.updateConfiguration(conf, dm);

                Prefs.with(activity).save("language", lang);
                Intent refresh = activity.getIntent();
                activity.finish();
                startActivity(refresh);
            }

        });

        // Without a last update date there is nothing to count from, so the time-left row is
        // hidden and no timer is created.
        if (SessionTimeOutUtil.getLastDateUpdate() != null) {

            // The time remaining is the server's time left, in seconds, minus the milliseconds
            // since the last update. For example, 600 s left and 120000 ms elapsed give 600000 −
            // 120000 = 480000 ms.
            final Long delta = new Date().getTime() - SessionTimeOutUtil.getLastDateUpdate().getTime();
            final Long millisInFuture = (SessionTimeOutUtil.getTimeLeft().intValue() * 1000) - delta;

            // Ticks every second; each tick shows the whole seconds left as an hours and minutes
            // string, while the settings view is there. It is cancelled with the view.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(final long millisUntilFinished) {
                    if (textTimeleft != null) {
                        // Integer division drops the partial second, so 480999 ms shows as 480
                        // seconds.
                        textTimeleft.setText(WindowUtil.convertSecondToHHMMString((int) (millisUntilFinished / 1000)));
                    }
                }

                @Override
                public void onFinish() {
                    // At zero, doFakeRequest asks the server for all layouts after a one-second
                    // delay off the UI thread.
                    doFakeRequest(activity);
                }
            }.start();

        } else {
            linearTimeleft.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a LayoutBusiness for the current server and calls listAll, discarding the list it
     * returns; a NetworkException is only printed.
     */
    @Background(delay = 1000)
    void doFakeRequest(final Activity activity) {
        final LayoutBusiness layoutBusiness =
                new LayoutBusiness(ServidorBusiness.getCurrentInstance(activity).getServidor(), activity);
        try {
            layoutBusiness.listAll();
        } catch (final NetworkException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Returns null so the subclass inflates the layout itself. Before that, it invalidates the
        // options menu and declares a menu, so that onCreateOptionsMenu runs for this section.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true); // to inform that this fragment has menu items to put in action bar
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown belongs to this view; the next view starts its own.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // The host must be DGuardMainActivity; it is passed the section number stored by
        // newInstance.
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true); // to inform that this fragment has menu items to put in action bar

        // The menu is cleared first so items from other sections do not stay; the empty menu is
        // inflated only while the drawer is closed.
        menu.clear();
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer())
            getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

}
