/*
 * Uploads an int array of ARGB pixels as one OpenGL ES 1.0 texture and keeps its GL name. The
 * constructor creates the texture with clamp-to-edge wrapping and linear or nearest filtering,
 * then chooses a pixel format. When DeviceInfo.packTextures is set and GLLib reports format 2, 1 or 0,
 * it packs pixels into 16-bit 5551 or 4444 data in a DrawParams buffer. Otherwise it uploads
 * 32-bit RGBA after reordering the caller's array in place. All GL setup runs between
 * GLLib.beginGL and GLLib.endGL, and release frees the texture.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class Texture {

    /**
     * An array because glGenTextures fills an array; it holds the single generated name.
     */
    private int[] textureIds;
    private javax.microedition.lcdui.Graphics extraData;
    /**
     * Set equal to width and height with no rounding to a power of two, and fixed after
     * construction, while width and height stay writable.
     */
    public final int texWidth;
    public final int texHeight;
    public int width;
    public int height;

    public Texture(
            final int[] from,
            final int width,
            final int height) {
        this.textureIds = new int[1];
        this.width = width;
        this.height = height;

        GLLib.beginGL();
        GLES10.glGenTextures(1, this.textureIds, 0);
        // 3553 is GL_TEXTURE_2D. 10242 and 10243 set S and T wrapping to 33071, GL_CLAMP_TO_EDGE.
        // The texture stays bound after the constructor returns.
        GLES10.glBindTexture(3553, this.textureIds[0]);
        GLES10.glTexParameterf(3553, 10242, 33071.0f);
        GLES10.glTexParameterf(3553, 10243, 33071.0f);
        // 10241 and 10240 are the min and mag filters, set to 9729 (GL_LINEAR) or 9728
        // (GL_NEAREST).
        GLES10.glTexParameterf(3553, 10241, (float) (GLLib.useLinearFilter() ? 9729
                : 9728));
        GLES10.glTexParameterf(3553, 10240, (float) (GLLib.useLinearFilter() ? 9729
                : 9728));

        this.texWidth = this.width;
        this.texHeight = this.height;
        // Every branch touches exactly pixelCount entries, so from and the temp buffers must hold
        // at least width * height values.
        final int pixelCount = this.texWidth * this.texHeight;

        if (DeviceInfo.packTextures && GLLib.getTextureFormat() == 2) {
            // RGBA5551 with Floyd-Steinberg dithering on 12-bit channels
            final int[] work = new int[(this.texWidth + 2) * 4 * (this.texHeight + 2)];
            final short[] packed = DrawParams.getTempShortBuffer(null);
            for (int i = 0; i < this.texHeight; ++i) {
                final int srcRow = this.texWidth * i;
                final int dstRow = (i + 1) * (this.texWidth + 2);
                for (int j = 0; j < this.texWidth; ++j) {
                    final int dst = (dstRow + j + 1) << 2;
                    final int argb = from[srcRow + j];
                    work[dst] = (argb >> 16 & 0xFF) << 4;
                    work[dst + 1] = (argb >> 8 & 0xFF) << 4;
                    work[dst + 2] = (argb & 0xFF) << 4;
                    // Alpha stays in 0..255 and is not dithered; packing keeps only its top bit.
                    work[dst + 3] = argb >>> 24;
                }
            }

            final int rowStride = this.texWidth + 2 << 2;
            final int belowLeft = rowStride - 4;
            final int belowRight = rowStride + 4;
            for (int k = 0; k < this.texHeight; ++k) {
                final int rowBase = (k + 1) * (this.texWidth + 2);
                for (int l = 0; l < this.texWidth; ++l) {
                    final int idx = (rowBase + l + 1) << 2;
                    final int red = work[idx];
                    final int green = work[idx + 1];
                    final int blue = work[idx + 2];
                    // & -128 clears the low 7 bits, keeping the top 5 of 12. Example: red 201
                    // scales to 3216, quantizes to 3200 with error 16, and sends 7, 3, 5 and 1 to
                    // the right, below-left, below and below-right neighbours.
                    int quantR = (work[idx] = (red & -128));
                    int quantG = (work[idx + 1] = (green & -128));
                    int quantB = (work[idx + 2] = (blue & -128));
                    final int errR = red - quantR;
                    final int errG = green - quantG;
                    final int errB = blue - quantB;
                    work[idx + 4] += errR * 7 / 16;
                    work[idx + 1 + 4] += errG * 7 / 16;
                    work[idx + 2 + 4] += errB * 7 / 16;
                    work[idx + belowLeft] += errR * 3 / 16;
                    work[idx + 1 + belowLeft] += errG * 3 / 16;
                    work[idx + 2 + belowLeft] += errB * 3 / 16;
                    work[idx + rowStride] += errR * 5 / 16;
                    work[idx + 1 + rowStride] += errG * 5 / 16;
                    work[idx + 2 + rowStride] += errB * 5 / 16;
                    work[idx + belowRight] += errR / 16;
                    work[idx + 1 + belowRight] += errG / 16;
                    work[idx + 2 + belowRight] += errB / 16;
                    // The clamp applies to the stored quantized value after its error was spread.
                    // A channel at 4080 that gathered 127 of error quantizes to 4096. It is
                    // clamped to 4095, so >> 7 gives 31 instead of 32 spilling into the next
                    // field.
                    quantR = work[idx];
                    if (quantR < 0) {
                        quantR = (work[idx] = 0);
                    } else if (quantR > 4095) {
                        quantR = (work[idx] = 4095);
                    }
                    quantG = work[idx + 1];
                    if (quantG < 0) {
                        quantG = (work[idx + 1] = 0);
                    } else if (quantG > 4095) {
                        quantG = (work[idx + 1] = 4095);
                    }
                    quantB = work[idx + 2];
                    if (quantB < 0) {
                        quantB = (work[idx + 2] = 0);
                    } else if (quantB > 4095) {
                        quantB = (work[idx + 2] = 4095);
                    }
                }
            }

            for (int y = 0; y < this.texHeight; ++y) {
                final int srcRow = this.texWidth * y;
                final int dstRow = (y + 1) * (this.texWidth + 2);
                for (int x = 0; x < this.texWidth; ++x) {
                    final int idx = (dstRow + x + 1) << 2;
                    final int r = work[idx] >> 7;
                    final int g = work[idx + 1] >> 7;
                    final int b = work[idx + 2] >> 7;
                    // Packs RRRRRGGGGGBBBBBA: the channels sit at bits 11, 6 and 1, and bit 0 is 1
                    // when alpha is 128 or more. Red 3200 gives 25 in bits 11 to 15.
                    packed[srcRow + x] = (short) (work[idx + 3] >> 7 | (r << 11 | g << 6 | b << 1));
                }
            }

            // 6408 is GL_RGBA and 32820 is GL_UNSIGNED_SHORT_5_5_5_1, matching the packing above.
            GLES10.glTexImage2D(3553, 0, 6408, this.texWidth, this.texHeight, 0, 6408, 32820,
                    ShortBuffer.wrap(packed));
        } else if (DeviceInfo.packTextures && GLLib.getTextureFormat() == 1) {
            // Uses the same 5551 upload as the dithered path, filled straight from from with no
            // error diffusion.
            final short[] packed = DrawParams.getTempShortBuffer(null);
            for (int i = 0; i < pixelCount; ++i) {
                final int argb = from[i];
                packed[i] = (short) (((argb >> 27 & 0x1F) > 15) ? 1 : 0);
                packed[i] |= (short)(((argb >> 3 & 0x1F) << 1 | ((argb >> 19 & 0x1F) << 11 | (argb >> 11 & 0x1F) << 6)));
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.texWidth, this.texHeight, 0, 6408, 32820,
                    ShortBuffer.wrap(packed));
        } else if (DeviceInfo.packTextures && GLLib.getTextureFormat() == 0) {
            final short[] packed = DrawParams.getTempShortBuffer(null);
            for (int i = 0; i < pixelCount; ++i) {
                final int argb = from[i];
                // Keeps the top nibble of each channel as RRRRGGGGBBBBAAAA. 0xFF336699 gives
                // 0x369F, uploaded as 32819, GL_UNSIGNED_SHORT_4_4_4_4.
                packed[i] = (short) ((argb >> 4 & 0xF) << 4);
                packed[i] |= (short)((argb >> 20 & 0xF) << 12 | (argb >> 12 & 0xF) << 8);
                packed[i] |= (short)(argb >> 28 & 0xF);
            }
            GLES10.glTexImage2D(3553, 0, 6408, this.texWidth, this.texHeight, 0, 6408, 32819,
                    ShortBuffer.wrap(packed));
        } else {
            // ARGB to ABGR in place
            for (int i = 0; i < pixelCount; ++i) {
                final int argb = from[i];
                // The mask keeps alpha and green in place while red and blue trade bytes, so
                // 0xFF112233 becomes 0xFF332211. The caller's array no longer holds ARGB
                // afterwards.
                from[i] = ((argb >> 16 & 0xFF) | ((argb & 0xFF) << 16 | (argb & 0xFF00FF00)));
            }
            // 5121 is GL_UNSIGNED_BYTE, so each int goes up as four bytes of GL_RGBA.
            GLES10.glTexImage2D(3553, 0, 6408, this.texWidth, this.texHeight, 0, 6408, 5121,
                    IntBuffer.wrap(from));
        }
        GLLib.endGL();
    }

    /**
     * Copies a new ARGB_8888 bitmap's pixels into the shared DrawParams int buffer and builds the
     * texture from it. The 32-bit path then rewrites that shared buffer in place.
     */
    public static Texture createEmpty(
            final int width,
            final int height) {
        final Bitmap image = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        final int[] pixels = DrawParams.getTempIntBuffer(null);
        image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        return new Texture(pixels, imageWidth, imageHeight);
    }

    /**
     * On the 32-bit path, the caller's from array is rewritten in place as ABGR.
     */
    public static Texture fromPixels(
            final int[] from,
            final int width,
            final int height) {
        return new Texture(from, width, height);
    }

    /**
     * Created on the first request; the same object is returned afterwards.
     */
    public final javax.microedition.lcdui.Graphics getExtraData() {
        if (extraData == null) {
            extraData = new javax.microedition.lcdui.Graphics();
        }
        return extraData;
    }

    public final void release() {
        deleteTexture(false);
    }

    /**
     * The name is kept after deleteTexture, so this still returns it.
     */
    public final int getTextureId() {
        return textureIds[0];
    }

    /**
     * Deletes the GL texture only when flag is false; true does nothing.
     */
    public final void deleteTexture(
            final boolean flag) {
        if (!flag) {
            GLES10.glDeleteTextures(1, textureIds, 0);
        }
    }

}
