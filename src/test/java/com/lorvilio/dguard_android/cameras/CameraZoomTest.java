/*
 * Tests the full-screen camera pager against a VideoServer on a port the system picks. setUp
 * stores and connects a server, so a session exists before any picture is loaded. Each test opens
 * CameraZoomActivity with the four cameras of NOMES and drives it by clicks, touch events and
 * dialogs. It then checks the screen, or the server's own state read by reflection (sessoes,
 * posicoes, ptzCameras). waitUntil turns the main looper while it waits; awaitAsked polls the
 * server and leaves the looper paused.
 */
package com.lorvilio.dguard_android.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.activitys.cameras.HackyViewPager;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Predicate;

import io.realm.Realm;
import me.alexrs.prefs.lib.Prefs;
import uk.co.senab.photoview.PhotoView;
import videoserver.VideoServer;

/** The full-screen camera (CameraZoomActivity) as the cameras section's expand button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CameraZoomTest {

    /**
     * Names in page order: index i is camera id i + 1, so camera "2" is on page 1; page() finds
     * pages by these labels.
     */
    static final String[] NOMES = {"Entrada", "Garagem", "Recepção", "Estacionamento"};

    private VideoServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; the port taken is read back with
        // server.port().
        server = VideoServer.start(0);
        // connecting gives the session cookie Picasso's requests need
        TestApp.connect(TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin"));
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    /** The extras CameraSectionFragment.callFullscreenMode hands on. */
    static Intent zoomIntent(Context context, Class<?> screen, String selected) {
        // Ids are the 1-based strings "1" to "4" while pages count from 0. is_rtsp is false here;
        // the RTSP test puts true over it.
        ArrayList<Camera> cameras = new ArrayList<>();
        for (int i = 0; i < NOMES.length; i++) {
            cameras.add(new Camera(String.valueOf(i + 1), NOMES[i], "", ""));
        }
        return new Intent(context, screen).putExtra("selected_camera", selected)
                .putExtra("list_cameras", cameras).putExtra("is_rtsp", false);
    }

    private CameraZoomActivity open(String selected) {
        return Robolectric.buildActivity(CameraZoomActivity.class,
                zoomIntent(context, CameraZoomActivity.class, selected)).setup().visible().get();
    }

    /** The page of the given camera (by its name label). */
    private static View page(Activity activity, int position) {
        // The pager holds only some of its pages as children, and not in page order, so pages are
        // matched by name; a page that is not a child makes the helper throw.
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tvCamera)).getText().toString().equals(NOMES[position])) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The first shown view in the tree that matches. */
    static View find(View view, Predicate<View> match) {
        // Pre-order search: a match that is not shown is passed over, and so is everything below
        // it, since isShown needs every ancestor visible; a view that is not a ViewGroup gets no
        // loop turns.
        if (match.test(view) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static View withText(View root, String text) {
        // The whole text must be equal, so a label with any extra character is not found.
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The picture time the label shows (dd/MM/yyyy HH:mm:ss), or 0. */
    static long shownTime(TextView hour) {
        try {
            // The pattern has no zone, so the label is read in the default one, as the test's
            // Calendar is; empty or other text throws ParseException and gives 0, which the waits
            // take as no picture yet.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(hour.getText().toString()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static long minute(long millis) {
        // Cuts a time to the start of its minute: 125000 gives 120000.
        return millis - millis % 60000;
    }

    /** Where the stand-in's playback of a camera stands (ms), over all sessions; 0 if nowhere. */
    static long playbackPosition(VideoServer server, String camera) {
        // posicoes holds seconds per camera id in each session; the largest over all sessions is
        // kept, and it is multiplied by 1000 to compare with the millisecond times of shownTime
        // and minute.
        long position = 0;
        for (Object sessao : ((Map<?, ?>) field(server, "sessoes")).values()) {
            Long segundos = (Long) ((Map<?, ?>) field(sessao, "posicoes")).get(camera);
            position = Math.max(position, segundos == null ? 0 : segundos * 1000);
        }
        return position;
    }

    /**
     * Waits, without running the main looper, until the stand-in has been asked for a recorded
     * picture in [from, to); until then a frame of the chain already running could cancel it.
     */
    static void awaitAsked(VideoServer server, String camera, long from, long to) throws InterruptedException {
        // 2000 polls at least 10 ms apart give about 20 s, like waitUntil's limit; reading the
        // server's maps leaves the app's posted work paused meanwhile.
        for (int i = 0; i < 2000; i++) {
            long position = playbackPosition(server, camera);
            if (position >= from && position < to) return;
            Thread.sleep(10);
        }
        throw new AssertionError("no recorded picture asked for");
    }

    /** A delay button: pictures from `minutes` back (to the minute), then the next ones. */
    static void waitPlayback(VideoServer server, String camera, TextView hour, View button, int minutes)
            throws InterruptedException {
        // The minute is taken before and after the click, so a click across a minute boundary
        // still passes. For 5 minutes at 10:07:59.9, before is 10:02 and after may be 10:03, so
        // the server's position must lie in [10:02, 10:04).
        long before = minute(System.currentTimeMillis() - minutes * 60000L);
        button.performClick();
        long after = minute(System.currentTimeMillis() - minutes * 60000L);
        awaitAsked(server, camera, before, after + 60000);
        TestApp.waitUntil(() -> shownTime(hour) > before && shownTime(hour) < after + 60000);
    }

    private static void touch(View view, int action) {
        // Down and up share one timestamp, at (10, 10) in the view's own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** A finger drawn leftwards over the pager; drawing the screen lets the pager settle. */
    private static void swipeLeft(HackyViewPager pager) {
        // -1 is no ViewPager scroll state, so the wait below cannot pass before the pager has
        // reported a change.
        int[] state = {-1};
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int s) {
                state[0] = s;
            }
        });
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth();
        int y = pager.getHeight() / 2;
        // The finger starts at 80% of the width and moves 12% a step for five steps (0.8, 0.68 …
        // 0.2), 20 ms apart. That is a 60% drag in 120 ms, which the caller expects to turn one
        // page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.12f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // Each turn draws the whole window into one bitmap; the pager's scroll advances as it is
        // drawn (View.draw calls computeScroll), so the idle state can only come through drawing.
        Bitmap screen = Bitmap.createBitmap(w, pager.getHeight(), Bitmap.Config.ARGB_8888);
        TestApp.waitUntil(() -> {
            pager.getRootView().draw(new Canvas(screen));
            return state[0] == ViewPager.SCROLL_STATE_IDLE;
        });
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // 400 ms of looper time passes after the release, so a tap that is only confirmed once no
        // second tap can follow is handled before the caller checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A field of the stand-in's state. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; any
            // reflective failure becomes an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's PTZ state of a camera: pan, tilt, zoom, eixo (moving axis), sentido, preset. */
    private Object ptz(String camera, String name) {
        // Synchronizing on the camera's PTZ object orders this read with writes made under the
        // same lock; a camera without PTZ gives null here and the synchronized block throws
        // NullPointerException.
        Object ptz = ((Map<?, ?>) field(server, "ptzCameras")).get(camera);
        synchronized (ptz) {
            return field(ptz, name);
        }
    }

    @Test
    public void pagesFromTheSelectedCameraAndReturnsThePage() {
        // Camera "2" is the second of NOMES, so the pager opens at item 1.
        CameraZoomActivity zoom = open("2");
        HackyViewPager pager = zoom.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        TextView hour = page(zoom, 1).findViewById(R.id.tv_hour);
        TestApp.waitUntil(() -> shownTime(hour) > 0);

        // Moves from page 1 to page 2; the third page is then among the pager's children and
        // page() can find it.
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        View third = page(zoom, 2);
        TextView hour3 = third.findViewById(R.id.tv_hour);
        TestApp.waitUntil(() -> shownTime(hour3) > 0);

        // a tap hides the bars, another shows them again
        tap(third.findViewById(R.id.iv_photo));
        assertEquals(View.GONE, third.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.bottombar).getVisibility());
        tap(third.findViewById(R.id.iv_photo));
        assertEquals(View.VISIBLE, third.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.bottombar).getVisibility());

        // the resolution popup stores the chosen row; the shown camera's next snapshots have that size
        third.findViewById(R.id.button).performClick();
        // The resolution dialog's list has row 1 checked on opening, which is also the default the
        // Prefs read below falls back to.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView_choice_resolution);
        assertEquals(1, list.getCheckedItemPosition());
        Shadows.shadowOf(list).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's work before the stored value is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Prefs.with(context).getInt("camera_resolution", 1));
        PhotoView photo = third.findViewById(R.id.iv_photo);
        // After row 2 is chosen, the wait lasts until a newer snapshot, 640 pixels wide, has
        // replaced the old one in the PhotoView.
        TestApp.waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 640);

        // exit hands the page back to the cameras section
        third.findViewById(R.id.button_exit).performClick();
        assertTrue(zoom.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(zoom).getResultCode());
        // The result extra is the page index, 2 for the third camera, so the cameras section gets
        // back the page shown last.
        assertEquals(2, Shadows.shadowOf(zoom).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void ptzButtonsMoveWhilePressedAndPresetsGoToTheChosenOne() {
        // The PTZ controls are not shown at once, so the test waits for button_right before
        // checking the others.
        CameraZoomActivity zoom = open("1");
        View first = page(zoom, 0);
        View right = first.findViewById(R.id.button_right);
        TestApp.waitUntil(() -> right.getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.button_left, R.id.button_up, R.id.button_down, R.id.button_plus,
                R.id.button_minus, R.id.linear_preset}) {
            assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
        }
        // camera 2 has no PTZ: its page shows none of the controls
        assertEquals(View.GONE, page(zoom, 1).findViewById(R.id.button_right).getVisibility());

        // A held press: the down event alone starts the move, and the server records axis "pan"
        // and sentido 1 while it lasts; the release clears eixo, leaving pan above 0.
        touch(right, MotionEvent.ACTION_DOWN);
        TestApp.waitUntil(() -> "pan".equals(ptz("1", "eixo")));
        assertEquals(1, ptz("1", "sentido"));
        touch(right, MotionEvent.ACTION_UP);
        TestApp.waitUntil(() -> ptz("1", "eixo") == null);
        assertTrue((double) ptz("1", "pan") > 0);

        View zoomIn = first.findViewById(R.id.button_plus);
        touch(zoomIn, MotionEvent.ACTION_DOWN);
        TestApp.waitUntil(() -> "zoom".equals(ptz("1", "eixo")));
        // a cancelled press (a parent took the gesture) stops the camera as a release does
        touch(zoomIn, MotionEvent.ACTION_CANCEL);
        TestApp.waitUntil(() -> ptz("1", "eixo") == null);

        // The preset dialog reuses the resolution dialog's list id; idle lets its list fill before
        // the three presets are counted, the second being Calçada.
        first.findViewById(R.id.button_preset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView_choice_resolution);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());
        assertEquals("Calçada", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        Shadows.shadowOf(list).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> "Calçada".equals(ptz("1", "preset")));
        // Going to the preset puts the camera's pan at exactly 45.0 (delta 0).
        assertEquals(45.0, (double) ptz("1", "pan"), 0.0);
    }

    @Test
    public void rtspPagesPlayAgainWhenTheScreenIsRecreated() {
        // Realm objects can only be written inside a transaction, so the RTSP port is set on the
        // current server's Servidor between begin and commit.
        Realm realm = new DatabaseManager(context).getRealm();
        realm.beginTransaction();
        ServidorBusiness.getCurrentInstance(context).getServidor().setPorta_rtsp(8554);
        realm.commitTransaction();
        ActivityController<CameraZoomActivity> screen = Robolectric.buildActivity(CameraZoomActivity.class,
                zoomIntent(context, CameraZoomActivity.class, "1").putExtra("is_rtsp", true)).setup().visible();

        // recreate destroys the activity and builds it again from its saved state; page 0 must
        // then show its SurfaceView again.
        screen.recreate();
        assertEquals(View.VISIBLE, page(screen.get(), 0).findViewById(R.id.surfaceView).getVisibility());
    }

    @Test
    public void savesTheShownPictureAsJpegAndSharesIt() throws Exception {
        CameraZoomActivity zoom = open("1");
        View first = page(zoom, 0);
        TestApp.waitUntil(() -> shownTime(first.findViewById(R.id.tv_hour)) > 0);

        first.findViewById(R.id.button_save_image).performClick();
        // Exactly one file is expected here, so the folder named after app_client_name may hold
        // only this test's save.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_client_name));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name is the camera's name, a dash, digits and .jpg; the bytes 0xFF 0xD8 are the JPEG
        // start-of-image marker, so the content is JPEG as well as the name.
        assertTrue(saved[0].getName().matches("Entrada-\\d+\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        View content = zoom.findViewById(android.R.id.content);
        TestApp.waitUntil(() -> withText(content, context.getString(R.string.msg_tip_cams_download_success)) != null);

        withText(content, context.getString(R.string.lbl_action_share)).performClick();
        // Share starts a chooser that wraps an ACTION_SEND of the saved file as a file Uri, typed
        // image/jpeg.
        Intent chooser = Shadows.shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(saved[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playsRecordedPicturesFromTheChosenTimeAndBackToLive() throws InterruptedException {
        CameraZoomActivity zoom = open("1");
        View first = page(zoom, 0);
        TextView hour = first.findViewById(R.id.tv_hour);
        TestApp.waitUntil(() -> shownTime(hour) > 0);

        // a chosen date and time: yesterday 10:20
        first.findViewById(R.id.set_time).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Yesterday at 10:20 is in the past whatever the time the test runs; the dialog's pickers
        // are found by type in its view tree.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
        time.setCurrentHour(10);
        time.setCurrentMinute(20);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the OK button's work.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The Calendar still holds the current time of day, so its hour and minute are set to the
        // pickers' values; minute() then drops the seconds.
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 20);
        long chosen = minute(yesterday.getTimeInMillis());
        // First the server must be asked for a picture in [10:20, 10:21) of yesterday, then the
        // label must show a time inside that minute.
        awaitAsked(server, "1", chosen, chosen + 60000);
        TestApp.waitUntil(() -> shownTime(hour) > chosen && shownTime(hour) < chosen + 60000);
        // The zoom controls stay hidden while recorded pictures play; live below brings them back.
        assertEquals(View.GONE, first.findViewById(R.id.zoom).getVisibility());

        // Each delay button counts back from the current time, not from the time being played: 5,
        // 30 and 60 minutes before now.
        waitPlayback(server, "1", hour, first.findViewById(R.id.delay_5m), 5);
        waitPlayback(server, "1", hour, first.findViewById(R.id.delay_30m), 30);
        waitPlayback(server, "1", hour, first.findViewById(R.id.delay_1h), 60);

        // Five seconds of slack let a live picture be stamped a little before the click, while the
        // recorded one played last is about an hour old.
        long live = System.currentTimeMillis() - 5000;
        first.findViewById(R.id.live).performClick();
        TestApp.waitUntil(() -> shownTime(hour) > live);
        assertEquals(View.VISIBLE, first.findViewById(R.id.zoom).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.directions).getVisibility());
    }
}
