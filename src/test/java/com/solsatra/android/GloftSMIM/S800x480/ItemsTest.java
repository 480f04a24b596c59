/*
 * Plays Start's level through LevelPlay. Each test taps to begin play, places an item or power-up
 * record near the player, then plays frames until the item reacts. It then checks the effect on
 * the player, the item or static world values. Record positions are in px, but worldX and worldY
 * are compared in 8-bit fixed point, so 100 px is 100 << 8.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Type-65 items and type-64 power-ups (level part 5), played from Start. */
public class ItemsTest extends LevelPlay {
    @Test
    public void aContactBombExplodesAndKnocksThePlayerBackWhoThenRunsOn() {
        tap(400, 300);
        // The bomb's state leaves 0 once the player touches it. The player's x at that moment is
        // the baseline for the knock-back.
        Enemy bomb = place(65, -1, 300, 448, 14, 0, 0, 1, 60, -1);
        assertTrue(playUntil(() -> bomb.state == 1, 20));
        int x = RunnerLevel.player.worldX;
        assertTrue(playUntil(bomb::isDead, 5));
        boolean blast = false;
        // This searches the live entity table for the blast the bomb left: a type-16 object at the
        // bomb's x with data[7] equal to 4.
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity e = Entity.entities[i];
            blast |= e.type == 16 && e.data[7] == 4 && e.worldX == bomb.worldX;
        }
        assertTrue(blast);
        // The knock-back first shows as a drop in worldX. The player must then get 100 px past the
        // bomb.
        assertTrue(playUntil(() -> RunnerLevel.player.worldX < x, 5));
        assertTrue(playUntil(() -> RunnerLevel.player.worldX > bomb.worldX + (100 << 8), 60));
    }

    @Test
    public void theShieldPowerUpKeepsAContactBombFromArming() {
        tap(400, 300);
        // The shield lies 120 px before the bomb, so it is picked up first.
        Enemy shield = place(64, -1, 200, 440, 32, 0, 0, 200, 10, -1, 0, 0, 1, 1);
        Enemy bomb = place(65, -1, 320, 448, 14, 0, 0, 1, 60, -1);
        assertTrue(playUntil(shield::isDead, 20));
        assertTrue(RunnerLevel.hasShield());
        assertTrue(playUntil(() -> RunnerLevel.player.worldX > bomb.worldX + (50 << 8), 20));
        // The player has run 50 px past the bomb, but the bomb is still in state 0.
        assertEquals(0, bomb.state);
    }

    @Test
    public void aScrollPowerUpSetsTheWorldsScrollSpeed() {
        tap(400, 300);
        // Clearing the speed first means the 6 read later can only come from the pickup's record,
        // which carries 6 at index 8.
        Enemy.scrollSpeedX = 0;
        Enemy scroll = place(64, -1, 200, 440, 36, 0, 0, 200, 6, -1, 0, 0, 1, 1);
        assertTrue(playUntil(scroll::isDead, 20));
        assertEquals(6, Enemy.scrollSpeedX);
    }

    @Test
    public void theHealthPowerUpGivesBackALostPoint() {
        tap(400, 300);
        // One point is taken off and recorded first, so the check sees exactly one point come
        // back.
        RunnerLevel.player.addToCounter(-1);
        int health = RunnerLevel.player.getCounter();
        Enemy pickup = place(64, -1, 250, 440, 31, 0, 0, 200, 2, -1, 0, 0, 1, 1);
        assertTrue(playUntil(pickup::isDead, 20));
        assertEquals(health + 1, RunnerLevel.player.getCounter());
    }

    @Test
    public void aBouncingBombDroppedInTheAirBouncesOnTheGround() {
        tap(400, 300);
        int ground = RunnerLevel.player.worldY;
        Enemy bomb = place(65, -1, 560, 320, 20, 0, 0, 7, 60, -1);
        // The bounce shows as state 7 with negative velY, which is upward because y grows
        // downward.
        assertTrue(playUntil(() -> bomb.state == 7 && bomb.velY < 0, 20));
        // By then the bomb is within 32 px of the height the player ran at.
        assertTrue(Math.abs(bomb.worldY - ground) < 32 << 8);
    }
}
