package com.alpha.mp4cutter;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the settings that Main reads. auto_name follows the "auto_name" preference, which the
 * Settings screen changes: it is read when the app starts and again on every change.
 */
public class App extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static boolean auto_name = false;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(preferences, "auto_name");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        auto_name = preferences.getBoolean("auto_name", false);
    }
}
