/*
 * The game's engine library: static services shared by the whole package: the store and identity
 * code's persistent records, cipher, digest, byte packing, seeds and log; the GL bracket and
 * texture settings; the 1 Hz tick; drawing through the screen's Graphics (clip, colour, text,
 * shapes) and the draw effects (blend, scale, rotation); fixed-point and angle math, random
 * numbers and short readers; and the key and touch state of the frame.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import android.util.Log;

import com.solsatra.android.wrapper.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;

public class GLLib {

    // ---- Records, cipher, digest and byte packing (store and identity code) ----

    /**
     * Folder under the app's files dir that holds one file per record; the record store
     * javax.microedition.rms.RecordStore reads the same files.
     */
    private static final String RECORD_DIR = "rms";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final MessageDigest digest = newDigest("MD5");
    private static final SecureRandom secureRandom = new SecureRandom();

    private static MessageDigest newDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void log(final String message) {
        Log.d("GLLib", message);
    }

    /** Wall clock time in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Seed for CipherRandom; never 0, so the generator is always seeded. */
    public static long getSeed() {
        return System.currentTimeMillis() ^ System.nanoTime() ^ secureRandom.nextLong() | 1L;
    }

    /**
     * Seed text for anonymous ids when device identifiers are not used: a random id made on the
     * first call and kept in the record "anonSeed", so it lasts as long as the app's data.
     */
    public static String getAnonSeed() {
        final byte[] stored = readRecord("anonSeed");
        if (stored != null) {
            return new String(stored, StandardCharsets.ISO_8859_1);
        }
        final String seed = UUID.randomUUID().toString();
        try {
            writeRecord("anonSeed", seed.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            log("anon seed not stored: " + e);
        }
        return seed;
    }

    /** Base64 text of the bytes. */
    public static String encodeBytes(final byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Reads 4 bytes at off, low byte first; the inverse of writeInt. */
    public static int readInt(final byte[] src, final int off) {
        return (src[off] & 0xFF) | (src[off + 1] & 0xFF) << 8 | (src[off + 2] & 0xFF) << 16
                | (src[off + 3] & 0xFF) << 24;
    }

    public static void writeInt(final byte[] dst, final int off, final int value) {
        dst[off] = (byte) value;
        dst[off + 1] = (byte) (value >> 8);
        dst[off + 2] = (byte) (value >> 16);
        dst[off + 3] = (byte) (value >> 24);
    }

    /** Fills all of dst from src, starting at srcOff. */
    public static void readBytes(final byte[] src, final int srcOff, final byte[] dst) {
        System.arraycopy(src, srcOff, dst, 0, dst.length);
    }

    /** Copies all of src into dst at dstOff. */
    public static void writeBytes(final byte[] dst, final int dstOff, final byte[] src) {
        System.arraycopy(src, 0, dst, dstOff, src.length);
    }

    private static File recordFile(final String name) {
        return new File(new File(AndroidUtils.getContext().getFilesDir(), RECORD_DIR), name);
    }

    /** The stored bytes of the record, or null when it is absent or unreadable. */
    public static byte[] readRecord(final String name) {
        try {
            final File file = recordFile(name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Creates or overwrites the record. */
    public static void writeRecord(final String name, final byte[] data) throws IOException {
        final File file = recordFile(name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void deleteRecord(final String name) throws IOException {
        Files.deleteIfExists(recordFile(name).toPath());
    }

    private static SecretKeySpec cipherKey(final String key) {
        return new SecretKeySpec(newDigest("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)),
                "AES");
    }

    /**
     * AES-GCM under a key derived from the key text: a random 12-byte IV, then the ciphertext
     * with its 16-byte tag. The flag is part of the callers' signature and changes nothing.
     */
    public static byte[] encrypt(final byte[] plain, final String key, final boolean flag)
            throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH];
        secureRandom.nextBytes(iv);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey(key), new GCMParameterSpec(TAG_BITS, iv));
        final byte[] sealed = cipher.doFinal(plain);
        final byte[] out = new byte[IV_LENGTH + sealed.length];
        writeBytes(out, 0, iv);
        writeBytes(out, IV_LENGTH, sealed);
        return out;
    }

    /**
     * The inverse of encrypt, giving back the identical bytes. A wrong key, a changed byte or a
     * too short buffer throws.
     */
    public static byte[] decrypt(final byte[] data, final String key, final boolean flag)
            throws GeneralSecurityException {
        if (data.length < IV_LENGTH + TAG_BITS / 8) {
            throw new GeneralSecurityException("buffer too short");
        }
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, cipherKey(key),
                new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static void resetDigest() {
        digest.reset();
    }

    /** Adds the bytes of text in charset, or in the platform charset when charset is null. */
    public static void updateDigest(final String text, final String charset)
            throws UnsupportedEncodingException {
        digest.update(charset == null ? text.getBytes() : text.getBytes(charset));
    }

    /** The MD5 digest as 16 chars, one per byte (ISO-8859-1); resets the digest. */
    public static String getDigest() {
        return new String(digest.digest(), StandardCharsets.ISO_8859_1);
    }

    /** The MD5 digest as 32 lower-case hex digits; resets the digest. */
    public static String getDigestString() {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : digest.digest()) {
            hex.append(Character.forDigit(b >> 4 & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    // ---- GL bracket and texture settings ----

    private static final ReentrantLock glLock = new ReentrantLock();
    /** 0: 4444, 1: 5551, 2: dithered 5551, other: 8888 (16-bit only with DeviceInfo.packTextures). */
    static int textureFormat = 3;
    static boolean linearFilter = true;

    /** Takes the GL lock, so one thread at a time issues GL calls; endGL gives it back. */
    public static void beginGL() {
        glLock.lock();
    }

    public static void endGL() {
        glLock.unlock();
    }

    public static int getTextureFormat() {
        return textureFormat;
    }

    public static boolean useLinearFilter() {
        return linearFilter;
    }

    // ---- 1 Hz tick (TickTask) ----

    /** TickTask calls tick once a second while this is true. */
    public static volatile boolean running;
    /** Seconds counted by tick since the start. */
    public static volatile int seconds;

    public static void tick() {
        ++seconds;
    }

    // ---- engine ----

    /** The graphics context; the launcher points it at the view's Canvas each frame (Graphics.setTarget). */
    public static Graphics graphics = new Graphics();

    public static int getScreenWidth() {
        return 800;
    }

    public static int getScreenHeight() {
        return 480;
    }

    public static int getClipX() {
        return graphics.getClipX();
    }

    public static int getClipY() {
        return graphics.getClipY();
    }

    public static int getClipWidth() {
        return graphics.getClipWidth();
    }

    public static int getClipHeight() {
        return graphics.getClipHeight();
    }

    public static void setClip(final int x, final int y, final int w, final int h) {
        graphics.setClip(x, y, w, h);
    }

    public static void setColor(final int rgb) {
        graphics.setColor(rgb);
    }

    public static void setFont(final Font font) {
        graphics.setFont(font);
    }

    public static void drawString(final String s, final int x, final int y, final int anchor) {
        graphics.drawString(s, x, y, anchor);
    }

    public static void drawLine(final int x1, final int y1, final int x2, final int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public static void drawRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        graphics.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    // Draw effects: 12 = alpha (param 1: alpha 0..255, param 0: blend mode), 18 = scale and
    // rotation (param 6: angle on the 256-step circle; setScalePercent/setRotation). Sprites read
    // them when they paint.

    public static final int EFFECT_ALPHA = 12;
    public static final int EFFECT_TRANSFORM = 18;
    private static int effects;
    private static final int[][] effectParams = new int[32][8];

    public static void enableEffect(final int id, final boolean on) {
        effects |= 1 << id;
    }

    public static void disableEffect(final int id, final boolean on) {
        effects &= ~(1 << id);
    }

    public static boolean isEffectEnabled(final int id) {
        return (effects & 1 << id) != 0;
    }

    /** Turns the effect off and puts its parameters back to their defaults. */
    public static void resetEffect(final int id) {
        disableEffect(id, true);
        Arrays.fill(effectParams[id], 0);
        if (id == EFFECT_ALPHA) {
            effectParams[id][1] = 255;
        } else if (id == EFFECT_TRANSFORM) {
            effectParams[id][0] = 100;
        }
    }

    public static void clearEffects() {
        for (int id = 0; id < effectParams.length; id++) {
            resetEffect(id);
        }
    }

    static {
        clearEffects();
    }

    public static void setEffectParam(final int id, final int param, final int value) {
        effectParams[id][param] = value;
    }

    /** Scale of effect 18 in percent (param 0). */
    public static void setScalePercent(final int percent) {
        effectParams[EFFECT_TRANSFORM][0] = percent;
    }

    /** Rotation of effect 18 on the 256-step circle (param 6). */
    public static void setRotation(final int angle) {
        effectParams[EFFECT_TRANSFORM][6] = angle;
    }

    /** Alpha 0..255 that paints use now: 255 unless effect 12 is on. */
    public static int getDrawAlpha() {
        return isEffectEnabled(EFFECT_ALPHA) ? Math.max(0, Math.min(255, effectParams[EFFECT_ALPHA][1])) : 255;
    }

    /** Scale percent that paints use now: 100 unless effect 18 is on. */
    public static int getDrawScale() {
        return isEffectEnabled(EFFECT_TRANSFORM) ? effectParams[EFFECT_TRANSFORM][0] : 100;
    }

    /** Rotation (256 steps) that paints use now: 0 unless effect 18 is on. */
    public static int getDrawRotation() {
        return isEffectEnabled(EFFECT_TRANSFORM) ? effectParams[EFFECT_TRANSFORM][6] : 0;
    }

    // Fixed point is 1/256 (8 fraction bits); angles are 256 steps to the circle.

    private static final int[] sinTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            sinTable[i] = (int) Math.round(Math.sin(i * Math.PI / 128) * 256);
        }
    }

    public static int toFixed(final int v) {
        return v << 8;
    }

    public static int fromFixed(final int v) {
        return v >> 8;
    }

    /** Sine of a 256-step angle in 1/256. */
    public static int sin(final int angle) {
        return sinTable[angle & 0xFF];
    }

    public static int cos(final int angle) {
        return sinTable[angle + 64 & 0xFF];
    }

    /** Angle 0..255 of the vector (dx, dy): 0 along +x, 64 along +y. */
    public static int atan2(final int dx, final int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 0xFF;
    }

    /** Degrees to the 256-step circle. */
    public static int toAngle(final int degrees) {
        return degrees * 256 / 360 & 0xFF;
    }

    public static int abs(final int v) {
        return v < 0 ? -v : v;
    }

    public static int min(final int a, final int b) {
        return a < b ? a : b;
    }

    /** Rectangles as (left, top, right, bottom) overlap. */
    public static boolean intersects(final int[] a, final int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    private static final Random rng = new Random();

    /** Random int in [lo, hi); lo when the range is empty. */
    public static int randomRange(final int lo, final int hi) {
        return hi > lo ? lo + rng.nextInt(hi - lo) : lo;
    }

    /** Two-byte little-endian signed value at off. */
    public static short readShort(final byte[] data, final int off) {
        return (short) (data[off] & 0xFF | data[off + 1] << 8);
    }

    /** Two shorts in one int: a in the high half, b in the low half. */
    public static int pack(final short a, final short b) {
        return a << 16 | b & 0xFFFF;
    }

    // Keys are bit masks: 0x4 left, 0x100 right, 0x10 up, 0x40 down, 0x20 fire (centre/enter/space),
    // 0x2 left soft key (menu), 0x8 right soft key (back), 0x80 star, 0x200 pound, and the number
    // keys 0x400 '4', 0x800 '6', 0x1000 '2', 0x2000 '8', 0x4000 '5', 0x1 '0'.

    public static int keysHeld;
    public static int keysPressed;
    public static boolean touchDown;
    public static boolean touchPressed;
    public static boolean touchReleased;
    public static int touchX;
    public static int touchY;

    /** The mask bit of an Android key code, 0 for keys the game does not read. */
    static int keyBit(final int keyCode) {
        switch (keyCode) {
            case 21: return 0x4;      // DPAD_LEFT
            case 22: return 0x100;    // DPAD_RIGHT
            case 19: return 0x10;     // DPAD_UP
            case 20: return 0x40;     // DPAD_DOWN
            case 23:                  // DPAD_CENTER
            case 66:                  // ENTER
            case 62: return 0x20;     // SPACE
            case 82: return 0x2;      // MENU
            case 4: return 0x8;       // BACK
            case 17: return 0x80;     // STAR
            case 18: return 0x200;    // POUND
            case 11: return 0x400;    // 4
            case 13: return 0x800;    // 6
            case 9: return 0x1000;    // 2
            case 15: return 0x2000;   // 8
            case 12: return 0x4000;   // 5
            case 7: return 0x1;       // 0
            default: return 0;
        }
    }

    public static void keyEvent(final int keyCode, final boolean down) {
        final int bit = keyBit(keyCode);
        if (down) {
            if ((keysHeld & bit) == 0) {
                keysPressed |= bit;
            }
            keysHeld |= bit;
        } else {
            keysHeld &= ~bit;
        }
    }

    public static void touchEvent(final int x, final int y, final boolean down) {
        touchX = x;
        touchY = y;
        if (down && !touchDown) {
            touchPressed = true;
        } else if (!down && touchDown) {
            touchReleased = true;
        }
        touchDown = down;
    }

    /** Ends the frame's input: presses and releases count for one frame. */
    public static void endInputFrame() {
        keysPressed = 0;
        touchPressed = false;
        touchReleased = false;
    }

    /** A key of the mask went down this frame. */
    public static boolean isKeyPressed(final int mask) {
        return (keysPressed & mask) != 0;
    }

    /** A touch went down this frame inside the rectangle (pointers: the pointer count, 2). */
    public static boolean isTouchInRect(final int pointers, final int x, final int y, final int w, final int h) {
        return touchPressed && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }
}
