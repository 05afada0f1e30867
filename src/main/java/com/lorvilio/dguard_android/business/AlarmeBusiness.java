/*
 * Reads and sets whether the server's alarm is armed through two CGI calls. isEnabled is true only
 * for the exact reply "true", and changeState only for the exact reply "OK", so any other text
 * reads as false.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AlarmeBusiness {

    private Servidor server;
    private Activity context;

    public AlarmeBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    public boolean isEnabled() throws NetworkException {
        return NetworkUtils.executeRequest(server, context, "getAlarmArmed.cgi")
                .equals("true");
    }

    public boolean changeState(boolean state) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        // Sent as "true" or "false".
        params.put("armed", "" + state);

        return NetworkUtils.executeRequest(server, context, "setAlarmArmed.cgi", params)
                .equals("OK");
    }
}
