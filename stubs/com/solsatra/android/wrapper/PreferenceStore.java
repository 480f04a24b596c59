/*
 * Small working stand-in for the outside wrapper library's PreferenceStore: string preferences
 * kept in the app's SharedPreferences file "PreferenceStore", over the Context given to
 * setContext.
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(final Context appContext) {
        context = appContext;
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE);
    }

    /** The stored value, or null when unset. */
    public static String getPreference(final String key) {
        return preferences().getString(key, null);
    }

    /** Stores the value and writes it to storage before returning. */
    public static void setPreference(final String key, final String value) {
        preferences().edit().putString(key, value).commit();
    }
}
