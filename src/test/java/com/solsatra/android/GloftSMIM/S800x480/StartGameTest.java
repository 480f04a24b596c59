package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
      LevelSegment next = GameScreen.dataB;
      assertTrue(playUntil(() -> GameScreen.baseLayer != first, 200));
      assertEquals(next, GameScreen.baseLayer);
      assertEquals(first.widthPx, RunnerLevel.totalDistance);
      assertTrue(RunnerLevel.distance > first.widthPx);
   }

   @Test
   public void aPickupIsCollectedAndCounted() {
      tap(400, 300);
      assertEquals(0, RunnerLevel.getCoins());
      assertTrue(playUntil(() -> RunnerLevel.getCoins() > 0, 100));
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
   }

   @Test
   public void aChaserClosesInAndHitsThePlayer() {
      tap(400, 300);
      Enemy chaser = place(66, -1, 300, 288, 30, 0, 0, 11, 60, 0, 0, 0, 0, 3);
      int health = RunnerLevel.player.getCounter();
      assertTrue(playUntil(() -> chaser.state == 2, 100));
      assertTrue(playUntil(() -> RunnerLevel.player.getCounter() < health, 100));
      assertTrue(Math.abs(chaser.worldX - RunnerLevel.player.worldX) < 100 << 8);
   }

   @Test
   public void theCompanionFollowsThePlayer() {
      tap(400, 300);
      Enemy companion = place(66, -1, 300, 288, 30, 0, 0, 6, 60);
      int start = RunnerLevel.distance;
      assertTrue(playUntil(() -> RunnerLevel.distance > start + 800, 150));
      assertTrue(companion.state != 0 && !companion.isDead());
      assertTrue(Math.abs(companion.worldX - RunnerLevel.player.worldX) < 150 << 8);
   }

   @Test
   public void theRunEndsAndTheMenuReturns() {
      tap(400, 300);
      assertTrue(playUntil(() -> GameScreen.screenId == GameScreen.SCREEN_MENU, 1000));
      assertEquals(3, Entity.activeList[1].type);
   }
}
