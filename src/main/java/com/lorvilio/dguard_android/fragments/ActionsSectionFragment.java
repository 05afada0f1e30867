/*
 * Shows the server's custom events as a list and invokes the one the user taps. Once the views are
 * bound, afterInject calls doRequest. It shows a progress dialog and sends an asynchronous OkHttp
 * GET with Basic credentials to customevents/getcustomevents.cgi. The callback parses the JSON
 * array into Actions, hands it to updateUI and keeps it in actionses. onItemClick indexes
 * actionses by list position to get the guid it passes to ActionsBusiness.invokeAction. On failure
 * the dialog is dismissed and an error dialog is shown.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.ActionsListAdapter;
import com.lorvilio.dguard_android.business.ActionsBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Actions;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout named here is inflated by the ActionsSectionFragment_ subclass, because onCreateView
 * below returns null.
 */
@EFragment(R.layout.fragment_actions_list)
public class ActionsSectionFragment extends RotateFragmentListener implements AdapterView.OnItemClickListener {

    @ViewById(R.id.layout_list)
    public ListView mListView;
    @ViewById(R.id.empty_view)
    public LinearLayout emptyView;
    private ListAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    private static final String ARG_SECTION_NUMBER = "section_number2";
    private ActionsBusiness actionsBusiness;
    private ArrayList<Actions> actionses;

    /**
     * Creates the ActionsSectionFragment_ subclass rather than this class, so its background,
     * UI-thread and view-binding behavior applies.
     */
    public static ActionsSectionFragment newInstance(int sectionNumber) {
        ActionsSectionFragment fragment = new ActionsSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ActionsSectionFragment() {
        // Required empty public constructor
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The subclass runs this on a background thread and posts openLoading to the UI thread. The
     * request itself is asynchronous, so this method returns before any answer arrives.
     */
    @Background
    void doRequest() {
        openLoading();
        HashMap<String, String> mapPost = new HashMap<String, String>();
        Servidor server = ServidorBusiness.getCurrentInstance(
                getActivity()).getServidor();
        // No parameters are added, so the URL carries only what getUrl builds from the server and
        // the CGI path.
        String url = NetworkUtils.getUrl(server,
                NetworkUtils.getCgiNameWithServidor(server, "customevents/getcustomevents.cgi"), mapPost);
        final ArrayList<Actions> actionsList = new ArrayList<Actions>();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(logging);

        // Basic credentials built from the server's login and senha, for the Authorization header.
        String credential = Credentials.basic(server.getLogin(), server.getSenha());

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Pragma", "no-cache")
                .addHeader("User-Agent", "DGuard-Android")
                .addHeader("Authorization", credential)
                .url(url)
                .build();

        // enqueue returns at once. The callbacks below run on an OkHttp thread, not the UI thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // This runs off the UI thread, so the dialogs are posted to it. The fragment may
                // have been detached while the request ran; with no activity there is nothing to
                // show the error in.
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

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body. A body that is not an array, or a row that is not
                // an object, makes the JSON calls throw and lands in the catch block.
                String body = response.body().string();
                try {
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        Actions actions = new Actions();
                        // optString yields an empty string for a missing name or guid, so a row
                        // without them still becomes an entry.
                        actions.setName(row.optString("name"));
                        actions.setGuid(row.optString("guid"));
                        actionsList.add(actions);
                    }
                    updateUI(actionsList);
                    // onItemClick indexes actionses, so actionses must hold the same list, in the
                    // same order, as the adapter.
                    actionses = actionsList;
                    MiscUtil.dismissProgressDialog();
                } catch (Exception e) {
                    // As in onFailure, with no attached activity there is nowhere to show the
                    // error.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MiscUtil.dismissProgressDialog();
                            MiscUtil.alertDialogMaterialErro(getResources().getString(R.string.error_server_communication_crash), getActivity());
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(ArrayList<Actions> actionsList) {
        MiscUtil.dismissProgressDialog();
        // The list is shown while the actions view is there.
        if (mListView == null) {
            return;
        }
        // A null or empty list shows the empty view and leaves any earlier adapter in place.
        if (actionsList != null && actionsList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mAdapter = new ActionsListAdapter(actionsList, getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @AfterViews
    void afterInject() {
        doRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null makes the ActionsSectionFragment_ subclass inflate fragment_actions_list;
        // the options menu setup runs first.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Clearing the menu leaves this section with no menu items of its own.
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes actionses, which onResponse filled. The tapped item's guid goes to
        // invokeAction through a new ActionsBusiness for the current server.
        actionsBusiness = new ActionsBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor());
        actionsBusiness.invokeAction(actionses.get(position).getGuid(), getActivity());
    }
}
