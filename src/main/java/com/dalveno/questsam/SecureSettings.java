/*
 * Persists eight string fields as one separator-joined string under a single preferences key. The
 * constructor loads and splits the string. On first use it instead fills every field with an empty
 * string, puts a random UUID in field 0 and saves at once. Callers change values and then pass
 * joinValues(values) to saveValues.
 */
package com.dalveno.questsam;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.UUID;

/**
 * This class keeps the stored settings as one string in the app's private preferences: 0 app_id,
 * 3 app_grant, 4 token, 5 biometric flag, 6 PIN hash, 7 session time; 1 and 2 are unused.
 */
public class SecureSettings {
    private static final String PREFS_NAME = "settings";
    private static final String VALUES_KEY = "values";
    private static final String SEPARATOR = "|";
    String[] values;                            // the stored fields
    private SharedPreferences preferences;      // private storage of the app

    /**
     * Loads the stored fields, or creates them with a new app id on first use.
     * @param context - the calling screen.
     */
    public SecureSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(VALUES_KEY, null);
        if (stored == null) {
            values = new String[8];
            Arrays.fill(values, "");
            values[0] = UUID.randomUUID().toString();
            saveValues(joinValues(values));
        } else values = stored.split("\\" + SEPARATOR, -1);
    }

    /**
     * Joins the fields into the stored string.
     * @param fields - the 8 fields.
     * @return the joined fields.
     */
    public String joinValues(String[] fields) {
        return TextUtils.join(SEPARATOR, fields);
    }

    /**
     * Stores the joined fields.
     * @param joined - result of joinValues.
     */
    public void saveValues(String joined) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a SecureSettings built right after reads the new string.
        preferences.edit().putString(VALUES_KEY, joined).apply();
    }
}
