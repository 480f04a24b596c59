/*
 * Checks how Texture.fromPixels turns an ARGB pixel row into texture data on its 32-bit path and
 * its 16-bit paths, reading the converted values back from DrawParams' shared temp buffers. Each
 * test sets the static GLLib.textureFormat and DeviceInfo.packTextures switches, so tearDown puts
 * them back for later tests.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

    @After
    public void tearDown() {
        DeviceInfo.packTextures = false;
        GLLib.textureFormat = 3;
    }

    /**
     * Uploads one row in the given format, then reads the packed 16-bit value at index from the
     * temp short buffer, which still holds it after release.
     */
    private static short packed(int format, int[] pixels, int index) {
        GLLib.textureFormat = format;
        Texture.fromPixels(pixels, pixels.length, 1).release();
        return DrawParams.getTempShortBuffer(null)[index];
    }

    @Test
    public void thirtyTwoBitPathSwapsRedAndBlue() {
        int[] pixels = {0xFF112233, 0x80F88000};
        Texture texture = Texture.fromPixels(pixels, 2, 1);
        // The caller's array is converted in place: 0xFF112233 becomes 0xFF332211, with alpha and
        // green kept.
        assertArrayEquals(new int[] {0xFF332211, 0x800080F8}, pixels);
        texture.release();
        DrawParams.getTempIntBuffer(null)[0] = 7;
        assertEquals(2, Texture.createEmpty(2, 3).width);
        // createEmpty clears the temp int buffer, so the 7 written before it reads back as 0.
        assertEquals(0, DrawParams.getTempIntBuffer(null)[0]);
    }

    @Test
    public void sixteenBitPathsPackChannels() {
        DeviceInfo.packTextures = true;
        // Format 0 keeps each channel's top nibble as R,G,B,A: 3,6,9,F gives 0x369F.
        assertEquals((short) 0x369F, packed(0, new int[] {0xFF336699}, 0));
        for (int format = 1; format <= 2; ++format) {
            int[] pixels = {0xFFF88000, 0x7FF88000};
            // Formats 1 and 2 pack 5-5-5-1: F8 gives 11111, 80 gives 10000, 00 gives 00000, and
            // alpha FF sets the last bit, so the result is 0xFC01; alpha 7F clears that bit,
            // giving 0xFC00. The clone gives each call an unconverted copy.
            assertEquals((short) 0xFC01, packed(format, pixels.clone(), 0));
            assertEquals((short) 0xFC00, packed(format, pixels.clone(), 1));
        }
    }
}
