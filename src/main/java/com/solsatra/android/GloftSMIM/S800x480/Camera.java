package com.solsatra.android.GloftSMIM.S800x480;

/**
 * The camera calls of the level-part code: its mode and state, the redraw request of the tile
 * layers after a part swap, and a vertical scroll when the parts are moved back to offset 0.
 */
public class Camera {

    static int mode;
    static int state;
    /** Set when the layers must be drawn anew; the layers are drawn whole every frame. */
    static boolean redraw;

    static void setMode(int m) {
        mode = m;
    }

    static void setState(int s) {
        state = s;
    }

    static void setRedraw(boolean r) {
        redraw = r;
    }

    /** Camera units are pixels, as Enemy.cameraX/cameraY. */
    static int toScreenUnits(int px) {
        return px;
    }

    /**
     * The parts' vertical offsets moved by dy px: the world moves with them (Entity.shiftAll), and
     * the camera object (type 201) moves the camera along in its shiftY.
     */
    static void scrollBy(int dy) {
        Entity.shiftAll(dy << 8);
    }
}
