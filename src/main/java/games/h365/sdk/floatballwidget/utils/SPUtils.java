/*
 * Static helpers that store and read boolean flags by key.
 */
package games.h365.sdk.floatballwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

// The float ball's flags, kept in one SharedPreferences file
public class SPUtils {
    private static final String FILE_NAME = "float_ball";

    public static void put(Context context, String key, Object value) {
        // value must be a Boolean: any other type throws ClassCastException, and null throws on
        // unboxing.
        getPreferences(context).edit().putBoolean(key, (Boolean) value).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // The default follows the same rule as put's value, and the result is always a Boolean.
        return getPreferences(context).getBoolean(key, (Boolean) defaultObject);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
