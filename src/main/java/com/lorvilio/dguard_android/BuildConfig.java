package com.lorvilio.dguard_android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "br.com.seventh.vigilantemobile";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "vigilantemobile";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "4.2.33";
    
    public static final String application = "vigilantemobile";
    public static final String cnpj = "11676613000160";
}
