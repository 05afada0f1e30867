/*
 * Stand-in for the me.alexrs "prefs" library (me.alexrs.prefs.lib.Prefs), which no registry
 * serves: a short way to the app's default SharedPreferences, the same file that
 * PreferenceManager.getDefaultSharedPreferences gives.
 */
package me.alexrs.prefs.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
