/*
 * Checks GLLib's stateless helpers, Sprite's rectangle and wrapping maths and Animation's timing
 * against hand-worked numbers. Angles use 256 units per turn, so 64 is a quarter turn and 256 is
 * the unit value of sin and cos. The wrap test creates a Graphics before it asks Font for a width.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void fixedPointAndAngles() {
        assertEquals(5, GLLib.fromFixed(GLLib.toFixed(5)));
        // fromFixed(-1) gives -1, so the conversion rounds toward negative infinity rather than
        // toward zero.
        assertEquals(-1, GLLib.fromFixed(-1));
        assertEquals(256, GLLib.cos(0));
        // sin(64) reaching the unit value 256 shows that 64 is a quarter turn.
        assertEquals(256, GLLib.sin(64));
        assertEquals(-256, GLLib.cos(128));
        // Adding 256 is one full turn, so the table repeats.
        assertEquals(GLLib.sin(10), GLLib.sin(10 + 256));
        // The first argument acts as x and the second as y: (0, 100) points along +y, which is a
        // quarter turn (64), and (-100, 0) is a half turn (128).
        assertEquals(64, GLLib.atan2(0, 100));
        assertEquals(128, GLLib.atan2(-100, 0));
        assertEquals(192, GLLib.atan2(0, -5));
        // 90 degrees times 256/360 gives 64.
        assertEquals(64, GLLib.toAngle(90));
    }

    @Test
    public void randomRangeIsHalfOpen() {
        boolean sawLow = false;
        for (int i = 0; i < 500; i++) {
            int v = GLLib.randomRange(4, 7);
            assertTrue(v >= 4 && v < 7);
            // With three possible values, 500 draws that never show the low bound would mean that
            // bound is excluded.
            sawLow |= v == 4;
        }
        assertTrue(sawLow);
        // A one-wide range can only return its low bound.
        assertEquals(3, GLLib.randomRange(3, 4));
    }

    @Test
    public void shortsAreLittleEndian() {
        // The low byte comes first, so 34 12 reads as 0x1234, and FF FF reads as signed -1.
        byte[] data = {0x34, 0x12, (byte) 0xFF, (byte) 0xFF};
        assertEquals(0x1234, GLLib.readShort(data, 0));
        assertEquals(-1, GLLib.readShort(data, 2));
    }

    private static Sprite box() {
        Sprite s = new Sprite();
        // This is one 20x10 frame with offset (-5, -10), one collision rect at (2, 3) sized 4x5,
        // and an animation row of two 100 ms steps.
        s.frames = new int[][] {{0, 0, 20, 10, -5, -10}};
        s.rects = new int[][][] {{{2, 3, 4, 5}}};
        s.markers = new int[][][] {{}};
        s.anims = new int[][] {{0, 100, 0, 100}};
        return s;
    }

    @Test
    public void collisionRectanglesMirrorAroundTheAnchor() {
        Sprite s = box();
        int[] out = new int[4];
        for (int tr = 0; tr < 4; tr++) {
            s.getCollisionRect(0, 0, 0, out, tr);
            // The rect spans 2..6 and 3..8; with the offset added this gives x -3..1 and y -7..-2.
            // Bit 1 mirrors x to -1..3, and bit 2 mirrors y to 2..7.
            int left = out[0] + s.getOffsetX(0, 0);
            int top = out[1] + s.getOffsetY(0, 0);
            // unflipped: x -3..1, y -7..-2 from the anchor
            assertEquals((tr & 1) != 0 ? -1 : -3, left);
            assertEquals((tr & 2) != 0 ? 2 : -7, top);
        }
        s.getFrameRectAt(0, 0, out, 1);
        // The result is returned as left, top, right, bottom; transform 1 mirrors only x.
        assertArrayEquals(new int[] {-1, -7, 3, -2}, out);
    }

    @Test
    public void animationLoopsThenEnds() {
        Animation a = new Animation(box(), 0, 0);
        // The second argument counts loops. At 150 ms it is on step 1. At 250 ms it has wrapped
        // into the second loop. At 450 ms it is past both 400 ms loops, so it ends and stays on
        // its last step. A count of -1 never ends.
        a.setAnim(0, 2);
        a.update(150);
        assertEquals(1, a.getFrameId());
        a.update(100);
        assertFalse(a.isAnimEnded());
        assertEquals(0, a.getFrameId());
        a.update(200);
        assertTrue(a.isAnimEnded());
        assertEquals(1, a.getFrameId());
        a.setAnim(0, -1);
        a.update(10000);
        assertFalse(a.isAnimEnded());
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidth() {
        new Graphics(new CanvasTarget(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
        Sprite font = new Sprite();
        font.fontRows = new int[][] {{0, 0}};
        font.colors = new int[] {0xFFFFFF};
        String text = "one two three four five six";
        // The width fits "one two three" exactly, so the first break must come after "three".
        int width = Font.getFont(0, 0, 0).stringWidth("one two three");
        short[] lines = font.wrapText(text, width, 0);
        assertTrue(lines[0] >= 2);
        for (int i = 0; i < lines[0]; i++) {
            assertTrue(Sprite.getLineWidth(lines, i) <= width);
        }
        // The result starts with the line count, then holds four values per line; the first two of
        // these are the start and end indexes into the text.
        assertEquals("one two three", text.substring(lines[1], lines[2]));
        assertEquals(text.length(), lines[1 + (lines[0] - 1) * 4 + 1]);
        // Both newlines force a break, so the trailing one leaves an empty third line.
        assertEquals(3, font.wrapText("a\nb\n", 1000, 0)[0]);
    }
}
