/*
 * Tests of the server list screen and its add and edit forms, checked against the Realm store.
 * Rows are stored through TestApp.storeServer, and the list is read with rowTexts as flat pairs: a
 * name with its login, then an address or the cloud label. The static helpers server, fill, text,
 * error, rowTexts and dialogText are also used by ServerConnectTest. The forms are driven by
 * filling their EditTexts and then clicking the save menu item or calling save().
 */
package com.lorvilio.dguard_android.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.server.ServerEditionActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.activitys.server.ServerNewActivity;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void listShowsStoredServersAfterRestart() {
        // One server of each kind: direct, a forwarder (host "demo", flagged below) and a cloud
        // account.
        TestApp.storeServer(context, "Central", "127.0.0.1", 8080, "admin", "admin");
        String idForwarder = TestApp.storeServer(context, "Filial", "demo", 0, "operador", "1234");
        TestApp.storeServer(context, "Conta", context.getString(R.string.monuv_host), 0,
                "cliente@example.com", "nuvem123");
        Realm realm = new DatabaseManager(context).getRealm();
        realm.beginTransaction();
        server(idForwarder).setRedirecionador(true);
        realm.commitTransaction();
        // restart: every instance of the file closed, the next one reads it again
        while (!realm.isClosed()) {
            realm.close();
        }

        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        // A direct server shows ip:port, a forwarder only its host, and a cloud account the
        // lbl_server_cloud label.
        assertEquals(List.of("Central (admin)", "127.0.0.1:8080", "Filial (operador)", "demo",
                "Conta (cliente@example.com)", context.getString(R.string.lbl_server_cloud)), rowTexts(list));
    }

    @Test
    public void addFromTheMenuStoresANewServer() {
        ActivityController<ServerListActivity_> screen = Robolectric.buildActivity(ServerListActivity_.class).setup();
        ServerListActivity_ list = screen.get();
        // clickMenuItem returns true when the menu item was handled; the item starts
        // ServerNewActivity.
        assertTrue(Shadows.shadowOf(list).clickMenuItem(R.id.add_server));
        Intent intent = TestApp.nextStarted(list);
        ServerNewActivity form = Robolectric.buildActivity(ServerNewActivity.class, intent).setup().get();

        fill(form, "Central", "127.0.0.1", "8080", "admin", "admin");
        assertTrue(Shadows.shadowOf(form).clickMenuItem(R.id.save_edit_server));

        assertTrue(form.isFinishing());
        Servidor stored = new DatabaseManager(context).getRealm().where(Servidor.class)
                .equalTo("nome", "Central").findFirst();
        assertFalse(stored.getId().isEmpty());
        // The form has no system field, yet a new server is stored as "dguardcenter".
        assertEquals("dguardcenter", stored.getSistemaOem());
        assertEquals("127.0.0.1", stored.getEnderecoIp());
        assertEquals(8080, stored.getPorta());
        assertEquals("admin", stored.getSenha());
        assertFalse(stored.isRedirecionador());
        // Pausing and resuming makes the list read the store again, and only after that does the
        // new row show.
        screen.pause().resume();
        assertEquals(List.of("Central (admin)", "127.0.0.1:8080"), rowTexts(list));
    }

    @Test
    public void longPressEditsTheServer() {
        String id = TestApp.storeServer(context, "Central", "127.0.0.1", 8080, "admin", "admin");
        ActivityController<ServerListActivity_> screen = Robolectric.buildActivity(ServerListActivity_.class).setup();
        ServerListActivity_ list = screen.get();
        ListView rows = (ListView) list.findViewById(R.id.list_servers);
        Shadows.shadowOf(rows).populateItems();
        // The long-click listener is called directly with row 0, as a long press on that row would
        // do.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Intent intent = TestApp.nextStarted(list);
        assertEquals(ServerEditionActivity.class.getName(), intent.getComponent().getClassName());
        // The id_server extra tells the edit form which stored server to load.
        assertEquals(id, intent.getStringExtra("id_server"));

        ServerEditionActivity form = Robolectric.buildActivity(ServerEditionActivity.class, intent)
                .setup().get();
        // The edit form opens with the stored values already in its fields.
        assertEquals("Central", text(form, R.id.textNomeEdit));
        assertEquals("8080", text(form, R.id.textPortaEdit));
        assertEquals("127.0.0.1", text(form, R.id.textIPEdit));
        fill(form, "Matriz", "127.0.0.1", "9090", "operador", "1234");
        assertTrue(Shadows.shadowOf(form).clickMenuItem(R.id.save_edit_server));

        assertTrue(form.isFinishing());
        Servidor stored = server(id);
        assertEquals("Matriz", stored.getNome());
        assertEquals(9090, stored.getPorta());
        assertEquals("operador", stored.getLogin());
        screen.pause().resume();
        assertEquals(List.of("Matriz (operador)", "127.0.0.1:9090"), rowTexts(list));
    }

    @Test
    public void formRefusesInvalidFields() {
        TestApp.storeServer(context, "Central", "127.0.0.1", 8080, "admin", "admin");
        ServerNewActivity form = Robolectric.buildActivity(ServerNewActivity.class).setup().get();

        // An empty name gives an error on the name field itself, not a dialog.
        fill(form, "", "127.0.0.1", "8081", "admin", "admin");
        form.save();
        assertEquals(context.getString(R.string.msg_tip_fields_required), error(form, R.id.textNomeEdit));

        // A port of 70000, above the largest TCP port of 65535, gives an error on the port field.
        fill(form, "Outro", "127.0.0.1", "70000", "admin", "admin");
        form.save();
        assertEquals(context.getString(R.string.error_server_port_validation), error(form, R.id.textPortaEdit));

        // An empty login gives a dialog instead of a field error.
        fill(form, "Outro", "127.0.0.1", "8081", "", "admin");
        form.save();
        assertEquals(context.getString(R.string.error_server_login), dialogText());

        // Cleared so that dialogText reports only the dialog from the next save.
        MiscUtil.mMaterialDialog = null;
        // Same host, port and login as the stored Central, with an empty password; the form
        // answers with error_server_validation.
        fill(form, "Outro", "127.0.0.1", "8080", "admin", "");
        form.save();
        assertEquals(context.getString(R.string.error_server_validation), dialogText());
        assertFalse(form.isFinishing());
        // None of the refused saves reached the store; only the Central from the first line of the
        // test remains.
        assertEquals(1, new DatabaseManager(context).getRealm().where(Servidor.class).findAll().size());

        // a forwarder has no port; the same host with another login is another server
        fill(form, "Filial", "127.0.0.1", "", "operador", "");
        ((CompoundButton) form.findViewById(R.id.mySwitchEdit)).setChecked(true);
        // With the switch on, an empty port and an empty password are accepted, and the port is
        // stored as 0.
        form.save();
        assertTrue(form.isFinishing());
        Servidor forwarder = new DatabaseManager(context).getRealm().where(Servidor.class)
                .equalTo("nome", "Filial").findFirst();
        assertTrue(forwarder.isRedirecionador());
        assertEquals(0, forwarder.getPorta());
    }

    /**
     * Opens a fresh Realm and returns the managed row with this id, or null if there is none.
     */
    static Servidor server(String id) {
        return new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm()
                .where(Servidor.class).equalTo("id", id).findFirst();
    }

    /**
     * Fills the five fields in order: name, address, port, login, password.
     */
    static void fill(Activity form, String nome, String ip, String porta, String login, String senha) {
        ((EditText) form.findViewById(R.id.textNomeEdit)).setText(nome);
        ((EditText) form.findViewById(R.id.textIPEdit)).setText(ip);
        ((EditText) form.findViewById(R.id.textPortaEdit)).setText(porta);
        ((EditText) form.findViewById(R.id.textUsuarioEdit)).setText(login);
        ((EditText) form.findViewById(R.id.textSenhaEdit)).setText(senha);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // getError gives null when no error is set on the field.
        return error == null ? null : error.toString();
    }

    /** The texts of the list's rows, in order. */
    static List<String> rowTexts(ServerListActivity_ list) {
        ListView rows = (ListView) list.findViewById(R.id.list_servers);
        // populateItems lays out the rows so that getChildCount counts them.
        Shadows.shadowOf(rows).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row adds two texts, its name label and then its address label.
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.labelModelIP)).getText().toString());
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.labelAddress)).getText().toString());
        }
        return texts;
    }

    /** The message of the app's dialog (MiscUtil's MaterialDialog) shown last, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog kept in MiscUtil.mMaterialDialog counts, which is why tests set that field
        // to null before they expect a new one.
        if (MiscUtil.mMaterialDialog == null || dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The message view is found by the id from the material dialog library's resources.
        TextView message = dialog.getWindow().getDecorView().findViewById(me.drakeet.materialdialog.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
