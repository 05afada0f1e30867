/*
 * The factory creates this subclass, which inflates fragment_layout_list, binds mListView and then
 * calls afterInject. It also moves the annotated calls onto other threads: doRequest goes to a
 * background executor with no delay, while openLoading and updateUI are posted to the UI thread.
 * This lets the parent's request call both from its worker thread. onDestroyView clears mListView,
 * which the parent's updateUI checks before filling the list.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.LayoutCamera;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LayoutSectionFragment_ extends LayoutSectionFragment
  implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registers this instance on its own notifier while init_ runs, then restores the notifier
    // that was there before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (contentView_==null)?null:(T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_layout_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    mListView = null;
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
    // Binding is triggered from onViewCreated, so afterInject, and with it a new request, runs
    // each time a view is created.
    mListView = (ListView) hasViews.internalFindViewById(R.id.layout_list);
    afterInject();
  }

  @Override
  void openLoading() {
    // Wraps the parent call in a Runnable for the UI thread, since doRequest calls it from a
    // worker thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LayoutSectionFragment_.super.openLoading();
      }
    }, 0L);
  }

  @Override
  void updateUI(final ArrayList<LayoutCamera> layouts) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LayoutSectionFragment_.super.updateUI(layouts);
      }
    }, 0L);
  }

  @Override
  void doRequest() {
    // Throwables from the request reach the default uncaught exception handler rather than staying
    // inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          LayoutSectionFragment_.super.doRequest();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Builds this subclass with the builder's arguments, as newInstance does with its own arguments.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LayoutSectionFragment> {

    @Override
    public LayoutSectionFragment build() {
      LayoutSectionFragment_ fragment_ = new LayoutSectionFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
