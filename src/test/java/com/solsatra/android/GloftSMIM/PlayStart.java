package com.solsatra.android.GloftSMIM;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.GloftSMIM.S800x480.GameScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

// The start command (README): launches Start under Robolectric as the launcher does, plays
// -Dframes frames (default 200) with the -Dinput events, and writes the game's screen to
// target/screens/frame-NNNN.png every -Devery frames (default 25) and at the last frame.
// Input: "FRAME:tap:X,Y" (touch down at FRAME, up the frame after; 800x480 coordinates),
// "FRAME:key:NAME" (KEYCODE_NAME down, up the frame after), separated by ';'.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayStart {
   @Test
   public void play() throws Exception {
      int frames = Integer.getInteger("frames", 200);
      int every = Integer.getInteger("every", 25);
      Map<Integer, String> input = new HashMap<>();
      for (String event : System.getProperty("input", "").split(";")) {
         if (!event.isEmpty()) {
            String[] p = event.split(":", 2);
            input.merge(Integer.parseInt(p[0].trim()), p[1].trim(), (a, b) -> a + ";" + b);
         }
      }
      Start start = Robolectric.buildActivity(Start.class).setup().get();
      File dir = new File("target/screens");
      dir.mkdirs();
      Map<Integer, List<Runnable>> releases = new HashMap<>();
      for (int f = 0; f < frames; f++) {
         if (releases.containsKey(f)) {
            releases.remove(f).forEach(Runnable::run);
         }
         if (input.containsKey(f)) {
            for (String e : input.get(f).split(";")) {
               releases.computeIfAbsent(f + 1, k -> new ArrayList<>()).add(send(start, e));
            }
         }
         step();
         if ((f + 1) % every == 0 || f == frames - 1) {
            write(start.screen, new File(dir, String.format("frame-%04d.png", f + 1)));
         }
      }
      System.out.println("screens written to " + dir.getAbsolutePath());
   }

   /** Lets the main looper run one game frame. */
   static void step() {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameScreen.FRAME_MS));
   }

   /** Sends the press of event e and returns its release. */
   static Runnable send(Start start, String e) {
      String[] p = e.split(":");
      if (p[0].equals("tap")) {
         View view = start.view;
         String[] xy = p[1].split(",");
         float x = Float.parseFloat(xy[0]) * view.getWidth() / 800;
         float y = Float.parseFloat(xy[1]) * view.getHeight() / 480;
         view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, x, y));
         return () -> view.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, x, y));
      }
      int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[1]);
      start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      return () -> start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
   }

   static MotionEvent motion(int action, float x, float y) {
      long now = SystemClock.uptimeMillis();
      return MotionEvent.obtain(now, now, action, x, y, 0);
   }

   static void write(Bitmap screen, File out) throws Exception {
      try (FileOutputStream file = new FileOutputStream(out)) {
         screen.compress(Bitmap.CompressFormat.PNG, 100, file);
      }
   }
}
