/*
 * Robolectric tests of the layouts section of the main screen, each run against a local
 * VideoServer. setUp starts the server, opens the main screen on it and taps the layouts row of
 * the drawer, so each test begins on LayoutSectionFragment; tearDown stops the server and resets
 * TestApp. The tests follow a layout into its camera grid and back, show the dialogs for an
 * invalid layout and for a server without layouts, and deliver server answers after the screen has
 * been left. layoutsAskedAgainAndHeld is the shared step for the two tests that hold a request and
 * answer it later.
 */
package com.lorvilio.dguard_android.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class LayoutSectionTest {

    private VideoServer server;
    private DGuardMainActivity main;

    @Before
    public void setUp() {
        // Started before openMain, which is given the server; the tests never fix its port.
        server = VideoServer.start(0);
        main = TestApp.openMain(RuntimeEnvironment.getApplication(), server);
        // tapDrawer first waits for the cameras section to show, then for the container's fragment
        // to change.
        Sections.tapDrawer(main, DGuardMainActivity.LAYOUT_MENU);
    }

    @After
    public void tearDown() {
        // The server is stopped before TestApp.reset so no further answers arrive during the
        // reset.
        server.stop();
        TestApp.reset();
    }

    @Test
    public void aTapOnALayoutShowsItsCamerasInTwoColumns() {
        LayoutSectionFragment section = (LayoutSectionFragment) Sections.current(main);
        ListView list = section.mListView;
        // The adapter is set only once the layouts have arrived, so the count is read after this
        // wait rather than against a null adapter.
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // The server gives two layouts, and the list keeps its order: Externas and then Internas.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Externas", ((LayoutCamera) list.getAdapter().getItem(0)).getName());
        assertEquals("Internas", ((LayoutCamera) list.getAdapter().getItem(1)).getName());

        // Clicking row 0 opens the Externas layout in a CameraSectionFragment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.waitUntil(() -> Sections.current(main) instanceof CameraSectionFragment);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        // That layout has three cameras, and a span count of 2 gives the two columns the test's
        // name refers to.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Externas", main.getSupportActionBar().getTitle());
        // The toolbar icon is matched by the drawable resource it was created from, read through
        // its Robolectric shadow.
        assertEquals(R.drawable.material_ic_toolbar_back,
                Shadows.shadowOf(main.getToolbar().getNavigationIcon()).getCreatedFromResId());

        // The navigation button has no id to look it up by, so each ImageButton child of the
        // toolbar is clicked.
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            if (main.getToolbar().getChildAt(i) instanceof ImageButton) {
                main.getToolbar().getChildAt(i).performClick();
            }
        }
        TestApp.waitUntil(() -> Sections.current(main) instanceof LayoutSectionFragment);
    }

    @Test
    public void anInvalidLayoutShowsItsErrorAndOkGoesBackToTheLayouts() {
        // The camera section is put in the container directly, without the layouts list, and the
        // test waits until the dialog shows the invalid-layout message.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                CameraSectionFragment.newInstance(1, "Removido")).commit();
        String invalid = main.getString(R.string.error_general_layout_invalid);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(invalid));

        // The app keeps its dialog in the static MiscUtil.mMaterialDialog, so the OK button is
        // reached through that field.
        MiscUtil.mMaterialDialog.getPositiveButton().performClick();
        TestApp.waitUntil(() -> Sections.current(main) instanceof LayoutSectionFragment);
        // dialogTexts is empty once the latest dialog is no longer showing, so this checks that OK
        // closed it.
        assertTrue(Sections.dialogTexts().isEmpty());
    }

    @Test
    public void aServerWithNoLayoutsSaysSo() throws Exception {
        // Closing the Held at the end of the block happens even when an assertion fails.
        try (TestApp.Held held = layoutsAskedAgainAndHeld()) {
            // The held layouts request gets an empty body, and the test expects crashOf to give
            // null.
            assertNull(TestApp.crashOf(() -> held.answer("")));
            String unavailable = main.getString(R.string.error_general_layout_unavailable);
            TestApp.waitUntil(() -> Sections.dialogTexts().contains(unavailable));
        }
    }

    @Test
    public void answersThatComeAfterTheLayoutsAreLeftAreLetGo() throws Exception {
        try (TestApp.Held held = layoutsAskedAgainAndHeld()) {
            // The cameras section replaces the layouts before the held answer is sent, so the
            // answer arrives after the list has gone.
            Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
            assertNull(TestApp.crashOf(() -> held.answer("1=Externas&2=Internas")));
            // a layout's cameras, well or badly
            for (String answer : new String[] {"1=Entrada", "LAYOUTINVALIDO"}) {
                // commitNow puts the section in place at once, so its request is already held when
                // next() is called.
                main.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        CameraSectionFragment.newInstance(1, "Externas")).commitNow();
                // This checks that the held request is the cameras-of-a-layout query.
                assertEquals("/getcameraslayout.cgi", held.next());
                Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
                assertNull(TestApp.crashOf(() -> held.answer(answer)));
            }
        }
    }

    /**
     * Once the layouts have loaded, holds the stand-in and opens the layouts again, up to their
     * request.
     */
    private TestApp.Held layoutsAskedAgainAndHeld() throws Exception {
        ListView list = ((LayoutSectionFragment) Sections.current(main)).mListView;
        // Waiting for the first load means the Held catches only the request from the second tap.
        TestApp.waitUntil(() -> list.getAdapter() != null);
        TestApp.Held held = new TestApp.Held(server);
        Sections.tapDrawer(main, DGuardMainActivity.LAYOUT_MENU);
        // The layouts request is now held with no answer, and the caller decides when to send one.
        assertEquals("/layoutslist.cgi", held.next());
        return held;
    }
}
