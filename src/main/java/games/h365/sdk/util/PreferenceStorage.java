/*
 * Wraps one named, private SharedPreferences file for string values. Writes use apply, so reads in
 * this process see them at once while the disk write happens in the background. getString gives
 * null for a missing key.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {
    private SharedPreferences preferences;

    public PreferenceStorage(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }
}
