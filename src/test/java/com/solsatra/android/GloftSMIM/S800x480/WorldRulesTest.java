/*
 * Checks Enemy's integer square root and how a redraw request changes the step an enemy's timer
 * takes.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest {
    @Test
    public void isqrtIsTheFloorOfTheRoot() {
        assertEquals(0, Enemy.isqrt(0));
        assertEquals(0, Enemy.isqrt(-5));
        assertEquals(5, Enemy.isqrt(25));
        assertEquals(5, Enemy.isqrt(35));
        assertEquals(6, Enemy.isqrt(36));
        // 46340 squared is 2147395600, which is within Integer.MAX_VALUE; 46341 squared would
        // exceed it.
        assertEquals(46340, Enemy.isqrt(Integer.MAX_VALUE));
    }

    @Test
    public void aRedrawRequestRunsTheOtherEnemiesTimersDoubleUntilItIsReset() {
        Enemy e = new Enemy();
        e.vars = new int[14];
        e.vars[7] = 10;
        // Kind 0 (vars[8]) entering state 4 takes one step off its timer.
        e.state = 4;
        GameScreen.requestRedraw(1);
        // While the redraw flag is set, the timer drops by two (10 to 8).
        e.handleState(4, -1, -1);
        assertEquals(8, e.vars[7]);
        GameScreen.resetFrameFlag();
        e.handleState(4, -1, -1);
        assertEquals(7, e.vars[7]);
    }
}
