/*
 * Connects AlarmeSectionFragment to the AndroidAnnotations runtime: it inflates
 * fragment_alarme_section, binds alarmeSwitch once the view exists and reroutes the annotated
 * methods. onCreate registers this object as the listener on its own notifier, and onViewCreated
 * fires that notifier. onViewChanged then looks up the switch and calls afterInject. The @UiThread
 * methods are posted through UiThreadExecutor and the @Background methods run on
 * BackgroundExecutor; each calls the parent's body through super. onDestroyView drops the stored
 * view and the switch, so UI updates that arrive later find null.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lorvilio.dguard_android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmeSectionFragment_
    extends AlarmeSectionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers with it, then puts
        // the earlier notifier back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns null, so the layout is inflated here; a non-null view from the parent
        // would be used as it is.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_alarme_section, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With alarmeSwitch null, the null check in updateUI skips results that arrive after the
        // view is gone.
        alarmeSwitch = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlarmeSectionFragment_.FragmentBuilder_ builder() {
        return new AlarmeSectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The switch is bound before afterInject runs, so it exists when the click listener is
        // attached.
        alarmeSwitch = ((Switch) hasViews.internalFindViewById(R.id.switch_alarm));
        afterInject();
    }

    @Override
    void openLoading() {
        // Posts the parent's body to the main thread with a delay of 0, so calls from the
        // background request do not touch the dialog off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmeSectionFragment_.super.openLoading();
            }
        }, 0);
    }

    @Override
    void updateUI(final boolean isEnable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmeSectionFragment_.super.updateUI(isEnable);
            }
        }, 0);
    }

    @Override
    public void closeLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmeSectionFragment_.super.closeLoading();
            }
        }, 0);
    }

    @Override
    void doRequest() {
        // An empty id and serial with a delay of 0 give an unserialized task that starts at once.
        // Two quick calls may therefore reach the server in either order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AlarmeSectionFragment_.super.doRequest();
                } catch (Throwable e) {
                    // Any Throwable that is not caught in the parent's body, not only
                    // NetworkException, is passed to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void changeState(final boolean newState) {
        // Uses the same unordered task settings as doRequest, so taps in quick succession are not
        // queued behind one another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AlarmeSectionFragment_.super.changeState(newState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AlarmeSectionFragment_.FragmentBuilder_, AlarmeSectionFragment>
    {


        @Override
        public AlarmeSectionFragment build() {
            // Hands the builder's args to the new fragment; no section number is put there unless
            // the caller adds one, and onAttach reads it.
            AlarmeSectionFragment_ fragment_ = new AlarmeSectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
