package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Type 66 in the level: enemies captured, thrown, hit and defeated; a companion claimed and thrown. */
public class EnemyModesTest extends LevelPlay {
    /**
     * Starts the level and plays past the start part's script and the jump it ends with, so the
     * player runs on its own. The next part's cutscene (280 px on) takes the input away, so the
     * taps come before it.
     */
    private int start() {
        tap(400, 300);
        assertTrue(playUntil(() -> ScriptRunner.current != null, 100));
        assertTrue(playUntil(() -> ScriptRunner.current == null, 200));
        assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_AIR, 5));
        assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_RUN, 30));
        return RunnerLevel.player.worldX >> 8;
    }

    /** Taps the right half (grab or throw) once the player touches the object. */
    private void grab(Enemy e) {
        assertTrue(playUntil(() -> e.bbox != null && Entity.rectOverlaps(RunnerLevel.player.bounds, e.bbox), 60));
        tap(600, 240);
    }

    @Test
    public void aCapturedEnemyThrownDefeatsAnotherOnceWhichDropsItsPrize() {
        int x = start();
        Enemy captive = place(66, -1, x + 80, 448, 51, 0, 0, 0, 60, 0, 0, 0, 0, 3);
        Enemy target = place(66, -1, x + 600, 448, 52, 0, 0, 2, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 100, 0);
        grab(captive);
        assertEquals(22, captive.state);
        assertTrue(RunnerLevel.player.isCarrying());
        assertSame(captive, RunnerLevel.player.children[17]);
        int kills = GameScreen.getKillCount();
        tap(600, 240);
        assertFalse(RunnerLevel.player.isCarrying());
        assertTrue(playUntil(() -> captive.state == 3, 20));
        assertTrue(playUntil(() -> target.state == 2, 60));
        assertEquals(kills + 1, GameScreen.getKillCount());
        assertTrue(droppedAt(target, 2));
        int score = GameScreen.currentScore;
        // The captive's attack goes on past the fallen one, which counts once (its score; the
        // part's cutscene may reset the kill count meanwhile), and at its end the captive gives up
        // and frees the player's hands.
        assertTrue(playUntil(() -> captive.state == 20, 40));
        assertEquals(null, RunnerLevel.player.children[17]);
        assertEquals(score, GameScreen.currentScore);
        // It falls out of the view.
        assertTrue(playUntil(() -> target.worldY >> 8 > Enemy.cameraY + GameScreen.getScreenHeight(), 30));
    }

    @Test
    public void aCompanionIsClaimedCarriedThrownAndFollowsAgain() {
        int x = start();
        Enemy companion = place(66, -1, x, 448, 41, 0, 0, 6, 60);
        assertTrue(playUntil(() -> companion.state != 0, 40));
        grab(companion);
        assertTrue(RunnerLevel.player.isCarrying());
        assertSame(companion, RunnerLevel.player.children[17]);
        frames(5);
        assertEquals(RunnerLevel.player.worldX, companion.worldX);
        tap(600, 240);
        assertFalse(RunnerLevel.player.isCarrying());
        assertEquals(null, RunnerLevel.player.children[17]);
        assertTrue(playUntil(() -> companion.velY == 0, 30));
        assertTrue(companion.worldX > RunnerLevel.player.worldX);
        int from = RunnerLevel.distance;
        assertTrue(playUntil(() -> RunnerLevel.distance > from + 600, 60));
        assertTrue(Math.abs(companion.worldX - RunnerLevel.player.worldX) < 150 << 8);
    }

    @Test
    public void aBlowWhileThePlayerIsProtectedIsIgnored() {
        int x = start();
        RunnerLevel p = RunnerLevel.player;
        Enemy foe = place(66, -1, x + 200, 448, 51, 0, 0, 0, 60, 0, 0, 0, 0, 3);
        assertTrue(playUntil(() -> foe.state == 1, 5));
        p.addToCounter(-1);
        int health = p.getCounter();
        assertTrue(p.isInvulnerable());
        assertTrue(playUntil(() -> foe.state == 3, 20));
        boolean met = false;
        while (foe.state == 3) {
            met |= Entity.rectOverlaps(p.bbox, foe.bbox);
            assertNotEquals(RunnerLevel.SUB_HURT, p.subState);
            frames(1);
        }
        assertTrue(met);
        assertEquals(health, p.getCounter());
    }

    /**
     * Part 6 (met instead of part 2 in some runs): its companion 16 loads and fires its shots as its
     * script says, and a trigger volume sends it on.
     */
    @Test
    public void theCompanionSixteenFiresItsShotsAndMovesOn() {
        Enemy companion = companionOfPart(6, 16);
        assertTrue(playUntil(() -> companion.state == 2, 200));
        assertTrue(GameScreen.dirtyFlags[1]);
        // Four shots, and a fifth once the last has gone (the part pick advances).
        assertTrue(playUntil(() -> companion.vars[11] < 0, 60));
        assertTrue(playUntil(() -> companion.state == 14, 60));
        assertFalse(GameScreen.dirtyFlags[1]);
        frames(1);
        assertEquals(14, companion.state);
        assertTrue(companion.velX > RunnerLevel.player.velX);
    }

    /** Part 7's companion 18 takes its five counts as its script says; the last selects the next part. */
    @Test
    public void theCompanionEighteenCountsDownAndMovesOn() {
        Enemy companion = companionOfPart(7, 18);
        assertTrue(playUntil(() -> companion.state == 2, 200));
        assertTrue(GameScreen.dirtyFlags[1]);
        assertTrue(playUntil(() -> companion.state == 13, 80));
        assertEquals(0, companion.vars[12]);
        assertFalse(GameScreen.dirtyFlags[1]);
    }

    /** Starts runs until one meets the part (a position's parts are met at random), then its companion. */
    private Enemy companionOfPart(int template, int mode) {
        tap(400, 300);
        for (int i = 0; i < 50 && !inChain(template); i++) {
            GameScreen.startLevel();
        }
        assertTrue(playUntil(() -> Enemy.activeEnemy != null && Enemy.activeEnemy.vars[8] == mode, 200));
        return Enemy.activeEnemy;
    }

    private static boolean inChain(int template) {
        for (LevelSegment s = LevelSegment.firstSegment; s != null; s = s.next) {
            if (s.templateIndex == template) {
                return true;
            }
        }
        return false;
    }

    /** A live pickup (type 64) of the kind (data[8]) spawned where the object is (record x, px). */
    private static boolean droppedAt(Entity e, int kind) {
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity d = Entity.entities[i];
            if (d != null && d.type == 64 && d.data[8] == kind && !d.isDead() && Math.abs(d.data[2] - (e.worldX >> 8)) < 32) {
                return true;
            }
        }
        return false;
    }
}
