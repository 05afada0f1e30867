/*
 * Checks, with no server running, the strings and values the playback code builds. Picture URLs
 * come from PesquisaBusiness and CameraBusiness for two OEM systems, and server and RTSP URLs from
 * NetworkUtils. The time dialog is MyTimePickerDialog with its TimePicker. Each URL is parsed with
 * Uri so that every part is compared on its own, whatever the parameter order. A bare Activity
 * built by Robolectric serves as the Context where one is needed.
 */
package com.lorvilio.dguard_android.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.PesquisaBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.MyTimePickerDialog;
import com.lorvilio.dguard_android.util.ui.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashSet;

/** The URLs and time values the full-screen camera's playback rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Test
    public void recordedAndLiveUrlsCarryTheServersFormsAndCgiNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Servidor servidor = new Servidor();
        servidor.setEnderecoIp("127.0.0.1");
        servidor.setPorta(8090);
        // This OEM string, version included, gives the getimagem and getproxima names; "Integra
        // 3.1" below gives the others.
        servidor.setSistemaOem("DGuardCenter 7.2.0");
        Camera camera = new Camera("3", "Recepção", "", "");
        PesquisaBusiness pesquisa = new PesquisaBusiness(servidor, activity);

        // The inputs come out in the server's forms: "01/02/2020" becomes 01-02-2020, "10:30"
        // becomes 10-30, and the % of "75%" is dropped.
        Uri imagem = Uri.parse(pesquisa.getUrlForImageDownload(camera, "01/02/2020", "75%", "10:30"));
        assertEquals("127.0.0.1:8090", imagem.getAuthority());
        assertEquals("/player/getimagem.cgi", imagem.getPath());
        assertEquals("3", imagem.getQueryParameter("camera"));
        assertEquals("75", imagem.getQueryParameter("qualidade"));
        assertEquals("01-02-2020", imagem.getQueryParameter("data"));
        assertEquals("10-30", imagem.getQueryParameter("hora"));

        // the next picture goes on from the server's position: no date or time in it
        Uri proxima = Uri.parse(pesquisa.getUrlForProximaImageDownload(camera, "100", "01-02-2020", "10-30"));
        assertEquals("/player/getproxima.cgi", proxima.getPath());
        // getQueryParameterNames gives a set, so only which names are present is compared, not
        // their order or values.
        assertEquals(new HashSet<>(Arrays.asList("camera", "qualidade")), proxima.getQueryParameterNames());

        // live pictures: a new query each time, so no cached picture is shown again
        CameraBusiness cameras = new CameraBusiness(servidor, activity);
        Uri live = Uri.parse(cameras.getURL(camera));
        assertEquals("/camera.cgi", live.getPath());
        assertEquals("3", live.getQueryParameter("camera"));
        assertEquals("false", live.getQueryParameter("canrepeatimages"));
        // Two calls must give different nocache values; what the values are is not checked.
        assertNotEquals(live.getQueryParameter("nocache"), Uri.parse(cameras.getURL(camera)).getQueryParameter("nocache"));

        // another OEM system names its own CGIs
        servidor.setSistemaOem("Integra 3.1");
        assertEquals("/player/getimg.cgi", Uri.parse(pesquisa.getUrlForImageDownload(camera, "01/02/2020", "100", "10:30")).getPath());
        assertEquals("/player/getproximg.cgi", Uri.parse(pesquisa.getUrlForProximaImageDownload(camera, "100", "", "")).getPath());
    }

    @Test
    public void serverUrlsKeepTheHostAndTheCredentialsAsTyped() {
        Servidor servidor = new Servidor();
        // A scheme typed with the host is dropped and the port is added; the host itself contains
        // "http", so only the leading scheme may go.
        servidor.setEnderecoIp("http://www.camerashttp.example");
        servidor.setPorta(8080);
        assertEquals("www.camerashttp.example:8080", Uri.parse(NetworkUtils.getUrl(servidor, "servidor.cgi", null)).getAuthority());

        servidor.setEnderecoIp("127.0.0.1");
        servidor.setPorta_rtsp(554);
        servidor.setLogin("admin");
        // The password holds @, # and /, which would break up a URL's user info if left unescaped;
        // Uri.getUserInfo gives the decoded text, so it is compared with the typed one.
        servidor.setSenha("p@ss#1/2");
        Uri rtsp = Uri.parse(NetworkUtils.getUrlStreamRtsp(servidor, "/1", null));
        assertEquals("127.0.0.1", rtsp.getHost());
        assertEquals(554, rtsp.getPort());
        assertEquals("admin:p@ss#1/2", rtsp.getUserInfo());
        assertEquals("/1", rtsp.getPath());
    }

    @Test
    public void timePickerDialogHandsOnHoursMinutesAndSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] set = new int[3];
        MyTimePickerDialog.OnTimeSetListener listener = (view, hour, minute, second) -> {
            set[0] = hour;
            set[1] = minute;
            set[2] = second;
        };
        // Hours 9, minutes 7 and seconds 5 in 24-hour view; the title must show 9:07:05, with
        // minutes and seconds padded to two digits.
        MyTimePickerDialog dialog = new MyTimePickerDialog(activity, listener, 9, 7, 5, true);
        dialog.show();
        assertTrue(Shadows.shadowOf(dialog).getTitle().toString().contains("9:07:05"));

        dialog.updateTime(23, 59, 58);
        // Only ":59:58" is checked, which leaves the hour's form open.
        assertTrue(Shadows.shadowOf(dialog).getTitle().toString().contains(":59:58"));
        // a dialog made again (e.g. on rotation) keeps the time
        Bundle state = dialog.onSaveInstanceState();
        MyTimePickerDialog again = new MyTimePickerDialog(activity, listener, 1, 2, 3, true);
        again.show();
        // The restored state wins over the 1:02:03 given to the constructor, so the positive
        // button hands 23:59:58 to the listener.
        again.onRestoreInstanceState(state);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's work on the main looper, so the listener has filled set before it is
        // compared.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[23, 59, 58]", Arrays.toString(set));

        // 12 hour view shows 11 PM for 23 and 12 AM for 0; the values stay 0-23
        TimePicker picker = again.findViewById(R.id.timePicker);
        picker.setIs24HourView(false);
        // The picker's children by index: 0 is the hour picker and 3 the AM/PM picker, whose value
        // 1 stands for PM and 0 for AM.
        NumberPicker hours = (NumberPicker) picker.getChildAt(0);
        NumberPicker amPm = (NumberPicker) picker.getChildAt(3);
        assertEquals(11, hours.getValue());
        assertEquals(1, amPm.getValue());
        assertEquals(View.VISIBLE, amPm.getVisibility());
        picker.setCurrentHour(0);
        assertEquals(12, hours.getValue());
        assertEquals(0, amPm.getValue());
        assertEquals(0, (int) picker.getCurrentHour());
    }
}
