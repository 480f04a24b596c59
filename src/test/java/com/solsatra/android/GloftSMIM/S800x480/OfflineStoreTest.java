/*
 * Tests how the offline store loads its catalogue. A buffer is built as a 4-byte length, the JSON
 * payload and a digest trailer, then sealed with GLLib.encrypt. A default store.bin is served
 * through a temporary class loader. The tests check which source wins, how expired stored records
 * are dropped, and which error codes bad or repeated input returns. setUp clears the singletons by
 * reflection so each test configures from scratch, and tearDown restores the context class loader.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AndroidUtils;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import javax.crypto.AEADBadTagException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {
    private static final String KEY = "store-key";
    /**
     * Error codes are small offsets from Integer.MIN_VALUE, for example ERROR + 7.
     */
    private static final int ERROR = Integer.MIN_VALUE;
    /**
     * The loader is captured when the test is built so that tearDown can put it back after
     * useDefault replaces it.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

    @Before
    public void setUp() {
        AndroidUtils.setContext(RuntimeEnvironment.getApplication());
        // Without this reset, a store loaded by an earlier test would stay in place, and a later
        // load would be refused with ERROR + 3.
        ReflectionHelpers.setStaticField(OfflineStore.class, "instance", null);
        ReflectionHelpers.setStaticField(OfflineConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(OfflineConfig.class, "localLoaded", false);
        // This must be the same key that seal uses, or configure could not open the buffers.
        CryptoConfig.secretKey = KEY;
    }

    @After
    public void tearDown() {
        Thread.currentThread().setContextClassLoader(loader);
    }

    private static String json(String item) {
        // One item with quantity 5 and replaced quantity 7, plus two billing methods. The first
        // method has a price given as a string and a replaced price given as a number, so both
        // forms are parsed.
        return "{\"offline_store\":{\"prices\":[{\"item\":\"" + item + "\",\"quantity\":5,"
                + "\"replaced_quantity\":7,\"category\":[\"gems\"],\"billing_methods\":["
                + "{\"type\":\"sms\",\"name\":\"a\",\"price\":[{\"currency\":\"VND\",\"price\":\"5000\"}],"
                + "\"replaced_price\":[{\"currency\":\"VND\",\"price\":8000}]},"
                + "{\"type\":\"sms\",\"name\":\"b\",\"price\":[{\"currency\":\"VND\",\"price\":\"9000\"}]}]}],"
                + "\"promotion\":{\"end_date\":\"2030-01-01\",\"description\":\"sale\"}}}";
    }

    /** Length, payload and digest trailer, as OfflineConfig and OfflineStore expect. */
    private static byte[] plain(String text) throws Exception {
        byte[] data = text.getBytes();
        byte[] head = new byte[data.length + 4];
        // The layout is [length][payload][digest]; the digest covers the length and the payload.
        GLLib.writeInt(head, 0, data.length);
        GLLib.writeBytes(head, 4, data);
        GLLib.resetDigest();
        // ISO-8859-1 maps each byte to one char and back, so the bytes survive the detour through
        // String.
        GLLib.updateDigest(new String(head, "ISO-8859-1"), "ISO-8859-1");
        byte[] digest = GLLib.getDigest().getBytes("ISO-8859-1");
        byte[] out = Arrays.copyOf(head, head.length + digest.length);
        GLLib.writeBytes(out, head.length, digest);
        return out;
    }

    private static byte[] seal(String text, String key) throws Exception {
        return GLLib.encrypt(plain(text), key, true);
    }

    /** Ships a default config "store.bin" on the class path. */
    private void useDefault(String item) throws Exception {
        File dir = Files.createTempDirectory("cfg").toFile();
        // The temporary directory is put on a URLClassLoader that delegates to the original
        // loader, so store.bin resolves as a class-path resource.
        Files.write(new File(dir, "store.bin").toPath(), seal(json(item), KEY));
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader));
    }

    private static PriceEntry firstEntry() {
        return (PriceEntry) OfflineStore.getInstance().getItems().entries.get(0);
    }

    @Test
    public void configureLoadsDefaultCatalogue() throws Exception {
        useDefault("gems100");
        CryptoConfig.getInstance().configure(KEY, "store.bin");
        assertTrue(CryptoConfig.getInstance().initialized);
        PriceEntry entry = firstEntry();
        assertEquals("gems100", entry.itemName);
        assertEquals(5, entry.quantity);
        assertEquals(7, entry.replacedQuantity);
        // A price written as the string "5000" and one written as the number 8000 both parse to
        // exact values; getBillingMethod gives the price as first and the replaced price as
        // second.
        assertEquals(5000, entry.getBillingMethod(0).first.getPrice(0), 0);
        assertEquals(8000, entry.getBillingMethod(0).second.getPrice(0), 0);
        assertEquals(9000, entry.getBillingMethod(1).first.getPrice(0), 0);
        assertEquals("sale", OfflineStore.getInstance().getPromotionDescription());
        assertEquals("2030-01-01", OfflineStore.getInstance().getPromotionEndDate());
    }

    @Test
    public void storedRecordWinsAndExpiredEntryIsDropped() throws Exception {
        useDefault("default");
        // Expiry times in the list are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Each list entry is an expiry time, a record name and one more field, each ending with
        // ";". "old" expired 10 s ago, and "cur" lasts another hour.
        String kept = (now + 3600) + ";cur;x;";
        GLLib.writeRecord("filesConfig", seal((now - 10) + ";old;x;" + kept, KEY));
        GLLib.writeRecord("old", seal(json("expired"), KEY));
        GLLib.writeRecord("cur", seal(json("stored"), KEY));
        // configure prefers the stored "cur" record over store.bin. It also deletes the "old"
        // record and rewrites the list so it holds only the kept entry.
        CryptoConfig.getInstance().configure(KEY, "store.bin");
        assertEquals("stored", firstEntry().itemName);
        assertNull(GLLib.readRecord("old"));
        byte[] list = GLLib.decrypt(GLLib.readRecord("filesConfig"), KEY, true);
        // The rewritten list uses the same layout: readInt at 0 gives the payload length, and the
        // payload starts at byte 4.
        assertEquals(kept, new String(list, 4, GLLib.readInt(list, 0)));
    }

    @Test
    public void badBuffersAndSecondLoadAreRefused() throws Exception {
        OfflineStore store = OfflineStore.getInstance();
        byte[] good = seal(json("a"), KEY);
        byte[] changed = good.clone();
        // One flipped bit in the sealed bytes makes decrypt throw AEADBadTagException, because the
        // cipher authenticates its input.
        changed[20] ^= 1;
        byte[] badTrailer = plain(json("a"));
        // Here the digest is corrupted before sealing, so decryption succeeds and only the digest
        // check can catch it.
        badTrailer[badTrailer.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class, () -> GLLib.decrypt(changed, KEY, true));
        for (byte[] bad : new byte[][] {changed, GLLib.encrypt(badTrailer, KEY, true)}) {
            // Both kinds of corruption return ERROR + 7 and leave the catalogue empty.
            assertEquals(ERROR + 7, store.load(bad));
            assertTrue(store.getItems().entries.isEmpty());
        }
        assertEquals(0, store.load(good));
        // Once a load has succeeded, a second load returns ERROR + 3 and keeps the first
        // catalogue.
        assertEquals(ERROR + 3, store.load(good));
        assertEquals("a", firstEntry().itemName);
    }

    @Test
    public void incompleteEntriesGiveErrorCode() {
        String counts = "\"quantity\":1,\"replaced_quantity\":1";
        // An entry without "item", an entry with an empty billing_methods list, and a "prices"
        // value that is not an array all return ERROR + 2.
        assertEquals(ERROR + 2, new PriceEntry().parse(new JsonMap("{" + counts + "}")));
        assertEquals(ERROR + 2, new PriceEntry().parse(
                new JsonMap("{\"item\":\"a\"," + counts + ",\"billing_methods\":[]}")));
        assertEquals(ERROR + 2, new StoreItems().parse(new JsonMap("{\"prices\":5}")));
    }

    @Test
    public void lastAmountReadsRecordStore() throws Exception {
        // With no record the result is 0, and the non-numeric "12a" also gives 0.
        assertEquals(0, StoreKeys.getLastAmount());
        GLLib.writeRecord("rmsLastAmount", "250".getBytes());
        assertEquals(250, StoreKeys.getLastAmount());
        GLLib.writeRecord("rmsLastAmount", "12a".getBytes());
        assertEquals(0, StoreKeys.getLastAmount());
    }
}
