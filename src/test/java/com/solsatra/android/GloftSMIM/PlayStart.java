package com.solsatra.android.GloftSMIM;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The start command (README): launches Start under Robolectric as the launcher does and writes
// what the screen shows to target/screens/start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayStart {
   @Test
   public void play() throws Exception {
      Start start = Robolectric.buildActivity(Start.class).setup().get();
      View screen = start.getWindow().getDecorView();
      Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(shot));
      File out = new File("target/screens/start.png");
      out.getParentFile().mkdirs();
      try (FileOutputStream file = new FileOutputStream(out)) {
         shot.compress(Bitmap.CompressFormat.PNG, 100, file);
      }
      System.out.println("screen written to " + out.getAbsolutePath());
   }
}
