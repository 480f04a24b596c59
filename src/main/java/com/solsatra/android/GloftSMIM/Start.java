/*
 * Hosts the game: one activity owns an 800x480 bitmap that each game frame draws into, a view that
 * shows it stretched to the window, and a main-thread loop that runs one frame every
 * GameScreen.FRAME_MS while the activity is resumed. Keys and touches go to GLLib, with touches
 * rescaled to the bitmap's coordinates. onCreate must run before any tick, since frame() uses the
 * view it creates. onResume starts the loop, and onPause stops it and pauses the game.
 */
package com.solsatra.android.GloftSMIM;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.solsatra.android.GloftSMIM.S800x480.CanvasTarget;
import com.solsatra.android.GloftSMIM.S800x480.GLLib;
import com.solsatra.android.GloftSMIM.S800x480.GameScreen;
import com.solsatra.android.wrapper.AndroidUtils;

public class Start extends Activity {
   public static Start instance;
   public boolean startEnabled;
   public LayoutHost layoutHost;
   FrameLayout root;
   /** The game's 800x480 screen: each frame draws into it, the view shows it scaled. */
   public final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
   /** Draws into screen; every frame reuses it. */
   private final CanvasTarget screenTarget = new CanvasTarget(new Canvas(screen));
   /** The game's view (a GameView). */
   public View view;
   /**
    * Bound to the main looper, so ticks run on the UI thread alongside input and drawing.
    */
   final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * True between onResume and onPause; tick checks it, so a run already dequeued when pausing
    * does nothing.
    */
   boolean ticking;

   /** One game frame a tick, on the main thread, every GameScreen.FRAME_MS while resumed. */
   final Runnable tick = new Runnable() {
      public void run() {
         if (ticking) {
            // Rescheduled before the frame runs, so the next tick comes FRAME_MS after this one
            // started rather than after the frame finished.
            handler.postDelayed(this, GameScreen.FRAME_MS);
            frame();
         }
      }
   };

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      AndroidUtils.setContext(this.getApplicationContext());
      this.root = new FrameLayout(this);
      this.setContentView(this.root);
      this.layoutHost = new LayoutHost();
      this.startEnabled = true;
      GameScreen.launch();
      view = new GameView(this);
      root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
      view.setFocusable(true);
      view.requestFocus();
   }

   protected void onResume() {
      super.onResume();
      GameScreen.resumeGame();
      // The guard keeps a second onResume without a pause from starting a second loop at double
      // rate.
      if (!ticking) {
         ticking = true;
         handler.post(tick);
      }
   }

   protected void onPause() {
      ticking = false;
      // Removes any pending tick; together with clearing ticking, this means no frame runs while
      // paused.
      handler.removeCallbacks(tick);
      GameScreen.pauseGame();
      super.onPause();
   }

   /** Runs one game frame into the screen bitmap and asks the view to show it. */
   public void frame() {
      // Pointing the graphics at the bitmap first makes everything GameScreen.frame draws land in
      // screen.
      GLLib.graphics.setTarget(screenTarget);
      GameScreen.frame();
      // Called after GameScreen.frame, so the frame sees this frame's input before GLLib ends it.
      GLLib.endInputFrame();
      // Only requests a redraw; onDraw later copies the finished bitmap to the view.
      view.invalidate();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      GLLib.keyEvent(keyCode, true);
      // Every key except Back is reported as handled; Back also falls through to the activity's
      // own handling.
      return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      GLLib.keyEvent(keyCode, false);
      return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
   }

   // Shows the game's screen scaled to the view, and passes touches in 800x480 coordinates.
   class GameView extends View {
      private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
      private final Rect dst = new Rect();

      GameView(Context context) {
         super(context);
      }

      protected void onDraw(Canvas canvas) {
         // The destination is the whole view, so the bitmap is stretched without keeping its
         // aspect ratio.
         dst.set(0, 0, getWidth(), getHeight());
         canvas.drawBitmap(screen, null, dst, paint);
      }

      public boolean onTouchEvent(MotionEvent e) {
         int action = e.getActionMasked();
         // MOVE and other actions count as held; only UP and CANCEL release.
         boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
         // Scales view pixels to 800x480: on a 1600-pixel-wide view, a touch at x 1000 becomes
         // 500. max(1, …) avoids dividing by zero before layout gives the view a size.
         int x = (int) (e.getX() * 800 / Math.max(1, getWidth()));
         int y = (int) (e.getY() * 480 / Math.max(1, getHeight()));
         GLLib.touchEvent(x, y, down);
         // Always consumed, so the rest of the gesture keeps arriving here.
         return true;
      }
   }

   // Shows a layout over the game's view.
   public class LayoutHost {
      public void showLayout(int layoutId) {
         // With attachToRoot set to true, the layout becomes root's last child and is drawn over
         // the game view.
         Start.this.getLayoutInflater().inflate(layoutId, Start.this.root, true);
      }
   }
}
