/*
 * Checks GameScreen's static helpers: stored counters round-trip through encode and decode, texts
 * are looked up from the shipped text.txt, numbers and placeholders are formatted by language, and
 * key and touch queries work on GLLib input fields set directly by the test.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AndroidUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    @Test
    public void storedCountersDecodeToTheirValue() {
        // The extremes MIN_VALUE and MAX_VALUE must round-trip as well as ordinary values.
        for (int v : new int[] {0, 1, -1, 35, 1000000, Integer.MIN_VALUE, Integer.MAX_VALUE}) {
            assertEquals(v, GameScreen.decodeValue(GameScreen.encodeValue(v)));
        }
        // The stored form must differ from the plain value.
        assertTrue(GameScreen.encodeValue(5) != 5);
    }

    @Test
    public void textsComeFromTheShippedTable() {
        AndroidUtils.setContext(RuntimeEnvironment.getApplication());
        GameScreen.loadTexts("text.txt");
        assertEquals("Unlock this tab first", GameScreen.getText(605));
        assertTrue(GameScreen.getText(651).startsWith("#0000"));
        // An id with no text gives an empty string.
        assertEquals("", GameScreen.getText(1999));
    }

    @Test
    public void numbersAndValuesAreFormatted() {
        GameScreen.language = 0;
        // Language 0 groups thousands with commas; language 4 uses dots.
        assertEquals("1,234,567", GameScreen.formatNumber(1234567));
        assertEquals("-999", GameScreen.formatNumber(-999));
        GameScreen.language = 4;
        assertEquals("12.000", GameScreen.formatNumber(12000));
        GameScreen.language = 0;
        assertEquals("7 of 0", GameScreen.formatText("%0 of %1", new String[] {"7", "0"}));
        // %U is filled from the argument array too; here it takes the only entry.
        assertEquals("got 3", GameScreen.formatText("got %U", new String[] {"3"}));
    }

    @Test
    public void keysAreHeldUntilReleasedAndTouchesKeepTheirStartPoint() {
        GLLib.keysHeld = 0x4000;
        GLLib.keysPressed = 0;
        // Any held bit in the mask counts, so 0x4020 matches while 0x4000 is held; releaseKey
        // clears that bit.
        assertTrue(GameScreen.isKeyDown(0x4020));
        GameScreen.releaseKey(0x4000);
        assertFalse(GameScreen.isKeyDown(0x4020));

        GLLib.touchPressed = true;
        GLLib.touchDown = true;
        GLLib.touchX = 100;
        GLLib.touchY = 100;
        GameScreen.updateTouch();
        assertTrue(GameScreen.isTouchPressed(2, 1, 0, 0, 400, 480));
        GLLib.touchPressed = false;
        GLLib.touchX = 600;
        GameScreen.updateTouch();
        // The touch began at (100, 100) and now sits at x 600. Queried with 4, it still matches
        // the left half where it started and also counts as down in the right half where it is
        // now; queried with 1, it does not match the right half.
        assertTrue(GameScreen.isTouchPressed(2, 4, 0, 0, 400, 480));
        assertTrue(GameScreen.isTouchDown(2, 4, 400, 0, 400, 480));
        assertFalse(GameScreen.isTouchDown(2, 1, 400, 0, 400, 480));
    }
}
