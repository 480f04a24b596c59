package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The title menu and the level, played from Start. */
public class StartGameTest extends LevelPlay {
    @Test
    public void launchShowsTheTitleMenu() {
        assertEquals(GameScreen.SCREEN_MENU, GameScreen.screenId);
        assertEquals(3, Entity.activeList[0].type == 4 ? Entity.activeList[1].type : -1);
        assertEquals(GameScreen.TEXT_TITLE, Entity.activeList[0].data[5]);
        // The button is drawn over the menu's background.
        assertNotEquals(0xff203040, start.screen.getPixel(400, 300));
    }

    @Test
    public void itsButtonStartsTheLevel() {
        tap(400, 300);
        assertEquals(GameScreen.SCREEN_LEVEL, GameScreen.screenId);
        assertNotNull(RunnerLevel.player);
        assertTrue(Entity.entityCount > 30);
    }

    @Test
    public void thePlayerRunsThroughAMapSwitchIntoTheNextPart() {
        tap(400, 300);
        LevelSegment first = GameScreen.baseLayer;
        LevelSegment next = GameScreen.nextLayer;
        assertTrue(playUntil(() -> GameScreen.baseLayer != first, 200));
        assertEquals(next, GameScreen.baseLayer);
        // The view keeps the player 180 px from its left edge, as on the frames before the switch.
        assertEquals(180, (RunnerLevel.player.worldX >> 8) - Enemy.cameraX);
        // The switch's frame draws the player: the view follows the camera moved back.
        assertTrue(Arrays.asList(Entity.sortedEntities).subList(0, Entity.sortedCount).contains(RunnerLevel.player));
        assertEquals(first.widthPx, RunnerLevel.totalDistance);
        assertTrue(RunnerLevel.distance > first.widthPx);
    }

