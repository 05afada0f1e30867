package com.lorvilio.dguard_android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import io.realm.RealmList;
import me.alexrs.prefs.lib.Prefs;
import videoserver.VideoServer;

/** Main screen: drawer, cameras section, choosing cameras, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoServer server;
    private DGuardMainActivity main;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        TestApp.reset();
    }

    @Test
    public void drawerShowsTheServerAndTitlesTheSections() {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        assertEquals(main.getString(R.string.title_menu_cams), main.getSupportActionBar().getTitle());

        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("admin", ((TextView) header.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("127.0.0.1:" + server.port(),
                ((TextView) header.findViewById(R.id.textServer)).getText().toString());
        List<String> items = new ArrayList<>();
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            items.add(((TextView) drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList(main.getString(R.string.title_menu_cams),
                main.getString(R.string.title_menu_layout), main.getString(R.string.title_menu_automation),
                main.getString(R.string.title_menu_actions), main.getString(R.string.title_menu_settings),
                main.getString(R.string.lbl_action_exit) + " (admin)"), items);

        // the default stand-in doesn't prefer RTSP: the probe stores no support and no port
        assertFalse(Prefs.with(context).getBoolean("support_rtsp", true));
        assertEquals(0, ServidorBusiness.getCurrentInstance(main).getServidor().getPorta_rtsp());

        clickDrawer(DGuardMainActivity.ACTIONS_MENU);
        shown(ActionsSectionFragment.class);
        TestApp.waitUntil(() -> main.getString(R.string.title_menu_actions)
                .equals(String.valueOf(main.getSupportActionBar().getTitle())));
    }

    @Test
    public void rtspProbeFollowsTheServerVersionAndItsAnswer() throws Exception {
        main = TestApp.openMain(context, start("rtsp.preferido=true", "rtsp.porta=8554"));
        shown(CameraSectionFragment.class);
        TestApp.waitUntil(() -> Prefs.with(context).getBoolean("support_rtsp", false));
        assertEquals(8554, ServidorBusiness.getCurrentInstance(main).getServidor().getPorta_rtsp());

        // the same server, now at version 7.1.0.5 (not above the RTSP one): no support, port reset
        int port = server.port();
        server.stop();
        server = startOn(port, "rtsp.preferido=true", "servidor.sistemaoem=DGuardCenter 7.1.0.5");
        main = reopen();
        shown(CameraSectionFragment.class);
        TestApp.waitUntil(() -> !Prefs.with(context).getBoolean("support_rtsp", true));
        assertEquals(0, ServidorBusiness.getCurrentInstance(main).getServidor().getPorta_rtsp());
    }

    @Test
    public void closingTheMainScreenWhileTheRtspProbeWaitsLetsItsAnswerGo() throws Exception {
        Intent intent = TestApp.mainIntent(TestApp.connect(
                TestApp.storeServer(context, "Central", "127.0.0.1", start().port(), "admin", "admin")));
        try (TestApp.Held held = new TestApp.Held(server)) {
            ActivityController<DGuardMainActivity> controller =
                    Robolectric.buildActivity(DGuardMainActivity.class, intent).setup();
            assertEquals("/isrtsppreferredformobile.cgi", held.next());
            controller.pause().stop().destroy();
            assertNull(TestApp.crashOf(() -> held.answer("NO")));
        }
    }

    @Test
    public void camerasSectionShowsTheSelectedCamerasAndTheChosenOne() {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        CameraSectionFragment section = select(new Camera("1", "Entrada", "", ""), new Camera("3", "Recepção", "", ""));
        RecyclerView rows = rows(section, 2);
        assertEquals(Arrays.asList("Entrada", "Recepção"), names(rows));
        assertEquals(ImageView.ScaleType.FIT_XY,
                ((ImageView) rows.getChildAt(0).findViewById(R.id.video_view)).getScaleType());

        // the player polls snapshots of the first camera at the default resolution (320x240)
        ImageView player = (ImageView) section.getView().findViewById(R.id.image_view_fragment);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, section.getView().findViewById(R.id.surface_view_fragment).getVisibility());
        assertEquals("Entrada", title(section));
        waitForSnapshot("1", "resolucao=320x240");

        // the resolution from the menu's dialog is used from the next snapshot on
        Shadows.shadowOf(main).clickMenuItem(R.id.view_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.listView_choice_resolution);
        assertTrue(choices.isItemChecked(1));
        choices.performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Prefs.with(context).getInt("camera_resolution", 1));
        waitForSnapshot("1", "resolucao=640x480");

        // expand opens the zoom on the shown camera; the camera it ends on is then shown here
        section.getView().findViewById(R.id.bt_expand).performClick();
        Intent zoomIntent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
        assertEquals("1", zoomIntent.getStringExtra("selected_camera"));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        CameraZoomActivity zoom = Robolectric.buildActivity(CameraZoomActivity.class, zoomIntent).setup().get();
        ((ViewPager) zoom.findViewById(R.id.view_pager)).setCurrentItem(1);
        zoom.onBackPressed();
        Shadows.shadowOf(main).receiveResult(zoomIntent, Shadows.shadowOf(zoom).getResultCode(),
                Shadows.shadowOf(zoom).getResultIntent());
        instrumentation.callActivityOnResume(main);
        TestApp.waitUntil(() -> "Recepção".equals(title(section)));
        waitForSnapshot("3", "resolucao=640x480");
    }

    @Test
    public void aFailedSnapshotIsRetriedOnlyWhereItsCameraIsStillShown() throws Exception {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        // camera 9 is no longer on the server: its snapshots fail
        CameraSectionFragment section = select(new Camera("9", "Removida", "", ""), new Camera("1", "Entrada", "", ""));
        RecyclerView rows = rows(section, 2);
        waitForSnapshot("9", "camera=9");
        // (the image loader tries twice more, half a second apart, before it calls the failure in)
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // ten minutes on, the row and the player show camera 1, before the row's retry is due
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(TestApp.crashOf(() -> search(R.id.search, "ent")));
        assertEquals(Arrays.asList("Entrada"), names(rows));
        assertEquals("Entrada", title(section));
        PabloPicasso.responseData.clear();
        assertNull(TestApp.crashOf(() -> Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25))));
        assertFalse(new ArrayList<>(PabloPicasso.responseData.keySet()).toString().contains("camera=9"));
    }

    @Test
    public void keepProportionFromTheSettingsScalesTheRows() {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        clickDrawer(DGuardMainActivity.CONFIG_MENU);
        shown(ConfigurationSectionFragment.class).getView().findViewById(R.id.keep_proportion).performClick();
        RecyclerView rows = rows(select(new Camera("2", "Garagem", "", "")), 1);
        assertEquals(ImageView.ScaleType.FIT_CENTER,
                ((ImageView) rows.getChildAt(0).findViewById(R.id.video_view)).getScaleType());
    }

    @Test
    public void searchFiltersTheCamerasByName() {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        CameraSectionFragment section = select(new Camera("1", "Entrada", "", ""), new Camera("3", "Recepção", "", ""));
        RecyclerView rows = rows(section, 2);
        assertEquals("Entrada", title(section));
        search(R.id.search, "CEP");
        TestApp.waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals(Arrays.asList("Recepção"), names(rows));
        // the row's position is one of the filtered list
        rows.getChildAt(0).performClick();
        assertEquals("Recepção", title(section));
        // the chosen camera stays chosen when the filter goes and the rows are bound again
        search(R.id.search, "");
        TestApp.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("Recepção", title(section));

        Shadows.shadowOf(main).clickMenuItem(R.id.list_server_config);
        ListView list = choiceList();
        search(R.id.search_camera_name, "ent");
        assertEquals(Arrays.asList("Entrada", "Estacionamento"), names(list));
        search(R.id.search_camera_name, "");
        assertEquals(4, list.getAdapter().getCount());
        // the checks follow the cameras through a filter (the hidden ones are dropped), and saving
        // keeps the checked ones shown
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(0, 2), checked(list));
        search(R.id.search_camera_name, "rec");
        TestApp.waitUntil(() -> checked(list).equals(Arrays.asList(0)));
        Shadows.shadowOf(main).clickMenuItem(R.id.save_camera_view);
        assertEquals(Arrays.asList("Recepção"), names(rows(shown(CameraSectionFragment.class), 1)));
    }

    @Test
    public void chooseCamerasSavesTheCheckedOnesForTheCamerasSection() {
        main = TestApp.openMain(context, start());
        CameraSectionFragment empty = shown(CameraSectionFragment.class);
        TestApp.waitUntil(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        empty.btnAddCams.performClick();

        ListView list = choiceList();
        assertEquals(Arrays.asList("Entrada", "Garagem", "Recepção", "Estacionamento"), names(list));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        Shadows.shadowOf(main).clickMenuItem(R.id.save_camera_view);
        assertEquals(Arrays.asList("Entrada", "Recepção"), names(rows(shown(CameraSectionFragment.class), 2)));

        // the menu item opens the choice again with the saved cameras checked; back returns
        Shadows.shadowOf(main).clickMenuItem(R.id.list_server_config);
        ListView again = choiceList();
        assertEquals(Arrays.asList(0, 2), checked(again));
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(2, rows(shown(CameraSectionFragment.class), 2).getAdapter().getItemCount());
    }

    @Test
    public void theCameraChoiceLetsGoOfAnswersThatComeAfterItIsLeft() throws Exception {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        try (TestApp.Held held = new TestApp.Held(server)) {
            for (String answer : new String[] {"1=Entrada", "NAOPERMITIDO"}) {
                Shadows.shadowOf(main).clickMenuItem(R.id.list_server_config);
                shown(ListCameraFragment.class);
                assertEquals("/camerasnomes.cgi", held.next());
                // a search typed before the list is there
                search(R.id.search_camera_name, "ent");
                clickDrawer(DGuardMainActivity.CAMERA_MENU);
                shown(CameraSectionFragment.class);
                assertNull(TestApp.crashOf(() -> held.answer(answer)));
            }
        }
    }

    @Test
    public void savingReplacesTheSelectionAndNamesFollowKeepServerName() {
        main = TestApp.openMain(context, start("camera.2=Bloco A.Garagem"));
        shown(CameraSectionFragment.class);
        // with keep-server-name off, a dotted name keeps only its part after the dot
        clickDrawer(DGuardMainActivity.CONFIG_MENU);
        shown(ConfigurationSectionFragment.class).getView().findViewById(R.id.keep_server_name).performClick();
        select(new Camera("1", "Entrada", "", ""));
        Shadows.shadowOf(main).clickMenuItem(R.id.list_server_config);
        ListView list = choiceList();
        assertEquals(Arrays.asList("Entrada", "Garagem", "Recepção", "Estacionamento"), names(list));
        assertEquals(Arrays.asList(0), checked(list));

        // check all toggles: every camera, then none
        Shadows.shadowOf(main).clickMenuItem(R.id.check_all_view);
        assertEquals(Arrays.asList(0, 1, 2, 3), checked(list));
        Shadows.shadowOf(main).clickMenuItem(R.id.check_all_view);
        assertEquals(Arrays.asList(), checked(list));
        // one checked again: check all checks every camera
        list.performItemClick(null, 2, 2);
        Shadows.shadowOf(main).clickMenuItem(R.id.check_all_view);
        assertEquals(Arrays.asList(0, 1, 2, 3), checked(list));
        Shadows.shadowOf(main).clickMenuItem(R.id.check_all_view);

        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);
        Shadows.shadowOf(main).clickMenuItem(R.id.save_camera_view);
        RealmList<Camera> saved = ServidorBusiness.getCurrentInstance(main).getProperties().getSelectedCameras();
        assertEquals(2, saved.size());
        assertEquals("2", saved.get(0).getId());
        assertEquals("Garagem", saved.get(0).getName());
        assertEquals("4", saved.get(1).getId());
        assertEquals(Arrays.asList("Garagem", "Estacionamento"), names(rows(shown(CameraSectionFragment.class), 2)));
    }

    @Test
    public void rtspPlaysTheCameraAndFallsBackToSnapshotsWhenItsStreamFails() throws Exception {
        try (ServerSocket rtsp = new ServerSocket(0)) {
            main = TestApp.openMain(context, start("rtsp.preferido=true", "rtsp.porta=" + rtsp.getLocalPort()));
            shown(CameraSectionFragment.class);
            TestApp.waitUntil(() -> Prefs.with(context).getBoolean("support_rtsp", false));
            // camera 9 is no longer on the server: camerartsp.cgi has no stream for it
            CameraSectionFragment section = select(new Camera("1", "Entrada", "", ""), new Camera("9", "Removida", "", ""));
            RecyclerView rows = rows(section, 2);
            View surface = section.getView().findViewById(R.id.surface_view_fragment);
            View player = section.getView().findViewById(R.id.image_view_fragment);
            View loading = section.getView().findViewById(R.id.rl_loading);
            assertEquals(View.VISIBLE, surface.getVisibility());
            assertEquals(View.GONE, player.getVisibility());
            // the player opened the camera's stream (rtsp://...:port/1) and stopped showing the loading
            TestApp.waitUntil(() -> loading.getVisibility() == View.GONE);
            rtsp.setSoTimeout(10000);
            rtsp.accept().close();

            rows.getChildAt(1).performClick();
            TestApp.waitUntil(() -> player.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, surface.getVisibility());
            assertEquals("9", player.getTag());
            assertEquals("Removida", title(section));
        }
    }

    @Test
    public void failedStreamLookupIsReportedOnTheMainThread() {
        ServidorBusiness.setCurrentInstance(TestApp.storeServer(context, "Central", "127.0.0.1", start().port(), "admin", "admin"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Thread> errors = new ArrayList<>();
        RtspPlayer player = new RtspPlayer(activity, 100, 100, new RtspPlayer.RtspListener() {
            public void onStartLoading() { }
            public void onLoadingRate(float rate) { }
            public void onPlaying() { }
            public void onFinishLoading() { }
            public void onErrorLoading(String message) {
                errors.add(Thread.currentThread());
            }
        });
        // camera 9 is not on the server: camerartsp.cgi has no stream for it
        player.setupInstance(new SurfaceView(activity), new Camera("9", "Removida", "", ""));
        TestApp.waitUntil(() -> !errors.isEmpty());
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), errors);
    }

    @Test
    public void exitLogsOutClearsTheSessionAndReturnsToTheServerList() throws Exception {
        main = TestApp.openMain(context, start());
        shown(CameraSectionFragment.class);
        assertTrue(Prefs.with(context).getString("serverId", null) != null);
        assertFalse(SessionManager.isEmpty());
        // a listener in the stand-in's place receives the logout request
        int port = server.port();
        server.stop();
        server = null;
        try (ServerSocket listener = new ServerSocket()) {
            listener.setReuseAddress(true);
            // (the stand-in's socket is closed as its accepting thread leaves)
            TestApp.waitUntil(() -> {
                try {
                    listener.bind(new InetSocketAddress("127.0.0.1", port));
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            clickDrawer(DGuardMainActivity.ALARME_MENU);
            assertTrue(main.isFinishing());
            assertNull(Prefs.with(context).getString("serverId", null));
            assertTrue(SessionManager.isEmpty());
            // the logout request goes out 700 ms later
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            listener.setSoTimeout(10000);
            try (Socket socket = listener.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                List<String> head = new ArrayList<>();
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    head.add(line);
                }
                assertEquals("GET / HTTP/1.1", head.get(0));
                assertTrue(head.toString(), head.contains("Authorization: Basic bG9nb3V0OmxvZ291dA=="));
            }
        }
    }

    // ---- helpers ----

    /** Starts the stand-in on a free port, its data file with these lines added. */
    private VideoServer start(String... lines) {
        server = startOn(0, lines);
        return server;
    }

    private static VideoServer startOn(int port, String... lines) {
        if (lines.length == 0) {
            return VideoServer.start(port);
        }
        try {
            File data = File.createTempFile("videoserver", ".properties");
            data.deleteOnExit();
            List<String> all = new ArrayList<>(Files.readAllLines(new File(VideoServer.DADOS_PADRAO).toPath(), StandardCharsets.UTF_8));
            all.addAll(Arrays.asList(lines));
            Files.write(data.toPath(), all, StandardCharsets.UTF_8);
            System.setProperty(VideoServer.PROP_DADOS, data.getPath());
            return VideoServer.start(port);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            System.clearProperty(VideoServer.PROP_DADOS);
        }
    }

    /** Opens the server list again: it connects to the last server by itself. */
    private static DGuardMainActivity reopen() {
        Intent intent = TestApp.mainIntent(
                TestApp.nextStarted(Robolectric.buildActivity(ServerListActivity_.class).setup().get()));
        return Robolectric.buildActivity(DGuardMainActivity.class, intent).setup().visible().get();
    }

    /** Stores the selection as the choice screen does, then opens the cameras section again. */
    private CameraSectionFragment select(Camera... cameras) {
        ServidorBusiness business = ServidorBusiness.getCurrentInstance(main);
        business.getProperties();
        RealmList<Camera> list = new RealmList<>();
        list.addAll(Arrays.asList(cameras));
        business.saveSelectedCameras(list);
        clickDrawer(DGuardMainActivity.CAMERA_MENU);
        CameraSectionFragment section = shown(CameraSectionFragment.class);
        rows(section, cameras.length);
        return section;
    }

    private void clickDrawer(int position) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** Waits for a fragment of that class with its view in the container. */
    private <T extends Fragment> T shown(Class<T> type) {
        TestApp.waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private ListView choiceList() {
        ListCameraFragment choice = shown(ListCameraFragment.class);
        TestApp.waitUntil(() -> choice.mListView.getAdapter() != null);
        return choice.mListView;
    }

    private static RecyclerView rows(CameraSectionFragment section, int count) {
        RecyclerView rows = (RecyclerView) section.getView().findViewById(R.id.recycler_view);
        TestApp.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == count);
        return rows;
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.info_text)).getText().toString());
        }
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Camera) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<Integer> checked(ListView list) {
        List<Integer> checked = new ArrayList<>();
        SparseBooleanArray positions = list.getCheckedItemPositions();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (positions.get(i)) {
                checked.add(i);
            }
        }
        return checked;
    }

    private static String title(CameraSectionFragment section) {
        return ((TextView) section.getView().findViewById(R.id.tv_title_camera)).getText().toString();
    }

    private void search(int item, String text) {
        ((SearchView) main.getToolbar().getMenu().findItem(item).getActionView()).setQuery(text, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a snapshot of camera.cgi for that camera whose URL ends with the given text. */
    private static void waitForSnapshot(String camera, String end) {
        TestApp.waitUntil(() -> {
            List<String> urls;
            try {
                urls = new ArrayList<>(PabloPicasso.responseData.keySet());
            } catch (java.util.ConcurrentModificationException e) {
                return false; // (filled by the image threads meanwhile)
            }
            for (String url : urls) {
                if (url.matches(".*/camera\\.cgi\\?(.*&)?camera=" + camera + "(&.*)?") && url.endsWith(end)) {
                    return true;
                }
            }
            return false;
        });
    }
}
