package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The level's triggers, zones, markers, prop, beam and flock, met in a run of Start's level: the
 * second and fourth parts (level.txt's parts 4 and 5) hold them.
 */
public class LevelObjectsTest extends LevelPlay {
    @Before
    public void startLevel() {
        tap(400, 300);
    }

    /** The live object of the type whose groupId (or, for zones, mode) is key, or null. */
    private static Entity find(int type, int key) {
        for (int i = 0; i < Entity.entityCount; i++) {
            Entity e = Entity.entities[i];
            if (e.type == type && (type == 45 ? e.data[4] : e.groupId) == key && !e.isDead()) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void theCutsceneTriggerRunsTheSecondScriptAndItsUnansweredPromptGivesThePropPhaseTwo() {
        assertTrue(playUntil(() -> GameScreen.getText(1021).equals(GameScreen.hintText), 300));
        Enemy follower = (Enemy) find(10, 30);
        Enemy prop = (Enemy) find(61, 33);
        assertFalse(GameScreen.inputEnabled);
        frames(5);
        assertEquals(50, GameScreen.volume);
        assertEquals(4, follower.state);
        assertEquals(3 << 8, follower.speed);
        assertEquals(24, Enemy.scrollSpeedX);
        // The prompt runs out: its second outcome sets the prop's phase 2 (the animation two past
        // its own), which ends in phase 3, and closes the part's hint and follower; the cutscene
        // gives input back, and the outcome's key press jumps the player.
        assertTrue(playUntil(() -> ScriptRunner.current == null, 60));
        assertTrue(GameScreen.inputEnabled);
        assertEquals(2, prop.getAnimId());
        assertTrue(follower.isDead() && find(10, 32) == null);
        assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_AIR, 2));
        assertTrue(playUntil(prop::isDead, 10));
    }

    @Test
    public void aTapOnTheScriptsPromptGivesThePropPhaseOne() {
        assertTrue(playUntil(() -> GameScreen.hintText != null && GameScreen.hudVisible, 300));
        Enemy prop = (Enemy) find(61, 33);
        assertEquals(0, prop.state);
        // The prop is drawn, with the sprite its record gives.
        assertTrue(Arrays.asList(Entity.sortedEntities).subList(0, Entity.sortedCount).contains(prop));
        tap(600, 240);
        assertNull(ScriptRunner.current);
        assertEquals(1, prop.getAnimId());
        assertTrue(playUntil(prop::isDead, 10));
    }

    @Test
    public void aStyleOnePromptWaitsForItsTapWhileThePlayerCarriesNothing() {
        assertTrue(playUntil(() -> GameScreen.hintText != null && GameScreen.hudVisible, 300));
        int[][] prompts = ReflectionHelpers.getStaticField(ScriptRunner.class, "entries");
        for (int[] prompt : prompts) {
            if (prompt[0] != -1) {
                prompt[4] = 1;
            }
        }
        frames(3);
        tap(600, 240);
        assertNull(ScriptRunner.current);
        assertEquals(1, ((Enemy) find(61, 33)).getAnimId());
    }

    @Test
    public void theSkipTriggerHoldsTheWorldWhileItsScriptRuns() {
        assertTrue(playUntil(() -> GameScreen.baseLayer.templateIndex == 5 && ScriptRunner.current != null,
                600));
        frames(1);
        assertTrue(ScriptRunner.skipped);
        int x = RunnerLevel.player.worldX;
        frames(5);
        assertEquals(x, RunnerLevel.player.worldX);
        assertTrue(playUntil(() -> ScriptRunner.current == null, 100));
        frames(2);
        assertTrue(RunnerLevel.player.worldX > x);
    }

    @Test
    public void theZonesZoomOutAndBackAndSetTheViewport() {
        assertTrue(playUntil(() -> Entity.percent == 80, 300));
        assertTrue(playUntil(() -> GameScreen.worldBounds[9] == 2800, 40));
        assertEquals(3400 - 480, GameScreen.worldBounds[10]);
        assertTrue(playUntil(() -> Entity.percent == 100, 40));
    }

    @Test
    public void theFightZoneRewardsTheBeatenEnemy() {
        assertTrue(playUntil(() -> GameScreen.baseLayer.templateIndex == 5, 600));
        Entity zone = find(45, 13);
        Enemy enemy = (Enemy) find(66, 40);
        Enemy reward = (Enemy) find(10, 41);
        assertTrue(playUntil(() -> zone.children[4] != null, 40));
        Entity marker = zone.children[4];
        int energy = GameScreen.energy;
        assertTrue(playUntil(zone::isDead, 200));
        assertEquals(2, enemy.state);
        assertEquals(energy + 35, GameScreen.energy);
        assertEquals(2, reward.getAnimId());
        assertTrue(marker.isDead());
    }

    @Test
    public void theFightZoneRewardsAnEnemyBeatenBeforeTheRewardsMarkerShows() {
        assertTrue(playUntil(() -> GameScreen.nextLayer.templateIndex == 5, 600));
        Entity zone = find(45, 13);
        Enemy reward = (Enemy) find(10, 41);
        // The reward lies too far on for its marker (1600 px), so the zone has none to remove.
        reward.setX(reward.worldX + (3000 << 8));
        int energy = GameScreen.energy;
        assertTrue(playUntil(zone::isDead, 240));
        assertNull(zone.children[4]);
        assertEquals(energy + 35, GameScreen.energy);
    }

    @Test
    public void moreCameraZonesInViewThanTheirListHoldsAreAllTicked() {
        int x = RunnerLevel.player.worldX >> 8;
        for (int i = 0; i < 11; i++) {
            place(43, -1, x - 100, -20, 0, 32, 800, 500);
        }
        int distance = RunnerLevel.distance;
        frames(3);
        assertEquals(10, Entity.deferredCountC);
        assertTrue(RunnerLevel.distance > distance);
    }

    @Test
    public void theHintsShowAndTheExitSideTriggerEndsWhenThePlayerLeavesIt() {
        // The next part's fixed hint stays off the first part's prompt.
        assertTrue(playUntil(() -> GameScreen.hudVisible, 100));
        frames(1);
        assertFalse(hasPixel(0xffffd000, 25, 205, 350, 70));
        assertTrue(playUntil(() -> GameScreen.baseLayer.templateIndex == 4, 300));
        // The fixed hint's text, drawn in the left quarter in the hint font's second colour.
        frames(1);
        assertTrue(hasPixel(0xffffd000, 25, 205, 350, 70));
        Enemy follower = (Enemy) find(10, 30);
        assertTrue(playUntil(() -> !follower.isFlagSet(0x10), 40));
        frames(1);
        assertEquals(RunnerLevel.player.screenX + 60, follower.screenX);
        assertTrue(follower.screenY > 0 && follower.screenY < 480);
        Enemy exit = (Enemy) find(10, 31);
        assertTrue(playUntil(() -> exit.state == 1, 40));
        assertFalse(exit.isFlagSet(0x10));
        assertTrue(playUntil(exit::isDead, 40));
        assertTrue(RunnerLevel.player.worldX > exit.bounds[2]);
        // The part's hints leave with it.
        assertTrue(playUntil(() -> GameScreen.baseLayer.templateIndex != 4, 60));
        frames(1);
        assertFalse(hasPixel(0xffffd000, 25, 205, 350, 70));
    }

    @Test
    public void theRotatingBeamHitsThePlayerOnceWhoJumpsAgainSoonAfter() {
        // Answered at once, the cutscene's prompt lets the player land before the beam.
        assertTrue(playUntil(() -> GameScreen.hudVisible && GameScreen.baseLayer.templateIndex == 4, 300));
        tap(600, 240);
        assertTrue(playUntil(() -> find(73, -1) != null, 300));
        Entity beam = find(73, -1);
        int angle = beam.angle;
        int health = RunnerLevel.player.getCounter();
        assertTrue(playUntil(() -> beam.isFlagSet(0x1000000), 150));
        assertNotEquals(angle, beam.angle);
        assertEquals(health - 1, RunnerLevel.player.getCounter());
        // The hit caught the player running; its hurt state ends within a few frames.
        assertEquals(RunnerLevel.SUB_RUN, RunnerLevel.player.subState);
        frames(5);
        tap(200, 240);
        assertEquals(RunnerLevel.SUB_AIR, RunnerLevel.player.subState);
    }

    @Test
    public void theFlockMovesAndDrawsUnderOpenSky() {
        assertTrue(playUntil(() -> find(70, -1) != null, 300));
        Entity flock = find(70, -1);
        assertTrue(playUntil(() -> Enemy.scrollSpeedX != 0, 300));
        frames(2);
        Entity bird = flock.children[11];
        int x = bird.screenX;
        frames(3);
        assertTrue(bird.screenX < x);
        assertNotEquals(0xff7ec0ee, start.screen.getPixel(bird.screenX, bird.screenY - 16));
    }

    private boolean hasPixel(int color, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (start.screen.getPixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
