package com.solsatra.android.GloftSMIM.S800x480;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsatra.android.wrapper.ResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;

/**
 * A sprite: frames cut from an image (one image per palette), animations as frame lists with
 * durations, collision rectangles and markers per frame, and, for font sprites, text drawn with
 * the Font in a colour per palette. Definitions are text files read by load (see there).
 * Transform bits: 1 mirrors x, 2 mirrors y around the anchor.
 */
public class Sprite {

    /** Length of a wrapText result: [0] line count, then LINE_RECORD shorts a line. */
    static final int wrapResultLength = 1 + 4 * 100;
    /** Line records hold 5 shorts instead of 4 (never: start, end, width, 0). */
    static final boolean wideLineRecords = false;
    private static final int LINE_RECORD = wideLineRecords ? 5 : 4;

    /** Part of the next measured string: [measureStart, measureEnd), or all of it when -1. */
    static int measureStart = -1;
    static int measureEnd = -1;
    private static int textWidth;
    private static int textHeight;

    Bitmap[] images;
    /** Per frame: source x, y, width, height in the image, offset x, y of the top-left from the anchor. */
    int[][] frames;
    /** Per frame: collision rectangles as x, y, width, height from the frame's top-left. */
    int[][][] rects;
    /** Per frame: markers as type, x1, y1, x2, y2 from the frame's top-left. */
    int[][][] markers;
    /** Per animation: frame index, duration ms, frame index, duration ms, ... */
    int[][] anims;
    /** Font rows (style, size) and text colours (one per palette) of a font sprite. */
    int[][] fontRows;
    int[] colors;

    private int palette;
    private int fontRow;
    private int lineSpacing;
    private int defaultLineSpacing;
    private int wordSpacing;
    private int[] lastMarker;

