package com.lorvilio.dguard_android.cameras;

import static com.lorvilio.dguard_android.cameras.CameraZoomTest.shownTime;
import static com.lorvilio.dguard_android.cameras.CameraZoomTest.waitPlayback;
import static com.lorvilio.dguard_android.cameras.CameraZoomTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.activitys.cameras.VideoZoomActivity;
import com.lorvilio.dguard_android.util.ui.MyTimePickerDialog;
import com.lorvilio.dguard_android.util.ui.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import videoserver.VideoServer;

/** VideoZoomActivity: one camera's live and recorded pictures, started with the zoom extras. */
@RunWith(RobolectricTestRunner.class)
public class VideoZoomTest {

    private VideoServer server;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = VideoServer.start(0);
        TestApp.connect(TestApp.storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin"));
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.reset();
    }

    @Test
    public void showsLiveAndRecordedPicturesSavesAndExits() throws InterruptedException {
        VideoZoomActivity video = Robolectric.buildActivity(VideoZoomActivity.class,
                CameraZoomTest.zoomIntent(context, VideoZoomActivity.class, "2")).setup().visible().get();
        TextView hour = video.findViewById(R.id.tv_hour);
        View recording = video.findViewById(R.id.ic_recording);
        assertEquals("Garagem", ((TextView) video.findViewById(R.id.tv_camera)).getText().toString());
        long opened = System.currentTimeMillis() - 5000;
        TestApp.waitUntil(() -> shownTime(hour) > opened);
        assertEquals(View.GONE, recording.getVisibility());

        // set time: today at 00:00:05, to the second
        video.findViewById(R.id.set_time).performClick();
        MyTimePickerDialog dialog = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);
        picker.setCurrentSecond(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 5);
        today.set(Calendar.MILLISECOND, 0);
        long chosen = today.getTimeInMillis();
        TestApp.waitUntil(() -> shownTime(hour) > chosen && shownTime(hour) < chosen + 60000);
        assertEquals(View.VISIBLE, recording.getVisibility());

        waitPlayback(server, "2", hour, video.findViewById(R.id.delay_5m), 5);
        waitPlayback(server, "2", hour, video.findViewById(R.id.delay_30m), 30);
        waitPlayback(server, "2", hour, video.findViewById(R.id.delay_1h), 60);

        long live = System.currentTimeMillis() - 5000;
        video.findViewById(R.id.live).performClick();
        TestApp.waitUntil(() -> shownTime(hour) > live);
        assertEquals(View.GONE, recording.getVisibility());

        video.findViewById(R.id.bt_save).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_client_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Garagem-\\d+\\.jpg"));
        TestApp.waitUntil(() -> withText(video.findViewById(android.R.id.content),
                context.getString(R.string.msg_tip_cams_download_success)) != null);

        video.findViewById(R.id.bt_exit).performClick();
        assertTrue(video.isFinishing());
    }
}
