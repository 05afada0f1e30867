/*
 * Tests the settings section of DGuardMainActivity under Robolectric, with a VideoServer started
 * before each test and stopped after it. Most tests open the main screen through TestApp, move
 * between sections by tapping drawer entries with open(), and then check widgets or what a setting
 * changes elsewhere. State outlives a single screen: preferences saved through Prefs on the
 * application context, and the static countdown in SessionTimeOutUtil. The two countdown tests
 * drive that countdown by advancing the main looper's clock.
 */
package com.lorvilio.dguard_android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.AboutSectionFragment_;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmList;
import me.alexrs.prefs.lib.Prefs;
import videoserver.VideoServer;

/** The settings screen of a video server: each setting and what it changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * keepServerNameOffShortensCameraNames replaces this with a restarted server, so tearDown
     * stops whichever one is current.
     */
    private VideoServer server;
    private Context context;

    @Before
    public void setUp() {
        // The Robolectric application; the preference checks read Prefs through it and find the
        // values the app's screens saved.
        context = RuntimeEnvironment.getApplication();
        server = VideoServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    /** The main screen once the drawer's RTSP probe has ended and put the cameras section in. */
    private DGuardMainActivity openMain() {
        DGuardMainActivity main = TestApp.openMain(context, server);
        // Later drawer taps assume the probe's section is already in place, so every test waits
        // for it here.
        TestApp.waitUntil(() -> section(main) instanceof CameraSectionFragment);
        return main;
    }

    /** Taps a drawer entry and waits for the section it puts in the container. */
    static <T extends Fragment> T open(DGuardMainActivity main, int position, Class<T> type) {
        // The drawer fragment's root view is cast to ListView, so that view must be the list
        // itself.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // A null view is passed, and the position doubles as the item id; the drawer's item
        // listener gets both.
        drawer.performItemClick(null, position, position);
        // Waiting for a created view as well as the type matters because every caller goes
        // straight on to getView().findViewById.
        TestApp.waitUntil(() -> type.isInstance(section(main)) && section(main).getView() != null);
        return type.cast(section(main));
    }

    /**
     * Null while the container holds no fragment, which is why the wait conditions check the type
     * first.
     */
    static Fragment section(DGuardMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void showsTheVersion() {
        DGuardMainActivity main = openMain();
        // no SessionTimeLeft since the screen started: no countdown row
        SessionTimeOutUtil.init(main);
        View settings = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class).getView();
        // The about screen is expected to show this same version string in the next test.
        assertEquals("4.2.33.57", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.linear_timeleft).getVisibility());
    }

    /** Nothing in the app opens the about screen (no drawer entry, no menu item): shown in a bare host. */
    @Test
    public void aboutShowsTheVersion() {
        // setup() takes the host through create, start and resume, so commitNow can attach the
        // fragment and build its view at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AboutSectionFragment_.builder().build()).commitNow();
        // The fragment was added to android.R.id.content, so the host can find its views.
        TextView version = host.findViewById(R.id.text_version);
        assertEquals("4.2.33.57", version.getText().toString());
    }

    @Test
    public void reloaderAppliesTheChosenThemeAndLanguage() {
        // A plain Activity, which shows that reload works on any activity, not only the app's own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReloaderSettings.reload(activity);
        // With nothing saved, reload gives the light theme and English strings.
        assertEquals(R.style.AppTheme_Light, themeOf(activity));
        assertEquals("Settings", activity.getString(R.string.title_menu_settings));

        // The theme key comes from a string resource, but the language key is the literal
        // "language"; both have to match what ReloaderSettings reads.
        Prefs.with(context).save(context.getString(R.string.prefs_key_theme_dark), true);
        Prefs.with(context).save("language", "pt");
        ReloaderSettings.reload(activity);
        assertEquals(R.style.AppTheme_Dark, themeOf(activity));
        // Read from the application context, so the check is that reload changed the language the
        // application's resources give.
        assertEquals("Configurações", context.getString(R.string.title_menu_settings));
    }

    @Test
    public void keepProportionFitsTheCameraImages() {
        DGuardMainActivity main = openMain();
        ServidorBusiness business = ServidorBusiness.getCurrentInstance(main);
        business.getProperties();
        RealmList<Camera> selected = new RealmList<>();
        // One selected camera, so the cameras section should show exactly one item.
        selected.add(new Camera("1", "Entrada", "", ""));
        business.saveSelectedCameras(selected);

        Switch keep = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.keep_proportion);
        // Off by default; performClick toggles the switch and fires its listener.
        assertFalse(keep.isChecked());
        keep.performClick();

        RecyclerView list = open(main, DGuardMainActivity.CAMERA_MENU, CameraSectionFragment.class)
                .getView().findViewById(R.id.recycler_view);
        // The list is filled after the section opens, so the test waits for the single camera's
        // row.
        TestApp.waitUntil(() -> list.getChildCount() == 1);
        ImageView image = list.getChildAt(0).findViewById(R.id.video_view);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    @Test
    public void keepServerNameOffShortensCameraNames() throws Exception {
        // Stopped so that the server can start again with altered data.
        server.stop();
        File dados = File.createTempFile("videoserver", ".properties");
        dados.deleteOnExit();
        // Copies the default data with camera 1 renamed from "Entrada" to the dotted
        // "Central.Entrada.Sul".
        Files.write(dados.toPath(), new String(Files.readAllBytes(Paths.get(VideoServer.DADOS_PADRAO)),
                StandardCharsets.UTF_8).replace("camera.1=Entrada", "camera.1=Central.Entrada.Sul")
                .getBytes(StandardCharsets.UTF_8));
        // VideoServer.start reads this property; clearing it in finally gives later starts the
        // default data even if this start throws.
        System.setProperty(VideoServer.PROP_DADOS, dados.getPath());
        try {
            server = VideoServer.start(0);
        } finally {
            System.clearProperty(VideoServer.PROP_DADOS);
        }
        DGuardMainActivity main = openMain();
        // Keep server name is on by default (checked below), so the full name is listed.
        assertEquals("Central.Entrada.Sul", cameraNames(main).get(0));

        Switch keep = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.keep_server_name);
        assertTrue(keep.isChecked());
        keep.performClick();
        // With it off, the part up to the first dot is dropped, so "Central.Entrada.Sul" becomes
        // "Entrada.Sul"; the other names have no dot and stay as they are.
        assertEquals(Arrays.asList("Entrada.Sul", "Garagem", "Recepção", "Estacionamento"), cameraNames(main));
    }

    /** The names the camera choice (reached from the empty cameras section) lists. */
    private static List<String> cameraNames(DGuardMainActivity main) {
        // The cameras section has nothing selected here, so its add button leads to the camera
        // choice.
        open(main, DGuardMainActivity.CAMERA_MENU, CameraSectionFragment.class).btnAddCams.performClick();
        // The choice's adapter is only set once the list has arrived, so the test waits for it.
        TestApp.waitUntil(() -> section(main) instanceof ListCameraFragment
                && ((ListCameraFragment) section(main)).mListView.getAdapter() != null);
        ListView list = ((ListCameraFragment) section(main)).mListView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are Camera objects.
            names.add(((Camera) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void darkThemeRecreatesTheScreenDark() {
        DGuardMainActivity main = openMain();
        Switch dark = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.dark_theme);
        assertEquals(R.style.AppTheme_Light, themeOf(main));
        dark.performClick();
        // the shadow hands recreate() on to the activity's controller, which holds the new instance
        ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(main), "controller");
        // The controller holds a new instance only once the recreation has run.
        TestApp.waitUntil(() -> controller.get() != main);
        Activity again = controller.get();
        assertEquals(R.style.AppTheme_Dark, themeOf(again));
    }

    private static int themeOf(Activity activity) {
        // getThemeResId is not part of the public SDK, so it is called through reflection; it
        // returns the theme resource the activity was given.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    @Test
    public void languageRestartsTheScreenInIt() {
        DGuardMainActivity main = openMain();
        RadioButton portugues = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.radio_language_pt);
        // The title is still English before the switch.
        assertEquals("Settings", main.getSupportActionBar().getTitle().toString());
        portugues.performClick();
        assertEquals("pt", Prefs.with(context).getString("language", null));
        // Choosing a language saves it and finishes this screen; nothing else is checked until the
        // restart.
        assertTrue(main.isFinishing());
        // The shadow records the restart intent instead of launching it, so the test builds the
        // new screen from it.
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        DGuardMainActivity again = Robolectric.buildActivity(DGuardMainActivity.class, restart).setup().visible().get();
        ConfigurationSectionFragment settings = open(again, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class);
        assertEquals("Configurações", again.getSupportActionBar().getTitle().toString());
        RadioButton english = settings.getView().findViewById(R.id.radio_language_en);
        // The new screen shows the saved language as the checked option.
        assertTrue(((RadioButton) settings.getView().findViewById(R.id.radio_language_pt)).isChecked());
        english.performClick();
        assertEquals("en", Prefs.with(context).getString("language", null));
    }

    @Test
    public void leavingSettingsEndsItsCountdown() throws Exception {
        // Each reply now carries 120 seconds of session.
        server.setSessionSeconds(120);
        DGuardMainActivity main = openMain();
        // the layouts list is a request whose SessionTimeLeft the countdown starts from
        open(main, DGuardMainActivity.LAYOUT_MENU, LayoutSectionFragment.class);
        // The countdown has started once its last update time is set.
        TestApp.waitUntil(() -> SessionTimeOutUtil.getLastDateUpdate() != null);
        View left = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.linear_timeleft);
        assertEquals(View.VISIBLE, left.getVisibility());
        // From here replies carry 86400 seconds, so a keep-alive going out would push the time
        // left above 120; the last assertion checks that none did.
        server.setSessionSeconds(86400);
        CameraSectionFragment cameras = open(main, DGuardMainActivity.CAMERA_MENU, CameraSectionFragment.class);
        // past the countdown's end: no tick touches the gone row, and no keep-alive goes out
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // A real-time wait that gives work running off the main looper time to finish before the
        // checks.
        Thread.sleep(2500);
        // No tick has replaced or broken the cameras section.
        assertTrue(cameras.isVisible());
        assertTrue(SessionTimeOutUtil.getTimeLeft() <= 120);
    }

    @Test
    public void countdownShowsTheTimeLeftAndSendsTheKeepAliveAtZero() {
        server.setSessionSeconds(120);
        DGuardMainActivity main = openMain();
        // the layouts list is a request whose SessionTimeLeft the countdown starts from
        LayoutSectionFragment layouts = open(main, DGuardMainActivity.LAYOUT_MENU, LayoutSectionFragment.class);
        // The list's adapter being set shows that the layouts reply, with its SessionTimeLeft, has
        // arrived.
        TestApp.waitUntil(() -> layouts.getView().findViewById(R.id.layout_list) != null
                && ((ListView) layouts.getView().findViewById(R.id.layout_list)).getAdapter() != null);
        // The countdown began from the reply's 120 seconds, so the time left is between 1 and 120.
        assertTrue(SessionTimeOutUtil.getTimeLeft() > 0 && SessionTimeOutUtil.getTimeLeft() <= 120);
        server.setSessionSeconds(86400);

        TextView left = open(main, DGuardMainActivity.CONFIG_MENU, ConfigurationSectionFragment.class)
                .getView().findViewById(R.id.text_timeleft);
        // The text is hours, minutes and seconds; with at most 120 seconds left it reads from
        // 00:00:xx to 00:02:00. The first argument shows the actual text if the check fails.
        assertTrue(left.getText().toString(), left.getText().toString().matches("00:0[0-2]:\\d\\d"));
        // 121 seconds is past the countdown's end, so every tick up to zero runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("00:00:00", left.getText().toString());
        // The keep-alive sent at zero gets the 86400-second reply, which lifts the time left above
        // 120.
        TestApp.waitUntil(() -> SessionTimeOutUtil.getTimeLeft() > 120);
    }
}
