/*
 * Sends pan, tilt, zoom, preset and stop commands for one camera to the server's controleptz.cgi,
 * and reads back the camera's PTZ function list and preset names. Each method builds a parameter
 * map holding the camera id. It hands the map, with the stored Servidor and Activity, to
 * NetworkUtils. Every method catches NetworkException and only prints it, so callers are never
 * told of a failure. PTZAction holds the parameter name and value that each direction sends.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PTZBusiness {
    public static final String ZOOM = "zoom";
    public static final String PAN = "pan";
    public static final String TILT = "tilt";
    public static final String PRESET = "preset";

    /**
     * Every movement, preset and stop request goes to this one CGI; only the parameters differ.
     */
    private static String CONTROLE_PTZ = "controleptz.cgi";
    private Servidor server;
    private Activity context;

    public PTZBusiness(Servidor servidor, Activity context) {
        this.server = servidor;
        this.context = context;
    }

    /**
     * Puts the action's key and value next to the camera id, so ZOOM_IN sends zoom=mais and LEFT
     * sends pan=esquerda. A failed request is only printed.
     */
    public void move(PTZAction ptzAction, Camera camera) {
        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        map.put(ptzAction.key, ptzAction.value);
        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, map);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recalls a preset by sending its id under the preset parameter, on the same CGI as the
     * movements.
     */
    public void move(Preset preset, Camera camera) {
        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        map.put(PRESET, preset.getId());

        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, map);

        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the reply on any whitespace. If the request fails the body stays "", so callers still
     * get a list rather than an exception.
     */
    public List<String> listPtz(Camera camera) {
        String body = "";
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("camera", camera.getId());
            body = NetworkUtils.executeRequest(server, context, "getptzfunctions.cgi", map);

        } catch (NetworkException e) {
            e.printStackTrace();
        }

        // The splitter keeps empty strings. An empty body therefore gives a one-element list
        // holding "", and a run of whitespace gives empty entries.
        return Splitter.on(CharMatcher.whitespace()).splitToList(body);
    }

    /**
     * On a failed request or an empty answer the map stays empty and the result is an empty list.
     */
    public List<Preset> listPresets(Camera camera) {
        HashMap<String, String> presets = new HashMap<>();
        try {

            HashMap<String, String> map = new HashMap<>();
            map.put("camera", camera.getId());
            HashMap<String, String> names = NetworkUtils.executeRequestMap(server, context, "getpresetsnames.cgi", map);
            // A camera with no presets answers with nothing, which parses to null.
            if (names != null) {
                presets = names;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        List<Preset> results = new ArrayList<>();
        for (String key : presets.keySet()) {
            Preset preset = new Preset(key, presets.get(key));
            results.add(preset);
        }

        // Ids are compared as integers, so "2" sorts before "10", where a string sort would put
        // "10" first. Every id must parse as an int, or new Integer throws NumberFormatException.
        Collections.sort(results, new Comparator<Preset>() {
            @Override
            public int compare(Preset preset1, Preset preset2) {
                return new Integer(preset1.getId()).compareTo(new Integer(preset2.getId()));
            }
        });

        return results;
    }

    /**
     * Sends parar=sim with the camera id to the same CGI; no pan, tilt or zoom parameter is
     * included.
     */
    public void stop(Camera camera) {
        HashMap<String, String> map = new HashMap<>();
        map.put("camera", camera.getId());
        map.put("parar", "sim");
        try {
            NetworkUtils.executeRequest(server, context, CONTROLE_PTZ, map);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constant pairs the request parameter (pan, tilt or zoom) with the value sent for it.
     * Opposite directions share a key and differ only in value.
     */
    public enum PTZAction {
        LEFT(PAN, "esquerda"),
        RIGHT(PAN, "direita"),
        UP(TILT, "acima"),
        DOWN(TILT, "abaixo"),
        ZOOM_IN(ZOOM, "mais"),
        ZOOM_OUT(ZOOM, "menos");

        String key;
        String value;

        PTZAction(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