    /**
     * Reads assets/sprites/NAME.txt. One statement a line ('#' starts a comment):
     * image FILE (a PNG under sprites/, one per palette) | frame SX SY W H OX OY |
     * rect X Y W H (collision rectangle of the last frame) | marker TYPE X1 Y1 X2 Y2 (of the last
     * frame) | anim F:MS F:MS ... | font STYLE SIZE (a font row) | color RRGGBB (text colour of a
     * palette) | spacing N (line spacing). Short forms for placeholders: frames N CELLS W H OX OY
     * (N frames of W x H, frame i cut from image cell i % CELLS of a row, offset OX OY, collision
     * rectangle the whole frame, marker 0 from its top centre to its bottom centre) and
     * anims N MS (N animations, animation k showing frames k and k + 1, MS ms each).
     */
    public static Sprite load(String name) {
        InputStream in = ResourceLoader.getResourceAsStream("sprites/" + name + ".txt");
        if (in == null) {
            return null;
        }
        Sprite s = new Sprite();
        ArrayList<Bitmap> images = new ArrayList<>();
        ArrayList<int[]> frames = new ArrayList<>();
        ArrayList<ArrayList<int[]>> rects = new ArrayList<>();
        ArrayList<ArrayList<int[]>> markers = new ArrayList<>();
        ArrayList<int[]> anims = new ArrayList<>();
        ArrayList<int[]> fontRows = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int hash = line.indexOf('#');
                String[] w = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                switch (w[0]) {
                    case "image":
                        images.add(BitmapFactory.decodeStream(ResourceLoader.getResourceAsStream("sprites/" + w[1])));
                        break;
                    case "frame":
                        frames.add(ints(w, 1));
                        rects.add(new ArrayList<>());
                        markers.add(new ArrayList<>());
                        break;
                    case "frames":
                        int[] v = ints(w, 1);
                        for (int i = 0; i < v[0]; i++) {
                            frames.add(new int[] {i % v[1] * v[2], 0, v[2], v[3], v[4], v[5]});
                            rects.add(new ArrayList<>());
                            rects.get(rects.size() - 1).add(new int[] {0, 0, v[2], v[3]});
                            markers.add(new ArrayList<>());
                            markers.get(markers.size() - 1).add(new int[] {0, v[2] / 2, 0, v[2] / 2, v[3]});
                        }
                        break;
                    case "anims":
                        for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                            anims.add(new int[] {i % frames.size(), Integer.parseInt(w[2]), (i + 1) % frames.size(),
                                    Integer.parseInt(w[2])});
                        }
                        break;
                    case "rect":
                        rects.get(rects.size() - 1).add(ints(w, 1));
                        break;
                    case "marker":
                        markers.get(markers.size() - 1).add(ints(w, 1));
                        break;
                    case "anim":
                        int[] a = new int[(w.length - 1) * 2];
                        for (int i = 1; i < w.length; i++) {
                            String[] fm = w[i].split(":");
                            a[i * 2 - 2] = Integer.parseInt(fm[0]);
                            a[i * 2 - 1] = Integer.parseInt(fm[1]);
                        }
                        anims.add(a);
                        break;
                    case "font":
                        fontRows.add(ints(w, 1));
                        break;
                    case "color":
                        colors.add(Integer.parseInt(w[1], 16));
                        break;
                    case "spacing":
                        s.defaultLineSpacing = Integer.parseInt(w[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            return null;
        }
        s.images = images.toArray(new Bitmap[0]);
        s.frames = frames.toArray(new int[0][]);
        s.rects = new int[rects.size()][][];
        s.markers = new int[markers.size()][][];
        for (int i = 0; i < rects.size(); i++) {
            s.rects[i] = rects.get(i).toArray(new int[0][]);
            s.markers[i] = markers.get(i).toArray(new int[0][]);
        }
        s.anims = anims.toArray(new int[0][]);
        s.fontRows = fontRows.toArray(new int[0][]);
        s.colors = new int[colors.size()];
        for (int i = 0; i < s.colors.length; i++) {
            s.colors[i] = colors.get(i);
        }
        s.lineSpacing = s.defaultLineSpacing;
        return s;
    }

    private static int[] ints(String[] w, int from) {
        int[] v = new int[w.length - from];
        for (int i = 0; i < v.length; i++) {
            v[i] = Integer.parseInt(w[from + i]);
        }
        return v;
    }

    // ---- palettes ----

    int getPalette() {
        return palette;
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    void resetPalette() {
        palette = 0;
    }

    // ---- frames and animations ----

    /** Frames in animation anim. */
    int getFrameCount(int anim) {
        return anims[anim].length / 2;
    }

    /** Duration in ms of frame 'frame' of animation anim. */
    int getFrameDuration(int anim, int frame) {
        return anims[anim][frame * 2 + 1];
    }

    /** The sprite frame shown by frame 'frame' of animation anim. */
    int getFrameIndex(int anim, int frame) {
        return anims[anim][frame * 2];
    }

    int getFrameWidth(int frame) {
        return frames[frame][2];
    }

    int getFrameHeight(int frame) {
        return frames[frame][3];
    }

    /** Top edge of the frame relative to the anchor. */
    int getFrameTop(int frame) {
        return frames[frame][5];
    }

    /** Offset of the animation frame's top-left from the anchor. */
    int getOffsetX(int anim, int frame) {
        return frames[getFrameIndex(anim, frame)][4];
    }

    int getOffsetY(int anim, int frame) {
        return frames[getFrameIndex(anim, frame)][5];
    }

    int getRectCount(int frame) {
        return rects[frame].length;
    }

    /**
     * Collision rectangle idx of an animation frame as x, y, width, height from the frame's
     * unmirrored top-left (add getOffsetX/Y for the anchor), mirrored by transform.
     */
    void getCollisionRect(int anim, int frame, int idx, int[] out, int transform) {
        int f = getFrameIndex(anim, frame);
        int[] r = rects[f][idx];
        int ox = frames[f][4];
        int oy = frames[f][5];
        out[0] = (transform & 1) != 0 ? -(ox + r[0] + r[2]) - ox : r[0];
        out[1] = (transform & 2) != 0 ? -(oy + r[1] + r[3]) - oy : r[1];
        out[2] = r[2];
        out[3] = r[3];
    }

    /** Collision rectangle idx of a frame as left, top, right, bottom from the anchor; zeros when absent. */
    void getFrameRectAt(int frame, int idx, int[] out, int transform) {
        if (idx >= rects[frame].length) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int[] r = rects[frame][idx];
        int left = frames[frame][4] + r[0];
        int top = frames[frame][5] + r[1];
        out[0] = (transform & 1) != 0 ? -(left + r[2]) : left;
        out[1] = (transform & 2) != 0 ? -(top + r[3]) : top;
        out[2] = out[0] + r[2];
        out[3] = out[1] + r[3];
    }

    /** Left and top of rectangle k of a frame: the places of a spawn pattern drawn as a frame. */
    int offsetX(int frame, int k) {
        int[] r = new int[4];
        getFrameRectAt(frame, k, r, 0);
        return r[0];
    }

    int offsetY(int frame, int k) {
        int[] r = new int[4];
        getFrameRectAt(frame, k, r, 0);
        return r[1];
    }

    /** The frame's box drawn at (x, y) with transform, as left, top, right, bottom. */
    void getFrameRect(int[] out, int frame, int x, int y, int transform) {
        int[] f = frames[frame];
        out[0] = x + ((transform & 1) != 0 ? -(f[4] + f[2]) : f[4]);
        out[1] = y + ((transform & 2) != 0 ? -(f[5] + f[3]) : f[5]);
        out[2] = out[0] + f[2];
        out[3] = out[1] + f[3];
    }

    /** The box of an animation frame drawn at (x, y) with transform, as left, top, right, bottom. */
    void getBoundingRect(int[] out, int anim, int frame, int x, int y, int transform) {
        getFrameRect(out, getFrameIndex(anim, frame), x, y, transform);
    }

    /**
     * Reads the two points of the frame's first marker of the type into out (x1, y1, x2, y2 from the
     * frame's top-left); null when the frame has none.
     */
    int[] getMarker(int frame, int type, int[] out) {
        for (int[] m : markers[frame]) {
            if (m[0] == type) {
                System.arraycopy(m, 1, out, 0, 4);
                lastMarker = out;
                return out;
            }
        }
        return null;
    }

    /**
     * Mirrors the points of the last getMarker by transform, so that with getOffsetX/Y added they
     * are the mirrored points from the anchor.
     */
    void applyTransform(int anim, int frame, int transform) {
        int f = getFrameIndex(anim, frame);
        for (int i = 0; i < 4; i += 2) {
            if ((transform & 1) != 0) {
                lastMarker[i] = -(frames[f][4] + lastMarker[i]) - frames[f][4];
            }
            if ((transform & 2) != 0) {
                lastMarker[i + 1] = -(frames[f][5] + lastMarker[i + 1]) - frames[f][5];
            }
        }
    }

    // ---- painting (GLLib's effects 12 and 18 give alpha, scale and rotation) ----

    void paintAnimFrame(Graphics g, int anim, int frame, int x, int y, int transform) {
        paintFrame(g, getFrameIndex(anim, frame), x, y, transform);
    }

    void paintFrame(Graphics g, int frame, int x, int y, int transform) {
        paint(g, frame, x, y, transform, 100, 100);
    }

    void paintFrameScaled(Graphics g, int frame, int x, int y, int transform, int percent) {
        paint(g, frame, x, y, transform, percent, percent);
    }

    void paintFrameStretched(Graphics g, int frame, int x, int y, int transform, int percentX, int percentY) {
        paint(g, frame, x, y, transform, percentX, percentY);
    }

    /** paintFrame at a sub-pixel position; the last argument is unused (0 at its call). */
    void paintFrameAt(Graphics g, int frame, float x, float y, int transform, int unused) {
        paint(g, frame, x, y, transform, 100, 100);
    }

    /** Draws frame with its anchor at (x, y), scaled by the percents and the effects around the anchor. */
    private void paint(Graphics g, int frame, float x, float y, int transform, int percentX, int percentY) {
        int[] f = frames[frame];
        float scale = GLLib.getDrawScale() / 100f;
        float dx = (transform & 1) != 0 ? -(f[4] + f[2]) : f[4];
        float dy = (transform & 2) != 0 ? -(f[5] + f[3]) : f[5];
        g.drawImage(images[palette >= 0 && palette < images.length ? palette : 0], f[0], f[1], f[2], f[3], x, y, dx, dy,
                transform & 3, scale * percentX / 100f, scale * percentY / 100f, GLLib.getDrawRotation() * 360f / 256f,
                GLLib.getDrawAlpha());
    }

    // ---- text (font sprites) ----

    int getFont() {
        return fontRow;
    }

    void setFont(int row) {
        fontRow = row;
    }

    private Font font() {
        int[] row = fontRows[fontRow];
        return Font.getFont(0, row[0], row[1]);
    }

    private int color() {
        return colors[palette < colors.length ? palette : 0];
    }

    static int getTextWidth() {
        return textWidth;
    }

    static int getTextHeight() {
        return textHeight;
    }

    /** Width of line idx of a wrapText result. */
    static int getLineWidth(short[] lines, int idx) {
        return lines[1 + idx * LINE_RECORD + 2];
    }

    int getCharWidth(char c) {
        return font().stringWidth(String.valueOf(c));
    }

    private int width(String s) {
        int spaces = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spaces++;
            }
        }
        return font().stringWidth(s) + spaces * wordSpacing;
    }

