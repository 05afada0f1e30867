package com.lorvilio.dguard_android.model;

/**
 * A language the app can be shown in. The code is the locale language ("pt", "en"); an empty code
 * marks the list's prompt entry, which is not a language.
 */
public class Language {

    private String name;
    /**
     * Empty for the prompt; check isEmpty() before using it as a locale.
     */
    private String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
