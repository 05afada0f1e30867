/*
 * Polls the server every five seconds for the device list and shows it in two tabs, sensors and
 * outputs. afterViews resets two stored preferences and starts a Timer, and each tick calls
 * openLoading and doRequest. doRequest fetches the list off the UI thread and passes it to
 * updateUI, which rebuilds the pager adapter but keeps the selected tab. A PrimaryProgressThread
 * animates the progress bar while the volatile flag active is set; updateUI, a failed request and
 * onDestroyView clear it. onDetach cancels the timer, which ends the polling.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.lorvilio.dguard_android.util.ui.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_automacao_section)
public class AutomacaoSectionFragment extends RotateFragmentListener {
    /**
     * Key for the section number that onAttach reads.
     */
    private static final String ARG_SECTION_NUMBER = "section_number4";
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @ViewById(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;
    @ViewById(R.id.viewpager)
    ViewPager mViewPager;
    private OnFragmentInteractionListener mListener;
    /**
     * The progress thread reads this flag while the UI thread writes it; volatile lets the loop
     * see the change.
     */
    private volatile boolean active;
    /**
     * Set each time openLoading starts an animation, and set back to null by the thread once its
     * loop ends.
     */
    private PrimaryProgressThread primaryProgressThread;
    private Timer timer;

    public static AutomacaoSectionFragment newInstance(int sectionNumber) {
        // Creates AutomacaoSectionFragment_, which binds the views and runs openLoading, doRequest
        // and updateUI on their threads.
        AutomacaoSectionFragment fragment = new AutomacaoSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @UiThread
    void openLoading() {
        // Resets the bar and starts a thread that animates it until active is cleared by updateUI,
        // by a failed request or when the view goes.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        primaryProgressThread = new PrimaryProgressThread();
        active = true;
        primaryProgressThread.start();
    }

    @AfterViews
    public void afterViews(){
        // Resets the values stored under "Sensores" and "Saída" to 0 each time the views are
        // bound. These are the same strings that getItem passes to SensoresFragment.newInstance.
        Prefs.with(getActivity()).save("Sensores", 0);
        Prefs.with(getActivity()).save("Saída", 0);
        setHasOptionsMenu(true);
        timer = new Timer();
        // A delay of 0 and a period of 5000 ms start the first request at once and then one every
        // five seconds (0, 5000, 10000 ms) on the Timer thread, whether or not the previous answer
        // has arrived.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                openLoading();
                doRequest();
            }
        }, 0, 5000);
    }

    @Background
    public void doRequest(){
        // A new DispositivoBusiness is built on every tick for whichever server ServidorBusiness
        // holds at that moment.
        DispositivoBusiness dispositivoBusiness = new DispositivoBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            updateUI(dispositivoBusiness.listAll());
        } catch (NetworkException e) {
            // The fragment may have been detached while the request ran; then there is nothing to
            // show the failure in.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    active = false;
                }
            });
        }
    }

    @UiThread
    public void updateUI(ArrayList dispositivos){
        // The devices are shown while the automation view is there.
        if (mViewPager == null) {
            return;
        }
        // Setting a new adapter on every poll would send the pager back to the first tab, so the
        // index saved here is restored afterwards; for example, a user on the outputs tab (1)
        // stays there.
        int currentItem = mViewPager.getCurrentItem();
        mViewPager.setAdapter(new DispositivosFragmentPagerAdapter(this.getChildFragmentManager(), dispositivos));
        // setViewPager rebuilds the tab strip from the new adapter's page titles.
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDistributeEvenly(true);
        int color = ContextCompat.getColor(mViewPager.getContext(), R.color.white);
        mViewPager.setCurrentItem(currentItem);
        mSlidingTabLayout.setSelectedIndicatorColors(color);
        progressBar.setVisibility(View.GONE);
        active = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        // Returning null makes the subclass inflate fragment_automacao_section.
        return null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress thread moves this view's bar, so it ends with the view.
        active = false;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a DGuardMainActivity, and the arguments must hold the section number.
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops polling. If onDetach runs before afterViews, there is no timer yet.
        if (timer != null) {
            timer.cancel();
        }
        mListener = null;
    }

    class DispositivosFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each device goes into exactly one list: type "Sensor" goes to dSensores and any other
         * type to dSaida. For example, three devices of which two are sensors give two sensors and
         * one output.
         */
        private ArrayList dispositivos;
        private ArrayList dSensores;
        private ArrayList dSaida;


        DispositivosFragmentPagerAdapter(FragmentManager fm, ArrayList<Dispositivo> dispositivos) {
            super(fm);
            this.dispositivos = dispositivos;
            dSaida = new ArrayList<>();
            dSensores = new ArrayList<>();
            for(Dispositivo d : dispositivos){
                if(d.getType().equals("Sensor")){
                    dSensores.add(d);
                } else {
                    dSaida.add(d);
                }
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SensoresFragment.newInstance(dSensores, "Sensores");
                case 1:
                    return SensoresFragment.newInstance(dSaida, "Saída");
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.lbl_sensors);
                case 1:
                    return getString(R.string.lbl_outputs);
            }
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Steps the bar by 2 every 10 ms and wraps it to 0 at the maximum; with a maximum of 100, one
     * sweep takes 50 steps, about half a second.
     */
    class PrimaryProgressThread extends Thread {
        @Override
        public void run() {
            while (active) {
                if (progressBar.getProgress() == progressBar.getMax()) {
                    progressBar.setProgress(0);
                }
                progressBar.incrementProgressBy(2);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clears the reference once active is false and the loop has ended.
            primaryProgressThread = null;
        }
    }
}
