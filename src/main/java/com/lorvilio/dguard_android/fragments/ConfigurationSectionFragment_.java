/*
 * The factory methods create this subclass, which inflates fragment_configuration_section, binds
 * the view fields and moves doFakeRequest onto a background executor. The steps run in order:
 * onCreate registers this fragment on its own view-change notifier, onCreateView inflates the
 * layout, and onViewCreated fires the notifier. onViewChanged then binds every field and calls
 * afterInjected. onDestroyView clears each bound field, so callbacks that arrive later find null
 * views.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigurationSectionFragment_ extends ConfigurationSectionFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in only while init_ runs, so registration lands on
        // this instance; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made at those times
        // yield null fields.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns null, so the layout is inflated here; a non-null parent view would be
        // used as it is.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_configuration_section, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first, so the timer is cancelled before the view references are dropped.
        super.onDestroyView();
        contentView_ = null;
        keepProportion = null;
        keepServerName = null;
        userDarkTheme = null;
        radioLanguages = null;
        linearTimeleft = null;
        llKeepProportion = null;
        llSettingCameras = null;
        llKeepServerName = null;
        tvCamera = null;
        textTimeleft = null;
        version = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before afterInjected runs, since the parent's setup uses all of
        // them.
        keepProportion = (Switch) hasViews.internalFindViewById(R.id.keep_proportion);
        keepServerName = (Switch) hasViews.internalFindViewById(R.id.keep_server_name);
        userDarkTheme = (Switch) hasViews.internalFindViewById(R.id.dark_theme);
        radioLanguages = (RadioGroup) hasViews.internalFindViewById(R.id.radioLanguages);
        linearTimeleft = (LinearLayout) hasViews.internalFindViewById(R.id.linear_timeleft);
        llKeepProportion = (LinearLayout) hasViews.internalFindViewById(R.id.ll_keepProportion);
        llSettingCameras = (LinearLayout) hasViews.internalFindViewById(R.id.ll_cameras);
        llKeepServerName = (LinearLayout) hasViews.internalFindViewById(R.id.ll_keepServerName);
        tvCamera = (TextView) hasViews.internalFindViewById(R.id.tv_camera);
        textTimeleft = (TextView) hasViews.internalFindViewById(R.id.text_timeleft);
        version = (TextView) hasViews.internalFindViewById(R.id.version);
        afterInjected();
    }

    @Override
    void doFakeRequest(final Activity activity) {
        // Runs the parent method on a background thread after 1000 ms. Any throwable is passed to
        // the default uncaught exception handler rather than staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {
            @Override
            public void execute() {
                try {
                    ConfigurationSectionFragment_.super.doFakeRequest(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A second way to create the fragment: it builds this subclass with the arguments the builder
     * collected, and onAttach still needs the section number among them.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ConfigurationSectionFragment> {

        @Override
        public ConfigurationSectionFragment build() {
            ConfigurationSectionFragment_ fragment_ = new ConfigurationSectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
