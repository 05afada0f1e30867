/*
 * Robolectric tests of connecting to a stored server from the server list: a direct video server,
 * a forwarder, a cloud account, the saved server at start, an expired session, connect errors and
 * a failed token reload. Most tests store rows with TestApp.storeServer, build ServerListActivity_
 * and follow each started intent through TestApp.nextStarted. The forwarder test writes its own
 * address into the static NetworkUtils.dGuardCenterMap, so setUp saves that entry and tearDown
 * puts it back before TestApp.reset. The assertions read the store and the dialog through
 * ServerListTest.server and dialogText.
 */
package com.lorvilio.dguard_android.servers;

import static com.lorvilio.dguard_android.servers.ServerListTest.dialogText;
import static com.lorvilio.dguard_android.servers.ServerListTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.DguardSplash;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.realm.Realm;
import me.alexrs.prefs.lib.Prefs;
import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectTest {

    /**
     * Key of the forwarder address in NetworkUtils.dGuardCenterMap.
     */
    private static final String REDIRECIONADOR = "URL_REDIRECIONADOR";

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoServer server;
    private VideoServer cloud;
    private String redirecionador;

    @Before
    public void setUp() {
        server = VideoServer.start(0);
        // The result is dropped; the map is read only after this call.
        NetworkUtils.getCgiNameWithSistemaOem("dguardcenter", "servidor.cgi");
        // Saved here so tearDown can restore the entry that
        // tapConnectsForwarderAtItsCurrentAddress overwrites.
        redirecionador = NetworkUtils.dGuardCenterMap.get(REDIRECIONADOR);
    }

    @After
    public void tearDown() {
        NetworkUtils.dGuardCenterMap.put(REDIRECIONADOR, redirecionador);
        TestApp.reset();
        server.stop();
        // Only the cloud tests start this server, so it may still be null.
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void tapConnectsVideoServer() {
        // storeServer returns the id of the new row, which later checks compare against.
        String id = TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin");
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        Intent splash = tap(list, 0);

        assertEquals(DguardSplash.class.getName(), splash.getComponent().getClassName());
        assertFalse(splash.getStringExtra("url_img").isEmpty());
        // Connecting replaces the stored system name with the one the server reports.
        assertEquals("DGuardCenter 7.2.0", server(id).getSistemaOem());
        // The connected server is kept in two places, the serverId pref and SessionTimeOutUtil.
        assertEquals(id, Prefs.with(context).getString("serverId", null));
        assertEquals(id, SessionTimeOutUtil.getServer().getId());
        // The splash is built from the intent the list started, and it goes on to start the main
        // screen with the same server id.
        Intent main = TestApp.nextStarted(Robolectric.buildActivity(DguardSplash.class, splash).setup().get());
        assertEquals(DGuardMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(id, main.getStringExtra("id_server"));
    }

    @Test
    public void tapConnectsForwarderAtItsCurrentAddress() {
        NetworkUtils.dGuardCenterMap.put(REDIRECIONADOR, "127.0.0.1:" + server.port());
        // Stored with host "demo" and port 0; the checks after the tap expect both to be replaced
        // by the address the forwarder gave.
        String id = TestApp.storeServer(context, "Filial", "demo", 0, "admin", "admin");
        Realm realm = new DatabaseManager(context).getRealm();
        // setRedirecionador changes a managed Realm object, so it has to run inside a write
        // transaction.
        realm.beginTransaction();
        server(id).setRedirecionador(true);
        realm.commitTransaction();
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        Intent splash = tap(list, 0);

        assertEquals(DguardSplash.class.getName(), splash.getComponent().getClassName());
        assertEquals("127.0.0.1", server(id).getEnderecoIp());
        assertEquals(server.port(), server(id).getPorta());
        assertEquals("DGuardCenter 7.2.0", server(id).getSistemaOem());
    }

    @Test
    public void tapLogsIntoCloudAndKeepsToken() {
        // The cloud server listens on the fixed TestApp.CLOUD_PORT, and the row's host is the
        // monuv_host string.
        cloud = VideoServer.start(TestApp.CLOUD_PORT);
        String id = TestApp.storeServer(context, "Conta", context.getString(R.string.monuv_host), 0,
                "cliente@example.com", "nuvem123");
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        // A cloud login opens the main screen directly, with no splash in between, unlike
        // tapConnectsVideoServer.
        Intent main = tap(list, 0);

        assertEquals(DGuardMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(id, main.getStringExtra("id_server"));
        // The default "NAK" cannot match the pattern, so a missing token fails the check; a kept
        // token is 40 lowercase hex characters.
        assertTrue(Prefs.with(context).getString("token", "NAK").matches("[0-9a-f]{40}"));
        assertEquals(id, Prefs.with(context).getString("serverId", null));
    }

    @Test
    public void savedServerConnectsAtStart() {
        String id = TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin");
        // With serverId saved before the list is built, the list connects without a tap.
        Prefs.with(context).save("serverId", id);

        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        assertEquals(DguardSplash.class.getName(), TestApp.nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void expiredSessionBringsBackTheListWithAlert() {
        DGuardMainActivity main = TestApp.openMain(context, server);
        server.expireSessions();

        // the layouts screen asks the server for its layouts and gets the 503
        main.onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
        Intent intent = TestApp.nextStarted(main);
        assertEquals(ServerListActivity_.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(SessionTimeOutUtil.SHOW_POPUP, false));
        // The 60 in the TIMEOUT extra is also formatted into the alert message checked below.
        assertEquals(60, intent.getIntExtra(SessionTimeOutUtil.TIMEOUT, 0));

        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class, intent).setup().get();
        assertEquals(context.getString(R.string.msg_server_session_expired, 60), dialogText());
        assertTrue(SessionManager.isEmpty());
        // the saved server is not connected again while the alert is up
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void connectErrorsShowTheirMessages() {
        cloud = VideoServer.start(TestApp.CLOUD_PORT);
        // Starting a server and stopping it at once leaves a port that nothing answers on.
        VideoServer stopped = VideoServer.start(0);
        stopped.stop();
        // The rows keep store order: 0 has a wrong password, 1 is the stopped server, 2 is the
        // cloud account with a wrong password.
        TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "errada");
        TestApp.storeServer(context, "Desligado", "127.0.0.1", stopped.port(), "admin", "admin");
        TestApp.storeServer(context, "Conta", context.getString(R.string.monuv_host), 0,
                "cliente@example.com", "errada");
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();

        assertEquals(context.getString(R.string.error_server_user_invalid), tapForError(list, 0));
        // A server that cannot be reached gives error_login_recheck rather than a user error.
        assertEquals(context.getString(R.string.error_login_recheck), tapForError(list, 1));
        assertEquals(context.getString(R.string.error_server_user_invalid), tapForError(list, 2));

        // With no active network, row 0 gets the network failure message instead of
        // error_server_user_invalid.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.error_general_network_fail), tapForError(list, 0));
        // After every failure no server is saved and no screen is opened.
        assertNull(Prefs.with(context).getString("serverId", null));
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void tokenReloadThatFailsEndsTheReload() {
        // The current server is set and then its server is stopped, so the reload cannot succeed.
        ServidorBusiness.setCurrentInstance(TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin"));
        server.stop();
        // Marks a reload as running, so the wait below can only end if the failed reload clears
        // the mark.
        PabloPicasso.setReloading();
        SessionManager.reloadSessionToken(Robolectric.buildActivity(Activity.class).setup().get());
        // the server is gone: the reload ends, so the next refused picture may start one again
        TestApp.waitUntil(() -> !PabloPicasso.isReloading());
    }

    /** Taps the list's row and waits for the screen that the connect opens. */
    private static Intent tap(ServerListActivity_ list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.list_servers);
        // populateItems lays out the ListView's rows so that getChildAt returns a view to click.
        Shadows.shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(position), position, position);
        return TestApp.nextStarted(list);
    }

    /** Taps the row and waits for the error dialog; returns its message. */
    private static String tapForError(ServerListActivity_ list, int position) {
        // Clearing the static dialog makes dialogText return null until a new dialog is shown, so
        // a previous tap's message cannot end the wait early.
        MiscUtil.mMaterialDialog = null;
        ListView rows = (ListView) list.findViewById(R.id.list_servers);
        rows.performItemClick(rows.getChildAt(position), position, position);
        TestApp.waitUntil(() -> dialogText() != null);
        return dialogText();
    }
}
