/*
 * Connects AutomacaoSectionFragment to the AndroidAnnotations runtime. onCreate registers this
 * fragment on its own OnViewChangedNotifier, and onCreateView inflates fragment_automacao_section
 * when the parent returns null. onViewCreated fires the notifier, so onViewChanged binds the
 * pager, the bar and the tab layout and then calls afterViews, which starts the polling.
 * openLoading and updateUI are posted to the main thread through UiThreadExecutor, and doRequest
 * runs through BackgroundExecutor; each calls the parent's body.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.util.ui.tabs.SlidingTabLayout;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutomacaoSectionFragment_
    extends AutomacaoSectionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers with it, then
        // restores the earlier notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before inflation and after onDestroyView there is no view to search, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_automacao_section, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the references once the view is gone. Timer ticks that are still pending would
        // then reach null views in openLoading; updateUI leaves them alone.
        mViewPager = null;
        progressBar = null;
        mSlidingTabLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AutomacaoSectionFragment_.FragmentBuilder_ builder() {
        return new AutomacaoSectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are bound before afterViews, so the first timer tick, which comes at
        // once, finds them set.
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        mSlidingTabLayout = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.sliding_tabs));
        afterViews();
    }

    @Override
    void openLoading() {
        // Timer ticks call this from the Timer thread; posting the call lets the parent change the
        // progress bar on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AutomacaoSectionFragment_.super.openLoading();
            }
        }, 0);
    }

    @Override
    public void updateUI(final ArrayList dispositivos) {
        // The list from the background request is passed on to the main thread unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AutomacaoSectionFragment_.super.updateUI(dispositivos);
            }
        }, 0);
    }

    @Override
    public void doRequest() {
        // With no id or serial, each tick's request starts at once, even while the previous one is
        // still running.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AutomacaoSectionFragment_.super.doRequest();
                } catch (Throwable e) {
                    // Any Throwable not caught in the parent's body goes to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AutomacaoSectionFragment_.FragmentBuilder_, AutomacaoSectionFragment>
    {


        @Override
        public AutomacaoSectionFragment build() {
            // No section number is put in args unless the caller adds one, and onAttach reads it.
            AutomacaoSectionFragment_ fragment_ = new AutomacaoSectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
