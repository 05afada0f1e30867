package com.lorvilio.dguard_android.model;

import java.io.Serializable;

/**
 * An automation device, one "name|{id}|type|state" entry of getdispositivos.cgi. Type "Sensor" is
 * a sensor, any other type an output. Serializable so a list of them fits in fragment arguments.
 */
public class Dispositivo implements Serializable {

    private String id;
    private String name;
    /**
     * Compared with "Sensor" exactly; a null type makes the device list throw.
     */
    private String type;
    /**
     * As received; after a change the server accepted, it holds "Ligado" or "Desligado".
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
