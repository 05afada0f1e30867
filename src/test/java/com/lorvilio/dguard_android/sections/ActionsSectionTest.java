/*
 * Robolectric tests of the actions section, each run against a local VideoServer. openActions
 * starts the server, opens the main screen against it and taps the actions drawer row, and each
 * test then reads the fragment's list, empty view or dialogs. Server answers arrive
 * asynchronously, so checks wait through TestApp.waitUntil rather than asserting at once. tearDown
 * stops the server, clears the data-file property and resets TestApp, so every test must have
 * called openActions first.
 */
package com.lorvilio.dguard_android.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ActionsBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.model.Actions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class ActionsSectionTest {

    /**
     * Set only in openActions; tearDown stops it without a null check, so a test that never calls
     * openActions would fail in tearDown.
     */
    private VideoServer server;
    private DGuardMainActivity main;

    @After
    public void tearDown() {
        server.stop();
        // Only the empty-actions test sets this property; clearing it keeps later servers from
        // reading its trimmed data file.
        System.clearProperty(VideoServer.PROP_DADOS);
        TestApp.reset();
    }

    private ActionsSectionFragment openActions() {
        // Port 0 lets the server pick its own port; the activity is pointed at this server through
        // TestApp.openMain.
        server = VideoServer.start(0);
        main = TestApp.openMain(RuntimeEnvironment.getApplication(), server);
        Sections.tapDrawer(main, DGuardMainActivity.ACTIONS_MENU);
        return (ActionsSectionFragment) Sections.current(main);
    }

    @Test
    public void aTapOnAnActionTriggersItAndSaysSo() {
        ListView list = openActions().mListView;
        // The adapter is set only once the list answer has arrived, so the counts below would race
        // without this wait.
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // The server's default data holds two actions; the first item's model name must match the
        // first shown row text.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Abrir portão", ((Actions) list.getAdapter().getItem(0)).getName());
        assertEquals(Arrays.asList("Abrir portão", "Acender luzes externas"), Sections.texts(list));

        // Tapping the first row triggers that action; success is shown as a dialog with the
        // running title followed by the running description.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(main.getString(R.string.msg_actions_running_description)));
        assertEquals(main.getString(R.string.msg_actions_running_title), Sections.dialogTexts().get(0));
    }

    @Test
    public void anUnknownActionAndAFailedTriggerShowTheirErrors() {
        openActions();
        ActionsBusiness business = new ActionsBusiness(ServidorBusiness.getCurrentInstance(main).getServidor());
        // invokeAction is called directly rather than through the list, so an id the server's data
        // does not hold can be sent and its not-found message checked.
        business.invokeAction("{00000000-0000-0000-0000-000000000000}", main);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(main.getString(R.string.error_actions_running_notfound)));

        // With the server stopped, the next trigger cannot connect, which must give the
        // connection-unavailable message rather than the not-found one.
        server.stop();
        business.invokeAction("{2C9B7E10-5D4A-4F63-8E21-7A0C3B9D1E01}", main);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(main.getString(R.string.error_server_connection_unavailable)));
    }

    @Test
    public void noActionsShowTheEmptyViewAndAFailedListShowsAnError() throws Exception {
        File dados = new File("target/sem-acoes.properties");
        // Copies the default data without its "acao." lines, so the server started next lists no
        // actions at all.
        List<String> linhas = Files.readAllLines(Paths.get(VideoServer.DADOS_PADRAO), StandardCharsets.UTF_8)
                .stream().filter(l -> !l.startsWith("acao.")).collect(Collectors.toList());
        Files.write(dados.toPath(), linhas, StandardCharsets.UTF_8);
        // Must be set before openActions, since the server is started inside it.
        System.setProperty(VideoServer.PROP_DADOS, dados.getPath());
        ActionsSectionFragment section = openActions();
        TestApp.waitUntil(() -> section.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(main.getString(R.string.frag_lbl_empty_actions)), Sections.texts(section.getView()));

        // Reopening the section after the server stops makes the list request fail, which is shown
        // under the generic error label.
        server.stop();
        Sections.tapDrawer(main, DGuardMainActivity.ACTIONS_MENU);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(main.getString(R.string.lbl_error)));
    }

    @Test
    public void answersThatComeAfterTheActionsAreLeftAreLetGo() throws Exception {
        ListView list = openActions().mListView;
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // Held makes the server keep each request so the test decides when, and whether, it is
        // answered; try-with-resources releases it even if an assertion fails.
        try (TestApp.Held held = new TestApp.Held(server)) {
            // the list, a garbled answer, and (closing) no answer at all
            for (String answer : new String[] {"[{\"name\":\"Sirene\",\"guid\":\"{1}\"}]", "NAOPERMITIDO", null}) {
                Sections.tapDrawer(main, DGuardMainActivity.ACTIONS_MENU);
                // next() yields the path of the held request, proving the section asked for the
                // list before it is left.
                assertEquals("/customevents/getcustomevents.cgi", held.next());
                // Leaving for the cameras before answering means the reply reaches a section that
                // is no longer shown.
                Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
                // crashOf must return null: delivering the late reply, the bad one, or none at all
                // must raise nothing.
                assertNull(TestApp.crashOf(() -> {
                    if (answer != null) {
                        held.answer(answer);
                    } else {
                        held.close();
                    }
                }));
            }
        }
    }
}
