package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Type-16 behaviour objects (Enemy.handleEvent) met in Start's level. */
public class BehaviourObjectsTest extends LevelPlay {
    /** A type-16 record of the kind next to the player, set up as the level sets up its records. */
    private Enemy object(int kind, int x, int y, int sprite) {
        return place(16, -1, x, y, sprite, 0, 0, kind, 100, -1, 0);
    }

    /** Presses (held: the player ducks) or lets go of the right half of the screen. */
    private void touch(int action) {
        long t = SystemClock.uptimeMillis();
        start.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, start.view.getWidth() * 0.75f, start.view.getHeight() / 2f, 0));
    }

    private static Enemy find(int kind) {
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity e = Entity.entities[i];
            if (e.type == 16 && e.data[7] == kind && !e.isDead()) {
                return (Enemy) e;
            }
        }
        return null;
    }

    @Test
    public void aShotHitsThePlayerWhoIsKnockedDownAndRunsOn() {
        tap(400, 300);
        Enemy shot = object(24, 500, 440, 13);
        shot.setVelX(-2048);
        assertTrue(playUntil(shot::isDead, 40));
        // The hit leaves a trap (kind 105) that knocks the player down and back.
        assertNotNull(find(105));
        RunnerLevel player = RunnerLevel.player;
        assertTrue(playUntil(() -> player.subState == RunnerLevel.SUB_HURT && player.state == 18, 5));
        assertTrue(playUntil(() -> player.subState == RunnerLevel.SUB_RUN && player.velX > 0, 60));
        assertTrue(player.isFacingRight());
    }

    @Test
    public void aShotSentBackDefeatsTheEnemyItReaches() {
        tap(400, 300);
        Enemy enemy = place(66, -1, 900, 448, 30, 0, 0, 0, 60, 0, 0, 0, 0, 3);
        Enemy shot = object(24, 500, 440, 13);
        shot.setVelX(-2048);
        // The ducking player's deflect box (its sprite's rectangle 2) sends the shot back.
        int defeated = GameScreen.getKillCount();
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(playUntil(() -> shot.velX > 0, 30));
        touch(MotionEvent.ACTION_UP);
        assertTrue(playUntil(() -> enemy.state == 2, 60));
        assertTrue(shot.isDead());
        assertTrue(RunnerLevel.player.isCarrying());
        assertEquals(defeated + 1, GameScreen.getKillCount());
    }

    @Test
    public void proximityObjectsWakeWithTheirNextAnimationAndKind2EndsWithIt() {
        tap(400, 300);
        Enemy stays = object(1, 300, 448, 40);
        Enemy ends = object(2, 330, 448, 41);
        assertTrue(playUntil(() -> stays.state == 2 && ends.state == 2, 20));
        assertEquals(1, stays.getAnimId());
        assertEquals(1, ends.getAnimId());
        assertTrue(playUntil(ends::isDead, 10));
        frames(10);
        assertFalse(stays.isDead());
    }

    @Test
    public void aPickupIsTakenByTheDeflectBoxThenFallsAndLands() {
        tap(400, 300);
        Enemy pickup = object(170, 300, 448, 39);
        frames(1);
        Entity label = pickup.children[0];
        assertNotNull(label);
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(playUntil(() -> pickup.state == 2, 20));
        touch(MotionEvent.ACTION_UP);
        assertTrue(label.isDead());
        assertEquals(20, GameScreen.volume);
        assertTrue(playUntil(() -> pickup.state == 4, 30));
    }

    @Test
    public void theTrapOfAHeadingObjectReachingThePlayerSpendsTheExtraLife() {
        tap(400, 300);
        RunnerLevel player = RunnerLevel.player;
        player.addPowerUp(16);
        Enemy heading = object(155, (player.worldX >> 8) + 8, 440, 44);
        assertTrue(playUntil(heading::isDead, 3));
        assertTrue(playUntil(() -> !RunnerLevel.checkPowerUp(16), 5));
        assertEquals(1, player.getCounter());
        assertEquals(RunnerLevel.SUB_RUN, player.subState);
    }

    @Test
    public void aTrapThatCannotKnockTheJumpingPlayerDownStopsItForAWhile() {
        tap(400, 300);
        RunnerLevel player = RunnerLevel.player;
        RunnerLevel.powerUps = 0;
        tap(200, 240);
        assertEquals(RunnerLevel.SUB_AIR, player.subState);
        Enemy heading = object(155, (player.worldX >> 8) + 8, (player.worldY >> 8) - GameScreen.baseLayer.getYOffset() - 8, 44);
        assertTrue(playUntil(() -> heading.isDead() && player.velX == 0, 5));
        assertFalse(RunnerLevel.isAutoRun());
        assertTrue(playUntil(() -> player.velX > 0, 20));
    }

    @Test
    public void aVolleyOfEightBulletsHitsThePlayerOnce() {
        tap(400, 300);
        assertTrue(playUntil(() -> ScriptRunner.current != null, 100));
        assertTrue(playUntil(() -> ScriptRunner.current == null, 200));
        RunnerLevel player = RunnerLevel.player;
        int feet = player.worldY >> 8;
        // Placed at the top of the jump the start's script ends with, its bullets come once level
        // part 5's beam has hit the player and that hit's protection has run out.
        assertTrue(playUntil(() -> player.subState == RunnerLevel.SUB_AIR && player.velY >= 0, 20));
        Enemy volley = place(16, -1, (player.worldX >> 8) + 300, 360, 36, 11, 0, 167, 100, -1, 0);
        // As Enemy.spawnPair sets one up: the screen point it jumps to (one of its slots; here the
        // player's height), and flags 4 and 128, which keep it ticking out of the view, through a
        // part switch and while a script holds the world.
        volley.vars[0] = 600;
        volley.vars[1] = feet - Enemy.cameraY;
        volley.setFlag(4 | 128);
        assertTrue(playUntil(volley::isDead, 150));
        List<Entity> bullets = new ArrayList<>();
        for (int i = 0; i < Entity.entityCount; i++) {
            if (Entity.entities[i].type == 16 && Entity.entities[i].data[7] == 168) {
                bullets.add(Entity.entities[i]);
            }
        }
        assertEquals(8, bullets.size());
        int health = player.getCounter();
        // A bullet that hits sets its latch (vars[0] 1) and takes one point of health; part 5's
        // skip trigger holds the player on the way.
        assertTrue(playUntil(() -> bullets.stream().anyMatch(b -> b.vars[0] == 1), 100));
        assertEquals(health - 1, player.getCounter());
        frames(10);
        assertEquals(1, bullets.stream().filter(b -> b.vars[0] == 1).count());
    }
}
