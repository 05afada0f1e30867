/*
 * Shows one section of cameras with a preview player on top. doRequest loads the camera list off
 * the UI thread, either by layout name from the server or from the server's saved selection, and
 * hands it to doInUiThread. doInUiThread builds a one-column list or a two-column grid with a 16:9
 * player, or gives the list to BasicListFragment on a cloud server. The preview either plays RTSP
 * on a surface view or polls snapshots into an image view on a self-rescheduling delay, and an
 * RTSP load error falls back to polling. mCameras and mIdSelectedPosition are shared by the player
 * setup, the fullscreen launch, its result and onResume, which either restores the selection or
 * reloads the list.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraViewHolder;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.video.BasicListFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("ALL")
@EFragment(R.layout.fragment_camera_section)
public class CameraSectionFragment extends RotateFragmentListener {
    /**
     * Preference read once in onCreate with a default of false, so the preview polls snapshots
     * unless RTSP was enabled before the fragment was created.
     */
    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";
    private static final String ARG_SECTION_NUMBER = "section_number1";
    /**
     * A null value under this key means the section shows the saved camera selection. A non-null
     * value names a layout whose cameras come from the server; see isLayout.
     */
    private static final String LAYOUT_NAME = "layout_name";
    /**
     * Set only by doInUiThread when it builds the list. onResume scrolls it back to the selection.
     */
    private RecyclerView.LayoutManager mLtManager;

    @ViewById(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewById(R.id.bt_expand)
    ImageButton mBtExpand;
    @ViewById(R.id.surface_view_fragment)
    SurfaceView mSurfaceView;
    @ViewById(R.id.image_view_fragment)
    ImageView mIvFragment;
    @ViewById(R.id.pb_loading_rate)
    ProgressBar mPbLoadingRate;
    @ViewById(R.id.tv_loading_rate)
    TextView mTvLoadingRate;
    @ViewById(R.id.rl_expand)
    RelativeLayout mRlExpand;
    @ViewById(R.id.rl_loading)
    RelativeLayout mRlLoading;
    @ViewById(R.id.tv_title_camera)
    TextView mTvTitleCamera;
    @ViewById(R.id.rl_layout_player)
    RelativeLayout mLayoutPlayer;
    @ViewById(R.id.list_server_config)
    View menuItemList;
    @ViewById(R.id.empty_view)
    public LinearLayout emptyView;
    @ViewById(R.id.btn_add_cams)
    public Button btnAddCams;
    @ViewById(R.id.cv_title_camera)
    CardView mCardViewTitleCamera;
    @ViewById(R.id.mPager)
    ViewPager mPager;
    public LinearLayout mLinearDots;

    private RecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Created only by initializeRtsp when mIsRtsp is true. setupCamera and setupPosition use it
     * only under that same flag.
     */
    private RtspPlayer mRtsp = null;
    private boolean mIsRtsp = false;
    /**
     * Written by doRequest on a background thread and read on the UI thread. It stays null until
     * the first load ends.
     */
    private ArrayList<Camera> mCameras = null;
    /**
     * Index into mCameras of the camera in the preview. onResume also reads 0 as "not loaded yet".
     */
    private int mIdSelectedPosition = 0;
    /**
     * Created together with mCameraBusiness on the first switch to snapshot mode in
     * changeRtspMode. showImageIntoImageView needs both of them.
     */
    private ServidorBusiness mServidorBusiness;
    private CameraBusiness mCameraBusiness;
    /**
     * Index into CameraViewHolder.RESOLUTIONS, taken from the "camera_resolution" preference
     * (default 1) and replaced by the resolution dialog.
     */
    private Integer mResolution;

    /**
     * Stores a null layout name, so the section shows the server's saved camera selection.
     */
    public static CameraSectionFragment newInstance(int sectionNumber) {
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LAYOUT_NAME, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null layoutName makes isLayout true, so doRequest loads that layout's cameras and
     * doInUiThread shows them in a grid.
     */
    public static CameraSectionFragment newInstance(int sectionNumber, String layoutName) {
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LAYOUT_NAME, layoutName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().findViewById(R.id.view_settings);
        // Both settings are read once per fragment instance. A later change to the RTSP preference
        // is only seen by a new instance; the resolution is also updated by the dialog.
        mIsRtsp = Prefs.with(getContext()).getBoolean(PREF_CHECK_RTSP_SUPPORTED, false);
        mResolution = Prefs.with(getContext()).getInt("camera_resolution", 1);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DGuardMainActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    /**
     * Runs on the UI thread because doRequest calls it from a background thread. Its OK button
     * closes the shared dialog and sends the user back to the layout menu.
     */
    @UiThread
    public void showAlertError(String msg) {
        // With the section gone there is nothing to show the error in.
        if (getActivity() == null) {
            return;
        }
        MiscUtil.alertDialogMaterialOk(getString(R.string.lbl_error), msg, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.mMaterialDialog.dismiss();
                ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
            }
        });
    }

    @UiThread
    void showErrorMessage(String msg) {
        MiscUtil.alertDialogMaterialErro(msg, getActivity());
    }

    /**
     * Runs off the UI thread. For a layout it asks the server for the cameras by name, and a null
     * or empty result or a NetworkException shows an error dialog. Otherwise it converts the
     * server's saved selection into a list.
     */
    @Background
    void doRequest() {
        ServidorBusiness server = ServidorBusiness.getCurrentInstance(getActivity());
        CameraBusiness cameraBusiness = new CameraBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        if (isLayout()) {
            try {
                mCameras = cameraBusiness.listByLayoutName(getLayoutName());
                if (mCameras == null || (mCameras != null && mCameras.isEmpty())) {
                    showAlertError(getString(R.string.error_general_layout_invalid));
                }
            } catch (NetworkException e) {
                showAlertError(e.getMessage());
            }
        } else {
            mCameras = cameraBusiness.realmToList(server.getProperties().getSelectedCameras());
        }
        // Called after an error too, with whatever mCameras holds, so the UI thread chooses
        // between the list and the empty view.
        doInUiThread(mCameras);
    }

    /**
     * Does nothing while the list is null or empty; otherwise position must be a valid index.
     * While the surface view is hidden, changeRtspMode runs again for the new camera. In snapshot
     * mode that re-tags the image view and starts a new poll for it.
     */
    public void setupCamera(int position) {
        if (mCameras != null && mCameras.size() != 0) {
            mTvTitleCamera.setText(mCameras.get(position).getName());
            mIdSelectedPosition = position;
            if (mSurfaceView.getVisibility() != View.VISIBLE) {
                changeRtspMode(mIsRtsp, mCameras.get(position));
            }
            if (mIsRtsp) {
                mRtsp.setupInstance(mSurfaceView, mCameras.get(position));
            }
        }
    }

    /**
     * Stores the position returned from fullscreen without touching any view; with RTSP the player
     * is reset first. A following onResume then scrolls to this position and calls setupCamera
     * with it.
     */
    public void setupPosition(int position) {
        if (mIsRtsp) {
            mRtsp.resetPlayer();
        }
        mIdSelectedPosition = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position 0 is treated as "nothing loaded yet", so a fresh fragment and one returning
        // with camera 0 selected both reload the whole list. A non-zero position assumes
        // mLtManager and mCameras were already set by an earlier doInUiThread. A cloud list, once
        // handed to BasicListFragment, stays as it is: there is no player here to set up.
        if (mCameras != null && NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
            return;
        }
        if (mIdSelectedPosition != 0) {
            mLtManager.scrollToPosition(mIdSelectedPosition);
            setupCamera(mIdSelectedPosition);
        } else {
            doRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one callFullscreenMode uses. A missing "result" extra gives 0, so
        // the next onResume reloads the whole list instead of restoring a camera.
        if (requestCode == 1 && data != null) {
            int position = data.getIntExtra("result", 0);
            setupPosition(position);
        }
    }

    /**
     * Runs on the UI thread with doRequest's result; a null or empty list shows the empty view. On
     * a cloud server the player is hidden and BasicListFragment replaces the main content on the
     * back stack. Otherwise the adapter gets the current selection and the player is sized to the
     * screen.
     */
    @UiThread
    void doInUiThread(ArrayList<Camera> cameras) {
        // The cameras are shown while the section's view is there.
        if (emptyView == null) {
            return;
        }
        if (cameras != null && cameras.size() > 0) {
            if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
                emptyView.setVisibility(View.GONE);
                mLayoutPlayer.setVisibility(View.GONE);
                mCardViewTitleCamera.setVisibility(View.GONE);
                BasicListFragment fragment = BasicListFragment.newInstance(cameras);
                getFragmentManager().beginTransaction().replace(R.id.mainContent, fragment, "BASIC").addToBackStack(null).commit();
            } else {
                if (isLayout()) {
                    ((DGuardMainActivity) getActivity()).changeTitle(getLayoutName());
                }
                mLayoutPlayer.setVisibility(View.VISIBLE);
                mCardViewTitleCamera.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                mRecyclerViewAdapter = new RecyclerViewAdapter(getActivity(), cameras, this, mIdSelectedPosition, isLayout());
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setHasFixedSize(true);
                // Layouts show two columns of cameras; the saved selection shows one camera per
                // row.
                mLtManager = (isLayout() ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
                mRecyclerView.setLayoutManager(mLtManager);
                mRecyclerView.setAdapter(mRecyclerViewAdapter);
                mRlExpand.setOnClickListener(listenerExpendFullscreen());
                mBtExpand.setOnClickListener(listenerExpendFullscreen());
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The division runs first, so a 1080-pixel-wide screen gives 1080 / 16 = 67, then
                // 67 * 9 = 603, not 607.
                ViewGroup.LayoutParams params = mLayoutPlayer.getLayoutParams();
                // 16:9 player height from the screen width
                params.height = (metrics.widthPixels / 16) * 9;
                mLayoutPlayer.setLayoutParams(params);
                // The surface view takes the player's height. A tap on the surface or the image
                // view opens fullscreen, as the expand controls do.
                if (mIsRtsp) {
                    ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                    layoutParams.height = params.height;
                    mSurfaceView.setLayoutParams(layoutParams);
                    mSurfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callFullscreenMode();
                        }
                    });
                    mIvFragment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callFullscreenMode();
                        }
                    });
                    // The player is created for the camera at the current selection, so
                    // mIdSelectedPosition must be a valid index into cameras here.
                    initializeRtsp(layoutParams, metrics, cameras.get(mIdSelectedPosition));
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mLayoutPlayer.setVisibility(View.GONE);
            mCardViewTitleCamera.setVisibility(View.GONE);
            // Sends the user to drawer item 10, the same target as the list_server_config menu
            // item.
            btnAddCams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
                }
            });
        }
    }

    /**
     * Builds the player from the screen width and the player height. Its listener drives the
     * loading overlay and the rate text.
     */
    private void initializeRtsp(final ViewGroup.LayoutParams layoutParams, DisplayMetrics metrics, final Camera camera) {
        mRtsp = new RtspPlayer(getContext(), metrics.widthPixels, layoutParams.height, new RtspPlayer.RtspListener() {
            @Override
            public void onStartLoading() {
                showLoadingBuffer();
            }

            @Override
            public void onFinishLoading() {
                hideLoadingBuffer();

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onLoadingRate(float rate) {
                if (mTvLoadingRate != null) {
                    // Prints one decimal followed by a percent sign, so a rate of 12.0f reads
                    // "12.0%".
                    mTvLoadingRate.setText(String.format("%.1f", rate).concat("%"));
                }
            }

            @Override
            public void onPlaying() {
            }

            @SuppressLint("ShowToast")
            @Override
            public void onErrorLoading(String message) {
                // Posting onto the surface view runs the fallback on the UI thread. The fallback
                // hides the overlay and switches the selected camera to snapshot polling.
                if (mSurfaceView != null) {
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinishLoading();
                            changeRtspMode(false, mCameras.get(mIdSelectedPosition));
                        }
                    });
                }
            }
        });

    }

    /**
     * Each call makes a new listener; the expand area and its button both open fullscreen through
     * it.
     */
    private View.OnClickListener listenerExpendFullscreen() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFullscreenMode();
            }
        };
    }

    /**
     * Shows exactly one of the surface view and the image view. In snapshot mode it resets the
     * picture to no_signal and tags it with the camera id that the polling checks. It creates the
     * business objects once, then starts polling with a 30 ms delay.
     */
    public void changeRtspMode(boolean isRtsp, Camera cameraSelected) {
        mSurfaceView.setVisibility(isRtsp ? View.VISIBLE : View.GONE);
        mIvFragment.setVisibility(!isRtsp ? View.VISIBLE : View.GONE);
        if (mIvFragment.getVisibility() == View.VISIBLE) {
            mIvFragment.setImageDrawable(getResources().getDrawable(R.drawable.no_signal));
            mIvFragment.setTag(cameraSelected.getId());
        }
        if (!isRtsp) {
            if (mServidorBusiness == null) {
                mServidorBusiness = ServidorBusiness.getCurrentInstance(getActivity());
                mCameraBusiness = new CameraBusiness(mServidorBusiness.getServidor(), (Activity) getContext());
            }
            showImageIntoImageView(cameraSelected, 30);
        }
    }

    /**
     * The parameter is joined with "&", so the URL from getURL is expected to already have a query
     * part. With mResolution 1 the value is RESOLUTIONS[1].
     */
    private String getUrlWithResolution(String url) {
        return url + "&resolucao=" + CameraViewHolder.RESOLUTIONS[mResolution.intValue()];
    }

    /**
     * Loads one snapshot, then schedules the next load for the same camera after time
     * milliseconds. After a success the delay drops by 10 while above 30, e.g. 50, 40, 30, then
     * stays at 30. After an error with a text response it grows by 10 while below 2000, so it
     * stops at 2000; other errors show no_signal and keep the delay.
     */
    private void showImageIntoImageView(final Camera camera, final int time) {
        final String urlCamera = getUrlWithResolution(mCameraBusiness.getURL(camera));
        // Each frame comes from the same URL, so skipping the memory cache and its storage makes
        // Picasso fetch a fresh image every time.
        PabloPicasso.with((Activity) getContext(), mServidorBusiness.getHeaders()).load(urlCamera).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).noPlaceholder().noFade().into(mIvFragment, new Callback() {
            @Override
            public void onSuccess() {
                // Picasso calls back on the main thread, so this Handler posts the next load to
                // the main looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIvFragment != null && String.valueOf(mIvFragment.getTag()) == camera.getId()) {
                            int newTime = time;
                            if (time > 30) {
                                newTime = time - 10;
                            }
                            // The chain only goes on while the image view is on screen, so leaving
                            // the screen ends the polling.
                            if (mIvFragment != null && mIvFragment.isShown()) {
                                showImageIntoImageView(camera, newTime);
                            }
                        }
                    }
                }, time);
            }

            @Override
            public void onError() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Tag and id are compared as in onSuccess: once another camera is shown,
                        // this chain stops.
                        if (mIvFragment != null && String.valueOf(mIvFragment.getTag()) != camera.getId()) {
                            return;
                        }
                        // The response for this exact URL is looked up, which is why urlCamera is
                        // kept final rather than rebuilt.
                        DataResponse data = PabloPicasso.responseData.get(urlCamera);
                        int newTime = time;
                        if (data != null && data.isText()) {
                            if (time < 2000) newTime = time + 10;
                        } else {
                            if (mIvFragment != null)
                                mIvFragment.setImageResource(R.drawable.no_signal);
                        }

                        // Polling stops when the view is no longer shown or shows another camera. A
                        // camera that keeps failing is therefore retried for as long as the preview
                        // shows it.
                        if (mIvFragment != null && mIvFragment.isShown()) {
                            showImageIntoImageView(camera, newTime);
                        }
                    }
                }, time);
            }
        });
    }


    /**
     * Called from the RTSP listener, so it does nothing while the view field is null.
     */
    public void hideLoadingBuffer() {
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.GONE);
        }
    }

    private void showLoadingBuffer() {
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the selected camera's id, the whole list and the mode. It starts the activity from
     * the host activity with request code 1, the code onActivityResult checks. mCameras must
     * already be loaded.
     */
    public void callFullscreenMode() {
        Intent zoomScreen = new Intent(getActivity(), CameraZoomActivity.class);
        zoomScreen.putExtra("selected_camera", mCameras.get(mIdSelectedPosition).getId());
        zoomScreen.putExtra("list_cameras", mCameras);
        zoomScreen.putExtra("is_rtsp", mIsRtsp);
        getActivity().startActivityForResult(zoomScreen, 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Clears the selected fragment on the inherited rotateInterface, as onStop also does.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rotateInterface.setSelectedFragment(null);
    }

    private String getLayoutName() {
        return getArguments().getString(LAYOUT_NAME);
    }

    /**
     * The layout name argument decides both the data source in doRequest and the grid in
     * doInUiThread.
     */
    public boolean isLayout() {
        return getLayoutName() != null;
    }

    /**
     * The menu is built only while the drawer is closed and the server is not a cloud one. Each
     * search keystroke filters the adapter once it exists; returning false keeps the default
     * handling. The server list item appears only for the saved selection, and the resolution item
     * only in snapshot mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer() && !NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
            inflater.inflate(R.menu.menu_cameras_grid, menu);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            // The searchable info is set only when the search service is available; the query
            // listener is attached either way.
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (mRecyclerViewAdapter != null)
                        mRecyclerViewAdapter.filter(newText);
                    return false;
                }
            });

            if (!isLayout()) {
                MenuItem menuItem = menu.findItem(R.id.list_server_config);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }
            if (!mIsRtsp) {
                MenuItem menuItem = menu.findItem(R.id.view_settings);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }
        }
    }

    @AfterViews
    public void afterViews() {
    }

    @Override
    public void onStop() {
        super.onStop();
        rotateInterface.setSelectedFragment(null);
    }

    /**
     * Each id is checked on its own, and every item still reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.view_settings) {
            showDialogResolution();
        }
        if (id == R.id.list_server_config) {
            if (!NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
                // For a non-cloud server the list is hidden before the drawer moves to item 10.
                mRecyclerView.setVisibility(View.GONE);
            }
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
        }
        if (id == android.R.id.home) {
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the entries of RESOLUTIONS as single-choice rows with the saved one checked. OK stores
     * the checked index in the preference and in mResolution. The next snapshot request picks it
     * up, because getUrlWithResolution reads mResolution on every frame.
     */
    private void showDialogResolution() {
        final Activity activity = getActivity();
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_resolution, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, CameraViewHolder.RESOLUTIONS);
        final ListView listViewResolutions = (ListView) dialog.findViewById(R.id.listView_choice_resolution);
        listViewResolutions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewResolutions.setAdapter(adapter);

        Integer prefSelectedResolution = Prefs.with(getActivity()).getInt("camera_resolution", 1);
        // Only the row whose index equals the saved value is checked, so a stored value outside
        // the array checks none.
        for (int counter = 0; counter < CameraViewHolder.RESOLUTIONS.length; counter++) {
            if (prefSelectedResolution.equals(counter)) {
                listViewResolutions.setItemChecked(counter, true);
            }
        }

        new AlertDialog.Builder(getActivity())
                .setView(dialog)
                .setTitle(getString(R.string.lbl_cams_resolution))
                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedPosition = listViewResolutions.getCheckedItemPosition();
                // Saved through the application context, and it takes effect from the next
                // snapshot URL on.
                Prefs.with(activity.getApplicationContext()).save("camera_resolution", selectedPosition);
                mResolution = listViewResolutions.getCheckedItemPosition();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.lbl_action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        }).create().show();
    }
}
