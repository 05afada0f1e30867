/*
 * Fetches the server's layouts as a key-value map, turns each entry into a LayoutCamera and
 * returns them sorted by name.
 */
package com.lorvilio.dguard_android.business;

import android.app.Activity;

import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LayoutBusiness {

    private Servidor server;
    private Activity context;

    public LayoutBusiness(Servidor server, Activity context) {
        this.server = server;
        this.context = context;
    }

    public ArrayList<LayoutCamera> listAll() throws NetworkException {
        HashMap<String, String> layouts = NetworkUtils.executeRequestMap(this.server, this.context,
                "layoutslist.cgi", null);
        ArrayList<LayoutCamera> layoutList = new ArrayList<>();

        // A server with no layouts answers with nothing, which parses to null.
        if (layouts == null) {
            return layoutList;
        }

        // Each map entry gives one LayoutCamera built from its key and value, in HashMap order
        // until the sort below.
        for (String key : layouts.keySet()) {
            layoutList.add(new LayoutCamera(key, layouts.get(key)));
        }

        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A null name would
        // throw here.
        Collections.sort(layoutList, new Comparator<LayoutCamera>() {
            @Override
            public int compare(LayoutCamera lhs, LayoutCamera rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return layoutList;
    }
}
