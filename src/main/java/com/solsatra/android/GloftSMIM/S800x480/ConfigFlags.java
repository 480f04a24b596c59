/*
 * Keeps two package-private static settings: a colour depth of 32 and a flag that Java starts at
 * false.
 */
package com.solsatra.android.GloftSMIM.S800x480;

final class ConfigFlags {

    public static int defaultColorDepth = 32;
    public static boolean enabledHJ;

}
