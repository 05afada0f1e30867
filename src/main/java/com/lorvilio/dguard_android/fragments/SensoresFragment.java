/*
 * Shows one tab of automation devices in a ListView and lets outputs be switched. newInstance
 * packs the device list and the title into the arguments, and onCreate reads them back.
 * onCreateView binds the inner adapter and restores the scroll position that Prefs keeps under the
 * title; onDestroyView saves it again. A tap on an output's switch calls changeState, which asks
 * DispositivoBusiness off the UI thread and writes the new state into the shared Dispositivo on
 * success. It then refreshes the rows on the UI thread and shows a dialog when the change was
 * refused or the request failed.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;

import java.util.ArrayList;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

/**
 * One tab of the automation screen: a list of devices. Sensors only show their state; outputs
 * have a switch that sends the new state to the server.
 */
public class SensoresFragment extends Fragment {

    /**
     * Bundle keys; newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_DISPOSITIVOS = "dispositivos";
    private static final String ARG_TITLE = "title";

    /**
     * States an output is switched between (setdispositivo.cgi "Estado").
     */
    private static final String LIGADO = "Ligado";
    private static final String DESLIGADO = "Desligado";

    /**
     * Null between onDestroyView and the next onCreateView.
     */
    private ListView mListView;
    /**
     * Shared by the adapter and changeState, so a successful change is written into the same
     * object the row reads.
     */
    private ArrayList<Dispositivo> dispositivos;
    private String title;

    /**
     * The title is also the Prefs key under which the list position is kept between polls;
     * AutomacaoSectionFragment resets it to 0 when the section is opened.
     */
    public static SensoresFragment newInstance(List<Dispositivo> dispositivos, String title) {
        SensoresFragment fragment = new SensoresFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList so any List can be passed and stored as a Serializable; the
        // list itself is not shared with the caller, but its devices are.
        args.putSerializable(ARG_DISPOSITIVOS, new ArrayList<>(dispositivos));
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public SensoresFragment() {
        // Required empty public constructor
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        dispositivos = (ArrayList<Dispositivo>) getArguments().getSerializable(ARG_DISPOSITIVOS);
        title = getArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensores, container, false);
        mListView = (ListView) view.findViewById(R.id.list_dispositivos);
        mListView.setAdapter(new DispositivoListAdapter());
        // Each poll builds a new fragment, so the position left by the previous one is restored.
        mListView.setSelection(Prefs.with(getActivity()).getInt(title, 0));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Saved before the list is dropped, so the fragment built by the next poll can restore it.
        Prefs.with(getActivity()).save(title, mListView.getFirstVisiblePosition());
        mListView = null;
        super.onDestroyView();
    }

    /**
     * Sends the new state in the background. On success the row shows it; on failure the switch
     * goes back and the error is shown.
     */
    private void changeState(final Dispositivo dispositivo, final String newState, final BaseAdapter adapter) {
        // Captured on the UI thread; both the background task and the UI callback use it.
        final Activity activity = getActivity();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Built for each call, against the server that ServidorBusiness currently holds.
                DispositivoBusiness dispositivoBusiness = new DispositivoBusiness(
                        ServidorBusiness.getCurrentInstance(activity).getServidor(), activity);
                String message = null;
                try {
                    // A false answer means the server refused the change, so the stored state is
                    // left as it was.
                    if (dispositivoBusiness.changeState(dispositivo, newState)) {
                        dispositivo.setState(newState);
                    } else {
                        message = activity.getString(R.string.error_general_state_change);
                    }
                } catch (NetworkException e) {
                    // The exception's message is shown to the user as it is.
                    message = e.getMessage();
                }

                // Copied into a final local so the Runnable can capture it.
                final String error = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding the rows shows the stored state, so a refused change puts the
                        // switch back.
                        adapter.notifyDataSetChanged();
                        if (error != null) {
                            MiscUtil.alertDialogMaterialErro(error, activity);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the fragment's dispositivos directly, so a state written by changeState shows after
     * notifyDataSetChanged.
     */
    private class DispositivoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dispositivos.size();
        }

        @Override
        public Object getItem(int position) {
            return dispositivos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dispositivo, parent, false);

                holder.icone = (ImageView) convertView.findViewById(R.id.image_dispositivo);
                holder.nome = (TextView) convertView.findViewById(R.id.text_dispositivo_nome);
                holder.estado = (TextView) convertView.findViewById(R.id.text_dispositivo_estado);
                holder.saida = (Switch) convertView.findViewById(R.id.switch_dispositivo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Kept in the holder so the click listener set below reads the device of the row's
            // current binding, not the one the row was first made for.
            holder.dispositivo = (Dispositivo) getItem(position);

            holder.nome.setText(holder.dispositivo.getName());
            holder.estado.setText(holder.dispositivo.getState());

            // The comparison is case-sensitive: any type other than exactly "Sensor" gets the
            // switch.
            if (holder.dispositivo.getType().equals("Sensor")) {
                holder.icone.setImageResource(R.drawable.ic_item_sensor);
                holder.saida.setVisibility(View.GONE);
                // Removes a listener that a recycled output row may carry, so a hidden switch
                // sends nothing.
                holder.saida.setOnClickListener(null);
            } else {
                holder.icone.setImageResource(R.drawable.ic_item_output);
                holder.saida.setVisibility(View.VISIBLE);
                // Checked only for "Ligado", in any case; every other state, null included, shows
                // unchecked.
                holder.saida.setChecked(LIGADO.equalsIgnoreCase(holder.dispositivo.getState()));
                // A click listener, not a checked-change one, so setChecked above sends nothing.
                holder.saida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The switch has already toggled when onClick runs, so isChecked is the
                        // state the user asked for.
                        changeState(holder.dispositivo, holder.saida.isChecked() ? LIGADO : DESLIGADO,
                                DispositivoListAdapter.this);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * The child views of one item_dispositivo row and the device last bound to it.
     */
    private static class ViewHolder {
        ImageView icone;
        TextView nome;
        TextView estado;
        Switch saida;
        Dispositivo dispositivo;
    }
}
