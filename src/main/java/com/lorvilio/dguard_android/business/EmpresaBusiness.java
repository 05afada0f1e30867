/*
 * Fetches the server's company information as JSON and turns it into an Empresa with Gson.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.google.gson.Gson;
import com.lorvilio.dguard_android.model.Empresa;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

public class EmpresaBusiness {

    private Servidor server;
    private Activity context;

    public EmpresaBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    public Empresa getCompanyInfo() throws NetworkException {

        String rawEmpresa = NetworkUtils.executeRequest(this.server, this.context,
                "getcompanyinfo.cgi", null);

        Empresa empresa = null;

        // A null or empty reply and JSON that Gson cannot parse both give null, so callers cannot
        // tell these cases apart. A NetworkException from the request still propagates.
        if (rawEmpresa != null && !rawEmpresa.isEmpty()) {
            try {
                empresa = new Gson().fromJson(rawEmpresa, Empresa.class);
            } catch (Exception e) {
            }
        }
        return empresa;
    }


}
