/*
 * Lists the server's devices and switches their state through two CGI calls. The device-list reply
 * is split into lines, and each line into pipe-separated fields read in order into a Dispositivo.
 * changeState sends the device id and the new state and returns true only when the reply is
 * exactly "OK".
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.common.base.Splitter;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DispositivoBusiness {

    private Servidor server;
    private Activity context;

    public DispositivoBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    public ArrayList<Dispositivo> listAll() throws NetworkException {

        ArrayList<Dispositivo> dispositivos = new ArrayList<>();

        String response = NetworkUtils.executeRequest(this.server, this.context, "getdispositivos.cgi");

        for (String dispositivoLine : NetworkUtils.ampersandSplitter.split(response)) {

            // Each line is "name|{id}|type|state"
            Iterable<String> dispositivoSplitted = Splitter.on("|").omitEmptyStrings().
                    trimResults().split(dispositivoLine);

            Dispositivo dispositivo = new Dispositivo();

            Iterator<String> iterator = dispositivoSplitted.iterator();
            dispositivo.setName(iterator.next());
            // "{A1}" becomes "A1".
            dispositivo.setId(iterator.next().replace("{", "")
                    .replace("}", ""));
            dispositivo.setType(iterator.next());
            dispositivo.setState(iterator.next());

            dispositivos.add(dispositivo);
        }

        return dispositivos;
    }

    public boolean changeState(Dispositivo dispositivo, String newState) throws NetworkException {

        Map<String, String> params = new HashMap<>();
        params.put("id", dispositivo.getId());
        params.put("Estado", newState);

        return NetworkUtils.executeRequest(this.server, this.context,
                "setdispositivo.cgi", params)
                .equals("OK");
    }
}
