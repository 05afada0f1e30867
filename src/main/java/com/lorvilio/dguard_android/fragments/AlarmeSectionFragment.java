/*
 * Shows an alarm on/off switch that mirrors the server's state and sends the user's changes back.
 * Once the views are bound, afterInject reads the current state through doRequest and wires the
 * switch so that each tap calls changeState. Both requests run off the UI thread through the
 * subclass AlarmeSectionFragment_, which also moves openLoading, updateUI and closeLoading onto
 * the UI thread. The progress dialog that openLoading opens is dismissed by updateUI or
 * closeLoading on success, and on a NetworkException just before the error dialog appears.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.AlarmeBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_alarme_section)
public class AlarmeSectionFragment extends RotateFragmentListener {
    /**
     * Argument key for the section number that onAttach reports to
     * DGuardMainActivity.onSectionAttached.
     */
    private static final String ARG_SECTION_NUMBER = "section_number5";
    private OnFragmentInteractionListener mListener;

    @ViewById(R.id.switch_alarm)
    Switch alarmeSwitch;

    /**
     * Creates the subclass AlarmeSectionFragment_ rather than this class, so the view binding and
     * thread switching of the annotated methods are in place; for example, newInstance(5) stores 5
     * under ARG_SECTION_NUMBER.
     */
    public static AlarmeSectionFragment newInstance(int sectionNumber) {
        AlarmeSectionFragment fragment = new AlarmeSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Returning null makes AlarmeSectionFragment_.onCreateView inflate fragment_alarme_section
        // itself.
        return null;
    }

    @Background
    void doRequest(){
        openLoading();
        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            updateUI(alarmeBusiness.isEnabled());
        } catch (final NetworkException e) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiscUtil.dismissProgressDialog();
                    MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    @UiThread
    void openLoading(){
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(boolean isEnable){
        MiscUtil.dismissProgressDialog();
        // The switch is set while the alarm view is there.
        if (alarmeSwitch != null) {
            alarmeSwitch.setChecked(isEnable);
        }

    }

    @AfterViews
    void afterInject(){
        doRequest();
        // A click listener rather than a checked-change listener means setChecked calls from
        // updateUI do not send a request back to the server.
        alarmeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Switch toggles itself before onClick runs, so isChecked already gives the
                // state the user asked for.
                changeState(alarmeSwitch.isChecked());
            }
        });
    }

    @Background
    void changeState(boolean newState){
        openLoading();
        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            alarmeBusiness.changeState(newState);
            closeLoading();
        } catch (final NetworkException e) {
            // The change was not taken, so the switch goes back to the state the server kept.
            updateUI(!newState);
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiscUtil.dismissProgressDialog();
                    MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                }
            });

        }
    }

    @UiThread
    public void closeLoading(){
        MiscUtil.dismissProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Drops the activity's items and inflates menu_empty only while the drawer is closed; with
        // the drawer open the menu stays empty.
        menu.clear();

        if(!((DGuardMainActivity)getActivity()).isOpenDrawer()){
            getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
        }
    }
}
