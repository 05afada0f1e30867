package com.lorvilio.dguard_android.model;

/**
 * A camera's stored PTZ position, one "id=name" pair of getpresetsnames.cgi.
 */
public class Preset {

    private String id;
    private String name;

    /**
     * From "2=Door", id is "2" and name is "Door".
     */
    public Preset(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
