/*
 * Edits an existing server record chosen by the id_server intent extra. onCreate binds the form
 * widgets, attaches the switch listener and fills the form from the stored record. The save menu
 * item runs update, which validates the form, writes the fields in one Realm transaction and
 * closes the screen. Validation, field toggling and the duplicate check come from ServerActivity.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import io.realm.Realm;

import me.drakeet.materialdialog.MaterialDialog;

public class ServerEditionActivity extends ServerActivity {

    private MaterialDialog mMaterialDialog;
    private Servidor server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate also calls loadComponents, but before this layout is set, so only
        // the call after setContentView sets up the toolbar.
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        setContentView(R.layout.server_detail_form);

        loadComponents();

        sNome = (EditText) this.findViewById(R.id.textNomeEdit);
        sPorta = (EditText) this.findViewById(R.id.textPortaEdit);
        sIP = (EditText) this.findViewById(R.id.textIPEdit);
        sCloud = (SwitchCompat) this.findViewById(R.id.mySwitchCloud);
        sRedirec = (SwitchCompat) this.findViewById(R.id.mySwitchEdit);
        sUsuario = (EditText) this.findViewById(R.id.textUsuarioEdit);
        sSenha = (EditText) this.findViewById(R.id.textSenhaEdit);

        // Listeners are attached before loadDataFields so that its setChecked calls run
        // onCheckedChanged. This keeps redirValue and cloudValue in step with the stored record
        // and hides fields to match.
        sRedirec.setOnCheckedChangeListener(this);
        sCloud.setOnCheckedChangeListener(this);

        loadDataFields();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
    }

    private void loadDataFields() {

        // Looks up the record whose id equals the id_server extra and uses the first match.
        Servidor serverObj = new DatabaseManager(getApplicationContext())
                .getRealm()
                .where(Servidor.class)
                .equalTo("id", getIntent().getStringExtra("id_server"))
                .findFirst();

        sNome.setText(serverObj.getNome());
        sUsuario.setText(serverObj.getLogin());

        sRedirec.setChecked(serverObj.isRedirecionador());

        // A forwarder record shows an empty port, since the port field is hidden in that mode.
        if (sRedirec.isChecked()) {
            sPorta.setText("");
        } else {
            sPorta.setText(String.valueOf(serverObj.getPorta()));
        }

        if (serverObj.getSenha().isEmpty()) {
            sSenha.setText("");
        } else {
            sSenha.setText(serverObj.getSenha());
        }

        // A record counts as cloud when its address equals the monuv_host string. Checking the
        // cloud switch also unchecks the forwarder, and IP and port are shown blank.
        if (serverObj.getEnderecoIp().equals(getString(R.string.monuv_host))) {
            sCloud.setChecked(true);
            sRedirec.setChecked(false);
            sIP.setText("");
            sPorta.setText("");
        } else {
            sIP.setText(serverObj.getHost());
        }

        if (mToolBar != null) {
            this.setTitle(serverObj.getNome());
            mToolBar.setTitle(getTitle());
        }

        // Keeps the last loaded record; update queries the record again instead of using this
        // reference.
        server = serverObj;

        // Runs last so the enabled state reflects the switches just set from the record.
        changeStateFields(true);
    }

    public void update() {
        // The form checks run first. isValidServer receives this record's id so the stored copy of
        // the same record is not taken as a duplicate.
        if (validationFields() && isValidServer(getIntent().getStringExtra("id_server"))) {
            Realm realm = new DatabaseManager(getApplicationContext()).getRealm();
            Servidor serverObj = realm.where(Servidor.class)
                    .equalTo("id", getIntent().getStringExtra("id_server"))
                    .findFirst();

            realm.beginTransaction();
            serverObj.setNome(sNome.getText().toString());

            // A blank port, as in forwarder or cloud mode, is stored as 0, matching the 0 that
            // isValidServer searches for.
            if (sPorta.getText().toString().isEmpty()) {
                serverObj.setPorta(0);
            } else {
                serverObj.setPorta(Integer.parseInt(sPorta.getText().toString()));
            }

            // caso o usuario deseje ativar o servidor na nuvem
            if (sCloud.isChecked()) {
                // Cloud servers store the monuv_host string as both address and host, which is how
                // loadDataFields recognises them later.
                serverObj.setEnderecoIp(getString(R.string.monuv_host));
                serverObj.setHost(getString(R.string.monuv_host));
            } else {
                serverObj.setEnderecoIp(sIP.getText().toString());
                serverObj.setHost(sIP.getText().toString());
            }

            // Saves redirValue, the value last reported through onCheckedChanged, including the
            // setChecked calls made while loading.
            serverObj.setRedirecionador(redirValue);
            serverObj.setLogin(sUsuario.getText().toString());
            serverObj.setSenha(sSenha.getText().toString());

            realm.commitTransaction();

            Toast.makeText(getApplicationContext(), R.string.msg_tip_fields_success,
                    Toast.LENGTH_SHORT).show();

            // The form is reloaded from the committed record before finish closes the screen.
            isEditMode = false;
            this.loadDataFields();
            this.invalidateOptionsMenu();
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes any items already in the menu before inflating the edit menu.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_edit_server, menu);
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save item runs update, which closes the screen only when validation passes;
        // otherwise the form stays open with its errors shown.
        if (id == R.id.save_edit_server) {
            this.update();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
