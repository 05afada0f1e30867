/*
 * Lists the cameras by name and opens CameraZoomActivity on a tap. newInstance stores the camera
 * list in the arguments under CameraZoomActivity.LIST_CAMERA, and onCreate reads it back.
 * onCreateView binds it through an ArrayAdapter whose rows show getName instead of toString. The
 * click handler passes the whole list, the tapped camera's id and the stored RTSP flag to the
 * activity.
 */
package com.lorvilio.dguard_android.fragments.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import me.alexrs.prefs.lib.Prefs;

/**
 * The cameras of a cloud account as a plain list of names; a tap opens the camera full screen.
 */
public class BasicListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Prefs key of the RTSP flag; false is used when nothing was saved.
     */
    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";

    private ArrayList<Camera> mCameras;

    public static BasicListFragment newInstance(ArrayList<Camera> cameras) {
        BasicListFragment fragment = new BasicListFragment();
        Bundle args = new Bundle();
        args.putSerializable(CameraZoomActivity.LIST_CAMERA, cameras);
        fragment.setArguments(args);
        return fragment;
    }

    public BasicListFragment() {
        // Required empty public constructor
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameras = (ArrayList<Camera>) getArguments().getSerializable(CameraZoomActivity.LIST_CAMERA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.basic_list);
        // Each row is list_cell with textView_label as its text view, and the adapter works on
        // mCameras itself.
        listView.setAdapter(new ArrayAdapter<Camera>(getActivity(), R.layout.list_cell, R.id.textView_label, mCameras) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills the label with the camera's toString; the next line replaces it with
                // the name.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.textView_label)).setText(getItem(position).getName());
                return row;
            }
        });
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same extras as the cameras section's full screen call, with the tapped camera
        // selected; the activity result goes to DGuardMainActivity.
        Intent zoomScreen = new Intent(getActivity(), CameraZoomActivity.class);
        // The position indexes mCameras directly because the adapter shows the list unfiltered and
        // in order.
        zoomScreen.putExtra(CameraZoomActivity.SELECTED_CAMERA, mCameras.get(position).getId());
        zoomScreen.putExtra(CameraZoomActivity.LIST_CAMERA, mCameras);
        zoomScreen.putExtra(CameraZoomActivity.IS_RTSP, Prefs.with(getActivity()).getBoolean(PREF_CHECK_RTSP_SUPPORTED, false));
        // Started from the activity, so the result with request code 1 arrives in the activity's
        // onActivityResult and not in this fragment's.
        getActivity().startActivityForResult(zoomScreen, 1);
    }
}
