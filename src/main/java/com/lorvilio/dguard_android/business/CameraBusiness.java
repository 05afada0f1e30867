/*
 * Gets camera lists, stream addresses and snapshot URLs for one server. Listing either takes the
 * cloud camera list or parses a CGI reply of id and name items, optionally trimming each name's
 * leading prefix according to a per-server preference. The layout query reuses the same parsing
 * with a layoutname parameter. realmToList copies stored cameras into plain objects, and the URL
 * helpers build their addresses through NetworkUtils.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.alexrs.prefs.lib.Prefs;

public class CameraBusiness {

    private Servidor server;
    private Activity context;

    public CameraBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    /**
     * Lists every camera on the server through camerasnomes.cgi with no parameters.
     */
    public ArrayList<Camera> listAll() throws NetworkException {
        return listAll("camerasnomes.cgi", null);
    }

    /**
     * Cloud servers ignore cgiName and params. An empty reply gives an empty list, and any item
     * whose split gives other than two parts is skipped.
     */
    private ArrayList<Camera> listAll(String cgiName, Map<String, String> params) throws NetworkException {
        ArrayList<Camera> cameras = new ArrayList<>();

        if (NetworkUtils.isCloud(this.server, this.context)) {
            cameras = NetworkUtils.getCamerasCloud(this.server, this.context);
        } else {
            String response = NetworkUtils.executeRequest(this.server, context, cgiName, params);

            if (!TextUtils.isEmpty(response)) {
                List<String> items = NetworkUtils.ampersandSplitter.splitToList(response);

                if (items != null && !items.isEmpty()) {
                    for (String item : items) {
                        List<String> cameraPair = NetworkUtils.equalSignSplitter.splitToList(item);
                        if (cameraPair.size() == 2) {
                            // The preference key is per server, built from server.toString(), and
                            // defaults to true. Names are therefore trimmed only when the
                            // preference has been set to false, and it is read again for each
                            // item.
                            String prefKey = "KP_SERVER_" + server.toString();
                            boolean stripServerName =
                                    !Prefs.with(context).getBoolean(prefKey, true);

                            if (stripServerName) {
                                // Use the part after the first dot of the camera name when there is one
                                List<String> nameParts = Splitter.on(".").omitEmptyStrings().trimResults()
                                        .splitToList(cameraPair.get(1));

                                // Empty pieces are dropped, so ".cam" gives one piece and the
                                // whole name is kept. "site.cam.hd" gives "cam.hd".
                                if (nameParts.size() <= 1) {
                                    cameras.add(new Camera(cameraPair.get(0),
                                            cameraPair.get(1), "", ""));
                                } else {
                                    cameras.add(new Camera(cameraPair.get(0),
                                            Joiner.on(".").join(nameParts.subList(1, nameParts.size())), "", ""));
                                }
                            } else {
                                cameras.add(new Camera(cameraPair.get(0),
                                        cameraPair.get(1), "", ""));
                            }
                        }
                    }
                }
            }
        }

        return cameras;
    }

    public ArrayList<Camera> listByLayoutName(String layoutName) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("layoutname", layoutName);

        return listAll("getcameraslayout.cgi", params);
    }

    /**
     * Builds new Camera objects and copies only id, name, url and digest into them; every other
     * field keeps its default.
     */
    public ArrayList<Camera> realmToList(RealmList<Camera> realmCameras) {
        ArrayList<Camera> cameras = new ArrayList<>();
        for (Camera realmCamera : realmCameras) {
            Camera camera = new Camera();
            camera.setId(realmCamera.getId());
            camera.setName(realmCamera.getName());
            camera.setUrl(realmCamera.getUrl());
            camera.setDigest(realmCamera.getDigest());

            cameras.add(camera);
        }

        return cameras;
    }

    public String getURL(Camera camera) {
        Map<String, String> params = new HashMap<>();
        params.put("camera", camera.getId());
        params.put("canrepeatimages", "false");
        // nanoTime changes on each call, so no two calls build the same URL.
        params.put("nocache", String.valueOf(System.nanoTime()));

        return NetworkUtils.getUrl(server,
                NetworkUtils.getCgiNameWithServidor(server, "camera.cgi"), params);
    }

    public String getPathStreamRtsp(String cameraId) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("camera", cameraId);

        String response = NetworkUtils.executeRequest(server, context, "camerartsp.cgi",
                params);

        // The reply counts as a path if it contains a slash followed by a word character or a plus
        // sign, as in "/live/1", and the whole reply is then returned. Anything else, such as
        // "error", gives null.
        Pattern pattern = Pattern.compile("/[\\w+]", Pattern.CASE_INSENSITIVE);
        Matcher match = pattern.matcher(response);
        return match.find() ? response : null;
    }

    /**
     * Passes no extra parameters to the RTSP URL builder.
     */
    public String getFullRtspStream(String rtspCamera) {
        return NetworkUtils.getUrlStreamRtsp(server, rtspCamera, null);
    }
}
