package com.seldania.commons.prefs;

import java.util.prefs.Preferences;

/**
 * A node of the system preferences, where the server keeps its settings.
 */
public final class PreferencesWrapper {

    private final Preferences preferences;

    private PreferencesWrapper(Preferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesWrapper systemRoot() {
        return new PreferencesWrapper(Preferences.systemRoot());
    }

    /**
     * The node at the path (absolute, or relative to this node), made when missing.
     */
    public PreferencesWrapper node(String path) {
        return new PreferencesWrapper(preferences.node(path));
    }

    public String get(String key, String defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
    }
}
