/*
 * Small working stand-in for the outside wrapper library's AndroidUtils: the app Context (set by
 * the app at start), its package name, the anonymous-id version and the device identifiers, read
 * from Android's own Settings, Build and TelephonyManager. An identifier that the device or the
 * app's permissions do not give is "".
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class AndroidUtils {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    /** Keeps the app Context and points the record store at its files dir. */
    public static void setContext(final Context appContext) {
        context = appContext;
        javax.microedition.rms.RecordStore.setDirectory(appContext == null ? null : appContext.getFilesDir());
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * 2 (a random id stored once) from Android 10 on, where apps may no longer read hardware ids;
     * 1 (the Android id) from Android 8 on; 0 (the legacy chain of ids) before that.
     */
    public static int getAnonIdVersion() {
        if (Build.VERSION.SDK_INT >= 29) {
            return 2;
        }
        return Build.VERSION.SDK_INT >= 26 ? 1 : 0;
    }

    /** Settings.Secure.ANDROID_ID. */
    public static String getDeviceId() {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The phone's IMEI/MEID from TelephonyManager.getDeviceId. */
    public static String getDeviceIdLegacy() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Build.getSerial, or Build.SERIAL without the permission; "unknown" counts as none. */
    public static String getSerial() {
        String serial;
        try {
            serial = Build.getSerial();
        } catch (RuntimeException e) {
            serial = Build.SERIAL;
        }
        return Build.UNKNOWN.equals(serial) ? "" : orEmpty(serial);
    }

    /** The SIM card's serial number from TelephonyManager. */
    public static String getAlternateDeviceId() {
        try {
            return orEmpty(telephony().getSimSerialNumber());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The last resort of the legacy chain, the Android id. */
    public static String getFallbackDeviceId() {
        return getDeviceId();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(final String value) {
        return value == null ? "" : value;
    }
}
