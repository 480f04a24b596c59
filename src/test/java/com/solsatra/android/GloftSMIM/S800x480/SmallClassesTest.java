/*
 * Unit checks for small classes that need no Robolectric runner. They cover PurchaseTerms
 * rewriting its offer table for a language, CipherRandom giving distinct and varied streams
 * through every Random draw, and Matrix4 multiplying and transposing.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SmallClassesTest {

    @Test
    public void purchaseTermsFollowLanguage() {
        String[][] offers = ReflectionHelpers.getStaticField(PurchaseTerms.class, "purchaseTable");
        String[][] terms = ReflectionHelpers.getStaticField(PurchaseTerms.class, "termsTable");
        // Both "fr" and the unknown code "xx" leave every offer's fifth column pointing at the
        // same terms[2][1] object; assertSame checks identity, not equality.
        for (String code : new String[] {"fr", "xx"}) {
            PurchaseTerms.applyTerms(code);
            for (String[] offer : offers) {
                assertSame(terms[2][1], offer[4]);
            }
        }
    }

    @Test
    public void cipherRandomGivesSeededStreams() {
        CipherRandom first = new CipherRandom();
        byte[] a = new byte[40];
        byte[] b = new byte[40];
        first.nextBytes(a);
        new CipherRandom().nextBytes(b);
        // Two new generators give different bytes, and one stream does not repeat its first 8
        // bytes at bytes 32 to 40.
        assertFalse(Arrays.equals(a, b));
        assertFalse(Arrays.equals(Arrays.copyOf(a, 8), Arrays.copyOfRange(a, 32, 40)));
        assertNotEquals(first.nextInt(), first.nextInt());
        // Random's other draws come from the cipher too, not from an unseeded generator.
        CipherRandom second = new CipherRandom();
        // Different results from two instances show that nextLong and ints also draw from the
        // cipher.
        assertNotEquals(first.nextLong(), second.nextLong());
        assertFalse(Arrays.equals(first.ints(8, 0, 1000).toArray(), second.ints(8, 0, 1000).toArray()));
    }

    @Test
    public void matrixMultipliesAndTransposes() {
        Matrix4 m = new Matrix4(new float[][] {
            {1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}, {13, 14, 15, 16}});
        Matrix4 identity = new Matrix4();
        identity.setIdentity();
        // Multiplying by the identity leaves every cell unchanged.
        assertTrue(Arrays.deepEquals(m.matrix, m.multiply(identity).matrix));
        Matrix4 t = new Matrix4(m.matrix);
        t.transpose();
        // Transposing moves m[1][0], which is 5, to [0][1].
        assertEquals(5f, t.matrix[0][1], 0);
        // Row 0 of m times its transpose gives 1*1 + 2*2 + 3*3 + 4*4 = 30.
        assertEquals(30f, m.multiply(t).matrix[0][0], 0);
    }
}
