/*
 * Shows the cameras of the current server as a multi-choice list and saves the rows the user
 * checks as that server's selected cameras. Once the views are bound, afterInject starts doRequest
 * in the background. doRequest shows a loading dialog and fetches CameraBusiness.listAll, then
 * hands the result to updateUI on the main thread. updateUI builds the adapter and pre-checks
 * cameras whose ids appear in the server properties. The options menu adds a search box that
 * filters the adapter, a check-all toggle and a save action, and both save and back lead to the
 * activity's camera menu. The host must be a DGuardMainActivity that also implements
 * OnFragmentInteractionListener.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.CameraListAdapter;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;

import io.realm.RealmList;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_camera)
public class ListCameraFragment
  extends BackHandledFragment
{
  /**
   * Bundle key for the section number, read back in onAttach.
   */
  private static final String ARG_SECTION_NUMBER = "section_number10";
  @ViewById(R.id.list_view_camera)
  public ListView mListView;
  private CameraListAdapter mAdapter;
  private OnFragmentInteractionListener mListener;
  
  public ListCameraFragment() {}
  
  /**
   * Builds ListCameraFragment_ rather than this class, so the view binding and thread dispatch
   * take effect. The arguments must be set here, because onAttach reads them unconditionally.
   */
  public static ListCameraFragment newInstance(int sectionNumber)
  {
    ListCameraFragment_ fragment = new ListCameraFragment_();
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }
  
  /**
   * Always returns true, so the back press is consumed here. It switches the drawer back to the
   * camera menu and clears the selected fragment held by backHandlerInterface.
   */
  public boolean onBackPressed()
  {
    ReloaderSettings.reload(getActivity());
    if (getActivity() != null) {
      ((DGuardMainActivity)getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.CAMERA_MENU);
    }
    backHandlerInterface.setSelectedFragment(null);
    return true;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ReloaderSettings.reload(getActivity());
  }
  
  @Background
  void doRequest()
  {
    // openLoading is posted to the main thread, so the dialog appears asynchronously while this
    // thread goes on to the network call.
    openLoading();
    CameraBusiness cameraBusiness = new CameraBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
    try
    {
      // listAll blocks this background thread. updateUI is then posted to the main thread, which
      // dismisses the loading dialog there.
      updateUI(cameraBusiness.listAll());
      return;
    }
    catch (NetworkException e)
    {
      // Only NetworkException is caught here; any other exception reaches the background task's
      // handler and leaves the progress dialog open. The fragment may have been detached while
      // the request ran; with no activity there is nothing to show the error in.
      if (getActivity() == null) {
        return;
      }
      getActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
          MiscUtil.dismissProgressDialog();
          MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
        }
      });
    }
  }
  
  @UiThread
  void openLoading()
  {
    MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
  }
  
  @UiThread
  void updateUI(ArrayList<Camera> cameras)
  {
    // The list is shown while the choice view is there.
    if (mListView == null) {
      return;
    }
    // A new adapter replaces any earlier one on each load, so the check states below are rebuilt
    // from the server properties each time.
    ReloaderSettings.reload(getActivity());
    ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
    ServidorProperties properties = ServidorBusiness.getCurrentInstance(getActivity()).getProperties();
    mAdapter = new CameraListAdapter(cameras, getActivity());
    mListView.setAdapter(mAdapter);
    // check the cameras already selected for this server
    for (int i = 0; i < cameras.size(); i++)
    {
      for (Camera selected : properties.getSelectedCameras()) {
        if (selected.getId().equals(cameras.get(i).getId())) {
          mListView.setItemChecked(i, true);
        }
      }
    }
    // The dialog is dismissed only after the checks are applied.
    MiscUtil.dismissProgressDialog();
  }
  
  @AfterViews
  void afterInject()
  {
    // doRequest is dispatched to the background and returns at once, so the choice mode is set
    // before updateUI can run on the main thread.
    doRequest();
    // Multiple choice lets several rows be checked at once, which the save action reads back.
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
  }
  
  /**
   * Returning null makes ListCameraFragment_ inflate fragment_list_camera. The menu is invalidated
   * and flagged so onCreateOptionsMenu rebuilds it for this fragment.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    getActivity().invalidateOptionsMenu();
    setHasOptionsMenu(true);
    return null;
  }
  
  /**
   * The activity is cast to DGuardMainActivity before the listener check, so a host of another
   * type fails on that cast first. A host that is a DGuardMainActivity without the listener gets
   * the rethrown ClassCastException with its message.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    ReloaderSettings.reload(getActivity());
    ((DGuardMainActivity)activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    try
    {
      mListener = ((OnFragmentInteractionListener)activity);
      return;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }
  
  public void onDetach()
  {
    super.onDetach();
    ReloaderSettings.reload(getActivity());
    mListener = null;
  }
  
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    setHasOptionsMenu(true);
    // The menu is cleared first so only this fragment's items show; while the drawer is open it
    // stays empty.
    menu.clear();
    if (!((DGuardMainActivity)getActivity()).isOpenDrawer())
    {
      getActivity().getMenuInflater().inflate(R.menu.menu_camera_list, menu);
      SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
      SearchView searchView = (SearchView)menu.findItem(R.id.search_camera_name).getActionView();
      // The searchable info is set only when the search service is available, but the query
      // listener is attached either way.
      if (searchManager != null) {
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
      }
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
      {
        public boolean onQueryTextChange(String query)
        {
          // Filters on every keystroke; returning false keeps the SearchView's default handling.
          // The adapter exists only once the list has loaded, so queries typed earlier are
          // ignored.
          if (mAdapter != null) {
            mAdapter.filter(query);
          }
          return false;
        }
        
        public boolean onQueryTextSubmit(String query)
        {
          return false;
        }
      });
    }
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
    }
    else if (item.getItemId() == R.id.check_all_view)
    {
      // toggle: uncheck everything if all are checked, otherwise check all
      SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
      // All rows count as checked when the number of checked item ids equals the adapter's row
      // count. For example, 3 of 3 checked clears them all, while 2 of 3 checks all three.
      if (mListView.getCheckedItemIds().length == mListView.getAdapter().getCount()) {
        for (int i = 0; i < mListView.getAdapter().getCount(); i++)
        {
          checkedPositions.clear();
          mListView.setItemChecked(i, false);
          ((CameraListAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
      } else {
        for (int k = 0; k < mListView.getAdapter().getCount(); k++) {
          mListView.setItemChecked(k, true);
        }
      }
    }
    else if (item.getItemId() != R.id.search_camera_name)
    {
      if (item.getItemId() == R.id.save_camera_view)
      {
        SparseBooleanArray checkedPositions = mListView.getCheckedItemPositions();
        RealmList selectedCameras = new RealmList();
        for (int j = 0; j < checkedPositions.size(); j++) {
          // The SparseBooleanArray can keep entries with false for rows that were unchecked, so
          // only true values count. For example, {0:true, 2:false, 3:true} collects the cameras at
          // positions 0 and 3.
          if (checkedPositions.valueAt(j)) {
            selectedCameras.add((Camera)mListView.getItemAtPosition(checkedPositions.keyAt(j)));
          }
        }
        // The checked cameras go to the current server instance as its selection.
        ServidorBusiness.getCurrentInstance(getActivity()).saveSelectedCameras(selectedCameras);
      }
      ((DGuardMainActivity)getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.CAMERA_MENU);
    }
    // Returns true for every item, so menu selections never go on to other handlers.
    return true;
  }
}
