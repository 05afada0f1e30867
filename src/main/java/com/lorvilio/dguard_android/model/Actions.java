package com.lorvilio.dguard_android.model;

/**
 * A custom event of getcustomevents.cgi; the guid keeps its braces, as "{...}".
 */
public class Actions {

    /**
     * The text each row of ActionsListAdapter shows.
     */
    private String name;
    private String guid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
