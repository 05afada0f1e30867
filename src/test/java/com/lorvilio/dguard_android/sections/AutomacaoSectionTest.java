/*
 * Robolectric tests of the automation section, with a server started and the main screen opened in
 * setUp. The section shows one tab per device type, each a SensoresFragment list, and refreshes
 * them from a poll running on a Timer thread that must end when the section is left. The helper
 * tab finds the fragment now shown for a title and rows flattens its rows into "name state
 * switchShown" strings for comparison. The last test calls DispositivoBusiness and NetworkUtils
 * directly to check device parsing and how each refusal is turned into a message.
 */
package com.lorvilio.dguard_android.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.SensoresFragment;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.alexrs.prefs.lib.Prefs;
import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class AutomacaoSectionTest {

    private VideoServer server;
    private DGuardMainActivity main;

    @Before
    public void setUp() {
        server = VideoServer.start(0);
        main = TestApp.openMain(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    @Test
    public void anOutputIsSwitchedAndTheNextPollShowsItUntilTheSectionGoes() {
        // A value of 3 is stored under the Saída key; after loading it is expected to be 0,
        // showing that the section rewrites it.
        Prefs.with(main).save("Saída", 3);
        // Threads alive before the section opens are kept so the poll thread it starts can be
        // singled out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Sections.tapDrawer(main, DGuardMainActivity.AUTOMACAO_MENU);
        AutomacaoSectionFragment section = (AutomacaoSectionFragment) Sections.current(main);
        TestApp.waitUntil(() -> tab(section, "Saída") != null);
        assertEquals(0, Prefs.with(main).getInt("Saída", -1));
        // New threads are kept only when named with the "Timer-" prefix java.util.Timer gives;
        // exactly one must remain, so opening the section starts a single poll.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        // The tab strip's first child holds the tab views; index 1 is the outputs tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView outputsTab = (TextView) tabs.getChildAt(1);
        assertEquals(main.getString(R.string.lbl_outputs), outputsTab.getText().toString());
        // light text on the blue strip
        assertEquals(Color.WHITE, outputsTab.getCurrentTextColor() | 0xFF000000);
        assertTrue(Color.alpha(outputsTab.getCurrentTextColor()) >= 0xB3);
        // Sensor rows show no switch, while output rows do.
        assertEquals("[Porta da frente Desligado false, Janela da sala Ligado false]",
                rows(tab(section, "Sensores")).toString());
        assertEquals("[Sirene Desligado true, Luzes externas Ligado true]", rows(tab(section, "Saída")).toString());

        outputsTab.performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Clicking the outputs tab must move the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The current fragment is kept so the wait can notice when the poll replaces it.
        SensoresFragment outputs = tab(section, "Saída");
        Switch sirene = (Switch) ((ListView) outputs.getView()).getChildAt(0).findViewById(R.id.switch_dispositivo);
        sirene.performClick();
        // The next poll swaps in a new outputs fragment; the wait needs that new fragment with the
        // siren shown on.
        TestApp.waitUntil(() -> tab(section, "Saída") != outputs
                && rows(tab(section, "Saída")).get(0).equals("Sirene Ligado true"));
        assertTrue(((Switch) ((ListView) tab(section, "Saída").getView()).getChildAt(0)
                .findViewById(R.id.switch_dispositivo)).isChecked());
        // The page must stay on outputs across the poll's replacement.
        assertEquals(1, pager.getCurrentItem());

        // Leaving for the actions section must stop the poll, so the timer thread found earlier
        // has to die.
        Sections.tapDrawer(main, DGuardMainActivity.ACTIONS_MENU);
        Thread timer = timers.iterator().next();
        TestApp.waitUntil(() -> !timer.isAlive());
    }

    @Test
    public void aPollAnsweredAfterTheSectionIsLeftIsLetGo() throws Exception {
        TestApp.waitUntil(() -> Sections.current(main) != null);
        try (TestApp.Held held = new TestApp.Held(server)) {
            // One answer is a device line and the other a refusal word, each delivered after the
            // section is left.
            for (String answer : new String[] {"Porta|{1}|Sensor|Aberto", "NAOPERMITIDO"}) {
                Sections.tapDrawer(main, DGuardMainActivity.AUTOMACAO_MENU);
                assertEquals("/getdispositivos.cgi", held.next());
                // Leaving and answering both happen inside crashOf, so neither may raise.
                assertNull(TestApp.crashOf(() -> {
                    Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
                    held.answer(answer);
                }));
            }
        }
    }

    @Test
    public void aSectionGoneBeforeItHadAViewIsLetGo() {
        // a main screen that is closed before it starts
        ActivityController<DGuardMainActivity> closed =
                Robolectric.buildActivity(DGuardMainActivity.class, main.getIntent()).create();
        AutomacaoSectionFragment section = AutomacaoSectionFragment.newInstance(DGuardMainActivity.AUTOMACAO_MENU);
        // commitNow runs the replace at once, so the null view check below sees the fragment's
        // real state.
        closed.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, section).commitNow();
        assertNull(section.getView());
        // Destroying the activity now tears down a section that has no view, which must not raise.
        closed.destroy();
    }

    @Test
    public void devicesAreParsedAndRefusedChangesGiveTheirMessages() throws NetworkException {
        Servidor servidor = ServidorBusiness.getCurrentInstance(main).getServidor();
        DispositivoBusiness business = new DispositivoBusiness(servidor, main);
        // listAll asks the server synchronously; the default data gives four devices, with the
        // siren third.
        List<Dispositivo> list = business.listAll();
        assertEquals(4, list.size());
        Dispositivo sirene = list.get(2);
        assertEquals("Sirene", sirene.getName());
        assertEquals("6A1F3C2E-1B7D-4E2A-9C11-0F2B8D3E5A03", sirene.getId());
        assertEquals("Saída", sirene.getType());
        assertEquals("Desligado", sirene.getState());

        // Each refusal maps to its own message: an unknown state word gives invalid parameter, a
        // state change on the first device (not an output) gives the general state error, and an
        // id of "0" gives invalid device.
        assertEquals(main.getString(R.string.lbl_invalid_parameter), refusal(business, sirene, "Meio"));
        assertEquals(main.getString(R.string.error_general_state_change), refusal(business, list.get(0), "Ligado"));
        sirene.setId("0");
        assertEquals(main.getString(R.string.lbl_invalid_device), refusal(business, sirene, "Ligado"));

        // A second server entry for the same local server, with the operador login that lacks the
        // permission.
        Servidor operador = new Servidor();
        operador.setEnderecoIp("127.0.0.1");
        operador.setPorta(server.port());
        operador.setLogin("operador");
        operador.setSenha("1234");
        operador.setSistemaOem("dguardcenter");
        // Sessions are reset before the operador login so its request is not made with state left
        // from the admin login.
        SessionManager.reset();
        assertEquals(main.getString(R.string.lbl_server_user_permission_fail),
                refusal(new DispositivoBusiness(operador, main), sirene, "Ligado"));
        // msgTypeError turns an HTML authentication-failure page into the invalid-user message and
        // any other text into the communication-crash message.
        assertEquals(main.getString(R.string.error_server_user_invalid),
                NetworkUtils.msgTypeError("<html><body>Falha na autenticação</body></html>", main));
        assertEquals(main.getString(R.string.error_server_communication_crash),
                NetworkUtils.msgTypeError("qualquer", main));
        // the plain error word is an error too
        assertFalse(NetworkUtils.isSuccessResponse("ERROR"));
    }

    /**
     * Returns the message of the expected NetworkException; if changeState succeeds, the test
     * fails with "accepted".
     */
    private static String refusal(DispositivoBusiness business, Dispositivo d, String state) {
        try {
            business.changeState(d, state);
        } catch (NetworkException e) {
            return e.getMessage();
        }
        throw new AssertionError("accepted");
    }

    /** The tab's fragment shown now, by its title. */
    private static SensoresFragment tab(AutomacaoSectionFragment section, String title) {
        // The support fragment manager can return null here before any child fragment exists.
        if (section.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            // isAdded and a non-null view skip fragments being swapped out by a poll; the title
            // comes from the fragment's arguments.
            if (f instanceof SensoresFragment && f.isAdded() && f.getView() != null
                    && title.equals(f.getArguments().getString("title"))) {
                return (SensoresFragment) f;
            }
        }
        return null;
    }

    /** Rows of a tab: name, state and whether the switch shows. */
    private static List<String> rows(SensoresFragment tab) {
        // Each tab's root view is its ListView.
        ListView list = (ListView) tab.getView();
        List<String> rows = new ArrayList<>();
        // Only the rows laid out now are read, which for these short lists is every device.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text_dispositivo_nome)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_dispositivo_estado)).getText() + " "
                    + (row.findViewById(R.id.switch_dispositivo).getVisibility() == View.VISIBLE));
        }
        return rows;
    }
}
