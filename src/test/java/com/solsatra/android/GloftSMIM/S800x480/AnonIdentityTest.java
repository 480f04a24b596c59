/*
 * Checks AnonIdentity.buildAnonId at several Android levels, forced through reflection on
 * Build.VERSION.SDK_INT, with the Android ID fixed to a1b2. Level 23 yields a raw Base64 prefix,
 * level 26 a hashed id from the device or the anonymous seed, and level 35 a stored v2 id that is
 * reused. tearDown restores the SDK level and the device-identifier flag, both static.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import com.solsatra.android.wrapper.AndroidUtils;
import com.solsatra.android.wrapper.PreferenceStore;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnonIdentityTest {
    /**
     * Read at construction, before any test changes it, so tearDown can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        AndroidUtils.setContext(RuntimeEnvironment.getApplication());
        PreferenceStore.setContext(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        DeviceInfo.useDeviceIdentifiers = true;
    }

    private static String idFor(int sdkInt) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        // The id is Base64 of its text, so decoding gives the readable form compared below.
        return new String(Base64.getDecoder().decode(AnonIdentity.buildAnonId()));
    }

    private static String hex16(String seed) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes());
        // %032x keeps the MD5's leading zeros, so the 16-character prefix always matches the
        // hash's first eight bytes.
        return String.format("%032x", new BigInteger(1, md5)).substring(0, 16);
    }

    @Test
    public void versionsZeroAndOneUseDeviceIdsOrAnonSeed() throws Exception {
        assertEquals("android_" + hex16("a1b2GloftSMIM"), idFor(26));
        String v0 = Base64.getEncoder().encodeToString(hex16("a1b2GloftSMIM").getBytes());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // At level 23 the result is not decoded: it equals the first 16 Base64 characters of the
        // encoded hash prefix.
        assertEquals(v0.substring(0, 16), AnonIdentity.buildAnonId());
        DeviceInfo.useDeviceIdentifiers = false;
        assertEquals("android_" + hex16(GLLib.getAnonSeed()), idFor(26));
    }

    @Test
    public void versionTwoIsStoredAndReused() throws Exception {
        String id = idFor(35);
        assertTrue(id, id.matches("android_v2_GloftSMIM_[0-9]{10}_"
                + hex16("a1b2GloftSMIM").substring(8)));
        assertEquals(id, idFor(35));
        assertEquals(AnonIdentity.buildAnonId(), PreferenceStore.getPreference("GloftSMIM_fed_anon_name"));
    }

    @Test
    public void escapeStringEscapesReservedChars() {
        // Space, braces and equals become percent escapes with lower-case hex.
        assertEquals("a%20b%7bc%7d%3d", AnonIdentity.escapeString("a b{c}="));
    }
}
