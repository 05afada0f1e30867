package com.lorvilio.dguard_android;

import android.app.Application;

/**
 * Application do app; guarda o modo alarme da sessao atual, informado pela gaveta de navegacao a
 * partir do extra "alarme" da tela principal.
 */
public class DGuardApplication extends Application {

    /**
     * Static, so it is back to false whenever the process starts anew.
     */
    private static boolean alarmeMode;

    public static void setAlarmeMode(boolean mode) {
        alarmeMode = mode;
    }
}
