/*
 * Stores the settings of one server in Realm, tied to that server through serverId: how many
 * cameras a screen shows and which cameras were chosen.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Preferencias de um servidor: quantidade de cameras por tela e cameras selecionadas
 */
public class ServidorProperties extends RealmObject {

    private String serverId;
    /**
     * 0 when never set.
     */
    private int amountOfCameras;
    /**
     * On a managed instance the elements are Realm-managed cameras; Camera.getNormalInstance makes
     * plain copies of them.
     */
    private RealmList<Camera> selectedCameras;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getAmountOfCameras() {
        return amountOfCameras;
    }

    public void setAmountOfCameras(int amountOfCameras) {
        this.amountOfCameras = amountOfCameras;
    }

    public RealmList<Camera> getSelectedCameras() {
        return selectedCameras;
    }

    public void setSelectedCameras(RealmList<Camera> selectedCameras) {
        this.selectedCameras = selectedCameras;
    }
}