    @Test
    public void thePlayerRunsOnThroughTheEndOfThePartChain() {
        tap(400, 300);
        frames(10);
        int feet = (RunnerLevel.player.worldY >> 8) - Enemy.cameraY;
        int length = GameScreen.levelInfo[8];
        // A run longer than the first chain (part 1 and a batch of 4 to 6 parts, at most 8000 px):
        // when it runs out, the parts are moved back to offset 0, and the world with them.
        GameScreen.levelInfo[8] = 20000;
        try {
            assertTrue(playUntil(() -> birdY() > 0, 200));
            int bird = birdY();
            assertTrue(playUntil(() -> GameScreen.baseLayer.getYOffset() == 0, 1500));
            // The base part's tile layers moved with it.
            assertEquals(0, Animation.getLayerY(GameScreen.baseLayer.handles[1]));
            // The running player and the flock's birds stay where the view kept them before the
            // shift.
            assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_RUN, 40));
            frames(2);
            assertEquals(feet, (RunnerLevel.player.worldY >> 8) - Enemy.cameraY);
            assertEquals(bird, birdY());
        } finally {
            GameScreen.levelInfo[8] = length;
        }
    }

    /** The screen y of the flock's (type 70) last bird, 0 while no flock is in play. */
    private static int birdY() {
        for (int i = 0; i < Entity.entityCount; i++) {
            if (Entity.entities[i].type == 70 && Entity.entities[i].vars[0] != 0) {
                Entity[] birds = Entity.entities[i].children;
                return birds[birds.length - 1].screenY;
            }
        }
        return 0;
    }

    @Test
    public void aPickupIsCollectedAndCounted() {
        tap(400, 300);
        assertEquals(0, RunnerLevel.getCoins());
        assertTrue(playUntil(() -> RunnerLevel.getCoins() > 0, 100));
    }

    /** A coin: a type-64 record with no pickup type, dx px ahead of the player, above the ground. */
    private static Entity coinAt(int dx) {
        short[] r = new short[28];
        r[0] = 64;
        r[1] = -1;
        r[2] = (short) ((RunnerLevel.player.worldX >> 8) + dx);
        r[3] = 420;
        r[4] = 2;
        r[5] = 9;
        r[7] = 200;
        Entity coin = Entity.create(64, 0, r);
        coin.attachToPhase(0);
        return coin;
    }

    @Test
    public void aCoinShowsOnlyInABonusPartAndTheLastOfAGroupPaysTheGroup() {
        tap(400, 300);
        // The level's first parts are no bonus parts: a coin there is hidden at once.
        assertTrue(coinAt(60).isFlagSet(0x10));
        GameScreen.hasAlt = true;
        Entity.triggerTimers[0] = 1;
        assertFalse(coinAt(60).isFlagSet(0x10));
        int score = GameScreen.currentScore;
        assertTrue(playUntil(() -> GameScreen.currentScore > score, 20));
        assertEquals(score + 10, GameScreen.currentScore);
        assertEquals(RunnerLevel.groupCoins, RunnerLevel.getCoins());
    }

    @Test
    public void theBonusPartShowsItsCoinGroupWhichPaysWhenAllAreTaken() {
        tap(400, 300);
        assertTrue(playUntil(() -> GameScreen.nextLayer.templateIndex == 60, 600));
        // The group record's coins, laid out by a frame of actors[3], share a group slot.
        List<Entity> group = new ArrayList<>();
        for (int i = 0; i < Entity.entityCount; i++) {
            if (Entity.entities[i].type == 64 && Entity.entities[i].data.length == 19) {
                group.add(Entity.entities[i]);
            }
        }
        assertEquals(5, group.size());
        assertFalse(group.get(0).isFlagSet(0x10));
        int slot = group.get(0).vars[10];
        assertTrue(playUntil(() -> Entity.triggerTimers[slot] < 5, 300));
        int coins = RunnerLevel.getCoins();
        assertTrue(playUntil(() -> Entity.triggerTimers[slot] == 0, 20));
        assertEquals(coins + RunnerLevel.groupCoins, RunnerLevel.getCoins());
        // Part 5's sound-off volume, kept past the switch, acts at its own place only, not at the
        // same x of the bonus part.
        assertTrue(playUntil(() -> !GameScreen.soundEnabled || GameScreen.screenId == GameScreen.SCREEN_MENU, 300));
        assertTrue(GameScreen.soundEnabled);
    }

    /** Whether a text shows before each tap, in the first panel's box (below the screen's middle). */
    private final List<Boolean> textShown = new ArrayList<>();

    /** Taps through the dialog of texts first..last and gives the taps it took to close. */
    private int tapThrough(int first, int last) {
        GameScreen.showDialog(first, last, 0, 400, 300);
        textShown.clear();
        int taps = 0;
        while (taps < 10 && DialogPanel.current != null) {
            frames(40);
            int white = 0;
            for (int x = 60; x < 540; x++) {
                for (int y = 315; y < 345; y++) {
                    white += start.screen.getPixel(x, y) == 0xffffffff ? 1 : 0;
                }
            }
            textShown.add(white > 100);
            tap(400, 240);
            taps++;
        }
        return taps;
    }

    @Test
    public void aDialogWhoseMiddleTextASecondPanelSaysTakesATapForEachText() {
        tap(400, 300);
        Map<Integer, String> texts = ReflectionHelpers.getStaticField(GameScreen.class, "texts");
        texts.put(1901, "#0*00No portrait on the left");
        texts.put(1902, "#1000Said by the second panel");
        texts.put(1903, "#0000Said by the first one again");
        for (int id = 1911; id <= 1913; id++) {
            texts.put(id, "#0000One panel");
        }
        assertEquals(tapThrough(1911, 1913), tapThrough(1901, 1903));
        assertNull(DialogPanel.current);
        // The second panel's text shows at the screen's top, the first panel's again in its box.
        assertEquals(Arrays.asList(true, false, true), textShown);
    }

    @Test
    public void theTriggerZoneRunsItsScriptWhichOpensItsDialogClosedByATap() {
        tap(400, 300);
        assertTrue(playUntil(() -> ScriptRunner.current != null, 100));
        Entity thing = Entity.findEntity(7, 0);
        int x = thing.worldX;
        assertTrue(playUntil(() -> DialogPanel.current != null, 40));
        assertTrue(thing.worldX != x);
        for (int i = 0; i < 10 && DialogPanel.current != null; i++) {
            frames(10);
            tap(400, 240);
        }
        assertNull(DialogPanel.current);
        assertTrue(playUntil(() -> ScriptRunner.current == null, 20));
        // The script's last step presses the jump key (op 110): the player jumps on it.
        assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_AIR, 3));
    }

    @Test
    public void aChaserClosesInAndHitsThePlayer() {
        tap(400, 300);
        Enemy chaser = place(66, -1, 300, 448, 30, 0, 0, 11, 60, 0, 0, 0, 0, 3);
        int health = RunnerLevel.player.getCounter();
        assertTrue(playUntil(() -> chaser.state == 2, 100));
        assertTrue(playUntil(() -> RunnerLevel.player.getCounter() < health, 100));
        assertTrue(Math.abs(chaser.worldX - RunnerLevel.player.worldX) < 100 << 8);
    }

    @Test
    public void theCompanionFollowsThePlayer() {
        tap(400, 300);
        Enemy companion = place(66, -1, 300, 448, 30, 0, 0, 6, 60);
        int start = RunnerLevel.distance;
        assertTrue(playUntil(() -> RunnerLevel.distance > start + 800, 150));
        assertTrue(companion.state != 0 && !companion.isDead());
        assertTrue(Math.abs(companion.worldX - RunnerLevel.player.worldX) < 150 << 8);
    }

    @Test
    public void anExitTriggerEndsTheRunForTheMenuAndItsDistanceIsTheRecord() {
        tap(400, 300);
        RunnerLevel.maxDistance = 0;
        place(41, -1, 250, 160, 0, 0, 64, 320);
        assertTrue(playUntil(() -> GameScreen.screenId == GameScreen.SCREEN_MENU, 20));
        assertTrue(RunnerLevel.distance > 100);
        assertEquals(RunnerLevel.distance / 32, RunnerLevel.getBestDistance());
    }

    @Test
    public void theRunEndsAndTheMenuReturns() {
        tap(400, 300);
        assertTrue(playUntil(() -> GameScreen.screenId == GameScreen.SCREEN_MENU, 1000));
        assertEquals(3, Entity.activeList[1].type);
    }
}
