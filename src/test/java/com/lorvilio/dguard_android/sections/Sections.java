package com.lorvilio.dguard_android.sections;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.fragments.navigation_drawer.NavigationDrawerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import videoserver.VideoServer;

/** Helpers of the section tests: the drawer, the container's fragment, the dialog shown. */
final class Sections {

    /**
     * Static helpers only; no instances.
     */
    private Sections() {
    }

    /**
     * Connects as the user (as TestApp.openMain does) and opens the main screen in alarm mode: the
     * launch intent with "alarme"=true, which nothing in the app sets.
     */
    static DGuardMainActivity openAlarmMain(VideoServer server, String login, String senha) {
        String id = TestApp.storeServer(RuntimeEnvironment.getApplication(), "Central", "127.0.0.1",
                server.port(), login, senha);
        Intent intent = TestApp.mainIntent(TestApp.connect(id));
        intent.putExtra("alarme", true);
        return Robolectric.buildActivity(DGuardMainActivity.class, intent).setup().visible().get();
    }

    /**
     * Waits for a section to show (at first the cameras), then taps the drawer row at the position
     * and waits for the next section.
     */
    static void tapDrawer(DGuardMainActivity main, int position) {
        TestApp.waitUntil(() -> current(main) != null);
        // Compared by identity, so tapping the section already shown still waits for a new
        // fragment instance.
        Fragment before = current(main);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListView list = (ListView) drawer.getView();
        // The position is passed as both the row position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.waitUntil(() -> current(main) != before);
    }

    static Fragment current(DGuardMainActivity main) {
        // Pending transactions are run first, so a fragment added with commit() is found without
        // waiting for the looper.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Texts of the latest dialog shown, or an empty list while it is not showing. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed. In that case the list stays empty.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Texts of the visible TextViews under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
