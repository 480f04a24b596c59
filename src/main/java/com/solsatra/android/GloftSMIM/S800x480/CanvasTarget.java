/*
 * Carries out the Graphics.Target calls on an Android Canvas with three reused Paints: one for
 * shapes, recoloured and restyled on every call; one for text, sized from the J2ME font size; and
 * one that filters scaled bitmaps. The constructor records the canvas's save level, and setClip
 * unwinds to it before each new clip.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import javax.microedition.lcdui.Graphics;

/**
 * The drawing side of javax.microedition.lcdui.Graphics: draws on an android.graphics.Canvas with Paint and
 * Android's default typeface, and measures text with the same Paint. Without a canvas (null) it
 * only measures. Images are android Bitmaps.
 */
public class CanvasTarget implements Graphics.Target {

    private final Canvas canvas;
    private final int baseSave;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private final Path path = new Path();

    public CanvasTarget(Canvas canvas) {
        this.canvas = canvas;
        // This is 0 when there is no canvas; only setClip reads it.
        baseSave = canvas != null ? canvas.save() : 0;
    }

    /** J2ME sizes: 8 small, 0 medium, 16 large. */
    private void setFont(int style, int size) {
        // style & 3 keeps the J2ME bold (1) and italic (2) bits, which match Typeface's BOLD and
        // ITALIC; underline (4) is dropped.
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style & 3));
        // Any other size gives the medium 22 px, so size 0 maps to 22.
        textPaint.setTextSize(size == 8 ? 18 : size == 16 ? 26 : 22);
    }

    public void setClip(int x, int y, int w, int h) {
        // Restoring to the base level first makes the new clip replace the previous one rather
        // than intersect with it.
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    private Paint paint(int argb, Paint.Style style) {
        paint.setColor(argb);
        paint.setStyle(style);
        return paint;
    }

    public void drawLine(int x1, int y1, int x2, int y2, int argb) {
        canvas.drawLine(x1, y1, x2, y2, paint(argb, Paint.Style.STROKE));
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        canvas.drawRect(x, y, x + w, y + h, paint(argb, Paint.Style.FILL));
    }

    public void drawRect(int x, int y, int w, int h, int argb) {
        canvas.drawRect(x, y, x + w, y + h, paint(argb, Paint.Style.STROKE));
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH, int argb) {
        // J2ME arcs are diameters and Android wants radii, so arcW 20 gives a 10 px x-radius.
        canvas.drawRoundRect(x, y, x + w, y + h, arcW / 2f, arcH / 2f, paint(argb, Paint.Style.FILL));
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH, int argb) {
        canvas.drawRoundRect(x, y, x + w, y + h, arcW / 2f, arcH / 2f, paint(argb, Paint.Style.STROKE));
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint(argb, Paint.Style.FILL));
    }

    public void drawString(String s, float x, float y, int style, int size, int argb, float scale) {
        setFont(style, size);
        // Scale multiplies the size from setFont: size 16 at scale 1.5 draws 39 px text.
        textPaint.setTextSize(textPaint.getTextSize() * scale);
        textPaint.setColor(argb);
        canvas.drawText(s, x, y, textPaint);
    }

    public int stringWidth(String s, int style, int size) {
        setFont(style, size);
        return Math.round(textPaint.measureText(s));
    }

    public int fontAscent(int style, int size) {
        setFont(style, size);
        // Paint.ascent is negative above the baseline, so negating it gives a positive height.
        return Math.round(-textPaint.ascent());
    }

    public int fontHeight(int style, int size) {
        setFont(style, size);
        return Math.round(textPaint.descent() - textPaint.ascent());
    }

    /**
     * The transforms apply to the bitmap last-first: it is mirrored in its own box, shifted by
     * (dx, dy), scaled, rotated by degrees and then moved to (px, py).
     */
    public void drawImage(Object image, int sx, int sy, int sw, int sh, float px, float py, float dx, float dy,
            int flip, float scaleX, float scaleY, float degrees, int alpha) {
        canvas.save();
        canvas.translate(px, py);
        canvas.rotate(degrees);
        canvas.scale(scaleX, scaleY);
        // With flip 1 and sw 40, the mirror below maps 0..40 to -40..0, and the added 40 moves it
        // back to 0..40.
        canvas.translate(dx + ((flip & 1) != 0 ? sw : 0), dy + ((flip & 2) != 0 ? sh : 0));
        canvas.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1);
        src.set(sx, sy, sx + sw, sy + sh);
        dst.set(0, 0, sw, sh);
        imagePaint.setAlpha(alpha);
        canvas.drawBitmap((Bitmap) image, src, dst, imagePaint);
        // Undoes this method's save, leaving the clip from setClip in place.
        canvas.restore();
    }
}
