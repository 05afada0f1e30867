/*
 * Main screen after a server is picked: it reads the server id and an alarm flag from the
 * launching intent, makes that server current, wires the toolbar and navigation drawer, and swaps
 * section fragments into the container as drawer items are chosen. Cloud servers remap drawer
 * positions: position 3 logs out and position 2 opens settings after a 700 ms delay. The title is
 * worked out in onSectionAttached from the static lastSelectedSection and applied by
 * restoreActionBar when the options menu is rebuilt. Fragments register themselves through the
 * setSelectedFragment overloads so that configuration changes can be forwarded to them.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.fragments.navigation_drawer.NavigationDrawerFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import me.alexrs.prefs.lib.Prefs;

public class DGuardMainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnFragmentInteractionListener, BackHandledFragment.BackHandlerInterface,
        RotateFragmentListener.OnRotateListenerInterface {

    public static final int CAMERA_MENU = 1;
    public static final int LAYOUT_MENU = 2;
    public static final int AUTOMACAO_MENU = 3;
    public static final int ACTIONS_MENU = 4;
    public static final int CONFIG_MENU = 5;
    public static final int ALARME_MENU = 6;
    /**
     * Static, so the chosen section outlives an activity instance; onCreateOptionsMenu reads it to
     * choose the title, starting from the cameras section.
     */
    private static int lastSelectedSection = CAMERA_MENU;

    private BackHandledFragment selectedFragment;
    /**
     * Set by a fragment through setSelectedFragment(RotateFragmentListener); it stays null until
     * then, so onConfigurationChanged checks for null before calling it.
     */
    private RotateFragmentListener selectedFragmentRotate;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    protected Toolbar mToolBar;
    protected Context mContext;
    /**
     * Taken from the "alarme" extra, defaulting to false; when true, the CONFIG_MENU drawer entry
     * opens the alarm section instead of settings.
     */
    protected boolean alarmMode;
    protected static String id_server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dguard_main);
        id_server = getIntent().getStringExtra("id_server");
        alarmMode = getIntent().getBooleanExtra("alarme", false);

        ServidorBusiness.setCurrentInstance(id_server);
        ServidorBusiness servidor = ServidorBusiness.getCurrentInstance(this);
        // The user agent is stored in a static field of NetworkUtils and also passed to the
        // current server instance.
        NetworkUtils.userAgent = "DGuard-Android";
        servidor.setUserAgent(NetworkUtils.userAgent);
        mTitle = getTitle();
        // Forces onCreateOptionsMenu to run, and that is where the title for lastSelectedSection
        // gets applied.
        invalidateOptionsMenu();
        // Order matters: loadComponents looks up the toolbar and drawer, loadInfoView installs
        // that toolbar as the support action bar, and only then can initializeToolBar call
        // getSupportActionBar without getting null.
        loadComponents();
        loadInfoView();
        initializeToolBar();
        SessionTimeOutUtil.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (selectedFragmentRotate != null)
            selectedFragmentRotate.onRotate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1: camera position selection
        if (requestCode == 1 &&
                data != null) {
            // Falls back to 0 when the returned intent has no "result" extra.
            int result = data.getIntExtra("result", 0);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                ((CameraSectionFragment) fragment).setupPosition(result);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    // back presses are ignored
    @Override
    public void onBackPressed() {
    }

    /**
     * Called from onCreate and again from refreshMenu, so it re-reads the drawer fragment and
     * toolbar each time.
     */
    private void loadComponents() {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        mContext = getApplicationContext();
    }

    private void loadInfoView() {
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }
        // Requires loadComponents to have found the drawer fragment, otherwise this call throws
        // NullPointerException.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer
                , (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    public void initializeToolBar() {
        if (mToolBar != null) {
            mToolBar.setTitle(R.string.app_client_name);
            mToolBar.setNavigationIcon(R.drawable.material_ic_drawer_menu_navigation);
            // getSupportActionBar is non-null here because loadInfoView has already installed this
            // same toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The entry is added before super is called, so the bundle passed on always holds at least
        // this one key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position) {

        // update the main content by replacing fragments
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Positions match the *_MENU constants, plus 10 for the camera list. Every branch except
        // 10 uses commitAllowingStateLoss, so the replace still goes through after state has been
        // saved; plain commit in case 10 throws IllegalStateException in that situation.
        switch (position) {
            case CAMERA_MENU:
                fragmentManager.beginTransaction().replace(
                        R.id.container, CameraSectionFragment.newInstance(CAMERA_MENU)).commitAllowingStateLoss();

                break;
            case ACTIONS_MENU:
                fragmentManager.beginTransaction().replace(
                        R.id.container, ActionsSectionFragment.newInstance(ACTIONS_MENU)).commitAllowingStateLoss();
                break;
            case AUTOMACAO_MENU:
                // On a cloud server this entry logs out instead: it clears the token, the stored
                // server, session and cookies, then closes the activity.
                if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), this)) {
                    NetworkUtils.logout(SessionTimeOutUtil.getServer(), this);
                    SessionTimeOutUtil.setServer(null);
                    Prefs.with(this).remove("serverId");
                    SessionManager.reset();
                    NetworkUtils.clearCookies(this);
                    finish();
                } else
                    fragmentManager.beginTransaction()
                            .replace(R.id.container,
                                    AutomacaoSectionFragment.newInstance(AUTOMACAO_MENU))
                            .commitAllowingStateLoss();
                break;
            case LAYOUT_MENU:
                // On cloud servers position 2 opens settings, not layouts. Example: tapping
                // position 2 replaces the container with ConfigurationSectionFragment(CONFIG_MENU)
                // after 700 ms, and onSectionAttached(2) gives the settings title.
                if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), this)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragmentManager.beginTransaction().replace(R.id.container,
                                    ConfigurationSectionFragment.newInstance(CONFIG_MENU)).commitAllowingStateLoss();
                        }
                    }, 700);
                } else {
                    fragmentManager.beginTransaction().replace(
                            R.id.container, LayoutSectionFragment.newInstance(LAYOUT_MENU)).commitAllowingStateLoss();
                }
                break;
            case CONFIG_MENU:
                if (alarmMode) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, AlarmeSectionFragment.newInstance(ALARME_MENU))
                            .commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, ConfigurationSectionFragment.newInstance(CONFIG_MENU))
                            .commitAllowingStateLoss();
                }
                break;
            // Position 6 ends the session and closes the screen rather than showing a section.
            case ALARME_MENU:
                showDialogExit();
                break;
            case 10:
                fragmentManager.beginTransaction().replace(R.id.container,
                        ListCameraFragment.newInstance(CAMERA_MENU)).commit();
                break;
        }
        // The raw position is stored even for the logout and exit branches, and refreshMenu then
        // rebuilds the toolbar and drawer.
        lastSelectedSection = position;
        refreshMenu();
    }

    /**
     * Shows no dialog. It clears the stored server id, session and image loader, finishes, and
     * clears cookies; logout runs 700 ms later through a Handler, using an activity reference
     * captured first because the inner Runnable needs a final variable.
     */
    public void showDialogExit() {
        Prefs.with(this).remove("serverId");
        SessionManager.reset();
        PabloPicasso.kill(null);
        finish();
        NetworkUtils.clearCookies(this);
        final Activity activity = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.logout(SessionTimeOutUtil.getServer(), activity);
            }
        }, 700);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Undoes changeTitle: turns the drawer back button off, then re-runs the lookup and setup so
     * the drawer icon is restored. It does nothing until the drawer fragment has been found.
     */
    public void refreshMenu() {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setBackButton(false);
            loadComponents();
            loadInfoView();
        }
    }


    /**
     * Only sets mTitle; restoreActionBar applies it. Example: on a non-cloud server number 4 gives
     * the actions title, while -1, used when the drawer is open, gives the client name.
     */
    public void onSectionAttached(int number) {
        // Cloud servers only get titles for cameras and settings, which their drawer shows at
        // position 2; every other number falls back to the client name.
        if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), this)) {
            switch (number) {
                case CAMERA_MENU:
                    mTitle = getString(R.string.title_menu_cams);
                    break;
                case 2:
                case CONFIG_MENU:
                    mTitle = getString(R.string.title_menu_settings);
                    break;
                default:
                    mTitle = getString(R.string.app_client_name);
            }
        } else {
            switch (number) {
                case CAMERA_MENU:
                    mTitle = getString(R.string.title_menu_cams);
                    break;
                case LAYOUT_MENU:
                    mTitle = getString(R.string.title_menu_layout);
                    break;
                case AUTOMACAO_MENU:
                    mTitle = getString(R.string.title_menu_automation);
                    break;
                case ACTIONS_MENU:
                    mTitle = getString(R.string.title_menu_actions);
                    break;
                case CONFIG_MENU:
                    mTitle = getString(R.string.title_menu_settings);
                    break;
                default:

                    mTitle = getString(R.string.app_client_name);
            }
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Puts the toolbar into sub-screen mode with a back icon and tells the drawer to act as a back
     * button; refreshMenu reverses this.
     */
    public void changeTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        mToolBar.setNavigationIcon(R.drawable.material_ic_toolbar_back);
        actionBar.setTitle(title);
        mNavigationDrawerFragment.setBackButton(true);
    }

    public Toolbar getToolbar() {
        return mToolBar;
    }

    /**
     * The menu is cleared and never inflated. With the drawer closed it shows the last section's
     * title and returns true. With the drawer open it picks the client-name title but skips
     * applying it while a LayoutSectionFragment is in the container, and returns false so no menu
     * is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.clear();
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            onSectionAttached(lastSelectedSection);
            restoreActionBar();
            return true;
        } else {
            onSectionAttached(-1);
            if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof LayoutSectionFragment))
                restoreActionBar();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isOpenDrawer() {
        return mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    public void setSelectedFragment(RotateFragmentListener rotateFragment) {
        selectedFragmentRotate = rotateFragment;
    }
}
