/*
 * Binds mListView for ListCameraFragment and sends its methods to the right thread: openLoading
 * and updateUI are posted to the main thread, and doRequest runs on the background executor. As
 * with the other view-binding subclasses, onCreate registers the fragment with its own notifier.
 * onViewCreated then triggers onViewChanged, which binds the list and calls afterInject.
 * FragmentBuilder_ offers a builder path alongside newInstance.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListCameraFragment_
  extends ListCameraFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public ListCameraFragment_() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The own notifier is installed only while init_ registers this listener; the previous one is
    // restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The parent's onCreateView always returns null, so fragment_list_camera is inflated here
    // every time.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_list_camera, container, false);
    }
    return contentView_;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    contentView_ = null;
    // After teardown mListView is null, which makes a late updateUI return early.
    mListView = null;
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // afterInject runs immediately after the list is bound, so its doRequest call and
    // setChoiceMode see a non-null mListView only if the layout contains list_view_camera.
    mListView = ((ListView)hasViews.internalFindViewById(R.id.list_view_camera));
    afterInject();
  }
  
  void openLoading()
  {
    // Lets background doRequest call openLoading directly while the dialog is shown on the main
    // thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        ListCameraFragment_.super.openLoading();
      }
    }, 0L);
  }
  
  void updateUI(ArrayList<Camera> cam)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        ListCameraFragment_.super.updateUI(cam);
      }
    }, 0L);
  }
  
  void doRequest()
  {
    // Any Throwable other than the NetworkException caught in the parent reaches the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ListCameraFragment_.super.doRequest();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, ListCameraFragment>
  {
    public FragmentBuilder_() {}
    
    public ListCameraFragment build()
    {
      ListCameraFragment_ fragment = new ListCameraFragment_();
      // The arguments come from the builder; newInstance sets its own bundle instead.
      fragment.setArguments(args);
      return fragment;
    }
  }
}
