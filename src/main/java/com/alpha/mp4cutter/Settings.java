package com.alpha.mp4cutter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: a checkbox for automatic naming, kept in the default shared preferences
 * under "auto_name", which App follows.
 */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
