/*
 * Small working stand-in for the J2ME record store (javax.microedition.rms.RecordStore) as the game
 * calls it: open a store by name, count and read its records, close. A store is persisted on the
 * device's storage as the file rms/<name> in the app's files dir, the same file
 * GLLib.readRecord/writeRecord use, and holds at most one record, record 1. AndroidUtils.setContext
 * tells this class where that dir is: it is handed over as a plain File because a javax class may
 * be loaded apart from the app's classes (Robolectric does so).
 */
package javax.microedition.rms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RecordStore {

    private static final List<RecordStore> openStores = new ArrayList<RecordStore>();
    private static File directory;
    private final File file;
    private boolean open = true;

    private RecordStore(final File file) {
        this.file = file;
    }

    /** Keeps the stores under filesDir/rms; null leaves no storage. */
    public static void setDirectory(final File filesDir) {
        directory = filesDir == null ? null : new File(filesDir, "rms");
    }

    /** Opens the named store; without create, a store that does not exist throws. */
    public static RecordStore openRecordStore(final String name, final boolean create) throws IOException {
        if (directory == null) {
            throw new IOException("no record storage");
        }
        final File file = new File(directory, name);
        if (!create && !file.isFile()) {
            throw new IOException("record store not found: " + name);
        }
        final RecordStore store = new RecordStore(file);
        synchronized (openStores) {
            openStores.add(store);
        }
        return store;
    }

    /** Number of records: 1 when the store's file exists, else 0. */
    public int getNumRecords() {
        checkOpen();
        return this.file.isFile() ? 1 : 0;
    }

    /** The bytes of record id; only record 1 exists. */
    public byte[] getRecord(final int id) throws IOException {
        checkOpen();
        if (id != 1 || !this.file.isFile()) {
            throw new IOException("invalid record id: " + id);
        }
        return Files.readAllBytes(this.file.toPath());
    }

    /** Closes every open store; a closed store refuses getNumRecords and getRecord. */
    public static void closeAll() {
        synchronized (openStores) {
            for (final RecordStore store : openStores) {
                store.open = false;
            }
            openStores.clear();
        }
    }

    private void checkOpen() {
        if (!this.open) {
            throw new IllegalStateException("record store closed");
        }
    }
}
