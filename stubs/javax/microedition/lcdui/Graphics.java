/*
 * Small working stand-in for the J2ME Graphics class (javax.microedition.lcdui.Graphics). It keeps
 * the colour, clip and font and hands every drawing and measuring call to a Target, which the app
 * implements over android.graphics.Canvas/Paint (this class may use no android type: it is loaded
 * outside Robolectric's sandbox). Images and fonts pass as Object.
 */
package javax.microedition.lcdui;

public class Graphics {

    /** Anchors as in J2ME Graphics. */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /** What draws and measures: the app's canvas side. */
    public interface Target {
        void setClip(int x, int y, int w, int h);

        void drawLine(int x1, int y1, int x2, int y2, int argb);

        void fillRect(int x, int y, int w, int h, int argb);

        void drawRect(int x, int y, int w, int h, int argb);

        void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH, int argb);

        void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH, int argb);

        void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);

        /** Draws s with its baseline's left end at (x, y), the font scaled by scale. */
        void drawString(String s, float x, float y, int style, int size, int argb, float scale);

        int stringWidth(String s, int style, int size);

        /** Ascent (positive) and full line height of the font. */
        int fontAscent(int style, int size);

        int fontHeight(int style, int size);

        /**
         * Draws the image region (sx, sy, sw, sh). Around the pivot (px, py) the whole is rotated
         * by degrees and scaled by scaleX/scaleY; in those units the region's top-left lies at
         * (dx, dy) from the pivot, mirrored inside its box by flip bits 1 (x) and 2 (y).
         * alpha is 0..255.
         */
        void drawImage(Object image, int sx, int sy, int sw, int sh, float px, float py, float dx, float dy,
                int flip, float scaleX, float scaleY, float degrees, int alpha);
    }

    /** The target of the last Graphics given one: fonts measure through it. */
    static Target measurer;

    private Target target;
    private int color = 0xFF000000;
    private int clipX;
    private int clipY;
    private int clipW = Integer.MAX_VALUE / 2;
    private int clipH = Integer.MAX_VALUE / 2;
    private Font font;

    public Graphics() {
    }

    public Graphics(final Target target) {
        setTarget(target);
    }

    /** Points this context at a new target (one per frame) and resets the clip to the whole target. */
    public void setTarget(final Target target) {
        this.target = target;
        measurer = target;
        clipX = 0;
        clipY = 0;
        clipW = Integer.MAX_VALUE / 2;
        clipH = Integer.MAX_VALUE / 2;
    }

    /** 0xRRGGBB is opaque; a non-zero top byte is taken as alpha. */
    public void setColor(final int rgb) {
        color = (rgb >>> 24) == 0 ? 0xFF000000 | rgb : rgb;
    }

    public void setClip(final int x, final int y, final int w, final int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
        target.setClip(x, y, w, h);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipW;
    }

    public int getClipHeight() {
        return clipH;
    }

    public void setFont(final Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font != null ? font : Font.getFont(0, 0, 0);
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        target.drawLine(x1, y1, x2, y2, color);
    }

    public void fillRect(final int x, final int y, final int w, final int h) {
        target.fillRect(x, y, w, h, color);
    }

    public void drawRect(final int x, final int y, final int w, final int h) {
        target.drawRect(x, y, w, h, color);
    }

    public void fillRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        target.fillRoundRect(x, y, w, h, arcW, arcH, color);
    }

    public void drawRoundRect(final int x, final int y, final int w, final int h, final int arcW, final int arcH) {
        target.drawRoundRect(x, y, w, h, arcW, arcH, color);
    }

    public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        target.fillTriangle(x1, y1, x2, y2, x3, y3, color);
    }

    /** J2ME drawString: anchor picks which point of the text box (x, y) is; 0 means TOP|LEFT. */
    public void drawString(final String s, final int x, final int y, final int anchor) {
        drawString(s, x, y, anchor, color, 1f);
    }

    /** drawString in the given ARGB colour with the current font scaled by scale. */
    public void drawString(final String s, final float x, final float y, final int anchor, final int argb,
            final float scale) {
        final Font f = getFont();
        float dx = x;
        float dy = y;
        if ((anchor & HCENTER) != 0) {
            dx -= f.stringWidth(s) * scale / 2f;
        } else if ((anchor & RIGHT) != 0) {
            dx -= f.stringWidth(s) * scale;
        }
        if ((anchor & VCENTER) != 0) {
            dy += (f.getAscent() - f.getHeight() / 2f) * scale;
        } else if ((anchor & BOTTOM) != 0) {
            dy += (f.getAscent() - f.getHeight()) * scale;
        } else if ((anchor & BASELINE) == 0) {
            dy += f.getAscent() * scale;
        }
        target.drawString(s, dx, dy, f.style, f.size, argb, scale);
    }

    public void drawImage(final Object image, final int sx, final int sy, final int sw, final int sh, final float px,
            final float py, final float dx, final float dy, final int flip, final float scaleX, final float scaleY,
            final float degrees, final int alpha) {
        target.drawImage(image, sx, sy, sw, sh, px, py, dx, dy, flip, scaleX, scaleY, degrees, alpha);
    }
}
