/*
 * Subclass of AboutSectionFragment that supplies the layout and binds the text_version view.
 * onCreate registers this fragment as a listener on its own notifier while that notifier is
 * active. onCreateView inflates fragment_about_section when the parent returns no view.
 * onViewCreated fires onViewChanged, which finds text_version and then calls afterInjected, and
 * onDestroyView drops the view references.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutSectionFragment_
    extends AboutSectionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is active, so this notifier is swapped in for
        // that call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no view to search, so lookups
        // return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about_section, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        textVersion = null;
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
        // text_version is assigned before afterInjected runs, so that method can use it.
        textVersion = ((TextView) hasViews.internalFindViewById(R.id.text_version));
        afterInjected();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AboutSectionFragment>
    {


        @Override
        public AboutSectionFragment build() {
            // The builder creates this subclass so that the view binding above takes effect, and
            // passes on the collected arguments.
            AboutSectionFragment_ fragment_ = new AboutSectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
