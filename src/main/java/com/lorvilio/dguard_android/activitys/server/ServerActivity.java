/*
 * Base screen for entering a server record. Subclasses bind the name, IP, port, user and password
 * fields and the forwarder and cloud switches; this class validates them, sets which fields are
 * editable or visible, and checks the database for a duplicate entry. A switch change reaches
 * onCheckedChanged, which records the value and updates the port, IP and forwarder widgets. Before
 * saving, validationFields checks the form alone and isValidServer then checks it against stored
 * servers. Errors appear as field error marks or an alert dialog.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import io.realm.RealmQuery;
import io.realm.RealmResults;

public class ServerActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * The widget fields stay null until a subclass assigns them, and the methods that read them
     * need that done first.
     */
    protected Toolbar mToolBar;
    protected EditText sNome;
    protected EditText sPorta;
    protected EditText sSenha;
    protected EditText sUsuario;
    protected EditText sIP;
    protected SwitchCompat sRedirec;
    protected SwitchCompat sCloud;
    /**
     * Mirrors of the two switches, updated only in onCheckedChanged; subclasses read redirValue
     * when saving.
     */
    protected boolean redirValue;
    protected boolean cloudValue;
    protected boolean isEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are reloaded before loadComponents, both on create and on restart.
        ReloaderSettings.reload(this);
        setTitle(R.string.lbl_server_new);
        loadComponents();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
        setTitle(R.string.lbl_server_new);
        loadComponents();
    }

    protected boolean validationFields() {
        // The name is always required. With cloud off, the IP must be non-blank, the port must
        // pass isValidPortNumber and the login pair must be accepted; with cloud on, only the
        // login pair is checked. The conditions short-circuit, so with a blank IP the port and
        // login are not checked and show no error.
        if (isValidText(sNome)) {
            if (!sCloud.isChecked()) {
                if (isValidText(sIP) && isValidPortNumber(sPorta.getText().toString(),
                        sRedirec.isChecked()) && isValidLoginWith(sUsuario.getText().toString(),
                        sSenha.getText().toString())) {
                    return true;
                }
            } else {
                if(isValidLoginWith(sUsuario.getText().toString(), sSenha.getText().toString())){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Port, IP and forwarder are set more than once here, and the cloud block runs last and
     * decides their final state. For example, state true with cloud off and forwarder on leaves
     * the port disabled. With cloud on, IP, port and forwarder are disabled whatever state is.
     */
    protected void changeStateFields(boolean state) {
        sNome.setEnabled(state);
        sIP.setEnabled(state);
        sCloud.setEnabled(state);
        sRedirec.setEnabled(state);
        sUsuario.setEnabled(state);
        sSenha.setEnabled(state);

        if (sRedirec.isChecked()) {
            sPorta.setEnabled(false);
        } else {
            sPorta.setEnabled(state);
        }

        if (sCloud.isChecked()) {
            sRedirec.setEnabled(false);
            sIP.setEnabled(false);
            sPorta.setEnabled(false);
        } else {
            sRedirec.setEnabled(state);
            sIP.setEnabled(state);
            sPorta.setEnabled(state && !sRedirec.isChecked());
        }
    }

    protected void loadComponents() {
        // findViewById returns null while no layout containing screen_default_toolbar is set, so
        // the null checks skip toolbar setup in that case.
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);

        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }
        if (mToolBar != null) {
            mToolBar.setTitle(getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts every mix of filled and blank fields except a blank login with a filled password,
     * which shows an alert and marks the user field. A null login or password returns false with
     * no message.
     */
    protected boolean isValidLoginWith(String login, String password) {
        if (login != null && password != null) {
            if (login.equalsIgnoreCase("") && password.equalsIgnoreCase("")) {
                return true; //aceito quando os dois campos estão vazios
            }
            else if (!login.equalsIgnoreCase("") && password.equalsIgnoreCase("")) {
                return true; //aceito quando apenas a senha esta em branco
            }
            else if (!login.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
                return true; //aceito quando login e senha estao preenchidos
            }
            else if (login.equalsIgnoreCase("")
                    && !password.equalsIgnoreCase("")) {
                alertWithTitle(getString(R.string.title_dialog_alert),
                        getString(R.string.error_server_login));
                sUsuario.setError(getString(R.string.msg_tip_fields_required));
                return false; //recuso quando o login esta vazio e a senha preenchida
            }
            return true;
        }
        return false;
    }

    protected boolean isValidText(EditText editText) {
        if (editText.getText().toString().equalsIgnoreCase("")) {
            editText.setError(getString(R.string.msg_tip_fields_required));
            return false;
        }
        return true;
    }

    /**
     * With the forwarder on, no port is needed and any text passes. Otherwise, blank text and
     * numbers outside 0 to 65535, such as 70000, set an error on the port field. A non-numeric
     * value such as 80a also returns false, but sets no error.
     */
    protected boolean isValidPortNumber(String portNumber, boolean isRedirecionador) {
        if (!isRedirecionador) {
            if (portNumber.isEmpty()) {
                sPorta.setError(getString(R.string.msg_tip_fields_required));
            }
            else if (isNumeric(portNumber)) {
                int number = Integer.parseInt(portNumber);
                if (number >= 0 && number <= 65535) {
                    return true;
                }
                else {
                    sPorta.setError(getString(R.string.error_server_port_validation));
                }
            }
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * The value is parsed as an int, so digit strings beyond the int range also count as
     * non-numeric.
     */
    protected boolean isNumeric(String value) {

        try {
            Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
                        return false;
                    }
        return true;
    }

    protected boolean isValidServer(String idServer) {
        // Realm joins the three equality groups with AND by default, so a match needs the same
        // host, port and login.
        RealmQuery<Servidor> query = new DatabaseManager(this)
                .getRealm()
                .where(Servidor.class);

        String inputIP = sIP.getText().toString();
        query.beginGroup();
        query.equalTo("host", inputIP);
        query.endGroup();


        String inputPort = sPorta.getText().toString();
        // A blank port is searched as 0, the same value update stores for a blank port.
        int port = 0;
        if(inputPort.isEmpty()){
            port = 0;
        }else{
            // Expects the port text to parse; validationFields runs first in the save path and
            // leaves it numeric or blank.
            port = Integer.parseInt(sPorta.getText().toString());
        }
        query.beginGroup();
        query.equalTo("porta", port);
        query.endGroup();

        String inputUser = sUsuario.getText().toString();
        query.beginGroup();
        query.equalTo("login", inputUser);
        query.endGroup();


        RealmResults<Servidor> servers = query.findAll();

        // Only a single match whose id differs from idServer is rejected. When editing, a match
        // carrying the record's own id passes.
        if (servers.size() == 1 && !servers.first().getId().equalsIgnoreCase(idServer)) {
            alertaErroValidacao(getString(R.string.error_server_validation));
            return false;
        }

        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

        // The switches are told apart by their label text. A switch showing the forwarder label
        // updates the redirect state; any other switch is treated as the cloud switch.
        if (compoundButton.getText().equals(getString(R.string.lbl_server_forwarder))) {
            redirValue = value;
            changeRedirectSwitch();
        } else {
            cloudValue = value;
            changeSwitchCloud();
        }
    }

    /**
     * Verifica a situação do switch do redirecionador, se estiver ativado
     * desabilita o campo da porta para edicao e vice-versa
     */
    protected void changeRedirectSwitch() {
        // Clearing the port text when hiding it means a forwarder record is saved with port 0, not
        // a stale number.
        if (sRedirec.isChecked()) {
            sPorta.setText("");
            sPorta.setEnabled(false);
            sPorta.setVisibility(View.GONE);
        } else {
            sPorta.setEnabled(true);
            sPorta.setVisibility(View.VISIBLE);
        }
    }

    protected void changeSwitchCloud() {
        // Turning cloud on unchecks the forwarder, which fires onCheckedChanged again if it was on
        // and sets redirValue to false. It then blanks and hides IP and port. Turning cloud off
        // shows them again but restores neither their earlier text nor the forwarder state.
        if (sCloud.isChecked()) {
            sRedirec.setEnabled(false);
            sRedirec.setChecked(false);
            sRedirec.setVisibility(View.GONE);

            sIP.setText("");
            sIP.setEnabled(false);
            sIP.setVisibility(View.GONE);

            sPorta.setText("");
            sPorta.setEnabled(false);
            sPorta.setVisibility(View.GONE);

        } else {

            sRedirec.setEnabled(true);
            sRedirec.setVisibility(View.VISIBLE);

            sIP.setEnabled(true);
            sIP.setVisibility(View.VISIBLE);

            sPorta.setEnabled(true);
            sPorta.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both helpers send their message to MiscUtil's single-button dialog; this one always uses the
     * alert title string.
     */
    protected void alertaErroValidacao(String errorMsg) {
        alertWithTitle(getString(R.string.title_dialog_alert), errorMsg);
    }

    protected void alertWithTitle(String title, String mensagem){
        MiscUtil.alertDialogMaterialOk(title, mensagem, this);
    }
}
