/*
 * The scratch pixel buffers that Texture fills: one int and one short buffer, each large enough
 * for the biggest texture (1024 x 1024 pixels).
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class DrawParams {

    // ---- Scratch buffers (Texture) ----

    private static final int TEMP_BUFFER_PIXELS = 1024 * 1024;
    private static int[] tempIntBuffer;
    private static short[] tempShortBuffer;

    /** Returns the given buffer when there is one, else the shared one (made on first use). */
    public static int[] getTempIntBuffer(final int[] buffer) {
        if (buffer != null) {
            return buffer;
        }
        if (tempIntBuffer == null) {
            tempIntBuffer = new int[TEMP_BUFFER_PIXELS];
        }
        return tempIntBuffer;
    }

    /** Returns the given buffer when there is one, else the shared one (made on first use). */
    public static short[] getTempShortBuffer(final short[] buffer) {
        if (buffer != null) {
            return buffer;
        }
        if (tempShortBuffer == null) {
            tempShortBuffer = new short[TEMP_BUFFER_PIXELS];
        }
        return tempShortBuffer;
    }
}
