package com.lorvilio.dguard_android.model;

/**
 * A server layout, one "key=value" pair of layoutslist.cgi: the key is the layout's id and the
 * value its name, which getcameraslayout.cgi takes as layoutname.
 */
public class LayoutCamera {

    private String id;
    private String name;

    /**
     * From "3=Lobby", id is "3" and name is "Lobby".
     */
    public LayoutCamera(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
