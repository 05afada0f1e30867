/*
 * Subclass of ActionsSectionFragment that inflates fragment_actions_list, binds the list and empty
 * views, and moves methods onto the right threads. onViewCreated triggers onViewChanged, which
 * binds the views and calls afterInject, so each new view starts a request. doRequest runs on
 * BackgroundExecutor. openLoading and updateUI are posted to the UI thread through
 * UiThreadExecutor with no delay.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Actions;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionsSectionFragment_
    extends ActionsSectionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is active at that moment, so this fragment's
        // notifier is installed around that call and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The parent's onCreateView returns null, so this inflation runs every time.
            contentView_ = inflater.inflate(R.layout.fragment_actions_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the bound views makes a late updateUI stop at its mListView check instead of
        // touching a destroyed view.
        mListView = null;
        emptyView = null;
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
        mListView = ((ListView) hasViews.internalFindViewById(R.id.layout_list));
        emptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_view));
        // Views are assigned before afterInject, so the updateUI that follows the request can find
        // them.
        afterInject();
    }

    @Override
    void openLoading() {
        // The parent method runs inside a Runnable posted to the UI thread with a delay of 0.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionsSectionFragment_.super.openLoading();
            }
        }, 0L);
    }

    @Override
    void updateUI(final ArrayList<Actions> actionsList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionsSectionFragment_.super.updateUI(actionsList);
            }
        }, 0L);
    }

    @Override
    void doRequest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Anything thrown, errors included, is passed to the default
                    // uncaught-exception handler with the worker thread, instead of being lost
                    // inside the executor.
                    ActionsSectionFragment_.super.doRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ActionsSectionFragment>
    {


        @Override
        public ActionsSectionFragment build() {
            // Arguments collected by the builder are set on the new fragment before it is
            // returned.
            ActionsSectionFragment_ fragment_ = new ActionsSectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
