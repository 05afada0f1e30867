package com.lorvilio.dguard_android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import androidx.test.platform.app.InstrumentationRegistry;
import me.alexrs.prefs.lib.Prefs;
import videoserver.VideoServer;

/** A cloud account: a server whose address is the monuv_host setting, on the stand-in's port. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    private VideoServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = VideoServer.start(TestApp.CLOUD_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
        TimeZone.setDefault(null);
    }

    private static Fragment section(DGuardMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void connectListsTheCamerasPlaysOneLiveAndExits() {
        String id = TestApp.storeServer(context, "Nuvem", context.getString(R.string.monuv_host), 0,
                "cliente@example.com", "nuvem123");
        Intent intent = TestApp.connect(id);
        String token = Prefs.with(context).getString("token", null);
        assertEquals(40, token.length());
        DGuardMainActivity main = Robolectric.buildActivity(DGuardMainActivity.class, intent).setup().visible().get();

        // the drawer: the account, cameras, settings and exit
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals(Arrays.asList(context.getString(R.string.title_menu_cams), context.getString(R.string.title_menu_settings),
                context.getString(R.string.lbl_action_exit) + " (cliente@example.com)"),
                Arrays.asList(drawer.getAdapter().getItem(1), drawer.getAdapter().getItem(2), drawer.getAdapter().getItem(3)));

        // no camera chosen yet: the cameras section offers the account's cameras to choose from
        TestApp.waitUntil(() -> section(main) instanceof CameraSectionFragment
                && ((CameraSectionFragment) section(main)).emptyView.getVisibility() == View.VISIBLE);
        ((CameraSectionFragment) section(main)).btnAddCams.performClick();
        TestApp.waitUntil(() -> section(main) instanceof ListCameraFragment
                && ((ListCameraFragment) section(main)).mListView.getAdapter() != null);
        ListCameraFragment choice = (ListCameraFragment) section(main);
        assertEquals("Portaria", ((Camera) choice.mListView.getAdapter().getItem(0)).getName());
        assertEquals("Depósito", ((Camera) choice.mListView.getAdapter().getItem(1)).getName());
        choice.onOptionsItemSelected(new RoboMenuItem(R.id.check_all_view));
        choice.onOptionsItemSelected(new RoboMenuItem(R.id.save_camera_view));

        // the cameras section lists them in BasicListFragment; a tap opens the camera full screen
        TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BASIC") != null
                && main.getSupportFragmentManager().findFragmentByTag("BASIC").getView() != null);
        ListView basic = main.getSupportFragmentManager().findFragmentByTag("BASIC").getView().findViewById(R.id.basic_list);
        assertEquals(2, basic.getAdapter().getCount());
        View row = basic.getAdapter().getView(1, null, basic);
        assertEquals("Depósito", ((TextView) row.findViewById(R.id.textView_label)).getText().toString());
        basic.performItemClick(row, 1, 1);
        Intent zoomIntent = TestApp.nextStarted(main);
        assertEquals(CameraZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);

        CameraZoomActivity zoom = Robolectric.buildActivity(CameraZoomActivity.class, zoomIntent).setup().visible().get();
        ViewPager pager = zoom.findViewById(R.id.view_pager);
        TestApp.waitUntil(() -> pager.getCurrentItem() == 1 && pager.getChildCount() == 2);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tvCamera)).getText().toString().equals("Depósito")) {
                page = pager.getChildAt(i);
            }
        }
        // the live time is on a 24-hour clock: the zone is set so that it is afternoon
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        page.findViewById(R.id.live).performClick();
        String hour = ((TextView) page.findViewById(R.id.tv_hour)).getText().toString();
        assertTrue(hour, Integer.parseInt(hour.substring(11, 13)) >= 15);
        VideoView video = page.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1:" + TestApp.CLOUD_PORT + "/nuvem/102/index.m3u8",
                Shadows.shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, video.getVisibility());
        // a stream that fails ends the loading and leaves the VideoView to show its error
        assertFalse(Shadows.shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        assertEquals(View.GONE, zoom.findViewById(R.id.progressLayout).getVisibility());
        // back from the camera: the list stays as it was
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("BASIC");
        zoom.onBackPressed();
        Shadows.shadowOf(main).receiveResult(zoomIntent, Shadows.shadowOf(zoom).getResultCode(),
                Shadows.shadowOf(zoom).getResultIntent());
        instrumentation.callActivityOnResume(main);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(list, main.getSupportFragmentManager().findFragmentByTag("BASIC"));

        // settings: the camera rows are hidden
        drawer.performItemClick(null, 2, 2);
        TestApp.waitUntil(() -> section(main) instanceof ConfigurationSectionFragment && section(main).getView() != null);
        View settings = section(main).getView();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_camera).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_cameras).getVisibility());

        // exit: the token is gone and the main screen closes onto the server list
        drawer.performItemClick(null, 3, 3);
        assertNull(Prefs.with(context).getString("token", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginAndCameraJsonFromTheCloudApi() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Servidor conta = new Servidor();
        conta.setEnderecoIp(context.getString(R.string.monuv_host));
        conta.setLogin("cliente@example.com");
        conta.setSenha("nuvem123");
        assertTrue(NetworkUtils.isCloud(conta, activity));
        Prefs.with(activity).save("token", NetworkUtils.loginCloud(conta, activity));
        ArrayList<Camera> cameras = NetworkUtils.getCamerasCloud(conta, activity);
        assertEquals(2, cameras.size());
        Camera camera = cameras.get(0);
        assertEquals(Arrays.asList("101", "Portaria", "http://127.0.0.1:8090/nuvem/101/index.m3u8", "9f2c4e1a7b3d5f60"),
                Arrays.asList(camera.getId(), camera.getName(), camera.getUrl(), camera.getDigest()));

        // a token the API refuses answers an error object: an error, not an empty list
        Prefs.with(activity).save("token", "vencido");
        try {
            NetworkUtils.getCamerasCloud(conta, activity);
            throw new AssertionError("no error");
        } catch (NetworkException e) {
            assertEquals(context.getString(R.string.error_server_communication_error), e.getMessage());
        }

        conta.setEnderecoIp("127.0.0.1");
        assertFalse(NetworkUtils.isCloud(conta, activity));
    }

    @Test
    public void connectWithAWrongPasswordStoresNoToken() {
        String id = TestApp.storeServer(context, "Nuvem", context.getString(R.string.monuv_host), 0,
                "cliente@example.com", "errada");
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        list.connectServer(id, list);
        TestApp.waitUntil(() -> MiscUtil.mMaterialDialog != null);
        assertNull(Prefs.with(context).getString("token", null));
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }
}
