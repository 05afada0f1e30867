/*
 * Binds the views of the camera section layout into the fields of CameraSectionFragment and routes
 * four of its methods onto the right thread: showAlertError, showErrorMessage and doInUiThread are
 * posted to the main thread, and doRequest runs on AndroidAnnotations' background executor. During
 * onCreate the fragment registers itself with its own view-change notifier. onViewCreated then
 * fires that notifier, which calls onViewChanged to look up every view and finally afterViews.
 * onDestroyView drops the root view and all bound fields, so they stay null until the next view is
 * built. FragmentBuilder_ creates instances that carry the builder's arguments.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraSectionFragment_
  extends CameraSectionFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public CameraSectionFragment_() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The fragment's own notifier is installed only while init_ registers the listener, so
    // registration lands on onViewChangedNotifier_. The previous notifier is put back afterwards
    // so other components keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  /**
   * Returns null before onCreateView or after onDestroyView, so any lookup made outside that
   * window binds null.
   */
  public <T extends View> T internalFindViewById(int id)
  {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A view returned by the superclass takes precedence; fragment_camera_section is inflated only
    // when it returns null, with attachToRoot false because the fragment manager adds the view to
    // the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_camera_section, container, false);
    }
    return contentView_;
  }
  
  public void onDestroyView()
  {
    // Fields are cleared only after super.onDestroyView, so the parent's teardown can still reach
    // them.
    super.onDestroyView();
    contentView_ = null;
    mPager = null;
    mRecyclerView = null;
    mIvFragment = null;
    mTvLoadingRate = null;
    mPbLoadingRate = null;
    mRlExpand = null;
    mBtExpand = null;
    mRlLoading = null;
    mSurfaceView = null;
    mLayoutPlayer = null;
    mCardViewTitleCamera = null;
    mTvTitleCamera = null;
    menuItemList = null;
    emptyView = null;
    btnAddCams = null;
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Reaches onViewChanged on this same object, because init_ registered it with
    // onViewChangedNotifier_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup goes through internalFindViewById, so a view id missing from the inflated layout
    // leaves its field null.
    mPager = ((ViewPager)hasViews.internalFindViewById(R.id.mPager));
    mRecyclerView = ((RecyclerView)hasViews.internalFindViewById(R.id.recycler_view));
    mIvFragment = ((ImageView)hasViews.internalFindViewById(R.id.image_view_fragment));
    mTvLoadingRate = ((TextView)hasViews.internalFindViewById(R.id.tv_loading_rate));
    mPbLoadingRate = ((ProgressBar)hasViews.internalFindViewById(R.id.pb_loading_rate));
    mRlExpand = ((RelativeLayout)hasViews.internalFindViewById(R.id.rl_expand));
    mBtExpand = ((ImageButton)hasViews.internalFindViewById(R.id.bt_expand));
    mRlLoading = ((RelativeLayout)hasViews.internalFindViewById(R.id.rl_loading));
    mSurfaceView = ((SurfaceView)hasViews.internalFindViewById(R.id.surface_view_fragment));
    mLayoutPlayer = ((RelativeLayout)hasViews.internalFindViewById(R.id.rl_layout_player));
    mCardViewTitleCamera = ((CardView)hasViews.internalFindViewById(R.id.cv_title_camera));
    mTvTitleCamera = ((TextView)hasViews.internalFindViewById(R.id.tv_title_camera));
    menuItemList = hasViews.internalFindViewById(R.id.list_server_config);
    emptyView = ((LinearLayout)hasViews.internalFindViewById(R.id.empty_view));
    btnAddCams = ((Button)hasViews.internalFindViewById(R.id.btn_add_cams));
    // Runs only after every field above is assigned, so afterViews can rely on the lookups having
    // been made.
    afterViews();
  }
  
  public void showAlertError(String message)
  {
    // The parent's method is posted to the main thread with zero delay, which lets background code
    // such as doRequest call it directly.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        CameraSectionFragment_.super.showAlertError(message);
      }
    }, 0L);
  }
  
  void showErrorMessage(String message)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        CameraSectionFragment_.super.showErrorMessage(message);
      }
    }, 0L);
  }
  
  void doInUiThread(ArrayList<Camera> cam)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        CameraSectionFragment_.super.doInUiThread(cam);
      }
    }, 0L);
  }
  
  void doRequest()
  {
    // The parent's doRequest runs off the main thread. Any Throwable it throws is handed to the
    // default uncaught-exception handler instead of being lost in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          CameraSectionFragment_.super.doRequest();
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
    extends FragmentBuilder<FragmentBuilder_, CameraSectionFragment>
  {
    public FragmentBuilder_() {}
    
    public CameraSectionFragment build()
    {
      CameraSectionFragment_ fragment = new CameraSectionFragment_();
      // Arguments collected by the FragmentBuilder setters become the fragment's arguments bundle.
      fragment.setArguments(args);
      return fragment;
    }
  }
}
