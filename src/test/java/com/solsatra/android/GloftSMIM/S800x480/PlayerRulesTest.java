/*
 * Builds a minimal level without the activity and checks the player's rules. The setup builds
 * Entity's tables, resets the world, adds a camera and one player record, and lays one flat ground
 * segment at 300 px. Frames are stepped by hand: readInput, player.tick, then endInputFrame. The
 * tests cover running, jumping, throwing, how the shield and hurt time absorb hits, and how death
 * stops the run. Entity's private segment fields are set through reflection.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /** A level with one flat ground segment at y 300 px, started in the order Entity needs. */
    @Before
    public void startLevel() throws Exception {
        // The player, coin and power-up statics can survive from another test, so they are cleared
        // first.
        RunnerLevel.player = null;
        RunnerLevel.coins = 0;
        RunnerLevel.powerUps = 0;
        Entity.buildMasks();
        Entity.buildCostTables();
        Entity.resetWorld();
        Entity.spawnCamera();
        // This type-0 record at (100, 300) px becomes RunnerLevel.player; the assertion after
        // relayoutAll checks that.
        Entity.create(0, 0, new short[] {0, -1, 100, 300, -1, 0, 0, 50});
        setStatic("segmentCount", 1);
        // The segment spans 0 to 100000 px at y 300, in 8-bit fixed point, so the run cannot leave
        // it during a test.
        Entity.segments[0] = new int[] {0, 300 << 8, 100000 << 8, 400 << 8};
        ((byte[]) getStatic("segmentKind"))[0] = 0;
        Entity.sortByGroup(0);
        Entity.relayoutAll(false);
        assertNotNull(RunnerLevel.player);
    }

    private static void setStatic(String name, int value) throws Exception {
        Field f = Entity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(null, value);
    }

    private static Object getStatic(String name) throws Exception {
        Field f = Entity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void frame() {
        // Input is read before tick, so a touch set just before frame() is seen in this frame's
        // tick.
        Entity.readInput();
        RunnerLevel.player.tick();
        GLLib.endInputFrame();
    }

    @Test
    public void runsForwardAndAnswersItsKeys() {
        RunnerLevel p = RunnerLevel.player;
        int x = p.worldX;
        for (int i = 0; i < 5; i++) {
            frame();
        }
        // With no input the player runs forward on its own.
        assertTrue(p.worldX > x);
        assertEquals(RunnerLevel.SUB_RUN, p.subState);

        // A tap on the left half jumps.
        GLLib.touchEvent(200, 240, true);
        frame();
        GLLib.touchEvent(200, 240, false);
        assertEquals(RunnerLevel.SUB_AIR, p.subState);
        // y grows downward, so leaving the ground lowers worldY.
        assertTrue(p.worldY < 300 << 8);
        for (int i = 0; i < 60 && p.subState == RunnerLevel.SUB_AIR; i++) {
            frame();
        }
        assertEquals(RunnerLevel.SUB_RUN, p.subState);
        // The player lands back exactly on the segment's height.
        assertEquals(300 << 8, p.worldY);

        // A tap on the right half throws what the player carries.
        Enemy thing = new Enemy();
        // takeOver makes the player carry the thing, and a tap on the right half throws it forward
        // with positive velX.
        p.takeOver(thing);
        GLLib.touchEvent(600, 240, true);
        frame();
        GLLib.touchEvent(600, 240, false);
        assertFalse(p.isCarrying());
        assertTrue(thing.velX > 0);
    }

    @Test
    public void aHitTakesTheShieldFirstThenHealth() {
        RunnerLevel p = RunnerLevel.player;
        int health = p.getCounter();
        // Power-up 8 gives the shield here, as hasShield confirms.
        p.addPowerUp(8);
        assertTrue(RunnerLevel.hasShield());
        p.addToCounter(-1);
        assertEquals(health, p.getCounter());
        assertFalse(RunnerLevel.hasShield());
        // Protected for a moment after the shield went.
        p.addToCounter(-1);
        // A second hit straight after the shield breaks is absorbed, and 40 frames later a hit
        // costs health.
        assertEquals(health, p.getCounter());
        for (int i = 0; i < 40; i++) {
            frame();
        }
        p.addToCounter(-1);
        assertEquals(health - 1, p.getCounter());
    }

    @Test
    public void deathEndsTheRun() {
        RunnerLevel p = RunnerLevel.player;
        for (int hits = p.getCounter(); hits > 0; hits--) {
            // Each hit waits 40 frames, which is past the protection window shown in the test
            // above, so every hit costs a point.
            for (int i = 0; i < 40; i++) {
                frame();
            }
            p.addToCounter(-1);
        }
        assertTrue(RunnerLevel.isDying());
        assertEquals(RunnerLevel.SUB_DEAD, p.subState);
        int x = p.worldX;
        // While dying the player stays at the same x for up to 60 frames, until the run is over.
        for (int i = 0; i < 60 && !RunnerLevel.isRunOver(); i++) {
            frame();
        }
        assertTrue(RunnerLevel.isRunOver());
        assertEquals(x, p.worldX);
    }
}
