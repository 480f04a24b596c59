package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a sprite's animations: the current sprite, animation, frame and loops, advanced by
 * update(ms), drawn at the screen position with transform, palette and scale. Entity extends it.
 * Its statics hold the tile layers (by handle): tiles from level data drawn with the layer's
 * tileset sprites, placed by setLayerPosition and scrolled by setLayerOrigin.
 */
public class Animation {

    /** Tiles are square, this many pixels. */
    static final int TILE_SIZE = 32;
    /** Tile value of an empty cell. */
    static final int EMPTY_TILE = 65535;
    private static final int LAYERS = 8;

    /** Zoom of the tile layers in percent. */
    static int zoom = 100;
    /** Per layer: width and height in pixels, width and height in tiles. */
    static int[][] layerSizes = new int[LAYERS][4];
    private static int[][] layerTiles = new int[LAYERS][];
    private static byte[][] layerFlips = new byte[LAYERS][];
    private static Sprite[][] layerSprites = new Sprite[LAYERS][];
    private static int[][] layerPositions = new int[LAYERS][2];
    private static int[][] layerOrigins = new int[LAYERS][2];

    Sprite sprite;
    /** Flip bits: 1 mirrors x, 2 mirrors y. */
    int transform;
    int screenX;
    int screenY;
    private int anim = -1;
    private int frame;
    private int time;
    private int loops;
    private boolean ended;
    private int paletteIndex;
    private int scale = 100;
    private int alpha = 255;

    public Animation() {
    }

    public Animation(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        screenX = x;
        screenY = y;
    }

    // ---- the player ----

    Sprite getSprite() {
        return sprite;
    }

    void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /** Jumps to a frame of the current animation. */
    void setFrameId(int frame) {
        this.frame = frame;
        time = 0;
        ended = false;
    }

    /**
     * Starts animation anim from its first frame, played loops times (-1: for ever); anim -1
     * stops the animation.
     */
    void setAnim(int anim, int loops) {
        this.anim = anim;
        this.loops = loops;
        frame = 0;
        time = 0;
        ended = false;
    }

    int getAnimId() {
        return anim;
    }

    int getFrameId() {
        return frame;
    }

    /** The sprite frame shown now. */
    int getSpriteFrame() {
        return sprite.getFrameIndex(anim, frame);
    }

    /** Plays still to come, counting the current one (-1: for ever). */
    int getLoopCount() {
        return loops;
    }

    /**
     * The last play has reached its last frame's end, or no animation is set, or there is no sprite
     * to play it.
     */
    boolean isAnimEnded() {
        return anim < 0 || ended || sprite == null;
    }

    /** Advances the animation by ms milliseconds; the last play stops on its last frame. */
    void update(int ms) {
        if (anim < 0 || ended || sprite == null) {
            return;
        }
        time += ms;
        int length = sprite.getFrameCount(anim);
        while (time >= sprite.getFrameDuration(anim, frame)) {
            time -= sprite.getFrameDuration(anim, frame);
            if (frame + 1 < length) {
                frame++;
            } else if (loops == -1) {
                frame = 0;
            } else if (--loops > 0) {
                frame = 0;
            } else {
                ended = true;
                time = 0;
                return;
            }
        }
    }

    void setPosition(int x, int y) {
        screenX = x;
        screenY = y;
    }

    void setScale(int percent) {
        scale = percent;
    }

    /** Opacity of draw, 0..255. */
    void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    void setPaletteIndex(int palette) {
        paletteIndex = palette;
    }

    /** Paints the current frame at the screen position with transform, palette and scale. */
    void draw() {
        if (sprite == null || anim < 0) {
            return;
        }
        int oldPalette = sprite.getPalette();
        // -1: no palette of its own, the sprite's current one.
        if (paletteIndex >= 0) {
            sprite.setPalette(paletteIndex);
        }
        if (alpha < 255) {
            GLLib.enableEffect(GLLib.EFFECT_ALPHA, true);
            GLLib.setEffectParam(GLLib.EFFECT_ALPHA, 1, alpha);
        }
        sprite.paintFrameScaled(GLLib.graphics, getSpriteFrame(), screenX, screenY, transform, scale);
        if (alpha < 255) {
            GLLib.resetEffect(GLLib.EFFECT_ALPHA);
        }
        sprite.setPalette(oldPalette);
    }

