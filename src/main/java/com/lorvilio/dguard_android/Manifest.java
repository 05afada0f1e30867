/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.lorvilio.dguard_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.seventh.vigilantemobile.permission.C2D_MESSAGE";
    }
}
