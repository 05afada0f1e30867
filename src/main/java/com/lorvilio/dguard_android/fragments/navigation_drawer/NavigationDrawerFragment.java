/*
 * Builds the side menu and sends each choice to the hosting activity through
 * NavigationDrawerCallbacks. When the camera entry is selected at creation, a background task
 * first checks whether the server supports RTSP, stores the port and the flag in preferences, and
 * only then selects the entry on the main thread. The camera adapter reads that flag later. The
 * activity must call setUp with its DrawerLayout to enable opening, closing and the toggle. Until
 * then, selectItem only updates the list and the callbacks. Cloud servers get a shorter menu, so a
 * given position means a different entry in each menu.
 */
package com.lorvilio.dguard_android.fragments.navigation_drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvilio.dguard_android.DGuardApplication;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.MenuListAdapter;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.regex.Pattern;

import timber.log.Timber;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key used to restore the selected entry when the fragment is recreated.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Preference that records whether the user has opened the drawer at least once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Passed to compareVersions, and the RTSP endpoints are queried only when the result is
     * positive.
     */
    private static final String API_VERSION_SUPPORT_RTSP = "7.1.0.5";
    /**
     * The same key that RecyclerViewAdapter reads, so both sides must stay in step.
     */
    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean isBackButton;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * The camera entry is selected by default, which also starts the RTSP probe.
     */
    private int mCurrentSelectedPosition = DGuardMainActivity.CAMERA_MENU;
    private boolean mUserLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // The current server is set from the "id_server" intent extra before any
        // getCurrentInstance call below reads it.
        ServidorBusiness.setCurrentInstance(getActivity().getIntent().getStringExtra("id_server"));

        // Only the camera entry waits for the probe. Any other restored position is selected at
        // once.
        if (mCurrentSelectedPosition == DGuardMainActivity.CAMERA_MENU) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    ServidorBusiness currentInstance = ServidorBusiness.getCurrentInstance(getContext());
                    boolean rtspSupported = false;
                    try {
                        int responseCompareVersions = currentInstance.compareVersions(API_VERSION_SUPPORT_RTSP);
                        if (responseCompareVersions > 0) {
                            String response = NetworkUtils.executeRequest(currentInstance.getServidor(), getActivity(), "isrtsppreferredformobile.cgi");
                            // The preference endpoint must answer exactly "OK" before the port is
                            // asked for.
                            if (response.equals("OK")) {
                                response = NetworkUtils.executeRequest(currentInstance.getServidor(), getActivity(), "rtspport.cgi");
                                // The pattern needs "rtspport=" followed by a digit, in any case.
                                // For "rtspport=554", splitting at "=" gives "554", which parses
                                // to 554.
                                if (Pattern.compile("rtspport=[\\d]", Pattern.CASE_INSENSITIVE).matcher(response).find()) {
                                    int port = Integer.parseInt(response.split("=")[1]);
                                    // A port of 0 counts as no RTSP support.
                                    if (port != 0) {
                                        currentInstance.savePortRtsp(getContext(), port);
                                        rtspSupported = true;
                                    }
                                }


                            }
                        }
                    } catch (Exception e) {
                        Timber.e("Cannot be accessed the RTSP port" + e.getMessage());
                    }
                    // The fragment may have been detached while the probe waited on the network;
                    // with no activity there is nothing to store the result in or to select.
                    if (getActivity() == null) {
                        return null;
                    }
                    // A port saved by an earlier run but not confirmed now is reset to 0, so the
                    // stored port matches the flag.
                    if (currentInstance.getServidor().getPorta_rtsp() != 0 && !rtspSupported)
                        currentInstance.savePortRtsp(getContext(), 0);
                    // The flag is written on every run that gets this far, so a failed probe
                    // overwrites an earlier true.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_CHECK_RTSP_SUPPORTED, rtspSupported).apply();
                    // doInBackground runs off the main thread, and selectItem touches views and
                    // the activity, so it is posted to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectItem(mCurrentSelectedPosition);
                        }
                    });
                    return null;
                }
            }.execute();
        } else {
            selectItem(mCurrentSelectedPosition);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The "alarme" intent extra sets an app-wide mode each time the view is created.
        boolean mode = getActivity().getIntent().getBooleanExtra("alarme", false);
        DGuardApplication.setAlarmeMode(mode);

        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        ServidorBusiness currentInstance = ServidorBusiness.getCurrentInstance(getActivity());

        // Cloud servers get four entries: a header, cameras, settings and exit. Other servers get
        // seven, so callbacks must read positions against the menu that is shown.
        if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
            MenuListAdapter adapter = new MenuListAdapter(getActivity(), R.layout.menu_drawer_item, new String[]{
                    currentInstance.getServidor().getNome() + "_" + currentInstance.getServidor().getLogin(),
                    getString(R.string.title_menu_cams),
                    getString(R.string.title_menu_settings),
                    getString(R.string.lbl_action_exit) + " (" + currentInstance.getServidor().getLogin() + ")"
            });
            mDrawerListView.setAdapter(adapter);
        } else {
            MenuListAdapter adapter = new MenuListAdapter(getActivity(), R.layout.menu_drawer_item, new String[]{
                    currentInstance.getServidor().getLogin() + "_" + currentInstance.getServidor().getEnderecoIp() + ":" + currentInstance.getServidor().getPorta(),
                    getString(R.string.title_menu_cams),
                    getString(R.string.title_menu_layout),
                    getString(R.string.title_menu_automation),
                    getString(R.string.title_menu_actions),
                    getString(R.string.title_menu_settings),
                    getString(R.string.lbl_action_exit) + " (" + currentInstance.getServidor().getLogin() + ")"
            });
            mDrawerListView.setAdapter(adapter);
        }

        // onCreate can select an entry before this view exists, so the check mark is restored here
        // from the kept position.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }


    /**
     * Needs the drawer container's id and the DrawerLayout. Before this call, isDrawerOpen returns
     * false and selectItem skips closing the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.material_ic_drawer_menu_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.app_client_name,
                R.string.app_client_name
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity no
                // longer has an activity to update.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first opening is saved once, and later openings skip the write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // syncState is posted so it runs after the DrawerLayout has restored its open or closed
        // state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }


    /**
     * Each step is guarded because this can run from onCreate, before the list view, the drawer
     * layout or the callbacks exist. The position is still recorded and applied later.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the callbacks fails at attach time with a
            // clear message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes later selections, such as one posted by the RTSP probe,
        // skip the detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the back button mode is set, the home button goes to the default handling instead
        // of opening the drawer.
        if (isBackButton) //To prevent the drawer works as go back
            return super.onOptionsItemSelected(item);
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void setBackButton(boolean value) {
        isBackButton = value;
    }

    /**
     * Implemented by the host activity, which gets the index of the entry chosen in the menu that
     * is shown.
     */
    public interface NavigationDrawerCallbacks {

        void onNavigationDrawerItemSelected(int position);
    }
}
