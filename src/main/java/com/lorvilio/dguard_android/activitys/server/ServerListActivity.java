package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.DguardSplash;
import com.lorvilio.dguard_android.adapter.ServerListAdapter;
import com.lorvilio.dguard_android.business.EmpresaBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Empresa;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import me.alexrs.prefs.lib.Prefs;

/**
 * Lista dos servidores cadastrados. Um toque conecta ao servidor (ServerConnect chama
 * connectServer), um toque longo abre a edicao e o item do menu abre o cadastro de um novo
 * servidor. Quando SessionTimeOutUtil abre a lista com SHOW_POPUP, avisa que a sessao expirou.
 */
@EActivity(R.layout.activity_server_list)
@OptionsMenu(R.menu.menu_server_list)
public class ServerListActivity extends AppCompatActivity
        implements ServerConnect.OnConnectServerInterface {

    /**
     * Entrada de URL_REDIRECIONADOR nos mapas de NetworkUtils; getipdinamico.php recebe o host
     * cadastrado em "host" e responde "ip=...&porta=...".
     */
    private static final String URL_REDIRECIONADOR = "URL_REDIRECIONADOR";
    private static final String PARAM_HOST = "host";
    private static final String KEY_IP = "ip";
    private static final String KEY_PORTA = "porta";

    /**
     * Chave de servidor.cgi com o sistema OEM e a versao, no formato "nome versao".
     */
    private static final String KEY_SISTEMA_OEM = "sistemaoem";

    @ViewById(R.id.screen_default_toolbar)
    Toolbar mToolBar;

    @ViewById(R.id.list_servers)
    ListView listServers;

    @ViewById(R.id.text_servers_empty)
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ReloaderSettings.reload(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recarrega ao voltar do cadastro, da edicao ou da tela principal.
        loadServers();
    }

    @AfterViews
    void afterViews() {
        mToolBar.setTitle(R.string.lbl_server_list_title);
        setSupportActionBar(mToolBar);
        listServers.setEmptyView(emptyView);

        // ServerConnect is a singleton and the listener is replaced, so the list created last
        // receives connectServer.
        ServerConnect.getInstance().setListenerConnect(this);

        if (getIntent().getBooleanExtra(SessionTimeOutUtil.SHOW_POPUP, false)) {
            // A sessao do servidor acabou: o cookie guardado nao vale mais.
            SessionManager.reset();
            showSessionExpired(getIntent().getIntExtra(SessionTimeOutUtil.TIMEOUT, 0));
        } else {
            // O servidor da ultima conexao continua em "serverId" ate a saida da tela principal.
            String serverId = Prefs.with(this).getString("serverId", null);
            // With a remembered server the list connects to it at once, without a tap.
            if (serverId != null) {
                ServerConnect.getInstance().startConnectServer(serverId, this);
            }
        }
    }

    void loadServers() {
        Realm realm = new DatabaseManager(this).getRealm();
        ArrayList<Servidor> servidores = new ArrayList<>();
        for (Servidor servidor : realm.where(Servidor.class).findAll()) {
            servidores.add(servidor);
        }
        listServers.setAdapter(new ServerListAdapter(servidores, this));
    }

    @ItemClick(R.id.list_servers)
    void serverClicked(Servidor servidor) {
        ServerConnect.getInstance().startConnectServer(servidor.getId(), this);
    }

    @ItemLongClick(R.id.list_servers)
    void serverLongClicked(Servidor servidor) {
        Intent intent = new Intent(this, ServerEditionActivity.class);
        intent.putExtra("id_server", servidor.getId());
        startActivity(intent);
    }

    @OptionsItem(R.id.add_server)
    void addServer() {
        startActivity(new Intent(this, ServerNewActivity.class));
    }

    @Override
    public void connectServer(String idServer, Activity activity) {
        // Checked before the progress dialog, so no dialog is left open when offline.
        if (!NetworkUtils.checkConnection(activity)) {
            MiscUtil.alertDialogMaterialErro(
                    activity.getString(R.string.error_general_network_fail), activity);
            return;
        }
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), activity);
        // Runs on a background thread through ServerListActivity_; openServer or showError closes
        // the dialog.
        doConnect(idServer);
    }

    /**
     * Roda fora da thread de UI: endereco atual do redirecionador, login na nuvem ou servidor.cgi,
     * e depois os dados da empresa (logotipo).
     */
    @Background
    void doConnect(String idServer) {
        // Realm objects can't cross threads, so the server is read again by id in this thread's
        // own instance.
        Realm realm = new DatabaseManager(this).getRealm();
        Servidor servidor = realm.where(Servidor.class).equalTo("id", idServer).findFirst();

        try {
            if (servidor.isRedirecionador()) {
                Map<String, String> params = new HashMap<>();
                params.put(PARAM_HOST, servidor.getHost());
                HashMap<String, String> endereco = NetworkUtils.parseResponse(
                        NetworkUtils.executeRequestIpDominio(servidor, this, URL_REDIRECIONADOR, params));

                // Realm objects change only inside a write transaction; the new address is stored
                // so later requests use it.
                realm.beginTransaction();
                servidor.setEnderecoIp(endereco.get(KEY_IP));
                servidor.setPorta(Integer.parseInt(endereco.get(KEY_PORTA)));
                realm.commitTransaction();
            }

            boolean cloud = NetworkUtils.isCloud(servidor, this);

            if (cloud) {
                String token = NetworkUtils.loginCloud(servidor, this);
                // NAK means the cloud refused the login.
                if (token.equals("NAK")) {
                    throw new NetworkException(getString(R.string.error_server_user_invalid));
                }
                Prefs.with(this).save("token", token);
            } else {
                HashMap<String, String> info = NetworkUtils.executeRequestMap(servidor, this,
                        "servidor.cgi", null);

                realm.beginTransaction();
                // Replaces the initial value set at registration with the system and version the
                // server reports.
                servidor.setSistemaOem(info.get(KEY_SISTEMA_OEM));
                realm.commitTransaction();
            }

            // Remembered only after every request above succeeded, so a failed connection leaves
            // the previous choice in place.
            Prefs.with(this).save("serverId", servidor.getId());
            ServidorBusiness.setCurrentInstance(servidor.getId());

            // A nuvem nao tem getcompanyinfo.cgi; so o servidor de video informa o logotipo.
            String logotipo = null;
            if (!cloud) {
                Empresa empresa = new EmpresaBusiness(servidor, this).getCompanyInfo();
                if (empresa != null && empresa.getLogotipo() != null
                        && !empresa.getLogotipo().isEmpty()) {
                    logotipo = empresa.getLogotipo();
                }
            }

            openServer(servidor.getId(), logotipo);

        } catch (NetworkException e) {
            // Only NetworkException is shown to the user; other throwables reach the handler in
            // ServerListActivity_.
            showError(e.getMessage());
        }
    }

    /**
     * Com logotipo a empresa passa pelo DguardSplash, senao vai direto para a tela principal.
     */
    @UiThread
    void openServer(String idServer, String logotipo) {
        // Dismissed first, since connectServer opened the dialog before the background work.
        MiscUtil.dismissProgressDialog();
        // O servidor e lido de novo nesta thread, que e a das telas que o usam.
        SessionTimeOutUtil.setServer(ServidorBusiness.getCurrentInstance(this).getServidor());

        Intent intent;
        // The splash gets only the logo URL; without one the server id goes straight to the main
        // screen.
        if (logotipo != null) {
            intent = new Intent(this, DguardSplash.class);
            intent.putExtra("url_img", logotipo);
        } else {
            intent = new Intent(this, DGuardMainActivity.class);
            intent.putExtra("id_server", idServer);
        }
        startActivity(intent);
    }

    @UiThread
    void showError(String message) {
        MiscUtil.dismissProgressDialog();
        MiscUtil.alertDialogMaterialErro(message, this);
    }

    void showSessionExpired(int timeout) {
        // The timeout from the intent fills the message's format argument; it is 0 when absent.
        MiscUtil.alertDialogMaterialOk(getString(R.string.title_dialog_alert),
                getString(R.string.msg_server_session_expired, timeout), this);
    }
}
