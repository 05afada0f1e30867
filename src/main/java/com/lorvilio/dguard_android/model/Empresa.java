package com.lorvilio.dguard_android.model;

/**
 * Company info, parsed by Gson from the JSON of getcompanyinfo.cgi. Fields (JSON names):
 * - logotipo: path of the company logo on the same server, the single path segment DguardSplash
 *   appends to http://ip:port/ (passed to it as the "url_img" extra).
 */
public class Empresa {

    /**
     * Gson fills it by field name, so a rename breaks parsing; it has no setter.
     */
    private String logotipo;

    public String getLogotipo() {
        return logotipo;
    }
}
