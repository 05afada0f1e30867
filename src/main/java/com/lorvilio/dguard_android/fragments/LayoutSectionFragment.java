/*
 * Lists the camera layouts fetched from the current server and opens the camera section for the
 * layout that is tapped. Once the list view is bound, afterInject starts doRequest off the UI
 * thread. doRequest posts a progress dialog through openLoading, calls listAll and hands the
 * result to updateUI on the UI thread. On a NetworkException it dismisses the dialog and shows the
 * error message instead. Tapping a row replaces the container with a CameraSectionFragment and
 * keeps this list on the back stack.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LayoutListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout_list)
public class LayoutSectionFragment extends RotateFragmentListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number2";

    private OnFragmentInteractionListener mListener;

    @ViewById(R.id.layout_list)
    public ListView mListView;

    private ListAdapter mAdapter;

    /**
     * Creates the subclass, which makes the view binding and the thread annotations take effect,
     * and stores the section number under this class's own key.
     */
    public static LayoutSectionFragment newInstance(final int sectionNumber) {
        final LayoutSectionFragment fragment = new LayoutSectionFragment_();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public LayoutSectionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Do async
     */
    @Background
    void doRequest() {

        // This runs on the worker thread; openLoading is posted to the UI thread, so the dialog
        // appears while listAll blocks here.
        openLoading();

        final LayoutBusiness layoutBusiness =
                new LayoutBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            // listAll blocks this thread until the server answers; its result is posted to
            // updateUI.
            updateUI(layoutBusiness.listAll());
        } catch (final NetworkException e) {
            // If the fragment has left its activity there is nothing to show a dialog on, so the
            // error is dropped.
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
        // The host refreshes its menu each time this section comes back to the foreground, for
        // example after returning from the camera screen.
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    /**
     * Open loading while data from server.
     */
    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    /**
     * Fills the list with the layouts, or shows an error when there are none.
     */
    @UiThread
    void updateUI(final ArrayList<LayoutCamera> layouts) {

        // The dialog is dismissed before the view check, so it closes even when the view is
        // already gone.
        MiscUtil.dismissProgressDialog();
        // The list or its error is shown while the layouts view is there.
        if (mListView == null) {
            return;
        }
        // A null list and an empty list are treated the same way: the list is left unchanged and
        // an error dialog appears.
        if (layouts != null && layouts.size() > 0) {
            mAdapter = new LayoutListAdapter(layouts, getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

        } else {
            MiscUtil.alertDialogMaterialErro(getString(R.string.error_general_layout_unavailable),
                    getActivity());

        }
    }


    @AfterViews
    void afterInject() {
        doRequest();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true); // to inform that this fragment has menu items to put in action bar
        // Returning null makes the subclass inflate fragment_layout_list itself.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true); // to inform that this fragment has menu items to put in action bar

        // Clears items left by other sections; this section adds none of its own.
        menu.clear();
    }



    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final LayoutCamera layout = (LayoutCamera) parent.getItemAtPosition(position);
        // The layout name of the tapped row's LayoutCamera is passed to the camera section.
        // addToBackStack(null) lets back return here, which creates this view again and so
        // requests the list again.
        getFragmentManager().beginTransaction().replace(R.id.container, CameraSectionFragment.newInstance(DGuardMainActivity.CAMERA_MENU, layout.getName())).addToBackStack(null).commit();

    }

}
