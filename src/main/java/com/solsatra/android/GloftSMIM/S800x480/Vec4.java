/*
 * A four-element float vector, zero-filled on creation.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class Vec4 {
   public float[] values = new float[4];
}
