/*
 * A message digest fed byte by byte or in runs, as CipherRandom uses it: doFinal writes the
 * digest and starts a new one. It hands on to java.security.MessageDigest (SHA-256).
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StreamCipher {

    private final MessageDigest digest;

    /** The argument is part of the callers' signature; every instance is a SHA-256 digest. */
    public StreamCipher(final int kind) {
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getDigestSize() {
        return this.digest.getDigestLength();
    }

    public void updateByte(final byte value) {
        this.digest.update(value);
    }

    public void updateBytes(final byte[] bytes, final int off, final int len) {
        this.digest.update(bytes, off, len);
    }

    /** Writes getDigestSize() bytes at out[off], resets, and returns the count written. */
    public int doFinal(final byte[] out, final int off) {
        final byte[] result = this.digest.digest();
        System.arraycopy(result, 0, out, off, result.length);
        return result.length;
    }
}
