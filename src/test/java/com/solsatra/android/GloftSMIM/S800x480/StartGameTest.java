package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.solsatra.android.GloftSMIM.Start;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Start launched and played as a user plays it: taps on its view, frames from its ticks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGameTest {
   private Start start;

   @Before
   public void launch() {
      start = Robolectric.buildActivity(Start.class).setup().get();
      frames(1);
   }

   private void frames(int n) {
      for (int i = 0; i < n; i++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameScreen.FRAME_MS));
      }
   }

   /** A tap at (x, y) of the 800x480 screen: down for one frame, then up. */
   private void tap(int x, int y) {
      float vx = x * start.view.getWidth() / 800f;
      float vy = y * start.view.getHeight() / 480f;
      long t = SystemClock.uptimeMillis();
      start.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
      frames(1);
      start.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vx, vy, 0));
      frames(1);
   }

   /** Plays frames until the condition holds (at most max frames); taps on dialogs to close them. */
   private boolean playUntil(java.util.function.BooleanSupplier until, int max) {
      for (int i = 0; i < max && !until.getAsBoolean(); i++) {
         if (DialogPanel.current != null && i % 10 == 9) {
            tap(400, 240);
         } else {
            frames(1);
         }
      }
      return until.getAsBoolean();
   }

   /** Puts an object record (Entity's layout, px in the part) in the part in play, as the level's parts do. */
   private Enemy place(int... record) {
      short[] r = new short[28];
      for (int i = 0; i < record.length; i++) {
         r[i] = (short) record[i];
      }
      Entity e = Entity.create(r[0], 0, r);
      e.attachToPhase(0);
      return (Enemy) e;
   }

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
      Enemy chaser = place(66, -1, 300, 288, 30, 0, 0, 0, 60, 0, 0, 0, 0, 3);
      int health = RunnerLevel.player.getCounter();
      assertTrue(playUntil(() -> chaser.state == 2, 40));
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
