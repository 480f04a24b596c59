package com.solsatra.android.GloftSMIM.S800x480;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.solsatra.android.GloftSMIM.Start;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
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
public abstract class LevelPlay {
    protected Start start;

    @Before
    public void launch() {
        start = Robolectric.buildActivity(Start.class).setup().get();
        frames(1);
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameScreen.FRAME_MS));
        }
    }

    /** A tap at (x, y) of the 800x480 screen: down for one frame, then up. */
    protected void tap(int x, int y) {
        float vx = x * start.view.getWidth() / 800f;
        float vy = y * start.view.getHeight() / 480f;
        long t = SystemClock.uptimeMillis();
        start.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        frames(1);
        start.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vx, vy, 0));
        frames(1);
    }

    /** Plays frames until the condition holds (at most max frames); taps on dialogs to close them. */
    protected boolean playUntil(BooleanSupplier until, int max) {
        for (int i = 0; i < max && !until.getAsBoolean(); i++) {
            if (DialogPanel.current != null && i % 10 == 9) {
                tap(400, 240);
            } else {
                frames(1);
            }
        }
        return until.getAsBoolean();
    }

    /**
     * Puts an object record (Entity's layout, px in the part) in the part in play as the level's
     * parts do: created, put in the base part's phase and set up.
     */
    protected Enemy place(int... record) {
        short[] r = new short[28];
        for (int i = 0; i < record.length; i++) {
            r[i] = (short) record[i];
        }
        Entity e = Entity.create(r[0], 0, r);
        e.attachToPhase(0);
        e.onEvent(-1, 0, 0);
        return (Enemy) e;
    }
}
