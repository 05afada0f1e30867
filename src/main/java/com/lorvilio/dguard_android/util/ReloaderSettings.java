/*
 * Re-applies saved preferences to a context: first the locale from the "language" preference, then
 * a light or dark theme chosen from a boolean preference. A null context does nothing.
 */
package com.lorvilio.dguard_android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lorvilio.dguard_android.R;

import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

/**
 * Classe para recarregar as configuracoes do aplicativo.
 */
public class ReloaderSettings {

    public static void reload(Context context) {

        if (context != null) {

            reloadLanguage(context);

            reloadStyle(context);
        }
    }

    private static void reloadStyle(Context context) {

        int theme;

        // Define o Thema ou Tipo de exibicao para a Activity
        if (Prefs.with(context).getBoolean(context.getString(R.string.prefs_key_theme_dark), false)) {
            // The dark theme is used only when the preference is stored as true. A missing key
            // defaults to false and gives the light theme.
            theme = R.style.AppTheme_Dark;
        } else {
            theme = R.style.AppTheme_Light;
        }

        // The theme is set on both the application context and the given context, so lookups
        // through either one resolve the same theme.
        context.getApplicationContext().setTheme(theme);
        context.setTheme(theme);
    }

    private static void reloadLanguage(Context context) {

        // Define o idioma se for informado
        if (Prefs.with(context.getApplicationContext()).getString("language", null) != null) {

            Locale myLocale = new Locale(Prefs.with(context.getApplicationContext()).getString("language", null));
            Resources res   = context.getApplicationContext().getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // Updates the application's shared Resources in place, so later string lookups through
            // them use the new locale. A null metrics argument keeps the current display metrics.
            res.updateConfiguration(conf, null);
        }
    }
}
