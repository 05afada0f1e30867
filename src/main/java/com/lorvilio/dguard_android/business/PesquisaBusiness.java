/*
 * Fetches the days that have recorded images for a camera, and builds player CGI URLs for image
 * download. The URL methods only assemble strings through NetworkUtils.getUrl and send no request.
 * getDaysWithImages does send a request, and it lets NetworkException reach the caller.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PesquisaBusiness {

    private Activity mContext;
    private Servidor server;

    public PesquisaBusiness(Servidor servidor, Activity context) {
        this.server = servidor;
        this.mContext = context;
    }

    public List<String> getDaysWithImages(Camera camera) throws NetworkException {
        List<String> days = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        String body = NetworkUtils.executeRequest(server, mContext, "player/getdiascomimagens.cgi", map);

        // Each piece returned by NetworkUtils.ampersandSplitter becomes one entry, in the order
        // the server sent them.
        for (String day : NetworkUtils.ampersandSplitter.split(body)) {
            days.add(day);
        }

        return days;
    }

    public String getUrlForImageDownload(Camera camera, String data, String qualidade, String time) {
        return getURL(camera, data, qualidade, time, "player/getimagem.cgi");
    }

    /**
     * The parameters come in the order qualidade, data, time here, unlike getUrlForImageDownload.
     * Only camera and qualidade go into the map.
     */
    public String getUrlForProximaImageDownload(Camera camera, String qualidade, String data, String time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        map.put("qualidade", qualidade.replace("%", ""));
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, "player/getproxima.cgi"), map);
    }

    /**
     * Values are normalized before the URL is built: "80%" becomes "80", slashes in data become
     * dashes, and a time such as "10:15" becomes "10-15".
     */
    private String getURL(Camera camera, String data, String qualidade, String time, String cgiName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        map.put("qualidade", qualidade.replace("%", ""));
        map.put("data", data.replace("/", "-"));
        map.put("hora", time.replace(":", "-"));
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, cgiName), map);
    }
}
