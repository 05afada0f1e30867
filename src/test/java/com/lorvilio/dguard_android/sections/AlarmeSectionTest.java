/*
 * Robolectric tests of the alarm section, which the settings drawer row opens when the app runs in
 * alarm mode. setUp starts a fresh server and tearDown stops it and resets TestApp. openAlarm
 * opens the section and returns its arm switch, and loaded runs an action and then waits on the
 * shared MiscUtil progress dialog. The tests cover reading and arming the alarm, refusals for the
 * operador login, and replies that arrive after the section has been left.
 */
package com.lorvilio.dguard_android.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.Switch;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmeSectionTest {

    private VideoServer server;

    @Before
    public void setUp() {
        server = VideoServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    /** The settings row of the drawer, which in alarm mode opens the alarm section. */
    private static Switch openAlarm(DGuardMainActivity main) {
        Sections.tapDrawer(main, DGuardMainActivity.CONFIG_MENU);
        assertTrue(Sections.current(main) instanceof AlarmeSectionFragment);
        return (Switch) main.findViewById(R.id.switch_alarm);
    }

    /** Runs the action and waits for the loading dialog it opens to close again. */
    private static void loaded(Runnable action) {
        // The current dialog is kept so the wait can tell a new dialog from the old one; otherwise
        // an earlier, already closed dialog would end the wait at once.
        ProgressDialog before = MiscUtil.progressDialog;
        action.run();
        // Passes only once a different dialog has appeared and then closed, meaning the request it
        // covered has finished.
        TestApp.waitUntil(() -> MiscUtil.progressDialog != before && !MiscUtil.progressDialog.isShowing());
    }

    @Test
    public void theSwitchShowsAndArmsTheAlarm() {
        DGuardMainActivity main = Sections.openAlarmMain(server, "admin", "admin");
        // A one-element array lets the lambda hand the switch out, since a lambda cannot assign a
        // local variable.
        Switch[] armed = new Switch[1];
        loaded(() -> armed[0] = openAlarm(main));
        // The server starts with the alarm disarmed.
        assertFalse(armed[0].isChecked());

        // The click sends the change; reopening afterwards reads the state back from the server,
        // so the checked switch shows what the server stored, not just a local toggle.
        loaded(armed[0]::performClick);
        loaded(() -> armed[0] = openAlarm(main));
        assertTrue(armed[0].isChecked());
        // Arming with the admin login must leave no error dialog.
        assertTrue(Sections.dialogTexts().isEmpty());
    }

    @Test
    public void aUserWithoutTheAlarmPermissionGetsItsErrorOnReadAndOnChange() {
        // The operador login lacks the alarm permission, so even the first read is refused.
        DGuardMainActivity main = Sections.openAlarmMain(server, "operador", "1234");
        Switch armed = openAlarm(main);
        String denied = main.getString(R.string.lbl_server_user_permission_fail);
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(denied));
        // Dismissing the dialog empties dialogTexts, so the second wait below can only pass on a
        // new refusal.
        MiscUtil.mMaterialDialog.getPositiveButton().performClick();
        TestApp.waitUntil(() -> Sections.dialogTexts().isEmpty());

        // the refused change leaves the switch at the state the server kept
        armed.performClick();
        TestApp.waitUntil(() -> Sections.dialogTexts().contains(denied));
        // After the refused click the switch must fall back to the unchecked state the server
        // kept.
        assertFalse(armed.isChecked());
    }

    @Test
    public void answersThatComeAfterTheAlarmIsLeftAreLetGo() throws Exception {
        DGuardMainActivity main = Sections.openAlarmMain(server, "admin", "admin");
        TestApp.waitUntil(() -> Sections.current(main) != null);
        try (TestApp.Held held = new TestApp.Held(server)) {
            // the state, read well or badly once the section is gone
            for (String answer : new String[] {"true", "NAOPERMITIDO"}) {
                // Each pass opens the section, holds its state read, leaves, and then answers once
                // with a valid value and once with a refusal word.
                openAlarm(main);
                assertEquals("/getAlarmArmed.cgi", held.next());
                Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
                assertNull(TestApp.crashOf(() -> held.answer(answer)));
            }
            // a change refused once the section is gone
            Switch armed = openAlarm(main);
            // The opening read is answered "true" so the switch is checked before the click, which
            // then sends a change request.
            held.next();
            held.answer("true");
            TestApp.waitUntil(armed::isChecked);
            armed.performClick();
            assertEquals("/setAlarmArmed.cgi", held.next());
            Sections.tapDrawer(main, DGuardMainActivity.CAMERA_MENU);
            // The refusal reaches a section that is already gone, and must not raise.
            assertNull(TestApp.crashOf(() -> held.answer("NAOPERMITIDO")));
        }
    }
}
