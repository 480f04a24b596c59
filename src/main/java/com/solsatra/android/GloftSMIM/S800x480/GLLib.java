/*
 * The game's engine library: static services shared by the whole package. This part holds the
 * services of the store and identity code (persistent records, the cipher, the digest, byte
 * packing, seeds, the log), the GL bracket and texture settings, and the 1 Hz tick flag.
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
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GLLib {

    // ---- Records, cipher, digest and byte packing (store and identity code) ----

    /**
     * Folder under the app's files dir that holds one file per record; the record store
     * javax.microedition.d.a reads the same files.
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
    /** 0: 4444, 1: 5551, 2: dithered 5551, other: 8888 (16-bit only with DeviceInfo.flagHJ). */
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
}
