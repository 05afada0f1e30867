/*
 * Holds the selected server and its per-server settings stored in Realm, and supplies the HTTP
 * headers for requests. The static id_server is set by setCurrentInstance and shared by every
 * instance. It picks which Servidor and ServidorProperties rows the other methods read and write,
 * so it must be set before they run. getProperties creates the settings row the first time.
 * saveAmountOfCameras and saveSelectedCameras update that row directly, so it must already exist.
 */
package com.lorvilio.dguard_android.business;

import android.content.Context;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.SessionManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.Map;

public class ServidorBusiness {

    public static final String USER_AGENT_HEADER_NAME = "User-Agent";
    private String userAgentHeaderValue = "DGuard-Android";
    private Context applicationContext;
    private Servidor servidor;
    /**
     * Static, so its value is the same for all instances until setCurrentInstance changes it.
     */
    private static String id_server;

    public ServidorBusiness(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getUserAgent() {
        return userAgentHeaderValue;
    }

    public void setUserAgent(String userAgent) {
        this.userAgentHeaderValue = userAgent;
    }

    public Servidor getServidor() {
        return servidor;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns a new instance on each call. refresh brings the Realm up to date with commits made
     * elsewhere before the lookup. servidor is null when no row has the id held in id_server.
     */
    public static ServidorBusiness getCurrentInstance(Context context) {
        ServidorBusiness servidorBusiness = new ServidorBusiness(context);
        DatabaseManager dataBase = new DatabaseManager(servidorBusiness.getApplicationContext());
        Realm realm = dataBase.getRealm();
        realm.refresh();
        servidorBusiness.servidor = realm.where(Servidor.class).equalTo("id", id_server).findFirst();
        return servidorBusiness;
    }

    public static void setCurrentInstance(String idServer) {
        id_server = idServer;
    }

    /**
     * User-Agent is always sent; the Cookie header is added only when SessionManager holds a
     * session.
     */
    public Map<String, String> getHeaders() {
        HashMap<String, String> map = new HashMap<>();
        map.put(USER_AGENT_HEADER_NAME, getUserAgent());
        if(!SessionManager.isEmpty()){
            map.put("Cookie", SessionManager.getInstance().getSession());
        }
        return map;
    }

    /**
     * Creates default properties the first time, with 8 cameras and an empty selection, inside one
     * transaction. The caller gets a plain copy, as the Realm is closed in finally.
     */
    public ServidorProperties getProperties() {
        Realm realm = new DatabaseManager(getApplicationContext()).getRealm();
        try {

            ServidorProperties servidorProperties = realm
                    .where(ServidorProperties.class)
                    .equalTo("serverId", id_server).findFirst();

            if (servidorProperties == null) {
                realm.beginTransaction();
                servidorProperties = realm.createObject(ServidorProperties.class);
                servidorProperties.setAmountOfCameras(8);
                servidorProperties.setServerId(id_server);
                servidorProperties.setSelectedCameras(new RealmList<Camera>());
                realm.commitTransaction();
            }

            // Changes made to the returned copy are not stored; use the save methods to persist
            // them.
            return realm.copyFromRealm(servidorProperties);
        }
        finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public void saveAmountOfCameras(int amountOfFrames) {
        Realm realm = new DatabaseManager(getApplicationContext()).getRealm();
        ServidorProperties servidorProperties = realm.where(ServidorProperties.class)
                .equalTo("serverId", id_server).findFirst();

        realm.beginTransaction();
        servidorProperties.setAmountOfCameras(amountOfFrames);
        realm.commitTransaction();
        realm.close();
    }

    public void saveSelectedCameras(RealmList<Camera> objectsToSave) {
        Realm realm = new DatabaseManager(getApplicationContext()).getRealm();
        ServidorProperties servidorProperties = realm.where(ServidorProperties.class)
                .equalTo("serverId", id_server).findFirst();

        realm.beginTransaction();
        // The selection is replaced, not merged. The list is emptied, then a new managed Camera is
        // created for each input with its id, name, url and digest copied, so the stored list
        // holds those new objects rather than the caller's.
        servidorProperties.getSelectedCameras().clear();

        for (Camera c : objectsToSave) {
            Camera camera = realm.createObject(Camera.class);
            camera.setId(c.getId());
            camera.setName(c.getName());
            camera.setUrl(c.getUrl());
            camera.setDigest(c.getDigest());
            servidorProperties.getSelectedCameras().add(camera);
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Compares the second space-separated token of the server's OEM string with version, number by
     * number, and returns 1, -1 or 0. The shorter side is padded with zeros: "7.1" against "7.1.0"
     * gives 0, and "7.2" against "7.10" gives -1. A non-numeric part throws NumberFormatException.
     */
    public int compareVersions(String version) throws Exception {
        Integer result = null;

        String[] serverParts = this.getServidor().getSistemaOem().split(" ")[1].split("\\.");
        String[] versionParts = version.split("\\.");

        for (int i = 0, length = Math.max(serverParts.length, versionParts.length); i < length; i++) {

            Integer first = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
            Integer second = i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0;

            if (first > second) {
                result = 1;
                break;
            }

            if (first < second) {
                result = -1;
                break;
            }
        }
        return result == null ? 0 : result.intValue();
    }

    /**
     * Looks up the Servidor for id_server inside the transaction and stores the new RTSP port on
     * it. The managed object is kept in a temporary ServidorBusiness while this happens.
     */
    public void savePortRtsp(Context context, int porta_rtsp){
        ServidorBusiness servidorBusiness = new ServidorBusiness(context);
        DatabaseManager database = new DatabaseManager(getApplicationContext());
        Realm realm = database.getRealm();

        realm.beginTransaction();

        servidorBusiness.servidor = realm.where(Servidor.class).equalTo("id", id_server).findFirst();
        servidorBusiness.servidor.setPorta_rtsp(porta_rtsp);

        realm.commitTransaction();
        realm.close();
    }
}