    /** Sets getTextWidth/getTextHeight to the size of s (its part [measureStart, measureEnd) when set), lines split at '\n'. */
    void measure(String s) {
        if (measureStart >= 0) {
            s = s.substring(measureStart, measureEnd);
        }
        String[] lines = s.split("\n", -1);
        textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, width(line));
        }
        textHeight = getLinesHeight(lines.length);
    }

    int getLineHeight() {
        return font().getHeight();
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    void resetLineSpacing() {
        lineSpacing = defaultLineSpacing;
    }

    /** Height of n lines with the line spacing between them. */
    int getLinesHeight(int n) {
        return n * getLineHeight() + (n - 1) * lineSpacing;
    }

    /** Extra pixels each space takes in measuring, wrapping and drawing. */
    void setWordSpacing(int spacing) {
        wordSpacing = spacing;
    }

    /**
     * Breaks s into lines no wider than width, at spaces (a word wider than the line stands alone)
     * and at '\n'. The result: [0] = line count, then per line start, end (exclusive), width, 0.
     * height is not used: callers page through the lines themselves.
     */
    short[] wrapText(String s, int width, int height) {
        ArrayList<int[]> lines = new ArrayList<>();
        int start = 0;
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            int end = nl < 0 ? s.length() : nl;
            int lineStart = start;
            int lastBreak = -1;
            for (int i = start; i <= end; i++) {
                if (i == end || s.charAt(i) == ' ') {
                    if (width(s.substring(lineStart, i)) > width && lastBreak > lineStart) {
                        lines.add(new int[] {lineStart, lastBreak, width(s.substring(lineStart, lastBreak))});
                        lineStart = lastBreak + 1;
                    }
                    lastBreak = i;
                }
            }
            lines.add(new int[] {lineStart, end, width(s.substring(lineStart, end))});
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        short[] out = new short[1 + lines.size() * LINE_RECORD];
        out[0] = (short) lines.size();
        for (int i = 0; i < lines.size(); i++) {
            int[] l = lines.get(i);
            out[1 + i * LINE_RECORD] = (short) l[0];
            out[2 + i * LINE_RECORD] = (short) l[1];
            out[3 + i * LINE_RECORD] = (short) l[2];
        }
        return out;
    }

    private void drawLine(Graphics g, String s, float x, float y, int anchor, float scale, int alpha) {
        g.setFont(font());
        int argb = alpha << 24 | color();
        if (wordSpacing == 0 || s.indexOf(' ') < 0) {
            g.drawString(s, x, y, anchor, argb, scale);
            return;
        }
        float left = (anchor & Graphics.HCENTER) != 0 ? x - width(s) * scale / 2 : (anchor & Graphics.RIGHT) != 0 ? x - width(s) * scale : x;
        int v = anchor & (Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE);
        for (String word : s.split(" ", -1)) {
            g.drawString(word, left, y, v, argb, scale);
            left += (font().stringWidth(word + " ") + wordSpacing) * scale;
        }
    }

    /** Draws s (lines split at '\n') with the anchor (J2ME bits; 0 is top-left) at (x, y). */
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawStringScaled(g, s, x, y, anchor, 100);
    }

    /** drawString scaled by percent around (x, y). */
    void drawStringScaled(Graphics g, String s, int x, int y, int anchor, int percent) {
        String[] lines = s.split("\n", -1);
        float scale = percent / 100f;
        float step = (getLineHeight() + lineSpacing) * scale;
        float top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top -= getLinesHeight(lines.length) * scale / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top -= getLinesHeight(lines.length) * scale;
        }
        int h = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], x, top + i * step, h | Graphics.TOP, scale, GLLib.getDrawAlpha());
        }
    }

    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int startLine, int maxLines, int anchor) {
        drawWrappedAlpha(g, s, lines, x, y, startLine, maxLines, anchor, GLLib.getDrawAlpha());
    }

    /**
     * Draws lines startLine.. (at most maxLines) of a wrapText result of s, each aligned by the
     * anchor's horizontal bits, the block by its vertical bits, with alpha 0..255.
     */
    void drawWrappedAlpha(Graphics g, String s, short[] lines, int x, int y, int startLine, int maxLines, int anchor,
            int alpha) {
        int end = Math.min(lines[0], startLine + maxLines);
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top -= getLinesHeight(end - startLine) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top -= getLinesHeight(end - startLine);
        }
        int h = anchor & (Graphics.HCENTER | Graphics.RIGHT);
        for (int i = startLine; i < end; i++) {
            String line = s.substring(lines[1 + i * LINE_RECORD], lines[2 + i * LINE_RECORD]);
            drawLine(g, line, x, top + (i - startLine) * (getLineHeight() + lineSpacing), h | Graphics.TOP, 1f, alpha);
        }
    }
}
