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
import java.util.Arrays;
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
      // The switch's frame draws the player: the view follows the camera moved back.
      assertTrue(Arrays.asList(Entity.sortedEntities).subList(0, Entity.sortedCount).contains(RunnerLevel.player));
      assertEquals(first.widthPx, RunnerLevel.totalDistance);
      assertTrue(RunnerLevel.distance > first.widthPx);
   }

   @Test
   public void thePlayerRunsOnThroughTheEndOfThePartChain() {
      tap(400, 300);
      int length = GameScreen.levelInfo[8];
      // A run longer than the first chain (at most 8 parts of 800 px): when it runs out, the parts
      // are moved back to offset 0, and the world with them.
      GameScreen.levelInfo[8] = 8000;
      try {
         assertTrue(playUntil(() -> GameScreen.baseLayer.getPosX() == 0, 500));
         frames(20);
         assertNotEquals(RunnerLevel.SUB_DEAD, RunnerLevel.player.subState);
         int feet = (RunnerLevel.player.worldY >> 8) - Enemy.cameraY;
         assertTrue(feet > 0 && feet < 480);
      } finally {
         GameScreen.levelInfo[8] = length;
      }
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
      // The script's last step presses the jump key (op 110): the player jumps on it.
      assertTrue(playUntil(() -> RunnerLevel.player.subState == RunnerLevel.SUB_AIR, 3));
   }

   @Test
   public void theRunEndsAndTheMenuReturns() {
      tap(400, 300);
      assertTrue(playUntil(() -> GameScreen.screenId == GameScreen.SCREEN_MENU, 1000));
      assertEquals(3, Entity.activeList[1].type);
   }
}
