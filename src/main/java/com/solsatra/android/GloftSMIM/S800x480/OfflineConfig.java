/*
 * Keeps a list of stored configuration records, each an expiry time in seconds, a record name and
 * a value, saved encrypted with a digest trailer in the record filesConfig. initialize loads that
 * list, deletes expired records, writes the trimmed list back, then hands the bytes of the first
 * remaining record to OfflineStore. When no stored record can be used, it reads the default config
 * resource at the given path instead. The entry list and load state are static, shared by every
 * instance, and an instance must exist before any method touches the list.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class OfflineConfig {

    /**
     * Each element is a three-element Vector of strings: expiry, record name, value. The list is
     * null until the constructor runs, and every construction replaces the list shared by all
     * instances.
     */
    private static Vector entries = null;
    /**
     * When false, initialize reports size -11 and uses the default resource instead of any stored
     * record.
     */
    private static boolean offlineEnabled = true;
    /**
     * Set once filesConfig has been decrypted and parsed. While it is true, loadLocalEntries
     * returns 0 without reading storage again; any failed load clears it.
     */
    private static boolean localLoaded = false;
    private static OfflineConfig instance = null;

    /**
     * Replaces the shared list with an empty one, so constructing after a load discards the loaded
     * entries. getInstance constructs only on its first call.
     */
    public OfflineConfig() {
        entries = new Vector();
    }

    /**
     * Entries are matched on element 0, the expiry string. A new entry with an existing expiry
     * overwrites that entry in place, keeping list order; otherwise it is appended. For example,
     * loading 500;a;x; and then 500;b;y; leaves the single entry 500;b;y.
     */
    private static void storeEntry(
            final Vector entry) {
        // look for an entry with the same first field
        final String refKey = (String) entry.elementAt(0);

        for (int indexOf = 0; indexOf < entries.size(); indexOf++) {
            final String key = (String) ((Vector) entries.elementAt(indexOf)).elementAt(0);
            if (refKey.equals(key)) {
                entries.setElementAt(entry, indexOf);
                return;
            }
        }

        // if not found add a new one
        entries.addElement(entry);
    }

    /**
     * Decrypts data with key, then expects the layout encryptConfig builds: a 4-byte length N,
     * then N payload bytes, then the digest text. It recomputes the digest over the first N + 4
     * bytes and returns the payload only when that digest equals the trailer. A decrypt exception,
     * an encoding failure or a mismatch returns null. With N = 10 and 30 decrypted bytes, the
     * trailer is the last 16 bytes.
     */
    private static byte[] decryptConfig(
            byte[] data,
            final String key) {
        try {
            data = GLLib.decrypt(data, key, true);
        } catch (Exception ignored) {
            return null;
        }

        final int length = GLLib.readInt(data, 0);
        byte[] array = new byte[data.length - length - 4];
        GLLib.readBytes(data, length + 4, array);

        String trailer;
        try {
            trailer = new String(array, "ISO-8859-1");
        } catch (Exception ignored) {
            return null;
        }

        array = new byte[length + 4];
        System.arraycopy(data, 0, array, 0, array.length);
        // The reset makes the digest cover only these N + 4 bytes, matching how encryptConfig
        // computed it.
        GLLib.resetDigest();
        try {
            GLLib.updateDigest(new String(array, "ISO-8859-1"),
                    "ISO-8859-1");
        } catch (UnsupportedEncodingException ignored) {
        }

        if (trailer.equals(GLLib.getDigest())) {
            data = new byte[length];
            GLLib.readBytes(array, 4, data);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Builds the plaintext that decryptConfig checks. A length-prefixed copy of data is used only
     * to compute the digest, then length, data and digest bytes are joined and encrypted with
     * secretKey. For 10 data bytes and a 16-character digest, the plaintext is 4 + 10 + 16 = 30
     * bytes. Every failure returns null, which saveLocalEntries reports as -2.
     */
    private static byte[] encryptConfig(
            final byte[] data,
            final String secretKey) {
        final int length = data.length;
        byte[] array = new byte[length + 4];
        GLLib.writeInt(array, 0, length);
        GLLib.writeBytes(array, 4, data);
        GLLib.resetDigest();

        try {
            GLLib.updateDigest(new String(array, "ISO-8859-1"), "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            GLLib.log(ex.toString());
            return null;
        }

        final String digest = GLLib.getDigest();
        byte[] bytes;
        try {
            // Both sides convert the digest with ISO-8859-1, which maps each char below 256 to one
            // byte, so decryptConfig compares the same text.
            bytes = digest.getBytes("ISO-8859-1");
        } catch (Exception ignored) {
            return null;
        }

        array = new byte[length + 4 + bytes.length];
        GLLib.writeInt(array, 0, length);
        GLLib.writeBytes(array, 4, data);
        GLLib.writeBytes(array, length + 4, bytes);

        byte[] encrypted;
        try {
            encrypted = GLLib.encrypt(array, secretKey, true);
        } catch (Exception ignored) {
            encrypted = null;
            GLLib.log("Hestia encrypt config fail");
        }

        return encrypted;
    }

    // ---- OfflineConfig methods ----

    public static OfflineConfig getInstance() {
        // Creates the instance on the first call. That call also allocates the shared entry list,
        // so getInstance must run before initialize.
        if (instance == null) {
            instance = new OfflineConfig();
        }
        return instance;
    }

    /**
     * Reads filesConfig, decrypts it with CryptoConfig.secretKey and parses it as repeated
     * expiry;name;value; triples, merging each triple through storeEntry. A missing record (-7)
     * and a failed decrypt (-3) are both reported as -14 and leave localLoaded false. Triples
     * parsed before a failure stay in entries.
     */
    private int loadLocalEntries() {
        int status = -1;
        if (!localLoaded) {
            final byte[] stored = GLLib.readRecord("filesConfig");
            parse:
            {
                if (stored == null) {
                    status = -7;
                } else {
                    final byte[] decrypted = decryptConfig(stored,
                            CryptoConfig.secretKey);
                    if (decrypted != null) {
                        String rest;
                        int index;
                        // The text is decoded with the platform default charset, the same one
                        // saveLocalEntries uses, and anything after the last ';' is ignored.
                        // Example: 500;cfgA;v1; gives expiry 500, name cfgA and value v1, leaves
                        // rest empty and ends with status 0.
                        for (rest = new String(decrypted), index = rest
                                .indexOf(";"); index >= 0; index = rest
                                .indexOf(";")) {
                            final String expiry = rest.substring(0,
                                    index);
                            final String afterFirst = rest
                                    .substring(index
                                            + ";".length());
                            final int index2 = afterFirst.indexOf(";");
                            if (index2 < 0) {
                                // an incomplete entry leaves the local data unloaded
                                break parse;
                            }
                            final String fileName = afterFirst.substring(0,
                                    index2);
                            final String afterSecond = afterFirst
                                    .substring(index2
                                            + ";".length());
                            final int index3 = afterSecond.indexOf(";");
                            // Likewise, 500;cfgA;v1 with no closing ';' fails the whole load.
                            if (index3 < 0) {
                                break parse;
                            }
                            final String value = afterSecond.substring(0,
                                    index3);
                            rest = afterSecond.substring(index3
                                    + ";".length());
                            final Vector v = new Vector();
                            v.addElement(expiry);
                            v.addElement(fileName);
                            v.addElement(value);
                            storeEntry(v);
                        }
                        status = 0;
                        break parse;
                    }
                    status = -3;
                }
            }
            if (status != 0) {
                status = -14;
                localLoaded = false;
            } else {
                localLoaded = true;
                status = 0;
            }
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Serializes entries in list order as expiry;name;value; per entry; the nested StringBuffer
     * calls are plain concatenation. It encrypts with the same key the load uses and writes
     * filesConfig. It returns 0 on success, -2 if encryption fails, -6 if the write throws, and
     * -12 without writing when the list is empty.
     */
    private int saveLocalEntries() {
        String string = "";

        for (int i = 0; i < entries.size(); ++i) {
            final Vector vec = (Vector) entries.elementAt(i);
            string = new StringBuffer()
                    .append(new StringBuffer().append(new StringBuffer().append(string
                            + vec.elementAt(0)).append(";").toString()
                    + vec.elementAt(1)).append(";")
                    .toString()
                    + vec.elementAt(2)).append(";")
                    .toString();
        }

        if (!entries.isEmpty()) {
            final byte[] encryptConfig = encryptConfig(string.getBytes(),
                    CryptoConfig.secretKey);
            if (encryptConfig == null) {
                return -2;
            }

            try {
                GLLib.writeRecord("filesConfig", encryptConfig);
                return 0;
            } catch (Exception ignored) {
                return -6;
            }
        } else {
            return -12;
        }
    }

    public final int initialize(
            final String configPath) {
        // A -14 is only logged; initialize goes on with whatever entries are already in memory.
        if (loadLocalEntries() == -14) {
            GLLib.log("Could not init local data");
        }

        // drop entries whose expiry time (in seconds) has passed
        final long now = GLLib.getCurrentTime() / 1000L;
        // Removing at n shifts the next entry into slot n, so n is decremented to check that entry
        // too. With expiries 5 and 9 and now at 7, the first entry is removed, n returns to 0, and
        // the entry with 9 is checked and kept.
        for (int n = 0; n < entries.size(); ++n) {
            final Vector vec = (Vector) entries.elementAt(n);
            if (Long.parseLong((String) vec.elementAt(0)) < now) {
                try {
                    // A failed delete is ignored, and the entry is dropped anyway.
                    GLLib.deleteRecord((String) vec.elementAt(1));
                } catch (Exception e) {
                }
                entries.removeElementAt(n);
                --n;
            }
        }
        // Persists the trimmed list. Its return code is not checked, and an empty list writes
        // nothing.
        saveLocalEntries();

        int size;
        if (!offlineEnabled) {
            size = -11;
        } else if (loadLocalEntries() != 0) {
            size = 0;
        } else {
            size = entries.size();
        }

        byte[] stored;
        // Only the first entry's named record is read, and its bytes become the config given to
        // OfflineStore.
        if (size > 0) {
            stored = GLLib
                    .readRecord((String) ((Vector) entries.elementAt(0)).elementAt(1));
            if (stored == null) {
                stored = null;
            }
        } else {
            stored = null;
        }

        int result = 0;
        if (stored == null || size <= 0) {
            GLLib.log(
                    "Error getting a stored config, Offline Items will be using the default game config \n");
            byte[] array = null;

            final InputStream resourceAsStream =
                    com.solsatra.android.wrapper.ResourceLoader.getResourceAsStream(configPath);
            // Reads the whole resource in one call sized by available(). Any exception, including
            // one from a null stream, sets result to 32 and leaves array null, so no load is
            // tried.
            try {
                array = new byte[resourceAsStream.available()];
                resourceAsStream.read(array);
                resourceAsStream.close();
            } catch (Exception ignored) {
                GLLib.log("Error in read file default game config");
                result = 32;
            }

            if (array != null) {
                if (OfflineStore.getInstance().load(array) != 0) {
                    GLLib.log(
                            "Error initializing OfflineItems with the default game config \n");
                    // The OR keeps 32 as the single error bit, so initialize returns either 0 or
                    // 32.
                    result |= 32;
                }
            }
        } else if (OfflineStore.getInstance().load(stored) != 0) {
            GLLib.log("OfflineItems failed to initialize, error: ");
            result = 32;
        }

        return result;
    }

}
