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

import java.util.UUID;

import io.realm.Realm;

/**
 * Cadastro de um novo servidor, no mesmo formulario da edicao e com as mesmas validacoes.
 */
public class ServerNewActivity extends ServerActivity {

    /**
     * Primeiro sistema OEM da lista de NetworkUtils; com ele as requests ja podem ser montadas, e
     * servidor.cgi o troca pelo sistema e versao reais na primeira conexao.
     */
    private static final String SISTEMA_OEM_INICIAL = "dguardcenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        // The layout is set after super.onCreate, so loadComponents runs again to find the
        // toolbar.
        setContentView(R.layout.server_detail_form);

        loadComponents();

        // These fields and redirValue belong to ServerActivity; save reads them.
        sNome = (EditText) this.findViewById(R.id.textNomeEdit);
        sPorta = (EditText) this.findViewById(R.id.textPortaEdit);
        sIP = (EditText) this.findViewById(R.id.textIPEdit);
        sCloud = (SwitchCompat) this.findViewById(R.id.mySwitchCloud);
        sRedirec = (SwitchCompat) this.findViewById(R.id.mySwitchEdit);
        sUsuario = (EditText) this.findViewById(R.id.textUsuarioEdit);
        sSenha = (EditText) this.findViewById(R.id.textSenhaEdit);

        // This activity is the listener for both switches.
        sRedirec.setOnCheckedChangeListener(this);
        sCloud.setOnCheckedChangeListener(this);

        changeStateFields(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
    }

    public void save() {
        // The id is made first, so isValidServer refuses any stored server with the same host,
        // port and login.
        String idServer = UUID.randomUUID().toString();

        // isValidServer runs only after the form passes validationFields.
        if (validationFields() && isValidServer(idServer)) {
            Realm realm = new DatabaseManager(getApplicationContext()).getRealm();

            realm.beginTransaction();
            Servidor serverObj = realm.createObject(Servidor.class);
            serverObj.setId(idServer);
            serverObj.setNome(sNome.getText().toString());

            if (sPorta.getText().toString().isEmpty()) {
                // An empty port is stored as 0, which is what isValidServer compares against.
                serverObj.setPorta(0);
            } else {
                serverObj.setPorta(Integer.parseInt(sPorta.getText().toString()));
            }

            // servidor na nuvem: o endereco e o host sao o monuv_host
            if (sCloud.isChecked()) {
                serverObj.setEnderecoIp(getString(R.string.monuv_host));
                serverObj.setHost(getString(R.string.monuv_host));
            } else {
                serverObj.setEnderecoIp(sIP.getText().toString());
                serverObj.setHost(sIP.getText().toString());
            }

            serverObj.setRedirecionador(redirValue);
            serverObj.setLogin(sUsuario.getText().toString());
            serverObj.setSenha(sSenha.getText().toString());
            serverObj.setSistemaOem(SISTEMA_OEM_INICIAL);

            // Everything above is one transaction, so the list never sees a half-filled server.
            realm.commitTransaction();

            Toast.makeText(getApplicationContext(), R.string.msg_tip_fields_success,
                    Toast.LENGTH_SHORT).show();

            // Closing returns to the list, whose onResume reloads the servers.
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so items from an earlier inflate aren't doubled.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_edit_server, menu);
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save_edit_server) {
            this.save();
            return true;
        } else if (id == android.R.id.home) {
            // Home leaves without saving.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