    // ---- tile layers ----

    /**
     * Loads tile layer 'handle': size holds the width and height in tiles (2-byte little-endian
     * each); tiles one 2-byte little-endian tile a cell row by row (65535 empty) or, when it is
     * one byte a cell, 255 for empty; flips (may be null) the flip bits of each cell; tileset the
     * sprite whose frame n is tile n. The remaining arguments are not used.
     */
    static void loadLayer(int handle, byte[] size, byte[] tiles, byte[] flips, Sprite tileset, boolean unused,
            int unused2, int unused3, int unused4) {
        int w = GLLib.readShort(size, 0);
        int h = GLLib.readShort(size, 2);
        int[] cells = new int[w * h];
        boolean wide = tiles.length >= w * h * 2;
        for (int i = 0; i < cells.length; i++) {
            cells[i] = wide ? GLLib.readShort(tiles, i * 2) & 0xFFFF : (tiles[i] & 0xFF) == 0xFF ? EMPTY_TILE : tiles[i] & 0xFF;
        }
        layerSizes[handle] = new int[] {w * TILE_SIZE, h * TILE_SIZE, w, h};
        layerTiles[handle] = cells;
        layerFlips[handle] = flips;
        layerSprites[handle] = new Sprite[] {tileset};
    }

    /** Gives the layer a set of tileset sprites: tiles past the first sprite's frames go to the next. */
    static void setLayerSprites(int handle, int count, Sprite[] sprites) {
        layerSprites[handle] = Arrays.copyOf(sprites, count);
    }

    static void setLayerPosition(int handle, int x, int y) {
        layerPositions[handle][0] = x;
        layerPositions[handle][1] = y;
    }

    static int getLayerX(int handle) {
        return layerPositions[handle][0];
    }

    static int getLayerY(int handle) {
        return layerPositions[handle][1];
    }

    /** The point of the layer (pixels from its top-left) that shows at the screen's top-left. */
    static void setLayerOrigin(int handle, int x, int y) {
        layerOrigins[handle][0] = x;
        layerOrigins[handle][1] = y;
    }

    static int getLayerScrollX(int handle) {
        return layerOrigins[handle][0];
    }

    static int getLayerScrollY(int handle) {
        return layerOrigins[handle][1];
    }

    /** The tile at (col, row) of the layer; outside the layer there is none (65535, the empty tile). */
    static int getTile(int handle, int col, int row) {
        int[] size = layerSizes[handle];
        if (col < 0 || row < 0 || col >= size[2] || row >= size[3]) {
            return EMPTY_TILE;
        }
        return layerTiles[handle][row * size[2] + col];
    }

    /** Draws the layer's visible tiles, scrolled by its origin and zoomed, offset by (x, y). */
    static void drawLayer(Graphics g, int x, int y, int handle) {
        int[] size = layerSizes[handle];
        int tile = TILE_SIZE * zoom / 100;
        int left = x - layerOrigins[handle][0] * zoom / 100;
        int top = y - layerOrigins[handle][1] * zoom / 100;
        int col0 = Math.max(0, -left / tile);
        int row0 = Math.max(0, -top / tile);
        int col1 = Math.min(size[2], (GLLib.getScreenWidth() - left) / tile + 1);
        int row1 = Math.min(size[3], (GLLib.getScreenHeight() - top) / tile + 1);
        for (int row = row0; row < row1; row++) {
            for (int col = col0; col < col1; col++) {
                int t = getTile(handle, col, row);
                if (t == EMPTY_TILE) {
                    continue;
                }
                Sprite set = null;
                for (Sprite s : layerSprites[handle]) {
                    if (t < s.frames.length) {
                        set = s;
                        break;
                    }
                    t -= s.frames.length;
                }
                byte[] flips = layerFlips[handle];
                int flip = flips == null ? 0 : flips[row * size[2] + col] & 3;
                set.paintFrameScaled(g, t, left + col * tile + ((flip & 1) != 0 ? tile : 0),
                        top + row * tile + ((flip & 2) != 0 ? tile : 0), flip, zoom);
            }
        }
    }
}
