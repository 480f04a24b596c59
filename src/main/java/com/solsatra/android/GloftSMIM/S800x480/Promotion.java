/*
 * Holds a promotion's description and end date text, which OfflineStore.load fills in.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class Promotion{
    String description;
    String endDate;
}
